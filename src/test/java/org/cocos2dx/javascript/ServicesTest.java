/*
 * Checks the Java helpers that the game's scripts call: SentryHelper's context and error capture,
 * AppActivity's device info and network-type reports, and HttpHelper's posts. Sentry events are
 * caught by a beforeSend hook, which records each event and returns null, so the asserts read what
 * would have been sent. Network changes come from Robolectric's shadow ConnectivityManager
 * together with a connectivity broadcast, and the reply is the last script in js(). HTTP goes to a
 * local com.sun HttpServer on a free port, and each post blocks on a latch until HttpHelper calls
 * back.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Sentry, device info, network type and HTTP, as the game calls them. */
public class ServicesTest extends GameTestBase {

    /** Events Sentry would send, recorded instead of sent. */
    private List<SentryEvent> sentryEvents() {
        // The list fills as events are captured, so it must be set up before the calls under test.
        List<SentryEvent> events = new ArrayList<>();
        Sentry.getCurrentHub().getOptions().setBeforeSend((event, hint) -> {
            events.add(event);
            // Returning null drops each event after it has been recorded, so nothing leaves the
            // test.
            return null;
        });
        return events;
    }

    @Test
    public void sentryEventsCarryUserExtrasTagsAndBreadcrumbs() {
        List<SentryEvent> events = sentryEvents();
        SentryHelper.setSentryUserBaseInfo("u1", "player");
        SentryHelper.setSentryUserEmailInfo("p@example.org");
        SentryHelper.addSentryUserIpInfo("127.0.0.1");
        SentryHelper.addSentryUserOtherInfo("age", "20", true);
        SentryHelper.addSentryUserOtherInfo("sex", "x", true);
        // A false last argument removes the key set just above it, so "sex" must be absent below.
        // The same pattern removes "gold" and "channel".
        SentryHelper.addSentryUserOtherInfo("sex", "", false);
        SentryHelper.setSentryExtraInfo("level", "7", true);
        SentryHelper.setSentryExtraInfo("gold", "9", true);
        SentryHelper.setSentryExtraInfo("gold", "", false);
        SentryHelper.setSentryTagInfo("version", "1.2", true);
        SentryHelper.setSentryTagInfo("channel", "a", true);
        SentryHelper.setSentryTagInfo("channel", "", false);
        SentryHelper.addSentryBreadcrumb("plain");
        // Valid JSON becomes the breadcrumb's data map, and the third argument becomes its type.
        SentryHelper.addSentryBreadcrumbWithData("load", "{\"scene\":\"main\"}", "navigation");
        // Unparsable JSON and a type of "null" still leave a breadcrumb with its message, but with
        // no type and empty data, as the asserts on the third crumb expect.
        SentryHelper.addSentryBreadcrumbWithData("broken", "{not json", "null");

        // Only this call produces an event, and everything set above is expected on it.
        SentryHelper.setSentryJsError("TypeError: x", "at main.js:1");

        assertEquals(1, events.size());
        SentryEvent event = events.get(0);
        // No environment was set in this test, so the event carries "RELEASE".
        assertEquals("RELEASE", event.getEnvironment());
        assertEquals("u1", event.getUser().getId());
        assertEquals("player", event.getUser().getUsername());
        assertEquals("p@example.org", event.getUser().getEmail());
        assertEquals("127.0.0.1", event.getUser().getIpAddress());
        assertEquals("20", event.getUser().getOthers().get("age"));
        assertFalse(event.getUser().getOthers().containsKey("sex"));
        assertEquals("7", event.getExtra("level"));
        assertNull(event.getExtra("gold"));
        assertEquals("1.2", event.getTag("version"));
        assertNull(event.getTag("channel"));
        List<Breadcrumb> crumbs = event.getBreadcrumbs();
        assertEquals(3, crumbs.size());
        assertEquals("plain", crumbs.get(0).getMessage());
        assertEquals("navigation", crumbs.get(1).getType());
        assertEquals("main", crumbs.get(1).getData("scene"));
        assertEquals("broken", crumbs.get(2).getMessage());
        assertNull(crumbs.get(2).getType());
        assertTrue(crumbs.get(2).getData().isEmpty());
        // The throwable's message starts with the JS message, then a newline, then the stack;
        // startsWith allows for anything appended after that.
        assertTrue(event.getThrowable().getMessage().startsWith("TypeError: x\nat main.js:1"));
    }

