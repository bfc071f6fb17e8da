/*
 * Checks two screens with fixed content: the first row of the contact list and the version line on
 * the About screen.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.ui.activity.AboutActivity;
import com.drarivel.ui.activity.ContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() throws Exception {
        // AboutActivity reads GoodweAPIs.HOST: the stand-in's address must be set before its first use.
        Servers.portal();
    }

    @Test
    public void contactCardShowsTheAddressInTheLocationField() {
        ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
        ListView list = activity.findViewById(R.id.listView_contact);
        // Row 0 is built straight from the adapter, with no scrolling or layout needed.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("1 Example Road, Example City",
                ((TextView) row.findViewById(R.id.textView_contact_location)).getText().toString());
        // The mail address is shown as plain text in its own field.
        assertEquals("service@vendor.example", ((TextView) row.findViewById(R.id.textView_contact_mail)).getText().toString());
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // The app name is followed by "v" and the installed version name.
        assertEquals("ExampleApp v1.0", ((TextView) activity.findViewById(R.id.textView_version)).getText().toString());
    }
}
