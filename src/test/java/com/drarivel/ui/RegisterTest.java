/*
 * Covers registering a device by a scanned code. RegisterActivity opens ScanerActivity at once and
 * acts on the code it gets back. The server's answer is shown as a toast and returned to the
 * caller as the activity result. register() answers the scanner with a code directly, while
 * scanFrame() drives the real scanner with a drawn camera frame. Quick registration feeds the
 * phone's position through LocationService into Constants, and the test then reads the device's
 * map data back from the server to see that position stored.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.service.LocationService;
import com.drarivel.ui.activity.LoginActivity;
import com.drarivel.ui.activity.RegisterActivity;
import com.drarivel.ui.activity.ScanerActivity;
import com.drarivel.ui.activity.StationListActivity;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        Servers.portal();
    }

    /** Opens RegisterActivity with the intent and answers its scanner with the code (null: scan left). */
    private RegisterActivity register(Intent intent, String code) {
        // Setting up RegisterActivity starts the scanner, so it is the next started activity.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        Intent scan = shadowOf(register).getNextStartedActivity();
        assertEquals(ScanerActivity.class.getName(), scan.getComponent().getClassName());
        // RESULT_OK with no data intent stands for a scan left without a code; the typed-fields
        // test expects RegisterActivity to finish then.
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK, code == null ? null : new Intent().putExtra("code", code));
        return register;
    }

    /** Runs the scanner with a camera frame that shows the code as a barcode; returns what it hands back. */
    private static Intent scanFrame(String code) throws Exception {
        ScanerActivity scanner = Robolectric.setupActivity(ScanerActivity.class);
        // The frames are landscape, and so is the screen, so a level barcode reads across them.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                scanner.getPackageManager().getActivityInfo(scanner.getComponentName(), 0).screenOrientation);
        // Reads the scanner's private mCamera field, so renaming it breaks this helper.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        // The frame built below is laid out for this 640 × 480 size.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        // A 600 × 200 barcode centred in the frame sits at (640 − 600) / 2 = 20 and (480 − 200) /
        // 2 = 140, the offsets used below.
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 600, 200);
        // This is the YUV 4:2:0 size: 640 × 480 = 307200 luminance bytes plus half as many chroma
        // bytes, 460800 in all; only the luminance plane is written.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean black = x >= 20 && x < 620 && y >= 140 && y < 340 && matrix.get(x - 20, y - 140);
                // Dark bars are 0 and everything else is 255, which gives the barcode a light
                // margin.
                frame[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        // A frame of the same size but without the barcode must leave the scanner running.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(!scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner finishes with RESULT_OK and hands back the decoded text in this intent.
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void quickRegistrationFromTheLoginScreenCreatesAnAccountAtThePhonesPosition() throws Exception {
        // The service is created before the position is simulated, so the Constants fields read
        // below show that position.
        ServiceController<LocationService> location = Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper delivers the simulated position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.5, Constants.currentLatitude, 0);
        assertEquals(120.25, Constants.currentLongitude, 0);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.button_quick_register).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        Intent scan = shadowOf(register).getNextStartedActivity();
        // In the codes used here, the first 16 characters are the SN that is queried later and the
        // last six are the check code.
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK, scanFrame("2000000000000001K1L2M3"));
        Servers.waitFor(register::isFinishing);
        // Passes RegisterActivity's result to login as the system would, which produces the toast.
        shadowOf(login).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration done"));
        location.destroy();

        // A one-element array lets the anonymous listener store a result that the enclosing method
        // can read.
        String[] mapData = new String[1];
        GoodweAPIs.getMapData("2000000000000001", new DataReceiveListener() {
            public void onSuccess(String message) {
                mapData[0] = message;
            }

            public void onFailed(String message) {
            }
        });
        Servers.waitFor(() -> mapData[0] != null);
        // The stored position is the phone's, written as strings; the message is shown if the
        // check fails.
        assertTrue(mapData[0], mapData[0].contains("\"latitude\":\"31.5\",\"longitude\":\"120.25\""));
    }

    @Test
    public void refusedAndAlreadyRegisteredCodesShowTheServersAnswer() throws Exception {
        // Each case is a code and the toast expected for it. The third is an SN that is already
        // registered, and its message is shown unchanged.
        String[][] cases = {{"9999999999999999A1B2C3", "Unknown SN"}, {"1000000000000001ZZZZZZ", "Wrong check code"},
                {"1000000000000001A1B2C3", "设备已存在!"}};
        for (String[] c : cases) {
            RegisterActivity register = register(new Intent(), c[0]);
            Servers.waitFor(register::isFinishing);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // Each refusal still finishes, with RESULT_CANCELED so that the caller does nothing
            // further.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        }
    }

    @Test
    public void typedFieldsAreCheckedAndAScannedSnFillsTheField() {
        // A 16-character code with no check code fills only the SN field.
        RegisterActivity register = register(new Intent(), "2000000000000004");
        EditText sn = register.findViewById(R.id.editText_register_sn);
        EditText check = register.findViewById(R.id.editText_register_checkcode);
        assertEquals("2000000000000004", sn.getText().toString());
        // The check code is still empty, so submitting shows the empty-field toast and stays open.
        register.onSubmit(null);
        assertEquals("SN 或 Check Code 不能为空", ShadowToast.getTextOfLatestToast());
        // Five characters are one short of the six the accepted codes carry, so the format check
        // refuses it.
        check.setText("U1V2W");
        register.onSubmit(null);
        assertEquals("SN 或 Check Code 格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(!register.isFinishing());

        assertTrue(register(new Intent(), null).isFinishing());
    }

    @Test
    public void createStationFromTheListAddsAStation() throws Exception {
        // User 2 has two stations before this test creates one.
        Constants.userId = "2";
        Constants.loginName = "installer";
        StationListActivity list = Robolectric.setupActivity(StationListActivity.class);
        ListView listView = list.findViewById(R.id.listView_station);
        Servers.waitFor(() -> listView.getAdapter().getCount() == 2);
        shadowOf(list).clickMenuItem(R.id.action_create_station);
        Intent open = shadowOf(list).getNextStartedActivity();
        RegisterActivity register = register(open, "2000000000000002N4P5Q6");
        Servers.waitFor(register::isFinishing);
        // Forwarding the result makes the list show its toast and reload, growing from two rows to
        // three.
        shadowOf(list).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("Station created", ShadowToast.getTextOfLatestToast());
        Servers.waitFor(() -> listView.getAdapter().getCount() == 3);
    }
}
