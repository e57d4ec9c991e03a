/*
 * Checks PostRequestTask against a local HTTP server that answers with the request method and
 * body, and returns 500 on /broken. execute starts the task, and get waits up to 10 seconds for
 * its result. Each test gets a fresh server, which is stopped afterwards.
 */
package com.melverel.humanitas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PostRequestTaskTest {

    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Delimiting at the start of input makes next() return the whole body at once.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] reply = (exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsTheDataFormEncodedAndReturnsTheReply() throws Exception {
        // The data goes under the PostData key, form-encoded as UTF-8: & is %26, = is %3D and ü is
        // the two bytes %C3%BC.
        assertEquals("POST PostData=a%26b%3D%C3%BC", new PostRequestTask().execute(url + "/", "a&b=\u00fc").get(10, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedRequestReturnsNull() throws Exception {
        assertNull(new PostRequestTask().execute(url + "/broken", "week").get(10, TimeUnit.SECONDS));
    }
}
