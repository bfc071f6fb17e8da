/*
 * Calls GoodweAPIs methods straight, without any screen, and checks the JSON each answers with.
 * call() turns the callback style into a returned string by waiting on Servers.waitFor, and the
 * setUserInfo then getUserInfo pair shows a change written through one call is read back by the
 * next.
 */
package com.drarivel.utils;

import static org.junit.Assert.assertEquals;

import com.drarivel.Servers;
import com.drarivel.listener.DataReceiveListener;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server calls that no screen makes: map type and data, user details. */
@RunWith(RobolectricTestRunner.class)
public class UnusedServerCallsTest {

    /**
     * The one-element array lets the anonymous listener hand its answer out; a failure becomes
     * "failed", which then fails to parse as JSON.
     */
    private static String call(Consumer<DataReceiveListener> request) throws Exception {
        String[] answer = new String[1];
        request.accept(new DataReceiveListener() {
            @Override
            public void onSuccess(String message) {
                answer[0] = message;
            }

            @Override
            public void onFailed(String message) {
                answer[0] = "failed";
            }
        });
        Servers.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void mapAndUserCallsAnswerFromTheServersState() throws Exception {
        Servers.portal();
        assertEquals("1", new JSONObject(call(GoodweAPIs::getMapType)).getString("MapType"));
        JSONArray map = new JSONArray(call(l -> GoodweAPIs.getMapData("demo", l)));
        assertEquals(2, map.length());
        assertEquals("31.2989", map.getJSONObject(0).getString("latitude"));

        assertEquals("0", new JSONObject(call(l -> GoodweAPIs.setUserInfo("2", "installer", "inst456", "sun+tag@example.org", l)))
                .getString("Result"));
        JSONObject user = new JSONObject(call(l -> GoodweAPIs.getUserInfo("2", l)));
        assertEquals("sun+tag@example.org", user.getString("Email"));
        // An unknown user id answers with Result "1" rather than a failure callback.
        assertEquals("1", new JSONObject(call(l -> GoodweAPIs.getUserInfo("404", l))).getString("Result"));
    }
}
