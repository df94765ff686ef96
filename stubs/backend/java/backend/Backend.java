package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend stand-in: the app's servers cannot be had, so this one HTTPS server on 127.0.0.1:443 serves
 * every endpoint the app calls, for every host name in stubs/backend/hosts, working on the data file
 * stubs/data.json (reloaded when the file changes; tests call reset()). Endpoints are registered by
 * the *Api classes beside it; paths are matched without regard to case, as the app spells them
 * several ways.
 */
public final class Backend {

    /** One endpoint. */
    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private static Backend running;

    private final HttpsServer server;
    private final Map<String, Route> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final File dataFile;
    private long dataStamp;
    private JSONObject data;

    private Backend(File dataFile, File keyStore, int port) throws Exception {
        this.dataFile = dataFile;
        reset();
        TokenApi.register(this);
        EventApi.register(this);
        SharedApi.register(this);
        HomeApi.register(this);
        AccountApi.register(this);
        LogApi.register(this);
        ManagementApi.register(this);
        MyTicketsApi.register(this);
        CheckInApi.register(this);
        NoticeApi.register(this);
        LoginApi.register(this);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = bind(port);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * Listens on the first loopback address whose port is free (another run on this machine may hold
     * 127.0.0.1), and maps the host names of stubs/backend/hosts to it in the hosts file that this JVM
     * reads (system property jdk.net.hosts.file).
     */
    private static HttpsServer bind(int port) throws IOException {
        for (int last = 1; ; last++) {
            String address = "127.0.0." + last;
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
                String hosts = new String(Files.readAllBytes(new File("stubs/backend/hosts").toPath()), StandardCharsets.UTF_8);
                Files.write(new File(System.getProperty("jdk.net.hosts.file")).toPath(),
                        hosts.replace("127.0.0.1 ", address + " ").getBytes(StandardCharsets.UTF_8));
                return server;
            } catch (java.net.BindException e) {
                if (last == 254) {
                    throw e;
                }
            }
        }
    }

    /**
     * Starts the stand-in once per JVM (later calls reload the data file), with the key store that
     * stubs/backend/cert.sh made (system property backend.keystore).
     */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            running = new Backend(new File(System.getProperty("backend.data", "stubs/data.json")),
                    new File(System.getProperty("backend.keystore", "target/backend/keystore.p12")),
                    Integer.getInteger("backend.port", 443));
        } else {
            running.reset();
        }
        return running;
    }

    public void stop() {
        server.stop(0);
        synchronized (Backend.class) {
            running = null;
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Forgets all changes and what was received: the data is the data file's again. */
    public synchronized void reset() throws IOException, JSONException {
        dataStamp = dataFile.lastModified();
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        calls.clear();
    }

    /** The data the endpoints work on. */
    public synchronized JSONObject data() throws IOException, JSONException {
        if (dataFile.lastModified() != dataStamp) {
            reset();
        }
        return data;
    }

    /** A list of the data, made empty when absent. */
    public synchronized JSONArray list(String name) throws IOException, JSONException {
        JSONArray list = data().optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first entry of a list whose field equals the value (ignoring case), or null. */
    public synchronized JSONObject find(String list, String field, String value) throws IOException, JSONException {
        for (JSONObject item : each(list(list))) {
            if (item.optString(field).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    public static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /** The calls received since the last reset, oldest first. */
    public List<Call> received(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equalsIgnoreCase(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            calls.add(call);
            Route route = routes.get(call.path);
            for (Map.Entry<String, Route> prefix : routes.entrySet()) {
                // a path ending in "/" serves everything below it
                if (route == null && prefix.getKey().endsWith("/")
                        && call.path.toLowerCase().startsWith(prefix.getKey().toLowerCase())) {
                    route = prefix.getValue();
                }
            }
            if (route == null) {
                reply = Reply.text(404, "no such endpoint: " + call.path);
            } else if (!keyed(call)) {
                reply = Reply.text(401, "missing or wrong key headers (Backend.keyed)");
            } else if (!call.path.equalsIgnoreCase(TokenApi.PATH) && TokenApi.sessionExpired(this, call)) {
                reply = Reply.json(400, new JSONArray().put("Token Expired!"));
            } else {
                synchronized (this) {
                    reply = route.handle(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Whether the call carries the placeholder keys that the app's code and resources send for that
     * service: x-api-key, or for the service API the ContainerName / AuthenticationCode / Roles headers.
     */
    private static boolean keyed(Call call) {
        String path = call.path.toLowerCase();
        if (path.startsWith("/qpass/file/") || path.startsWith("/campapi/files/")) {
            return true;
        } else if (path.startsWith("/qpass/")) {
            return "YOUR_API_KEY".equals(call.header("x-api-key"));
        } else if (path.startsWith("/campapi/api/")) {
            return "stub-camp-api-key".equals(call.header("x-api-key"));
        } else if (path.startsWith("/serviceapi/api/clientlog/")) {
            return "stub-log-api-key".equals(call.header("x-api-key"));
        } else if (path.startsWith("/serviceapi/api/")) {
            return "stub-container".equals(call.header("ContainerName"))
                    && "stub-authentication-code".equals(call.header("AuthenticationCode"))
                    && "stub-roles".equals(call.header("Roles"));
        }
        return true;
    }

    /** One request as received. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final String body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("Host");
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name);
        }

        /** The JSON object of the body. */
        public JSONObject json() throws JSONException {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }

        /** The fields of a form-encoded body. */
        public Map<String, String> form() {
            return parse(body);
        }

        /** The token of an "Authorization: Bearer" header, or null. */
        public String bearer() {
            String value = header("Authorization");
            return value != null && value.startsWith("Bearer ") ? value.substring(7) : null;
        }

        static Map<String, String> parse(String encoded) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            return fields;
        }
    }

    /** One reply. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
