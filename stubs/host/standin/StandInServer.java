// Stand-in for the servers the project talks to, which can't be had here: the app's server
// (series details by id from server/serie/<id>.json, viewing and download stats), the ad
// server (an ad for a zone from server/ads/<zone>.json, "no ad" for other zones, conversion
// events, refused without a numeric campaign and a type) and the Arena REST API
// (generate_udid.php), and the device id service (android_udid_replacer.php, over HTTPS). It
// listens on ports 80 and 443 of this machine; stubs/hosts points the fixed host names here. Its
// HTTPS key is the one the build makes, which the tests' JVM trusts (javax.net.ssl.trustStore).
// Every request is recorded in `requests`.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** "METHOD /path?decoded query" and the body, if any, of every request, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static final Path DATA = Paths.get(System.getProperty("standin.data", "stubs/server"));
    private static HttpServer server;

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        HttpsServer https;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException e) {
            System.err.println("Port 80 or 443 is taken: the stand-in server is taken to be running already");
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer each : new HttpServer[] {server, https}) {
            each.createContext("/", StandInServer::handle);
            each.start();
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path
                + (query == null ? "" : "?" + URLDecoder.decode(query, StandardCharsets.UTF_8))
                + (body.isEmpty() ? "" : " " + body));

        switch (path) {
            case "/serie.php":
                answerFile(exchange, "serie", param(query, "id"));
                break;
            case "/ad/get.php":
                answerFile(exchange, "ads", param(query, "zone"));
                break;
            case "/stats.php":
                answer(exchange, 200, "ok");
                break;
            case "/ad/event.php":
                boolean valid = String.valueOf(param(query, "campaign")).matches("[1-9][0-9]*") && param(query, "type") != null;
                answer(exchange, valid ? 200 : 400, valid ? "ok" : "bad campaign or type");
                break;
            case "/generate_udid.php":
                answer(exchange, 200, "{\"result\":\"success\",\"udid\":\"" + UUID.randomUUID() + "\"}");
                break;
            case "/ws/android_udid_replacer.php":
                boolean replacement = exchange.getRequestMethod().equals("POST") && isReplacement(body);
                answer(exchange, replacement ? 200 : 400, replacement ? "ok" : "bad replacement");
                break;
            default:
                answer(exchange, 404, "");
        }
    }

    /** Whether the body is JSON with the old id, the new id and their hash. */
    private static boolean isReplacement(String body) {
        try {
            JSONObject json = new JSONObject(body);
            return json.has("old_udid") && json.has("new_udid") && json.has("hash");
        } catch (JSONException e) {
            return false;
        }
    }

    /** The data file <folder>/<name>.json; 404 for a series, and "no ad" (204) for a zone, it doesn't have. */
    private static void answerFile(HttpExchange exchange, String folder, String name) throws IOException {
        Path file = name == null || !name.matches("[A-Za-z0-9_-]+") ? null : DATA.resolve(folder).resolve(name + ".json");
        if (file != null && Files.isRegularFile(file)) {
            answer(exchange, 200, Files.readString(file));
        } else {
            answer(exchange, folder.equals("ads") ? 204 : 404, "");
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].equals(name) && keyValue.length == 2) {
                    return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
