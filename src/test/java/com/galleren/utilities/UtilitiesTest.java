/*
 * Checks Utilities.callPostAPI against a real HTTP server on the loopback address. The success
 * test reads back both the server's reply body and the multipart form the server received. The
 * failure test points at a port whose server has already been stopped. activityFor gives an
 * Activity whose Resources answer API_SERVER_URL with the local address. startServer's handler
 * records each request's query and body for the assertions.
 */
package com.galleren.utilities;

import android.app.Activity;
import android.content.res.Resources;

import com.galleren.R;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Utilities.callPostAPI posts through APIClient to API_SERVER_URL + the given tail. The activity
 * here answers API_SERVER_URL with the address of a local server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private HttpServer http;
    /**
     * These are volatile because the server's handler thread writes them and the test thread reads
     * them after the call.
     */
    private volatile String seenQuery, seenBody;

    /** An activity whose API_SERVER_URL setting names the given server. */
    static Activity activityFor(final String apiServerUrl) {
        final Resources app = RuntimeEnvironment.getApplication().getResources();
        // Resources over the application's assets, metrics and configuration. Only API_SERVER_URL
        // is replaced; every other string id falls through to its real value.
        final Resources res = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.API_SERVER_URL ? apiServerUrl : super.getString(id);
            }
        };
        // The Activity is built with new and never started; only its getResources is overridden.
        return new Activity() {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    private int startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start. A backlog of 0
        // means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            seenQuery = exchange.getRequestURI().getQuery();
            seenBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply echoes the query, so the body check also proves the tail arrived as the
            // query string, e.g. www-command=school_classes-add_class_name.
            byte[] out = ("{\"status\":\"success\",\"command\":\"" + seenQuery + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length given is the byte count of the UTF-8 reply, known before writing.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // http is null when the error test has already stopped it, so it is not stopped twice.
        if (http != null) http.stop(0);
    }

    private static MultipartEntity form() throws Exception {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("class_name", new StringBody("Grade 7"));
        return entity;
    }

    @Test
    public void callPostAPIReturnsTheServersBody() throws Exception {
        int port = startServer();
        // The base URL ends in "?", so the tail passed to callPostAPI becomes the query string.
        Activity activity = activityFor("http://127.0.0.1:" + port + "/api.php?");

        String body = Utilities.callPostAPI(activity, "www-command=school_classes-add_class_name", form());

        assertEquals("{\"status\":\"success\",\"command\":\"www-command=school_classes-add_class_name\"}", body);
        // The multipart body must carry both the part name and its value.
        assertTrue(seenBody, seenBody.contains("name=\"class_name\"") && seenBody.contains("Grade 7"));
    }

    @Test
    public void callPostAPIReturnsErrorWhenNoServerAnswers() throws Exception {
        // Starting and then stopping the server leaves a port that was free and now has no
        // listener. callPostAPI then returns the string "error" rather than throwing.
        int port = startServer();
        http.stop(0);
        http = null;
        Activity activity = activityFor("http://127.0.0.1:" + port + "/api.php?");

        assertEquals("error", Utilities.callPostAPI(activity, "www-command=school_classes-add_class_name", form()));
    }
}
