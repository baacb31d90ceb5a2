/*
 * Stand-in for the servers the app talks to, which can't be had here: the app's own JSON server
 * (api.example, fatscale.example, server.example: accounts, members, measurements, check codes),
 * the update server (scale.example: update info and the apk), OneNET (api.onenet.example: devices
 * and data points) and the share upload (qq_avatar; pictures served at share.example/qqshare/NAME).
 * The *.example hosts don't resolve: clients reach this server through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port), and it routes by host and path. For https://
 * it is the https proxy too (https.proxyHost=127.0.0.1, https.proxyPort=its tunnel port): it answers
 * CONNECT and serves the same routes over TLS, with a self-signed certificate for the *.example hosts
 * that the JDK's keytool makes in dataDir/stub.p12 (password "stubpass"); clients trust it by
 * sslContext(), or by that file as their trust store.
 * Run: java -cp gson.jar stubs/server/StubServer.java [port, default 8099] [dataDir, default stub-data]
 * Check codes are written to dataDir/checkcodes.txt ("email code" per line); apks are read from
 * dataDir/apk/VERSIONCODE.apk; uploaded pictures go to dataDir/qqshare/.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves the routes on the given port and the same routes over TLS behind a CONNECT tunnel; both
 * servers hand each request to handle, which picks updateInfo, sendFile, oneNet or action by host,
 * method and path. Accounts, members, measurements, check codes, devices and data points live only
 * in memory, touched only under the instance lock, and one nextId counter numbers accounts,
 * members, measurements and devices alike. Besides the keytool store, only check codes, apks and
 * shared pictures reach dataDir. Callers start it, read state through the public accessors and end
 * with stop(), which closes all three listeners.
 */
public class StubServer {
    private static final String[] MEMBER_FIELDS = {"name", "gender", "birth", "height", "level", "avatar"};
    private static final String[] FAT_FIELDS = {"datetime", "water", "bmi", "weight", "fat", "muscle", "bone",
            "heat", "age", "viscus", "resister", "height"};
    private static final String HOSTS = "dns:api.example,dns:fatscale.example,dns:server.example,dns:scale.example,"
            + "dns:api.onenet.example,dns:share.example";
    private static final char[] STORE_PASSWORD = "stubpass".toCharArray();

    private final HttpServer server;
    private final HttpsServer tlsServer;      // the same routes over TLS
    private final ServerSocket tunnel;        // the https proxy: CONNECT, then the bytes go to tlsServer
    private final SSLContext sslContext;
    private final File dataDir;
    private final Random random = new Random();
    private int nextId = 1;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();   // email -> account
    private final Map<String, JsonObject> members = new LinkedHashMap<>();    // memberid -> member
    private final Map<String, JsonObject> fats = new LinkedHashMap<>();       // id -> measurement
    private final Map<String, String> checkCodes = new HashMap<>();           // email -> code
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();    // OneNET device id -> registration
    private final List<JsonObject> dataPoints = new ArrayList<>();            // {"device_id", "datapoints"}

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        new File(dataDir, "apk").mkdirs();
        new File(dataDir, "qqshare").mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        sslContext = sslContext(new File(dataDir, "stub.p12"));
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::tunnel, "stub-tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    /** The certificate in store (made by keytool when missing) as this server's key and the clients' trust. */
    private static SSLContext sslContext(File store) throws IOException {
        try {
            if (!store.isFile()) {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(STORE_PASSWORD), "-alias", "stub", "-keyalg", "RSA", "-validity", "3650",
                        "-dname", "CN=StubServer", "-ext", "SAN=" + HOSTS).inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) { keys.load(in, STORE_PASSWORD); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT (any host: the TLS server routes by Host) and relays its bytes both ways. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head.append((char) c);
                Socket tls = new Socket(InetAddress.getByName("127.0.0.1"), tlsServer.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                relay(in, tls);
                relay(tls.getInputStream(), client);
            } catch (IOException e) {
                // closed by stop(), or a client gone
            }
        }
    }

