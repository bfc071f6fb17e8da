/*
 * Walks a user from the login form to the station list and into one station, checking what each
 * screen shows from the servers' data. Screens pass state through static Constants fields (user
 * id, login name, station id) as well as intents. Each step builds the next activity from the
 * intent the previous one started, then asserts on those fields. Network answers arrive
 * asynchronously, so assertions on loaded data first wait on a condition that data makes true.
 * Other tests check that refused logins and a failing station load show the server's message as a
 * toast, and that each menu item opens its screen.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.ezlink.EzLinkActivity;
import com.drarivel.ui.activity.AboutActivity;
import com.drarivel.ui.activity.ContactActivity;
import com.drarivel.ui.activity.LoginActivity;
import com.drarivel.ui.activity.PushSettingActivity;
import com.drarivel.ui.activity.RegisterActivity;
import com.drarivel.ui.activity.StationActivity;
import com.drarivel.ui.activity.StationListActivity;
import com.drarivel.ui.activity.WarrantyActivity;
import com.drarivel.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        Servers.portal();
    }

    /**
     * Fills both fields and taps login on a fresh LoginActivity; the answer comes later, so
     * callers wait on its effects.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.editText_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.editText_login_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void goodAccountOpensTheStationListAndAStation() throws Exception {
        LoginActivity activity = login("demo", "sun+sea#2");
        // Peeking leaves the intent queued so the next line can take it.
        Servers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Login stores the server's user id and the typed name in Constants, which the later
        // screens read.
        assertEquals("1", Constants.userId);
        assertEquals("demo", Constants.loginName);

        // The list is built from the intent login started, so it sees whatever extras login put on
        // it.
        StationListActivity list = Robolectric.buildActivity(StationListActivity.class, next).setup().get();
        ListView listView = list.findViewById(R.id.listView_station);
        Servers.waitFor(() -> listView.getAdapter().getCount() == 2);
        // Position 1 is the second of the two stations; passing no recycled view makes the adapter
        // build a fresh row.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("Barn B", text(row, R.id.textView_station_name));
        // Capacity is shown with two decimals and a kW suffix.
        assertEquals("8.00kW", text(row, R.id.textView_station_capacity));

        // The row click stores the station id in Constants before StationActivity starts.
        shadowOf(listView).performItemClick(1);
        assertEquals("12", Constants.stationId);
        Intent station = shadowOf(list).getNextStartedActivity();
        StationActivity stationActivity = Robolectric.buildActivity(StationActivity.class, station).setup().get();
        assertEquals("Barn B", stationActivity.getTitle().toString());
        // The status text fills in only once the station data has loaded, so its ending marks that
        // point.
        Servers.waitFor(() -> text(stationActivity.getWindow().getDecorView(), R.id.textView_mystation_status).endsWith("Fault"));
        View home = stationActivity.getWindow().getDecorView();
        assertEquals("Capacity: 8.00kW", text(home, R.id.textView_mystation_capacity));
        assertEquals("Created: 2016-03-15", text(home, R.id.textView_mystation_createdate));
        // Barn B: 4200 W and 2500 W peaks over the data's days, 19.32 + 19.32 + 19.32 + 11.50 kWh.
        assertEquals("69.46kWh", text(home, R.id.textView_mystation_etotal));
        assertEquals("34.73", text(home, R.id.textView_mystation_totalincome));
        assertEquals("0.07t", text(home, R.id.textView_mystation_totalco2));
        assertEquals("3.75 trees", text(home, R.id.textView_mystation_totaltree));
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(swipe.isRefreshing());
        Servers.waitFor(() -> !swipe.isRefreshing());
        // A second load gives the same total, so refreshing replaces the figure rather than adding
        // to it.
        assertEquals("69.46kWh", text(home, R.id.textView_mystation_etotal));
        // The chart tab tapped at once cancels the next refresh, which still ends.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        stationActivity.findViewById(R.id.layout_tabchart).performClick();
        // Passing this wait shows the spinner clears even for a cancelled refresh.
        Servers.waitFor(() -> !swipe.isRefreshing());

        // The map tab shows the station's position and opens it in the map app.
        stationActivity.findViewById(R.id.layout_tabmap).performClick();
        // The field stays empty until the map tab has loaded the position.
        Servers.waitFor(() -> text(home, R.id.textView_map_position).length() > 0);
        assertEquals("31.3512, 120.7011", text(home, R.id.textView_map_position));
        home.findViewById(R.id.layout_map).performClick();
        Intent geo = shadowOf(stationActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The label is URI-encoded, so the space in "Barn B" becomes %20, and the coordinates
        // appear both as the point and in the query.
        assertEquals("geo:31.3512,120.7011?q=31.3512,120.7011(Barn%20B)", geo.getData().toString());
    }

    @Test
    public void wrongPasswordAndUnknownUserShowTheServersAnswer() throws Exception {
        LoginActivity wrong = login("demo", "nope");
        Servers.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no activity.
        assertTrue(shadowOf(wrong).peekNextStartedActivity() == null);
        // This second activity is not kept; only the toast text matters.
        login("nobody", "sun+sea#2");
        Servers.waitFor(() -> "User does not exist".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreachableStationShowsTheNetworkErrorToast() throws Exception {
        // StationActivity reads the station id from Constants, so it is set before creation to an
        // id whose load ends in the network-error toast.
        Constants.stationId = "999";
        Robolectric.setupActivity(StationActivity.class);
        Servers.waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        StationListActivity list = Robolectric.setupActivity(StationListActivity.class);
        // Items and screens are parallel arrays, where item i must start screens[i], so they
        // change together.
        int[] items = {R.id.action_create_station, R.id.action_warranty, R.id.action_wifi_setup,
                R.id.action_push_setting, R.id.action_contact, R.id.action_about};
        Class<?>[] screens = {RegisterActivity.class, WarrantyActivity.class, EzLinkActivity.class,
                PushSettingActivity.class, ContactActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(list).clickMenuItem(items[i]);
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                // Only the create-station item carries a mode extra; the -1 default makes a
                // missing extra fail.
                assertEquals(Constants.MODE_CREATE_STATION, started.getIntExtra("mode", -1));
            }
        }
    }
}
