/*
 * Sends SigStringRequestImpl requests through a real Volley queue to a JDK HttpServer on a
 * loopback port and checks what arrived. The checks cover the signed query, the method, the
 * content type, the body and a client header. They also check that the reply is decoded with the
 * charset it declares. The server handler records each request in mSeen, which the tests read
 * after send has waited for a listener result.
 */
package com.xl.basic.network.auth.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.signature.Signature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SigStringRequestImplTest {

    private HttpServer mServer;
    /**
     * A concurrent map, because the handler writes on the server's thread while the test thread
     * reads.
     */
    private final Map<String, String> mSeen = new java.util.concurrent.ConcurrentHashMap<>();
    private RequestQueue mQueue;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mSeen.put("uri", exchange.getRequestURI().toString());
            mSeen.put("method", exchange.getRequestMethod());
            mSeen.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            mSeen.put("token", String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")));
            mSeen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // "café" is encoded as ISO-8859-1, where é is a single byte. Reading it back intact
            // shows the response is decoded with the declared charset and not as UTF-8.
            byte[] reply = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        mServer.start();
        // NoCache makes every request reach the server.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mQueue.start();
    }

    @After
    public void tearDown() {
        mQueue.stop();
        mServer.stop(0);
    }

    /** Sends a signed request with a body to the test server and waits for what the listeners get. */
    private Object send(int method, AbsRequestClient client) throws Exception {
        // The same reference takes either the response string or the error. The loop waits up to
        // about five seconds for one of them.
        AtomicReference<Object> result = new AtomicReference<>();
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api?x=1";
        // Key "k" is the secret the second test appends when it recomputes the sign.
        mQueue.add(new SigStringRequestImpl(method, url, "{\"a\":1}",
                result::set, result::set, new Signature("k"), client));
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void signedPostReachesServerWithBodyHeadersAndCharset() throws Exception {
        AbsRequestClient client = new AbsRequestClient() {
            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("X-Token", "t1");
            }
        };
        assertEquals("caf\u00e9", send(Request.Method.POST, client));
        // The actual URI is the failure message. Signing keeps the original query and appends
        // nonce, ts and a 32-hex-digit sign.
        assertTrue(mSeen.get("uri"), mSeen.get("uri").matches("/api\\?x=1&nonce=\\d+&ts=\\d+&sign=[0-9a-f]{32}"));
        assertEquals(SigRequestImpl.PROTOCOL_CONTENT_TYPE_JSON, mSeen.get("type"));
        assertEquals("{\"a\":1}", mSeen.get("body"));
        assertEquals("t1", mSeen.get("token"));
    }

    @Test
    public void getOrPostWithBodyGoesOutAsThePostItWasSignedAs() throws Exception {
        // A null client adds no headers of its own.
        assertEquals("caf\u00e9", send(Request.Method.DEPRECATED_GET_OR_POST, null));
        assertEquals("POST", mSeen.get("method"));
        assertEquals("{\"a\":1}", mSeen.get("body"));
        Uri uri = Uri.parse(mSeen.get("uri"));
        // The sign is the MD5 of "body=" plus the body, then the nonce and ts pairs, then the key.
        // So a body signed as POST must also be sent as POST.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("body={\"a\":1}nonce=" + uri.getQueryParameter("nonce")
                + "ts=" + uri.getQueryParameter("ts") + "k").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), uri.getQueryParameter("sign"));
    }
}