    private static void relay(InputStream from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                from.transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException e) {
                try { to.close(); } catch (IOException ignored) { }
            }
        }, "stub-relay");
        copy.setDaemon(true);
        copy.start();
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** Starts on port (0: any free port) with a fresh temporary data dir. */
    public static StubServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("stubserver").toFile());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File dir = new File(args.length > 1 ? args[1] : "stub-data");
        StubServer s = start(port, dir);
        System.out.println("StubServer on 127.0.0.1:" + s.getPort() + ", https proxy on 127.0.0.1:" + s.getTunnelPort()
                + ", data in " + dir.getAbsolutePath());
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The port to give clients as https.proxyPort. */
    public int getTunnelPort() { return tunnel.getLocalPort(); }

    /** A context that trusts this server's certificate (and holds its key). */
    public SSLContext sslContext() { return sslContext; }

    public File getDataDir() { return dataDir; }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try { tunnel.close(); } catch (IOException ignored) { }
    }

    /** The last check code sent to email, or null. */
    public synchronized String checkCode(String email) { return checkCodes.get(email); }

    public synchronized List<JsonObject> members(int accountid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : members.values())
            if (m.get("accountid").getAsInt() == accountid) list.add(m.deepCopy());
        return list;
    }

    public synchronized List<JsonObject> fats(String memberid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : fats.values())
            if (f.get("memberid").getAsString().equals(memberid)) list.add(f.deepCopy());
        return list;
    }

    public synchronized Map<String, JsonObject> devices() { return new LinkedHashMap<>(devices); }

    /** Data point bodies posted for deviceId, in arrival order. */
    public synchronized List<JsonObject> dataPoints(String deviceId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : dataPoints)
            if (p.get("device_id").getAsString().equals(deviceId)) list.add(p.getAsJsonObject("datapoints"));
        return list;
    }

    /** Puts an apk on the update server as dataDir/apk/VERSIONCODE.apk. */
    public void addApk(int versionCode, byte[] content) throws IOException {
        Files.write(new File(dataDir, "apk/" + versionCode + ".apk").toPath(), content);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = uri.getPath();
            String method = ex.getRequestMethod();
            if (host.equals("scale.example") && method.equals("GET")) {
                if (path.startsWith("/apk/")) sendFile(ex, new File(dataDir, "apk/" + new File(path).getName()));
                else send(ex, 200, updateInfo().toString());
            } else if (host.equals("share.example") && method.equals("GET") && path.startsWith("/qqshare/")) {
                sendFile(ex, new File(dataDir, "qqshare/" + new File(path).getName()));
            } else if (host.equals("api.onenet.example") && method.equals("POST")) {
                send(ex, 200, oneNet(path, readJson(ex)).toString());
            } else if (method.equals("POST")) {
                send(ex, 200, action(readJson(ex)).toString());
            } else {
                send(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "bad request: " + e);
        }
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) { send(ex, 404, "not found"); return; }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type
                : file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) { Files.copy(file.toPath(), out); }
    }

    /** The newest apk held: its versionCode and its URL. */
    private JsonObject updateInfo() {
        int newest = -1;
        File[] apks = new File(dataDir, "apk").listFiles();
        for (File f : apks == null ? new File[0] : apks) {
            String n = f.getName();
            if (n.matches("\\d+\\.apk")) newest = Math.max(newest, Integer.parseInt(n.substring(0, n.length() - 4)));
        }
        JsonObject reply = new JsonObject();
        if (newest < 0) { reply.addProperty("error", -1); return reply; }
        JsonObject params = new JsonObject();
        params.addProperty("ver", newest);
        params.addProperty("url", "http://scale.example/apk/" + newest + ".apk");
        reply.addProperty("error", 0);
        reply.add("params", params);
        return reply;
    }

    private synchronized JsonObject oneNet(String path, JsonObject body) {
        JsonObject reply = new JsonObject();
        String[] parts = path.split("/");   // "", "devices", id, "datapoints"
        if (path.equals("/devices")) {
            String id = String.valueOf(nextId++);
            body.addProperty("device_id", id);
            devices.put(id, body);
            JsonObject data = new JsonObject();
            data.addProperty("device_id", id);
            reply.add("data", data);
        } else if (parts.length == 4 && parts[1].equals("devices") && parts[3].equals("datapoints")
                && devices.containsKey(parts[2])) {
            JsonObject point = new JsonObject();
            point.addProperty("device_id", parts[2]);
            point.add("datapoints", body);
            dataPoints.add(point);
        } else {
            reply.addProperty("errno", 3);
            reply.addProperty("error", "device not found");
            return reply;
        }
        reply.addProperty("errno", 0);
        reply.addProperty("error", "succ");
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject account(int accountid) {
        for (JsonObject a : accounts.values())
            if (a.get("accountid").getAsInt() == accountid) return a;
        return null;
    }

    /** The app's JSON actions; replies are {"action", "error", "params"}. */
    private synchronized JsonObject action(JsonObject req) throws IOException {
        String action = str(req, "action");
        JsonElement pe = req.get("params");
        JsonObject p = pe != null && pe.isJsonObject() ? pe.getAsJsonObject() : new JsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("action", action);
        JsonElement params = null;
        int error = 0;
        String email = str(p, "email");
        JsonObject account = accounts.get(email);
        switch (action) {
            case "register":
                if (account != null) { error = -2; break; }
                account = new JsonObject();
                account.addProperty("accountid", nextId++);
                account.addProperty("email", email);
                account.addProperty("password", str(p, "password"));
                accounts.put(email, account);
                params = idParams("accountid", account.get("accountid").getAsInt());
                break;
            case "login":
                if (account == null || !str(account, "password").equals(str(p, "password"))) { error = -3; break; }
                params = idParams("accountid", account.get("accountid").getAsInt());
                break;
            case "get_checkcode":
                if (account == null) { error = -3; break; }
                String code = String.format("%06d", random.nextInt(1000000));
                checkCodes.put(email, code);
                Files.write(new File(dataDir, "checkcodes.txt").toPath(), (email + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                break;
            case "reset_password":
                if (account == null || !str(p, "checkcode").equals(checkCodes.get(email))) { error = -3; break; }
                checkCodes.remove(email);
                account.addProperty("password", str(p, "newpassword"));
                break;
            case "change_password":
                account = account(p.get("accountid").getAsInt());
                if (account == null || !str(account, "password").equals(str(p, "oldpassword"))) { error = -3; break; }
                account.addProperty("password", str(p, "newpassword"));
                break;
            case "get_member": {
                if (account(p.get("accountid").getAsInt()) == null) { error = -1; break; }
                JsonArray list = new JsonArray();
                for (JsonObject m : members(p.get("accountid").getAsInt())) list.add(m);
                params = list;
                break;
            }
            case "add_member": {
                if (account(p.get("accountid").getAsInt()) == null) { error = -1; break; }
                JsonObject m = new JsonObject();
                String id = String.valueOf(nextId++);
                m.addProperty("memberid", id);
                m.addProperty("accountid", p.get("accountid").getAsInt());
                for (String f : MEMBER_FIELDS) m.addProperty(f, str(p, f));
                members.put(id, m);
                params = idParams("id", id);
                break;
            }
            case "set_member": {
                JsonObject m = members.get(str(p, "memberid"));
                if (m == null) { error = -1; break; }
                for (String f : MEMBER_FIELDS) m.addProperty(f, str(p, f));
                break;
            }
            case "delete_member": {
                String memberid = str(p, "memberid");
                if (members.remove(memberid) == null) { error = -1; break; }
                fats.values().removeIf(f -> str(f, "memberid").equals(memberid));
                break;
            }
            case "add_fat": {
                JsonObject m = members.get(str(p, "memberid"));
                if (m == null || m.get("accountid").getAsInt() != p.get("accountid").getAsInt()) { error = -1; break; }
                JsonObject f = new JsonObject();
                String id = String.valueOf(nextId++);
                f.addProperty("id", id);
                f.addProperty("accountid", p.get("accountid").getAsInt());
                f.addProperty("memberid", str(p, "memberid"));
                for (String k : FAT_FIELDS) f.addProperty(k, str(p, k));
                fats.put(id, f);
                params = idParams("id", id);
                break;
            }
            case "get_fat": {
                long start = Long.parseLong(str(p, "startdatetime")), stop = Long.parseLong(str(p, "stopdatetime"));
                JsonArray list = new JsonArray();
                for (JsonObject f : fats.values()) {
                    long t = Long.parseLong(str(f, "datetime"));
                    if (str(f, "accountid").equals(str(p, "accountid")) && str(f, "memberid").equals(str(p, "memberid"))
                            && t >= start && t <= stop) list.add(f.deepCopy());
                }
                params = list;
                break;
            }
            case "delete_fat_muilt": {   // params: [{"id":N}, ...]; all or nothing
                List<String> ids = new ArrayList<>();
                for (JsonElement e : req.getAsJsonArray("params")) ids.add(str(e.getAsJsonObject(), "id"));
                if (ids.isEmpty() || !fats.keySet().containsAll(ids)) { error = -1; break; }
                fats.keySet().removeAll(ids);
                break;
            }
            case "qq_avatar": {
                String name = new File(str(p, "filename")).getName();
                if (name.isEmpty()) { error = -1; break; }
                Files.write(new File(dataDir, "qqshare/" + name).toPath(), Base64.getMimeDecoder().decode(str(p, "avatar")));
                break;
            }
            default:
                error = -1;
        }
        reply.addProperty("error", error);
        if (params != null) reply.add("params", params);
        return reply;
    }

    private static JsonObject idParams(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value); else o.addProperty(key, value.toString());
        return o;
    }
}
