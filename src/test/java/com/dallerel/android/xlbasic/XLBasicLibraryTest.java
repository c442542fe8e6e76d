/*
 * Exercises the library's start-up under Robolectric against a local HTTP server that is started
 * once for the class. The server's address reaches the code through the app.server.url system
 * property. Tests check that the application and game core module are wired, that the auth client
 * fetches a token bound to this device's id and that an unreachable server reaches the token error
 * listener. They also check how basic info and auth headers are built and how the channel falls
 * back. Replies arrive asynchronously and listeners run on the main looper, so tests poll with
 * idleUntil.
 */
package com.dallerel.android.xlbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.GameCoreModuleImpl;
import com.dallerel.android.core.deviceid.DeviceUtil;
import com.dallerel.android.core.mmkv.GameMmkv;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.ThunderAuthClient;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.auth.request.SigStringRequestImpl;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class XLBasicLibraryTest {

    /**
     * Shared by every test. Port 0 lets the system choose a free port.
     */
    private static AppServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppServer.start(0, new File("."));
        // Set before any test runs and cleared after the class, so other test classes do not
        // inherit it.
        System.setProperty("app.server.url", "http://127.0.0.1:" + sServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty("app.server.url");
    }

    /**
     * Runs pending main-looper tasks and sleeps 10 ms per round, for up to 500 rounds (about five
     * seconds). It returns quietly on timeout, so callers make their own assertions.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits on the shared auth client for a token. If none arrives within the wait, the client is
     * returned with a null token.
     */
    private static ThunderAuthClient authClientWithToken() throws InterruptedException {
        ThunderAuthClient auth = ThunderNetworkClient.getClient().authClient();
        idleUntil(() -> auth.getAuthToken() != null);
        return auth;
    }

    @Test
    public void appStartGetsATokenForThisDevice() throws Exception {
        // Robolectric creates the manifest's application class before the test, so start-up code
        // has already run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof XLBasicApplication);
        assertTrue(GameCoreModule.getInstance() instanceof GameCoreModuleImpl);
        assertEquals("in_bmart3", TeenpattiInfoManager.getInstance().getChannelId());
        // The expected token is the one the server issues for this device id, so the token request
        // must carry that id.
        assertEquals(AppServer.tokenFor(DeviceUtil.getXLDeviceId()), authClientWithToken().getAuthToken());
        idleUntil(() -> ThunderNetworkClient.getClient().getApiResolveConfig() != null);
        assertNotNull(ThunderNetworkClient.getClient().getApiResolveConfig());
    }

    @Test
    public void withNoServerTheErrorListenerHearsOfTheFailure() throws Exception {
        // Binding to port 0 and then closing yields a port with no listener, so connections to it
        // are refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty("app.server.url", "http://127.0.0.1:" + port);
        try {
            // Re-initialising makes the network client read the changed property.
            XLBasicLibrary.initThunderNetwork(RuntimeEnvironment.getApplication());
            AtomicReference<VolleyError> heard = new AtomicReference<>();
            ThunderNetworkClient.getClient().authClient().addAuthTokenErrorListener(heard::set);
            idleUntil(() -> heard.get() != null);
            assertNotNull(heard.get());
            assertNull(ThunderNetworkClient.getClient().authClient().getAuthToken());
        } finally {
            // Restored in finally so later tests reach the running server even if this one fails.
            System.setProperty("app.server.url", "http://127.0.0.1:" + sServer.getPort());
        }
    }

    @Test
    public void appBasicInfoHoldsTheAppAndDeviceFields() throws Exception {
        JSONObject info = AppBasicInfo.build().toJson();
        String deviceId = DeviceUtil.getXLDeviceId();
        assertEquals(deviceId, info.get("Device-Id"));
        assertEquals(deviceId, info.get("Device-Id-TP"));
        assertEquals(DeviceUtil.getHubbleDeviceId(), info.get("Device-Id-Hubble"));
        // The Hubble id must be a separate value, not a copy of the device id.
        assertFalse(deviceId.equals(info.get("Device-Id-Hubble")));
        assertEquals("teenpatti", info.get("Product-Id"));
        assertEquals("in_bmart3", info.get("Channel"));
        assertEquals(3030500, info.get("Version-Code"));
        assertEquals("3.3.5", info.get("Version-Name"));
        assertEquals("en", info.get("Device-Language"));
        // SubChannel is left out until an install sub channel has been stored.
        assertFalse(info.has("SubChannel"));

        GameMmkv.INSTANCE.setInstallSubChannel("sub1");
        Map<String, Object> map = AppBasicInfo.build().toMap();
        assertEquals("sub1", map.get("SubChannel"));
        // The map has exactly one more entry than the earlier JSON: the new SubChannel.
        assertEquals(info.length() + 1, map.size());
        assertEquals(deviceId, map.get("Device-Id"));
    }

    @Test
    public void channelFallsBackToTheFlavorAndLogOffIsKept() {
        // A non-empty build config channel wins, and an empty one falls back to the flavor
        // channel.
        TeenpattiInfoManager.getInstance().setBuildConfigChannel("c9");
        assertEquals("c9", XLBasicLibrary.getChannelId());
        TeenpattiInfoManager.getInstance().setBuildConfigChannel("");
        assertEquals("in_bmart3", XLBasicLibrary.getChannelId());

        // Logging is switched on first, so the later assertion shows that configLogOff turns it
        // off.
        XLLog.setLogOff(false);
        assertFalse(XLBasicLibrary.isLogOff());
        XLBasicLibrary.configLogOff();
        assertTrue(XLBasicLibrary.isLogOff());
    }

    @Test
    public void signedRequestThroughTheAuthClientCarriesHeadersAndToken() throws Exception {
        ThunderAuthClient auth = authClientWithToken();
        // The request is built but never sent, since getHeaders alone shows what would go out.
        // Body, listeners and signature are null.
        Map<String, String> headers = new SigStringRequestImpl(Request.Method.GET, "http://127.0.0.1/x", null,
                null, null, null, auth).getHeaders();
        // Header values are compared in their String.valueOf form because the info map holds
        // objects, not only strings.
        for (Map.Entry<String, Object> header : XLAuthHeaders.getInstance().toMap().entrySet()) {
            assertEquals(String.valueOf(header.getValue()), headers.get(header.getKey()));
        }
        assertEquals(auth.getAuthToken(), headers.get(ThunderAuthClient.HEADER_AUTH_TOKEN));
    }
}
