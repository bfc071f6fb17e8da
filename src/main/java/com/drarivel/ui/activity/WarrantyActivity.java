/*
 * Looks up a unit's warranty by its 16-character serial and shows the answer as a label and value
 * list inside a card. A serial can arrive in three ways: typed and sent with the keyboard search
 * action, typed and sent with the query click handler, or scanned in ScanerActivity, whose "code"
 * extra is cut to 16 characters. All three hide the card, show the progress bar and call
 * getWarrantyInfo. showResult then parses the reply, rebuilds the list adapter and reveals the
 * card again. The progress bar is hidden on both success and failure.
 */
package com.drarivel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.utils.GoodweAPIs;
import com.drarivel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyActivity extends AppCompatActivity {

    private EditText mEditText;
    private CardView mCardView;
    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * Request code that ties the scanner result in onActivityResult to the launch in onStartScan.
     */
    private static final int SCAN_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar_waranty);
        mListView = (ListView) this.findViewById(R.id.listView_warranty);
        mCardView = (CardView) this.findViewById(R.id.cardview);
        mEditText = (EditText) this.findViewById(R.id.editText_query_sn);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action lets
                // the editor handle it normally. The length check runs on the trimmed text, so
                // spaces around 16 characters still pass.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mEditText.getEditableText().toString().trim().length() != 16) {
                        ToastUtils.showShort(R.string.toast_warranty_sn_incorrect);
                    } else {
                        // The card is hidden first so an earlier result is not shown while the new
                        // query runs. The keyboard is closed so it does not cover the list when
                        // the list appears.
                        mCardView.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        getWarrantyInfo(mEditText.getEditableText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Both callbacks clear the progress bar. On failure the card stays hidden, since it was hidden
     * before this call.
     */
    private void getWarrantyInfo(String sn) {
        GoodweAPIs.getWarrantyMessage(sn, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    showResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed(String error) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds one map per row with keys Item and Value, matching from and to. SimpleAdapter
     * therefore binds Item to the label view and Value to the value view of warranty_list_item.
     * The rows are always serial, output date, warranty years and end date, plus an optional error
     * row.
     */
    private void showResult(final String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        String OutputDate = jo.getString("OutputDate").trim();
        String WarrantyYears = jo.getString("WarrantyYears").trim();
        String EndDate = jo.getString("EndDate").trim();
        String ErrorMessage = jo.getString("ErrorMessage").trim();
        String[] from = {"Item", "Value"};
        int[] to = {R.id.textView_warranty_item, R.id.textView_warranty_value};
        List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
        Map<String, String> snMap = new HashMap<String, String>();
        snMap.put("Item", getString(R.string.label_warrantylist_sn));
        // This row shows the editor's untrimmed text, not the trimmed value that was sent in the
        // query.
        snMap.put("Value", mEditText.getEditableText().toString());
        list.add(snMap);
        Map<String, String> outputDateMap = new HashMap<String, String>();
        outputDateMap.put("Item", getString(R.string.label_warrantylist_outputdate));
        // A field that is blank after trimming shows NA. For example, an OutputDate of "  "
        // becomes "" and is shown as NA.
        outputDateMap.put("Value", OutputDate.length() == 0 ? "NA" : OutputDate);
        list.add(outputDateMap);
        Map<String, String> warrantyYearsMap = new HashMap<String, String>();
        warrantyYearsMap.put("Item", getString(R.string.label_warrantylist_warrantyyears));
        warrantyYearsMap.put("Value", WarrantyYears.length() == 0 ? "NA" : WarrantyYears);
        list.add(warrantyYearsMap);
        Map<String, String> endDateMap = new HashMap<String, String>();
        endDateMap.put("Item", getString(R.string.label_warrantylist_enddate));
        endDateMap.put("Value", EndDate.length() == 0 ? "NA" : EndDate);
        list.add(endDateMap);
        // Any non-blank ErrorMessage adds a fifth row with a fixed not-found label. The server's
        // own message text is never displayed.
        if (ErrorMessage.trim().length() != 0) {
            Map<String, String> errorMap = new HashMap<String, String>();
            errorMap.put("Item", getString(R.string.label_warrantylist_error));
            errorMap.put("Value", getString(R.string.label_warrantylist_snnotfound));
            list.add(errorMap);
        }
        mCardView.setVisibility(View.VISIBLE);
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.warranty_list_item,
                from, to);
        mListView.setAdapter(adapter);
    }

    /**
     * Hides any old result and opens the scanner. Its result comes back through onActivityResult
     * with SCAN_REQUEST.
     */
    public void onStartScan(View v) {
        mCardView.setVisibility(View.INVISIBLE);
        startActivityForResult(new Intent(this, ScanerActivity.class), SCAN_REQUEST);
    }

    /**
     * Repeats the validation and launch steps of the search action in onCreate, for a click
     * handler that takes a View.
     */
    public void onStartQuery(View v) {
        if (mEditText.getEditableText().toString().trim().length() != 16) {
            ToastUtils.showShort(R.string.toast_warranty_sn_incorrect);
        } else {
            mCardView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            getWarrantyInfo(mEditText.getEditableText().toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan that returns no data intent is ignored. Only the first 16 characters of a longer
        // code are kept: a 20-character code keeps characters 0 to 15. Shorter codes get the same
        // toast as bad typed input.
        if (requestCode == SCAN_REQUEST && data != null) {
            String code = data.getStringExtra("code");
            if (code.length() >= 16) {
                mEditText.setText(code.substring(0, 16));
                mCardView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                // Unlike the typed paths, this path does not hide the keyboard.
                getWarrantyInfo(mEditText.getEditableText().toString().trim());
            } else {
                ToastUtils.showShort(R.string.toast_warranty_sn_incorrect);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes this screen. Any other item goes to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


}
