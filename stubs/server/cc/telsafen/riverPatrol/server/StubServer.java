// Stand-in for the river-patrol app's server (not part of the project), used on this machine only.
package cc.telsafen.riverPatrol.server;

import cc.telsafen.riverPatrol.comm.UrlConstants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * HTTP server on MAIN's paths plus a web socket server, keeping everything in memory.
 * Replies are {"code":0,"msg":"...","data":...}; code 1 marks a refusal.
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String SOCKET_PATH = "/socket";
    private static final String FILE_PREFIX = "app/file/";
    private static final String APK_PATH = "app/download/riverPatrol.apk";

    private final int requestedHttpPort;
    private final int requestedWsPort;

    private final Object lock = new Object();
    private final Map<Integer, JsonObject> tasks = new LinkedHashMap<Integer, JsonObject>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();
    private final Map<Integer, Multipart.Part> files = new HashMap<Integer, Multipart.Part>();
    private final List<String> uploadNames = new ArrayList<String>();
    private int nextTaskId = 1;
    private int nextReportId = 1;
    private int nextFileId = 1;

    private final List<String> socketMessages = new CopyOnWriteArrayList<String>();
    private final List<String> socketTokens = new CopyOnWriteArrayList<String>();

    private JsonArray issueTypes;
    private JsonObject version;
    private byte[] apk;
    private HttpServer http;
    private ExecutorService executor;
    private SocketServer socket;

    public StubServer(int httpPort, int wsPort) {
        this.requestedHttpPort = httpPort;
        this.requestedWsPort = wsPort;
    }

    /** Starts both servers; returns once both listen. */
    public void start() {
        try {
            issueTypes = JsonParser.parseString(new String(resource("/issue_types.json"), StandardCharsets.UTF_8))
                    .getAsJsonArray();
            version = JsonParser.parseString(new String(resource("/version.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            apk = resource("/riverPatrol.apk");
            InetAddress loopback = InetAddress.getLoopbackAddress();
            http = HttpServer.create(new InetSocketAddress(loopback, requestedHttpPort), 0);
            executor = Executors.newCachedThreadPool();
            http.setExecutor(executor);
            http.createContext("/", this::handle);
            http.start();
            socket = new SocketServer(new InetSocketAddress(loopback, requestedWsPort));
            socket.start();
            socket.awaitStart();
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (socket != null) {
            try {
                socket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int httpPort() {
        return http != null ? http.getAddress().getPort() : requestedHttpPort;
    }

    public int wsPort() {
        return socket != null ? socket.getPort() : requestedWsPort;
    }

    public String baseUrl() {
        return "http://localhost:" + httpPort() + "/";
    }

    public String wsUrl() {
        return "ws://localhost:" + wsPort() + SOCKET_PATH;
    }

    public List<JsonObject> reports() {
        synchronized (lock) {
            List<JsonObject> copy = new ArrayList<JsonObject>();
            for (JsonObject report : reports) {
                copy.add(report.deepCopy());
            }
            return copy;
        }
    }

    public Map<Integer, JsonObject> tasks() {
        synchronized (lock) {
            Map<Integer, JsonObject> copy = new LinkedHashMap<Integer, JsonObject>();
            for (Map.Entry<Integer, JsonObject> e : tasks.entrySet()) {
                copy.put(e.getKey(), e.getValue().deepCopy());
            }
            return copy;
        }
    }

    public List<String> uploadNames() {
        synchronized (lock) {
            return new ArrayList<String>(uploadNames);
        }
    }

    public List<String> socketMessages() {
        return new ArrayList<String>(socketMessages);
    }

    public List<String> socketTokens() {
        return new ArrayList<String>(socketTokens);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (Exception e) {
            try {
                sendJson(ex, 500, 1, "服务器错误: " + e, null);
            } catch (IOException ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        path = path.startsWith("/") ? path.substring(1) : path;
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        boolean get = "GET".equals(ex.getRequestMethod());
        boolean post = "POST".equals(ex.getRequestMethod());
        if (path.equals(UrlConstants.METHOD_START_PATROL) && get) {
            startPatrol(ex, query);
        } else if (path.equals(UrlConstants.METHOD_END_PATROL) && post) {
            endPatrolPost(ex);
        } else if (path.equals(UrlConstants.METHOD_END_PATROL) && get) {
            endPatrolGet(ex, query);
        } else if (path.equals(UrlConstants.METHOD_IMG_UPLOAD) && post) {
            upload(ex);
        } else if (path.startsWith(FILE_PREFIX) && get) {
            download(ex, path.substring(FILE_PREFIX.length()));
        } else if (path.equals(UrlConstants.METHOD_REPORT_COMMIT) && post) {
            commitReport(ex);
        } else if (path.equals(UrlConstants.METHOD_ISSUE_TYPE) && get) {
            sendJson(ex, 200, 0, "获取成功", issueTypes);
        } else if (path.equals(UrlConstants.APP_UPDATE_CHECK_URL) && get) {
            checkVersion(ex);
        } else if (path.equals(APK_PATH) && get) {
            send(ex, 200, APK_TYPE, apk);
        } else if (path.equals(UrlConstants.METHOD_REPORT_RECORD) && get) {
            send(ex, 200, HTML_TYPE, reportPage().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(UrlConstants.METHOD_PATROL_RECORD) && get) {
            send(ex, 200, HTML_TYPE, patrolPage().getBytes(StandardCharsets.UTF_8));
        } else {
            sendJson(ex, 404, 1, "接口不存在: " + ex.getRequestMethod() + " /" + path, null);
        }
    }

    private void startPatrol(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject task = new JsonObject();
        synchronized (lock) {
            task.addProperty("id", nextTaskId++);
        }
        task.addProperty("patrollerId", 1);
        task.addProperty("createId", 1);
        task.addProperty("lat", number(query.get("lat")));
        task.addProperty("lng", number(query.get("lng")));
        task.addProperty("startTime", now());
        JsonObject stored = task.deepCopy();
        stored.addProperty("closed", false);
        stored.add("trails", new JsonArray());
        synchronized (lock) {
            tasks.put(task.get("id").getAsInt(), stored);
        }
        sendJson(ex, 200, 0, "开始成功", task);
    }

    private void endPatrolPost(HttpExchange ex) throws IOException {
        JsonObject body = parseObject(readBody(ex));
        if (body == null) {
            sendJson(ex, 200, 1, "请求格式错误", null);
            return;
        }
        JsonElement trails = body.get("trails");
        JsonArray points = trails != null && trails.isJsonArray() ? trails.getAsJsonArray().deepCopy() : new JsonArray();
        boolean found;
        synchronized (lock) {
            JsonObject task = tasks.get(integer(body.get("id")));
            found = task != null;
            if (found) {
                task.add("trails", points);
                task.addProperty("closed", true);
                task.addProperty("endTime", now());
            }
        }
        replyEnd(ex, found);
    }

    private void endPatrolGet(HttpExchange ex, Map<String, String> query) throws IOException {
        int id;
        try {
            id = Integer.parseInt(query.get("id"));
        } catch (NumberFormatException e) {
            id = -1;
        }
        boolean found;
        synchronized (lock) {
            JsonObject task = tasks.get(id);
            found = task != null;
            if (found) {
                task.addProperty("endLat", number(query.get("lat")));
                task.addProperty("endLng", number(query.get("lng")));
                task.addProperty("closed", true);
                task.addProperty("endTime", now());
            }
        }
        replyEnd(ex, found);
    }

    private void replyEnd(HttpExchange ex, boolean found) throws IOException {
        if (found) {
            sendJson(ex, 200, 0, "结束成功", null);
        } else {
            sendJson(ex, 200, 1, "巡河任务不存在", null);
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary == null) {
            sendJson(ex, 200, 1, "不是multipart/form-data请求", null);
            return;
        }
        JsonArray data = new JsonArray();
        for (Multipart.Part part : Multipart.parse(readBody(ex), boundary)) {
            if (!"file".equals(part.name)) {
                continue;
            }
            String name = part.fileName != null ? part.fileName : "";
            int id;
            synchronized (lock) {
                id = nextFileId++;
                files.put(id, part);
                uploadNames.add(name);
            }
            JsonObject file = new JsonObject();
            file.addProperty("id", id);
            file.addProperty("name", name);
            file.addProperty("url", baseUrl() + FILE_PREFIX + id);
            file.addProperty("size", part.data.length);
            data.add(file);
        }
        if (data.size() == 0) {
            sendJson(ex, 200, 1, "没有上传文件", null);
        } else {
            sendJson(ex, 200, 0, "上传成功", data);
        }
    }

    private void download(HttpExchange ex, String idText) throws IOException {
        Multipart.Part part;
        synchronized (lock) {
            try {
                part = files.get(Integer.parseInt(idText));
            } catch (NumberFormatException e) {
                part = null;
            }
        }
        if (part == null) {
            sendJson(ex, 404, 1, "文件不存在", null);
        } else {
            send(ex, 200, part.contentType != null ? part.contentType : "application/octet-stream", part.data);
        }
    }

    private void commitReport(HttpExchange ex) throws IOException {
        JsonObject form = parseObject(readBody(ex));
        if (form == null) {
            sendJson(ex, 200, 1, "请求格式错误", null);
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (lock) {
            int id = nextReportId++;
            form.addProperty("id", id);
            reports.add(form);
            data.addProperty("id", id);
        }
        sendJson(ex, 200, 0, "提交成功", data);
    }

    private void checkVersion(HttpExchange ex) throws IOException {
        JsonObject data = version.deepCopy();
        String url = text(data, "url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            data.addProperty("url", baseUrl() + (url.startsWith("/") ? url.substring(1) : url));
        }
        sendJson(ex, 200, 0, "获取成功", data);
    }

    private String reportPage() {
        List<String[]> rows = new ArrayList<String[]>();
        for (JsonObject r : reports()) {
            rows.add(new String[] {text(r, "locationName"), text(r, "note"), text(r, "address")});
        }
        return page("上报记录", "暂无上报记录", new String[] {"地点", "问题描述", "地址"}, rows);
    }

    private String patrolPage() {
        List<String[]> rows = new ArrayList<String[]>();
        for (JsonObject t : tasks().values()) {
            int points = t.getAsJsonArray("trails").size();
            boolean closed = t.get("closed").getAsBoolean();
            rows.add(new String[] {t.get("id").getAsString(), String.valueOf(points), closed ? "已结束" : "进行中"});
        }
        return page("巡河记录", "暂无巡河记录", new String[] {"编号", "轨迹点数", "状态"}, rows);
    }

    private static String page(String title, String empty, String[] headers, List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(title).append("</title></head>\n<body><h1>").append(title).append("</h1>\n");
        if (rows.isEmpty()) {
            sb.append("<p>").append(empty).append("</p>\n");
        } else {
            sb.append("<table border=\"1\"><tr>");
            for (String h : headers) {
                sb.append("<th>").append(h).append("</th>");
            }
            sb.append("</tr>\n");
            for (String[] row : rows) {
                sb.append("<tr>");
                for (String cell : row) {
                    sb.append("<td>").append(escape(cell)).append("</td>");
                }
                sb.append("</tr>\n");
            }
            sb.append("</table>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    // ---- helpers ----

    private static void sendJson(HttpExchange ex, int status, int code, String msg, JsonElement data)
            throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data != null ? data : JsonNull.INSTANCE);
        send(ex, status, JSON_TYPE, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        return readAll(ex.getRequestBody());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing class path resource " + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static double number(String s) {
        try {
            return s != null ? Double.parseDouble(s) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(JsonElement e) {
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsNumber().intValue() : -1;
        } catch (RuntimeException ex) {
            return -1;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- web socket ----

    private class SocketServer extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failure;

        SocketServer(InetSocketAddress address) {
            super(address);
            setReuseAddr(true);
        }

        void awaitStart() throws IOException {
            try {
                if (!started.await(10, TimeUnit.SECONDS)) {
                    throw new IOException("web socket server did not start");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while starting the web socket server", e);
            }
            if (failure != null) {
                throw new IOException("web socket server failed to start", failure);
            }
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            String path = request.getResourceDescriptor();
            int q = path.indexOf('?');
            path = q >= 0 ? path.substring(0, q) : path;
            if (!SOCKET_PATH.equals(path)) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown path " + path);
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String resource = handshake.getResourceDescriptor();
            int q = resource.indexOf('?');
            String token = q >= 0 ? query(resource.substring(q + 1)).get("token") : null;
            socketTokens.add(token != null ? token : "");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            socketMessages.add(message);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("msg", "received");
            reply.addProperty("data", message);
            conn.send(GSON.toJson(reply));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : port(UrlConstants.MAIN, 8088);
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : port(UrlConstants.WEB_SOCKET_URL, 8089);
        final StubServer server = new StubServer(httpPort, wsPort);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub server listening at " + server.baseUrl() + " and " + server.wsUrl());
        Thread.currentThread().join();
    }

    private static int port(String url, int fallback) {
        int port = URI.create(url).getPort();
        return port > 0 ? port : fallback;
    }
}
