/*
 * Checks how the SDK handles a licence once the Licence helper has started AppServer and run
 * WorkSDK.init against a server that refuses the app key. Each test gets a fresh server from start
 * and stops it in stop. requests reads the server's record of SDK requests, so a test can count
 * what reached it. The first test follows the refusal through the stored state, ReaderHelper, a
 * repeated init and a direct verifyApp call. The second shows that each of eight cloud calls
 * throws without adding a request.
 */
package com.pelmefen.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmefen.sdk.bluetooth.BluetoothItem;
import com.pelmefen.sdk.bluetooth.ReaderCallback;
import com.pelmefen.sdk.bluetooth.ReaderHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void start() throws Exception {
        server = Licence.refused(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Clones the list while holding server.data's monitor, so later assertions read a fixed
     * snapshot. Size checks count only the requests made up to this call.
     */
    private JSONArray requests() {
        synchronized (server.data) {
            return (JSONArray) server.data.getJSONArray("sdkRequests").clone();
        }
    }

    @Test
    public void initSendsTheAppKeyAndTheRefusalKeepsSessionsShut() throws Exception {
        // Index 0 is the verify request sent during Licence.refused. Its fields echo the ids that
        // helper passed to init, plus the app's own package name.
        JSONObject verify = requests().getJSONObject(0);
        assertEquals("api/Verify", verify.getString("s"));
        assertEquals(Licence.APP_ID, verify.getString("appid"));
        assertEquals(Licence.APP_KEY, verify.getString("appkey"));
        assertEquals(Licence.APP_SECRET, verify.getString("appsecret"));
        assertEquals(app.getPackageName(), verify.getString("package"));
        assertEquals("android", verify.getString("platform"));
        assertTrue(WorkSDK.isInited());
        assertFalse(WorkSDK.isVerified());
        // A refused licence leaves no token, so token_id reads back as 0.
        assertEquals(0, WorkSDK.getLong2("token_id"));

        // While the licence stands refused, building a ReaderHelper throws the invalid-key
        // message.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new ReaderHelper(app, new BluetoothItem(), new ReaderCallback() { }));
        assertEquals("Your appKey is an invalid key!", e.getMessage());

        // a later init in the same process does not ask again: the stored refusal stands
        WorkSDK.init(app, Licence.APP_ID, Licence.APP_KEY, Licence.APP_SECRET);
        assertFalse(WorkSDK.isVerified());
        // The count of 1 is what proves no second Verify went out, because isVerified alone would
        // read false either way.
        assertEquals(1, requests().size());

        List<ResponseBean> answers = new ArrayList<>();
        new SDKRequest(new SDKRequestCallback() {
            @Override
            protected void onSuccess(ResponseBean resp) {
                answers.add(resp);
            }
        }).verifyApp("x.y", "a", "b", "c");
        // verifyApp answers asynchronously, so the looper runs until onSuccess has recorded the
        // response. Here a 403 arrives through onSuccess, not an error hook.
        Licence.until(() -> !answers.isEmpty());
        assertEquals(403, answers.get(0).getState());
        // The message names the third argument, b, rather than the app's own key.
        assertEquals("app key b is not licensed", answers.get(0).getInfo());
        assertEquals(0, answers.get(0).getData().getTokenId());
    }

    @Test
    public void cloudCallsAreRefusedBeforeAnyRequest() {
        SDKRequest request = new SDKRequest(new SDKRequestCallback() { });
        // These values are never sent, because the final count shows no call got as far as a
        // request.
        Date from = new Date(1500000000123L), to = new Date();
        // Each cloud operation appears twice: once with a numeric id and once with a string id.
        List<Runnable> calls = List.of(() -> request.getDeviceInfo(3), () -> request.getDeviceInfo("Awork5R1"),
                () -> request.getDeviceRecords(3, from, to, 1, 20), () -> request.getDeviceRecords("Awork5R1", from, to, 1, 20),
                () -> request.updateDeviceName(3, "Gate"), () -> request.updateDeviceName("Awork5R1", "Gate"),
                () -> request.uploadDeviceRecord(3, new DeviceRecord()), () -> request.uploadDeviceRecord("Awork5R1", new DeviceRecord()));
        for (Runnable call : calls) {
            RuntimeException e = assertThrows(RuntimeException.class, call::run);
            assertEquals("Please check your appKey or appSecret!", e.getMessage());
        }
        // Only the Verify from setup has reached the server.
        assertEquals(1, requests().size());
    }
}
