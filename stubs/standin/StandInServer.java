/*
 * Stand-in for the app's servers, which can't be reached here: api.example, api.agency.example,
 * trips.example, server.example, push.example, api.travel.example, the destination guides and
 * api.openweathermap.org. One JDK HttpServer on 127.0.0.1 answers for all of them; the app's
 * https/http URLs stay as written and are sent here by StandInServer.redirectAppHosts(), which
 * opens http://127.0.0.1:PORT/<host><path> instead. Answers are computed from the server's own
 * in-memory state and the small data files beside this class: {"data": ...} on success,
 * {"error_code": n, "error_msg": "..."} otherwise, as ServerRequestTask parses them.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    /** The system property that points the app's hosts at the stand-in: http://127.0.0.1:PORT */
    public static final String ADDRESS_PROPERTY = "standin.address";

    /** One endpoint: the request's form (or query) fields in, the JSON answer out. */
    public interface Endpoint {
        JsonElement handle(Map<String, String> form) throws ApiError;
    }

    /** One endpoint answering a file (e.g. an image): the request's query fields in, the bytes out. */
    public interface FileEndpoint {
        byte[] handle(Map<String, String> form) throws ApiError;
    }

    /** An answer in the server's error shape. */
    public static final class ApiError extends Exception {
        final int code;
        /** A third-party API's own error body, sent as it is instead of the error shape. */
        final JsonElement body;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
            this.body = null;
        }

        public ApiError(int code, JsonElement body) {
            super(String.valueOf(body));
            this.code = code;
            this.body = body;
        }
    }

    /** The form key under which a request's JSON body (not a form) reaches the endpoint. */
    public static final String JSON_BODY = "json body";

    static final Gson GSON = new Gson();
    private static StandInServer running;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Endpoint> plainEndpoints = new HashMap<>();
    private final Map<String, FileEndpoint> fileEndpoints = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private HttpServer server;

    /**
     * Starts the stand-in once per JVM (or returns the running one) and points the app's hosts at
     * it. The port is the system property's, when given, else a free one.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            String address = System.getProperty(ADDRESS_PROPERTY);
            // Only the first server takes the given port: another class loader of the same JVM
            // (a second Robolectric sandbox) gets a server of its own on a free port.
            int port = address == null || System.getProperty("standin.redirected") != null ? 0 : new URL(address).getPort();
            StandInServer server = new StandInServer();
            server.listen(port);
            running = server;
            redirectAppHosts();
        }
        // The app's hosts go to the server of the class loader that asked last.
        System.setProperty(ADDRESS_PROPERTY, "http://127.0.0.1:" + running.server.getAddress().getPort());
        return running;
    }

    public static StandInServer get() {
        return running;
    }

    private void listen(int port) throws IOException {
        Data.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(null);
        server.start();
    }

    /** Registers an endpoint answering {"data": ...} or the error shape, e.g. "trips.example/v1/x". */
    public void on(String hostAndPath, Endpoint endpoint) {
        endpoints.put(hostAndPath, endpoint);
    }

    /** Registers an endpoint whose JSON answer is sent as it is (third-party APIs). */
    public void onPlain(String hostAndPath, Endpoint endpoint) {
        plainEndpoints.put(hostAndPath, endpoint);
    }

    /** Registers an endpoint whose answer is a file of the given content type (e.g. image/png). */
    public void onFile(String hostAndPath, String contentType, FileEndpoint endpoint) {
        fileEndpoints.put(hostAndPath, endpoint);
        fileTypes.put(hostAndPath, contentType);
    }

    private void serveFile(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        byte[] body;
        int status = 200;
        String type = fileTypes.get(path);
        try {
            body = fileEndpoints.get(path).handle(form);
        } catch (ApiError e) {
            status = e.code;
            type = "application/json; charset=utf-8";
            body = GSON.toJson(e.body != null ? e.body : error(e.code, e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        byte[] requestBytes = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String request = new String(requestBytes, StandardCharsets.UTF_8);
        // A JSON body (the sync's) is handed on whole under JSON_BODY; a multipart body (an
        // upload's) and a form body are parsed.
        if (contentType != null && contentType.startsWith("multipart/form-data"))
            parseMultipart(requestBytes, contentType.substring(contentType.indexOf("boundary=") + 9), form);
        else if (request.trim().startsWith("{")) form.put(JSON_BODY, request);
        else parseForm(request, form);
        if (fileEndpoints.containsKey(path)) {
            serveFile(exchange, path, form);
            return;
        }
        JsonElement answer;
        int status = 200;
        try {
            if (endpoints.containsKey(path)) {
                JsonObject data = new JsonObject();
                data.add("data", endpoints.get(path).handle(form));
                answer = data;
            } else if (plainEndpoints.containsKey(path)) {
                answer = plainEndpoints.get(path).handle(form);
            } else {
                status = 404;
                answer = error(404, "Unknown endpoint " + path);
            }
        } catch (ApiError e) {
            answer = e.body != null ? e.body : error(e.code, e.getMessage());
            if (plainEndpoints.containsKey(path)) status = e.code;
        } catch (RuntimeException e) {
            status = 500;
            answer = error(500, String.valueOf(e));
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_msg", message);
        return error;
    }

    private static void parseForm(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Reads a multipart/form-data body (MultipartUploader's): each text part under its name; a
     * file part's bytes under its name as an ISO-8859-1 string (one char a byte, see
     * {@link #bytes}) and its file name under name + ".filename".
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            // The part's content ends with the CRLF before the next boundary.
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                into.put(name.group(1), content);
                into.put(name.group(1) + ".filename", file.group(1));
            } else {
                into.put(name.group(1), new String(bytes(content), StandardCharsets.UTF_8));
            }
        }
    }

    /** The bytes of a multipart file field as parseMultipart stores it. */
    static byte[] bytes(String field) {
        return field.getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Reads a JSON data file that ships beside this class. */
    static JsonElement readData(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends every http/https URL that is not on this machine to the stand-in, as
     * http://127.0.0.1:PORT/<host><path>. The JVM takes one such factory: installed once, it
     * reads the address from the system property on every connection.
     */
    private static void redirectAppHosts() {
        if (System.getProperty("standin.redirected") != null) return;
        try {
            // URLs made against these inherit the JVM's own handlers, which the factory replaces.
            final URL httpBase = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> {
                if (!protocol.equals("http") && !protocol.equals("https")) return null;
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        String host = u.getHost();
                        // A space left in a query (e.g. "q=Riyadh,Saudi Arabia") is sent as %20,
                        // as Android's HTTP client does; the JVM's would cut the request line there.
                        String target = host.equals("127.0.0.1") || host.equals("localhost")
                                ? "http://" + host + (u.getPort() < 0 ? "" : ":" + u.getPort()) + u.getFile()
                                : System.getProperty(ADDRESS_PROPERTY) + "/" + host + u.getFile().replace(" ", "%20");
                        return new URL(httpBase, target).openConnection();
                    }
                };
            });
            System.setProperty("standin.redirected", "true");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