    @Test
    public void jsErrorIsCapturedOnceForEachMessageAndStack() {
        List<SentryEvent> events = sentryEvents();
        SentryHelper.setSentryJsError("ReferenceError: y", "at a.js:1");
        // This repeats the message and stack of the call above, so no second event is expected.
        SentryHelper.setSentryJsError("ReferenceError: y", "at a.js:1");
        // A different stack counts as a new error, so (a.js, a.js, b.js) gives 1 + 0 + 1 = 2
        // events.
        SentryHelper.setSentryJsError("ReferenceError: y", "at b.js:2");
        assertEquals(2, events.size());
    }

    @Test
    public void environmentSetByTheGameReachesLaterEvents() {
        List<SentryEvent> events = sentryEvents();
        // The environment is set before the error, so the one captured event is expected to carry
        // it.
        SentryHelper.setAppSentryEnvironment("staging");
        SentryHelper.setSentryJsError("Error: env", "at env.js:1");
        assertEquals("staging", events.get(0).getEnvironment());
    }

    @Test
    public void deviceInfoIsTheJsonOfTheBuildFields() throws Exception {
        JSONObject info = new JSONObject(AppActivity.getDeviceInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("androidversion"));
        assertEquals(Build.MANUFACTURER, info.getString("maker"));
        assertEquals(String.valueOf(Build.TIME), info.getString("time"));
        // This is a fixed value expected in the JSON, not one read from Build.
        assertEquals("1", info.getString("version_codes_base"));
    }

    /**
     * A negative type means no active network: the shadow gets null instead of a connected
     * NetworkInfo of that type and subtype.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the last script handed to the game. It throws when none was sent, so each assert
     * needs a report before it.
     */
    private String lastJs() {
        List<String> js = js();
        return js.get(js.size() - 1);
    }

    @Test
    public void networkTypeReachesTheGameAtStartAndOnEachChange() {
        // Wi-Fi is set before the start-up call, so its first report is expected to be 1.
        connect(ConnectivityManager.TYPE_WIFI, 0);
        AppActivity.initNetworkTypeOnClientStart();
        idle();
        assertEquals("cc.vv.my.onNetworkTypeChanged(1)", lastJs());

        // Each row holds the connectivity type, the mobile subtype and the number expected in
        // onNetworkTypeChanged. For example, mobile with UMTS expects 3, mobile with LTE expects
        // 2, and Bluetooth or no network expects 0.
        int[][] cases = {
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, 3},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 2},
                {ConnectivityManager.TYPE_ETHERNET, 0, 4},
                {ConnectivityManager.TYPE_BLUETOOTH, 0, 0},
                {-1, 0, 0},
        };
        for (int[] c : cases) {
            connect(c[0], c[1]);
            // Each change is announced with a CONNECTIVITY_ACTION broadcast, and idle() runs
            // before the last script is read.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals("cc.vv.my.onNetworkTypeChanged(" + c[2] + ")", lastJs());
        }

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        // This is the same UMTS network as the first row, but roaming, so the expected number
        // changes from 3 to 2.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("cc.vv.my.onNetworkTypeChanged(2)", lastJs());
    }

    /** Posts through HttpHelper and waits for its callback: the body, or null on onError. */
    private static String post(String url, String params) throws InterruptedException {
        // A one-element array lets the anonymous callback store the body through a final local. It
        // stays null when onError runs.
        final String[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        HttpHelper.sendRequest(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        // Fails the test, rather than hanging, if neither callback arrives within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void httpPostGivesTheBodyOrAnError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The echo replies "got ", the posted body, a newline and "bye", with status 200 only
            // for POST and 405 otherwise.
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + "\nbye").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The expected text has no newline ("got a=1&b=2" then "bye"), so the body reaches
            // onSuccess with its line break removed. The match also shows that the params went out
            // as the POST body.
            assertEquals("got a=1&b=2bye", post(base + "/echo", "a=1&b=2"));
            // A 500 reply ends in onError, so post returns null.
            assertNull(post(base + "/fail", "a=1"));
        } finally {
            server.stop(0);
        }
        // After the server stops, nothing listens on the port, so the post must end in onError
        // too.
        assertNull(post(base + "/echo", "a=1"));
    }
}
