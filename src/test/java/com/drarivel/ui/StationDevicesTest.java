/*
 * Robolectric tests of the station screen's devices and add tabs. Each test sets the static
 * Constants.stationId (and userId for adding) before StationActivity is built, then waits on
 * Servers.waitFor for the asynchronously filled inverter list. The add test follows the whole
 * round trip: the add tab starts RegisterActivity, a faked scan result registers an inverter, and
 * that activity's result is handed back to the station screen.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.ui.activity.RegisterActivity;
import com.drarivel.ui.activity.StationActivity;
import com.drarivel.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StationDevicesTest {

    @Before
    public void setUp() throws Exception {
        Servers.portal();
    }

    /**
     * Kept so a test can drive the activity's lifecycle further, down to destroy.
     */
    private ActivityController<StationActivity> controller;

    private StationActivity openDevicesTab(String stationId) {
        // Must be set before setup, because the activity reads it while it is being built.
        Constants.stationId = stationId;
        controller = Robolectric.buildActivity(StationActivity.class).setup();
        controller.get().findViewById(R.id.layout_tabdevice).performClick();
        return controller.get();
    }

    @Test
    public void invertersAreListedWithTheirStatusIcon() throws Exception {
        ListView list = openDevicesTab("12").findViewById(R.id.listview);
        Servers.waitFor(() -> list.getAdapter().getCount() == 2);
        // getView with a null convertView inflates a fresh row each time, so rows are read without
        // the list laying them out.
        View normal = list.getAdapter().getView(0, null, list);
        View fault = list.getAdapter().getView(1, null, list);
        assertEquals("Inverter B1", ((TextView) normal.findViewById(R.id.textView_inverter_name)).getText().toString());
        // Robolectric's drawable shadow records which resource id the drawable was created from,
        // which tells the online and offline icons apart.
        assertEquals(R.drawable.ic_online, shadowOf(((ImageView) normal.findViewById(R.id.imageView_inverter_status)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_offline, shadowOf(((ImageView) fault.findViewById(R.id.imageView_inverter_status)).getDrawable()).getCreatedFromResId());
        assertEquals("Grid voltage out of range", ((TextView) fault.findViewById(R.id.textView_inverter_error_msg)).getText().toString());
        // The index text counts rows from 1.
        assertEquals("2", ((TextView) fault.findViewById(R.id.textView_inverter_index)).getText().toString());

        // Pulling to refresh loads the list again instead of adding to it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getCount());
        Servers.waitFor(() -> list.getAdapter().getCount() == 2 && !swipe.isRefreshing());

        // Leaving the station during a refresh cancels it; the load still ends, on a detached tab.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Destroying the activity while the refresh is running; the wait checks the spinner still
        // stops afterwards.
        controller.pause().stop().destroy();
        Servers.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void devicesTabTappedBeforeThePagerIsLaidOutLoadsOnceItsViewIsBuilt() throws Exception {
        Constants.stationId = "12";
        // Only onCreate runs, so the devices tab is tapped before start and layout.
        controller = Robolectric.buildActivity(StationActivity.class).create();
        controller.get().findViewById(R.id.layout_tabdevice).performClick();
        controller.start().postCreate(null).resume().visible();
        ListView list = controller.get().findViewById(R.id.listview);
        Servers.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void emptyStationSaysNoDevices() throws Exception {
        openDevicesTab("21");
        Servers.waitFor(() -> "No Devices".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addTabRegistersAnInverterAndShowsTheDevices() throws Exception {
        // User "2" and station "22" are the ones the add round trip registers against.
        Constants.userId = "2";
        Constants.stationId = "22";
        StationActivity station = Robolectric.setupActivity(StationActivity.class);
        station.findViewById(R.id.layout_tabadd).performClick();
        Intent add = shadowOf(station).getNextStartedActivity();
        // A missing extra would read as the -1 default.
        assertEquals(Constants.MODE_ADD_DEVICE, add.getIntExtra("mode", -1));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, add).setup().get();
        Intent scan = shadowOf(register).getNextStartedActivity();
        // Setting up RegisterActivity starts a scan activity at once; the test answers it with
        // RESULT_OK and a scanned code.
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "2000000000000003R7S8T9"));
        Servers.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // The register result is fed back as the result of the add intent; the station then
        // toasts, moves its pager to page 2 and shows the one registered inverter.
        shadowOf(station).receiveResult(add, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewPager) station.findViewById(R.id.viewpager_station)).getCurrentItem());
        ListView list = station.findViewById(R.id.listview);
        Servers.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Spare 3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_inverter_name)).getText().toString());
    }
}
