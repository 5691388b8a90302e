/*
 * Checks JsonPostTask against the local push server: a post returns the one value its parameters
 * ask for, and null on a refused connection or on a version check for an app with no version set.
 */
package app.dialog.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class JsonPostTaskTest {
    private static final String PAGE = "http://push.sports-news.example/renew_android_token.html";
    private PushServer server;

    @Before
    public void startServer() throws Exception {
        server = new PushServer(80, 443);
        server.latest.put("sports", "2.0");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String post(String url, String... params) throws Exception {
        return new JsonPostTask(url, params).execute().get();
    }

    @Test
    public void returnsTheFieldThatItsParamsName() throws Exception {
        assertEquals("2.0", post(PAGE, "verCheck", "sports"));
        // Registration parameters after the action are the app, the token, then four values stored
        // in that order under the token: "pkg" lands at index 0 and "Android" at index 3.
        assertEquals("OK", post(PAGE, "tokenRegister", "sports", "token-한글", "pkg", "1.0", "35", "Android"));
        assertEquals("pkg", server.tokens.get("token-한글")[0]);
    }

    @Test
    public void returnsNullOnANetworkOrParseFailure() throws Exception {
        // Port 1 on localhost has no listener, so the connection fails.
        assertNull(post("http://localhost:1/renew_android_token.html", "verCheck", "sports"));
        assertNull(post(PAGE, "verCheck", "golf"));
    }
}
