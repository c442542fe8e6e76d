/*
 * Stand-in for the app's game server and sign-in service, which are not part of this project. JDK only, so
 * `java stubs/standin/AppServer.java 8790 <folder>` starts it. It listens on 127.0.0.1 and answers:
 *   POST /auth/token   body {"device_id": "..."}: {"token": "..."}, the token worked out from the device id
 *   GET  /api/resolve  the api-resolve config: {"api": "<this server's base url>"}
 *   GET  /files/<path> the file at <path> under the folder, 404 when missing
 * Those two API paths take only signed requests (query nonce, ts and sign: the md5 hex of the sorted
 * name=value pairs, the body's for a POST, followed by the secret); others get 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    /** The secret the app signs its requests with (ThunderNetworkClient). */
    private static final String SIGN_SECRET = "standin-sign-secret";
    private static final Pattern DEVICE_ID = Pattern.compile("\"device_id\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer mServer;
    private final File mFilesDir;

    private AppServer(HttpServer server, File filesDir) {
        mServer = server;
        mFilesDir = filesDir;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static AppServer start(int port, File filesDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AppServer appServer = new AppServer(server, filesDir.getCanonicalFile());
        server.createContext("/auth/token", appServer::token);
        server.createContext("/api/resolve", appServer::apiResolve);
        server.createContext("/files/", appServer::file);
        server.start();
        return appServer;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The token this server gives the device. */
    public static String tokenFor(String deviceId) {
        return md5("token:" + deviceId + ":" + SIGN_SECRET);
    }

    private void token(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher deviceId = DEVICE_ID.matcher(body);
        if (!isSigned(exchange, body)) {
            reply(exchange, 401, "{\"error\":\"bad sign\"}");
        } else if (!deviceId.find()) {
            reply(exchange, 400, "{\"error\":\"no device_id\"}");
        } else {
            reply(exchange, 200, "{\"token\":\"" + tokenFor(deviceId.group(1)) + "\"}");
        }
    }

    private void apiResolve(HttpExchange exchange) throws IOException {
        if (!isSigned(exchange, null)) {
            reply(exchange, 401, "{\"error\":\"bad sign\"}");
        } else {
            reply(exchange, 200, "{\"api\":\"http://127.0.0.1:" + getPort() + "\"}");
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(mFilesDir, path).getCanonicalFile();
        if (!file.toPath().startsWith(mFilesDir.toPath()) || !file.isFile()) {
            reply(exchange, 404, "Not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** Works out the sign the way the app makes it and compares it with the one the request carries. */
    private static boolean isSigned(HttpExchange exchange, String body) {
        String query = exchange.getRequestURI().getRawQuery();
        boolean post = body != null;
        List<String[]> pairs = new ArrayList<>();
        String sign = null;
        for (String part : query == null ? new String[0] : query.split("&")) {
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            if (name.equals("sign")) {
                sign = value;
            } else if (!name.isEmpty() && (!post || name.equals("nonce") || name.equals("ts"))) {
                pairs.add(new String[]{name, value});
            }
        }
        if (post) {
            pairs.add(new String[]{"body", body});
        }
        pairs.sort(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]));
        StringBuilder signed = new StringBuilder();
        for (String[] pair : pairs) {
            signed.append(pair[0]).append('=').append(pair[1]);
        }
        return sign != null && sign.equals(md5(signed + SIGN_SECRET));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: port (default 8790) and the folder whose files /files/ serves (default the working one). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        File filesDir = new File(args.length > 1 ? args[1] : ".");
        AppServer server = start(port, filesDir);
        System.out.println("App server stand-in on http://127.0.0.1:" + server.getPort() + ", files from "
                + filesDir.getAbsolutePath());
    }
}
