/*
 * Checks that the push-setting switches load a user's settings from the server and that taps
 * change the server's copy. open() sets the user id before the activity exists and waits until all
 * three switches show the loaded values. The tests then tap a switch and wait for the private
 * isSetting flag to clear or for a visible effect. A second screen opened afterwards reads back
 * what the server kept, and a refused change puts the switch back.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.ui.activity.PushSettingActivity;
import com.drarivel.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {

    /**
     * This field is reassigned when a test opens a second screen, so idle() then reads that
     * screen's flag.
     */
    private PushSettingActivity activity;
    private SwitchCompat onOff;
    private SwitchCompat error;
    private SwitchCompat daily;

    /** Opens the screen for the user and waits for the three switches to load. */
    private void open(String userId, boolean dailyExpected) throws Exception {
        Servers.portal();
        // The activity reads the user id from Constants when it loads, so it must be set before
        // creation.
        Constants.userId = userId;
        activity = Robolectric.setupActivity(PushSettingActivity.class);
        onOff = activity.findViewById(R.id.switch_push_onoff);
        error = activity.findViewById(R.id.switch_push_error);
        daily = activity.findViewById(R.id.switch_push_dayreport);
        // For the users used here, on-off and error load as on; only the daily report differs,
        // hence the parameter.
        Servers.waitFor(() -> onOff.isChecked() && error.isChecked() && daily.isChecked() == dailyExpected);
    }

    /** No request is pending: taps reach the server again. */
    private boolean idle() {
        // Reads the private isSetting field, so renaming it breaks these tests.
        return !(Boolean) ReflectionHelpers.getField(activity, "isSetting");
    }

    @Test
    public void switchesLoadAndToggleOnTheServer() throws Exception {
        open("2", false);
        daily.performClick();
        Servers.waitFor(this::idle);
        assertTrue(daily.isChecked());
        onOff.performClick();
        // Turning push off hides the detail layout, which marks that the change has gone through.
        Servers.waitFor(() -> activity.findViewById(R.id.layout_push_detail_set).getVisibility() == View.GONE);
        assertFalse(onOff.isChecked());

        // A new screen reads back what the server kept.
        activity = Robolectric.setupActivity(PushSettingActivity.class);
        SwitchCompat reloaded = activity.findViewById(R.id.switch_push_dayreport);
        Servers.waitFor(reloaded::isChecked);
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_push_onoff)).isChecked());
    }

    @Test
    public void refusedChangePutsTheSwitchBack() throws Exception {
        open("1", false);
        // The account is gone from the server between loading and the tap: the server refuses.
        Constants.userId = "404";
        error.performClick();
        // The switch flips at once, before the server has answered.
        assertFalse(error.isChecked());
        // It goes back on when the refusal arrives.
        Servers.waitFor(error::isChecked);
        // The refused tap leaves the other switches untouched.
        assertTrue(onOff.isChecked());
    }
}
