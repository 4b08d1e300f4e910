/*
 * Stand-in for the download server behind ThemeUtils.getDownloadUrl(), which can't be had here:
 * an HTTPS server on this machine's port 16070 (stubs/hosts points theme.example here), with the
 * key and certificate for theme.example that the build makes in download-server.p12 and the tests
 * trust. For /getLockScreenNew with a known publishType and a packageName it answers
 * {"status":"ok","text":<store link of the lockscreen app>}, else a status other than ok.
 * Tests start it with start() and stop it with stop(); it keeps the queries it was sent.
 */
package com.zenvivel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DownloadServer {
    public static final int PORT = 16070;
    private static final String LOCKSCREEN = "com.zenvivel.flashlockscreen";
    private static final char[] PASSWORD = "changeit".toCharArray();

    public final List<String> queries = new CopyOnWriteArrayList<String>();
    private HttpsServer server;

    public void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = DownloadServer.class.getResourceAsStream("/download-server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        // Conscrypt's TLS, as on the app's side: the JDK's fails once Robolectric has put Conscrypt first
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/getLockScreenNew", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(String.valueOf(query));
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : String.valueOf(query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String link = null;
        if ("googleplay".equals(params.get("publishType"))) {
            link = "https://play.google.com/store/apps/details?id=" + LOCKSCREEN;
        } else if ("china".equals(params.get("publishType"))) {
            link = "market://details?id=" + LOCKSCREEN;
        }
        boolean ok = link != null && params.get("packageName") != null
                && !params.get("packageName").isEmpty();
        byte[] body;
        try {
            body = new JSONObject()
                    .put("status", ok ? "ok" : "error")
                    .put("text", ok ? link : "unknown publishType or packageName")
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
