/*
 * Robolectric tests of the warranty lookup by serial number, entered by typing with the search
 * key, by the query button or by a scan. Answers arrive asynchronously, so each test waits until
 * the result card is visible before reading the value column of the list's rows. Inputs that are
 * not 16 characters long are refused with a toast and the card stays hidden.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.ui.activity.WarrantyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {

    private WarrantyActivity activity;
    private EditText sn;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Servers.portal();
        activity = Robolectric.setupActivity(WarrantyActivity.class);
        sn = activity.findViewById(R.id.editText_query_sn);
        list = activity.findViewById(R.id.listView_warranty);
    }

    private String value(int row) {
        // getView with a null convertView inflates the row afresh and reads its value column.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView_warranty_value)).getText().toString();
    }

    private void waitForCard() throws Exception {
        // The card becomes visible once an answer is shown, so this is the point where the rows
        // can be read.
        Servers.waitFor(() -> activity.findViewById(R.id.cardview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void typedSnWithTheSearchKeyShowsTheWarranty() throws Exception {
        sn.setText("1000000000000002");
        // Sends the keyboard's search action, as pressing search on the soft keyboard would.
        sn.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForCard();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("2016-02-01", value(1));
        assertEquals("10", value(2));
        // The date in row 3 is ten years after the one in row 1, matching the 10 in row 2.
        assertEquals("2026-02-01", value(3));
    }

    @Test
    public void unknownSnFromTheButtonShowsNotFound() throws Exception {
        sn.setText("9999999999999999");
        // The button handler is called directly with a null view.
        activity.onStartQuery(null);
        waitForCard();
        // An unknown SN gives five rows: NA values and a message in row 4.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("NA", value(1));
        assertEquals("SN not found", value(4));
    }

    @Test
    public void scannedCodeIsCutToSixteenCharacters() throws Exception {
        activity.onStartScan(null);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "1000000000000001A1B2C3"));
        // The 22-character code keeps only its first 16 characters.
        assertEquals("1000000000000001", sn.getText().toString());
        waitForCard();
        assertEquals("2020-05-01", value(3));
    }

    @Test
    public void wrongLengthIsRefusedWhetherTypedOrScanned() {
        sn.setText("12345");
        activity.onStartQuery(null);
        assertEquals("The SN must have 16 characters", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes each following assertion see only the toast from the
        // next path.
        ShadowToast.reset();
        sn.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("The SN must have 16 characters", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.onStartScan(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("code", "123"));
        assertEquals("The SN must have 16 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cardview).getVisibility());
    }
}
