/*
 * Hosts four station pages (home, chart, device list, map) in a ViewPager with a custom bottom tab
 * bar. Tab clicks move the pager, and onPageSelected recolours the icons and labels to match. A
 * fifth tab opens RegisterActivity in add-device mode, and a 22-character code returned from it
 * switches to the device list. The toolbar title comes from Constants.stationName, and network
 * requests are cancelled when the activity is destroyed.
 */
package com.drarivel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.ui.fragment.StationChartFragment;
import com.drarivel.ui.fragment.StationDevicesFragment;
import com.drarivel.ui.fragment.StationHomeFragment;
import com.drarivel.ui.fragment.StationMapFragment;
import com.drarivel.utils.Constants;
import com.drarivel.utils.OkHttpUtil;
import com.drarivel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击电站列表Item后，进入的首页，上方位app内置标题栏（含返回），底端是滑动切换的tab栏，
 * 内有电站首页、电站图表、设备列表和电站地图,页面切换使用ViewPager
 */
public class StationActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * The order here fixes the indices used by onTabClick and onPageSelected: 0 home, 1 chart, 2
     * devices, 3 map.
     */
    private List<Fragment> mTabs = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;

    private ImageView tabHomeImage;
    private ImageView tabChartImage;
    private ImageView tabDeviceImage;
    private ImageView tabMapImage;
    private ImageView tabAddImage;

    private TextView tabHomeText;
    private TextView tabChartText;
    private TextView tabDeviceText;
    private TextView tabMapText;
    private TextView tabAddText;

    /**
     * Request code for the add-device flow, matched in onActivityResult.
     */
    private static final int ADD_REQUEST = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        initViews();
        // The pager starts on page 0 without calling onPageSelected, so the home tab is
        // highlighted here by hand.
        tabHomeImage.setImageResource(R.drawable.ic_tab_home_sel);
        tabHomeText.setTextColor(getResources().getColor(R.color.colorPrimary));
        setTitle(Constants.stationName);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_station);

        tabHomeImage = (ImageView) findViewById(R.id.imageView_tabhome);
        tabChartImage = (ImageView) findViewById(R.id.imageView_tabchart);
        tabDeviceImage = (ImageView) findViewById(R.id.imageView_tabdevice);
        tabMapImage = (ImageView) findViewById(R.id.imageView_tabmap);
        tabAddImage = (ImageView) findViewById(R.id.imageView_tabadd);

        tabHomeText = (TextView) findViewById(R.id.textView_tabhome);
        tabChartText = (TextView) findViewById(R.id.textView_tabchart);
        tabDeviceText = (TextView) findViewById(R.id.textView_tabdevice);
        tabMapText = (TextView) findViewById(R.id.textView_tabmap);
        tabAddText = (TextView) findViewById(R.id.textView_tabadd);

        // With four pages, a limit of 3 keeps every fragment alive instead of destroying distant
        // ones while swiping.
        mViewPager.setOffscreenPageLimit(3);

        mTabs.add(new StationHomeFragment());
        mTabs.add(new StationChartFragment());
        mTabs.add(new StationDevicesFragment());
        mTabs.add(new StationMapFragment());

        // Returns the same fragment instances held in mTabs rather than creating new ones per
        // position.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * 点击底部tab按钮，更换页面
     * @param v
     */
    public void onTabClick(View v) {
        // Jumps are made without animation. Each jump that changes the page fires onPageSelected,
        // which moves the highlight.
        switch (v.getId()){
            case R.id.layout_tabmap:
                mViewPager.setCurrentItem(3,false);
                break;
            case R.id.layout_tabhome:
                mViewPager.setCurrentItem(0,false);
                break;
            case R.id.layout_tabchart:
                mViewPager.setCurrentItem(1,false);
                break;
            case R.id.layout_tabadd://点击添加逆变器
                Intent intent = new Intent(this,RegisterActivity.class);
                // Tells RegisterActivity to add the scanned device to the current station.
                intent.putExtra("mode",Constants.MODE_ADD_DEVICE);
                startActivityForResult(intent,ADD_REQUEST);
                break;
            case R.id.layout_tabdevice:
                mViewPager.setCurrentItem(2,false);
                break;
        }
    }

    /**
     * ViewPager相关
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // All four page tabs are first reset to the normal icon and colour, then only the selected
        // one is highlighted. The add tab is never changed.
        tabHomeImage.setImageResource(R.drawable.ic_tab_home_nor);
        tabChartImage.setImageResource(R.drawable.ic_tab_chart_nor);
        tabDeviceImage.setImageResource(R.drawable.ic_tab_device_nor);
        tabMapImage.setImageResource(R.drawable.ic_tab_map_nor);

        tabHomeText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabChartText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabDeviceText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        tabMapText.setTextColor(getResources().getColor(R.color.colorLoginButton));
        switch (position) {
            case 0://电站首页fragment
                tabHomeImage.setImageResource(R.drawable.ic_tab_home_sel);
                tabHomeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 1://电站图表fragment
                tabChartImage.setImageResource(R.drawable.ic_tab_chart_sel);
                tabChartText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2://设备列表fragment
                tabDeviceImage.setImageResource(R.drawable.ic_tab_device_sel);
                tabDeviceText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 3://电站地图fragment
                tabMapImage.setImageResource(R.drawable.ic_tab_map_sel);
                tabMapText.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the station screen.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出，取消所有的网络请求
        OkHttpUtil.cancelAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //添加逆变器返回，扫描获取到条码
        if (requestCode == ADD_REQUEST){
            // RegisterActivity attaches data only when the server accepts the code, so a null
            // intent means nothing was added.
            if (data != null){
                String code = data.getStringExtra("code");
                // The returned barCode is always 22 characters, so a successful add shows the
                // toast and opens the device list.
                if (code.length() == 22){
                    ToastUtils.showShort(R.string.toast_add_success);
                    mViewPager.setCurrentItem(2,false);
                }
            }
        }
    }
}
