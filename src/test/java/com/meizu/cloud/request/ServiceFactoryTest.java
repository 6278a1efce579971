/*
 * Runs the home model's checkBackup call against a JDK HttpServer on loopback and checks what the
 * envelope converter makes of each canned body. answer queues a content type and body, and the
 * server hands them out in order. It records each request's path and query, and falls back to a
 * plain-text body when the queue is empty. setUp points the app's server property at that server,
 * and tearDown stops the server before the host.
 */
package com.meizu.cloud.request;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.exception.ResponseException;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.modules.home.model.BackupDataModel;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Flowable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The envelope converter's codes, through the home model's Retrofit calls as ServiceFactory builds
 * them, against a local server answering canned bodies (desktopbackup.server points there).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {
    private AppHost host;
    private HttpServer canned;
    /**
     * Each entry is {content type, body}. The queue is shared between the test thread and the
     * server's handler thread, so every access holds its lock.
     */
    private final Deque<String[]> answers = new ArrayDeque<>();
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // Port 0 lets the OS choose a free port, which is read back below for the property.
        canned = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        canned.createContext("/", ex -> {
            String[] answer;
            synchronized (answers) {
                requests.add(ex.getRequestURI().toString());
                // An empty queue gives a non-JSON body, so a call made without a queued answer
                // fails as a parse error instead of hanging.
                answer = answers.isEmpty() ? new String[]{"text/plain", "no answer left"} : answers.poll();
            }
            byte[] body = answer[1].getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer[0]);
            // The HTTP status is always 200, so every outcome comes from the envelope's returnCode
            // or from the body.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        canned.start();
        // Set before any call in the test, so every request goes to this server.
        System.setProperty(AppHost.SERVER_PROPERTY, "http://127.0.0.1:" + canned.getAddress().getPort());
    }

    @After
    public void tearDown() {
        canned.stop(0);
        host.stop();
    }

    private void answer(String contentType, String body) {
        synchronized (answers) {
            answers.add(new String[]{contentType, body});
        }
    }

    private Flowable<?> check() {
        return new BackupDataModel().checkBackup("token-1", "imei1", "sn1", 0);
    }

    private static ResponseException error(Flowable<?> call) {
        // Subscribes and waits up to 20 seconds for the call to end. Exactly one error is
        // required, and it is cast to ResponseException, so another error type fails with
        // ClassCastException.
        List<Throwable> errors = call.test().awaitDone(20, TimeUnit.SECONDS).errors();
        assertEquals(1, errors.size());
        return (ResponseException) errors.get(0);
    }

    @Test
    public void envelopeCodesGiveDataOrResponseException() {
        String json = "application/json; charset=utf-8";
        // 200: the data; the request keeps its path and query on the server the property names.
        answer(json, "{\"returnCode\":200,\"returnMessage\":\"OK\",\"returnValue\":{\"device\":\"imei1_sn1\",\"size\":42}}");
        BackupRecordBean record = (BackupRecordBean) new BackupDataModel()
                .checkBackup("token-1", "imei1", "sn1", 0).blockingFirst().getData();
        assertEquals("imei1_sn1", record.device);
        assertEquals(42, record.size);
        // requests.get(0) is the first request, the 200 call, with its query parameters in this
        // order.
        assertEquals("/c/android/desktop/check?access_token=token-1&imei=imei1&sn=sn1&version=0", requests.get(0));

        // Another code: its code and message.
        answer(json, "{\"returnCode\":198004,\"returnMessage\":\"backup record not found\"}");
        // With no returnValue, the call ends in an error carrying the envelope's code and message.
        ResponseException e = error(check());
        assertEquals(198004, e.getCode());
        assertEquals("backup record not found", e.getMessage());

        // 401 in the envelope: Invalid Token, and the cached token is dropped.
        AuthTokenProvider.setCachedToken("token-1");
        answer(json, "{\"returnCode\":401,\"returnMessage\":\"expired\"}");
        assertEquals(401, error(check()).getCode());
        // The token was set just before this call, so hasCachedToken returning false shows the 401
        // envelope cleared it.
        assertFalse(AuthTokenProvider.hasCachedToken());

        // A body that is not JSON: a parse error (1), not a Gson exception.
        answer("text/html", "<html><body>Bad gateway</body></html>");
        e = error(check());
        // The Content-Type is text/html and the body is not JSON.
        assertEquals(ResponseException.ResponseCodes.CODE_UNKNOWN, e.getCode());
        assertTrue(e.getMessage().startsWith("Json Parse Error"));
    }
}
