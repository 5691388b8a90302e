/*
 * Stand-in for the app's push server, whose page renew_android_token.html answers the app's
 * posts (form fields postKey[0..6], EUC-KR) with JSON, on this machine: http on port 80 and https
 * on port 443 with the key store that javax.net.ssl.keyStore names (keytool makes it at build
 * time). The hosts file stubs/push-hosts points the app's push addresses here.
 *
 * Run on its own: java -Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=...
 *   -cp target/classes pushserver.PushServer sports=1.1
 * where each argument gives a service's latest version.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class PushServer {
    public static final String PAGE = "/renew_android_token.html";
    private static final Charset EUC_KR = Charset.forName("EUC-KR");

    /** The latest version of each service. */
    public final Map<String, String> latest = new ConcurrentHashMap<>();
    /** Each recorded token with its package, version, SDK level and platform. */
    public final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;

    public PushServer(int httpPort, int httpsPort) throws IOException, NoSuchAlgorithmException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext(PAGE, this::handle);
        https.createContext(PAGE, this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] postKey = new String[7];
        try (InputStream in = exchange.getRequestBody()) {
            for (String field : new String(in.readAllBytes(), EUC_KR).split("&")) {
                int eq = field.indexOf('=');
                if (field.startsWith("postKey[") && eq > 0) {
                    postKey[Integer.parseInt(field.substring(8, field.indexOf(']')))] = field.substring(eq + 1);
                }
            }
        }
        byte[] body = ("{\"" + postKey[0] + "\":" + answer(postKey) + "}").getBytes(EUC_KR);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=EUC-KR");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String[] postKey) {
        String action = postKey[0] == null ? "" : postKey[0];
        String token = postKey[2] == null ? "" : postKey[2];
        switch (action) {
            case "tokenRegister":
                if (token.isEmpty()) {
                    return result("EMPTY_TOKEN");
                }
                tokens.put(token, new String[] {postKey[3], postKey[4], postKey[5], postKey[6]});
                return result("OK");
            case "tokenUnregister":
                return result(tokens.remove(token) != null ? "OK" : "UNKNOWN_TOKEN");
            case "verCheck":
                String version = latest.get(String.valueOf(postKey[1]));
                return version == null ? "{}" : "{\"" + postKey[1] + "\":\"" + version + "\"}";
            default:
                return result("UNKNOWN_ACTION");
        }
    }

    private static String result(String result) {
        return "{\"result\":\"" + result + "\"}";
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(80, 443);
        for (String arg : args) {
            String[] serviceVersion = arg.split("=", 2);
            server.latest.put(serviceVersion[0], serviceVersion[1]);
        }
        System.out.println("push server on ports 80 and 443, latest versions " + server.latest);
    }
}
