package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's back end (census/server_api.md): an HTTPS server on the hosts file's address that answers
 * the app's requests from a JSON data file and from what the app sent before. Writes go into
 * {@link #data}, which tests may read. The app reaches it at its fixed addresses through the JVM
 * settings jdk.net.hosts.file (stubs/standin/hosts) and javax.net.ssl.trustStore
 * (target/standin/trust.p12); its key is target/standin/server.p12. The pom makes both with keytool.
 * Under Robolectric it needs robolectric.conscryptMode=OFF (the pom sets it): with Conscrypt as the
 * first security provider the JDK's TLS, which serves here, fails to initialise.
 * GET /api/mobile/events keeps its connection and sends, as text/event-stream data: lines, an event
 * for each write that others are told of (see {@link #publish}).
 */
public class BackEndServer {
    /** API (prod, dev) and the absolute https URLs (translations, maintenance, report files). */
    public static final int[] PORTS = {8780, 8880, 443};
    static final String[] PINS = {"stop", "parking", "refueling", "lossess", "adBlueRefueling", "adBlueLosses"};

    public final JsonObject data;
    final Map<String, String[]> tokens = new HashMap<>(); // token -> {kind, login, expiry s}
    final List<HttpsServer> servers = new ArrayList<>();
    final List<BlockingQueue<String>> streams = new ArrayList<>();
    /** Each request as "METHOD path?query", in the order they came; tests read it while the app goes on asking. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "back-end stand-in");
        t.setDaemon(true);
        return t;
    });

    BackEndServer(JsonObject data) {
        this.data = data;
    }

    public static BackEndServer start(File json, int... ports) throws IOException {
        return start(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8), ports);
    }

    /** Starts on the given ports (all of {@link #PORTS} when none are given). */
    public static BackEndServer start(String json, int... ports) throws IOException {
        BackEndServer s = new BackEndServer(JsonParser.parseString(json).getAsJsonObject());
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/standin/server.p12")) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            for (int port : ports.length == 0 ? PORTS : ports) {
                HttpsServer h = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("fleet-api.example"), port), 0);
                h.setHttpsConfigurator(new HttpsConfigurator(ssl));
                h.createContext("/", s::handle);
                h.setExecutor(s.pool);
                h.start();
                s.servers.add(h);
            }
        } catch (IOException e) {
            s.stop();
            throw e;
        } catch (Exception e) {
            s.stop();
            throw new IOException(e);
        }
        return s;
    }

    public void stop() {
        for (HttpsServer h : servers) h.stop(0);
        pool.shutdownNow();
    }

    void handle(HttpExchange ex) throws IOException {
        Object[] reply; // {code, content type, bytes, renrovel-filename}
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                reply = route(ex, ex.getRequestMethod(), ex.getRequestURI().getRawPath(), query(ex.getRequestURI().getRawQuery()), body);
            }
        } catch (JsonParseException | IllegalStateException e) {
            reply = text(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = status(500);
        }
        if (reply[2] instanceof BlockingQueue) {
            stream(ex, (BlockingQueue<String>) reply[2]);
            return;
        }
        if (reply[3] != null) ex.getResponseHeaders().add("renrovel-filename", URLEncoder.encode((String) reply[3], "UTF-8"));
        byte[] bytes = (byte[]) reply[2];
        if (reply[1] != null) ex.getResponseHeaders().add("Content-Type", (String) reply[1]);
        ex.sendResponseHeaders((int) reply[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    void stream(HttpExchange ex, BlockingQueue<String> events) {
        ex.getResponseHeaders().add("Content-Type", "text/event-stream");
        try (OutputStream out = ex.getResponseBody()) {
            ex.sendResponseHeaders(200, 0);
            out.flush();
            while (true) {
                out.write(("data: " + events.take() + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the stream, or the server stops
        } finally {
            synchronized (this) {
                streams.remove(events);
            }
        }
    }

    /**
     * Sends an event to every open event stream: a chat message with its event type, a read
     * confirmation, or a SyncMessage envelope {method, dataType, objectId, object}. Writes publish
     * their own; tests may publish what only the server makes, such as an auto-report made ready.
     */
    public synchronized void publish(JsonObject event) {
        String s = new Gson().toJson(event);
        for (BlockingQueue<String> q : streams) q.add(s);
    }

    JsonObject envelope(String method, String dataType, String objectId, JsonElement object, String deviceId) {
        JsonObject e = new JsonObject();
        e.addProperty("method", method);
        e.addProperty("dataType", dataType);
        e.addProperty("objectId", objectId);
        e.add("object", object);
        e.addProperty("senderDeviceId", deviceId);
        return e;
    }

    Object[] route(HttpExchange ex, String method, String path, Map<String, List<String>> q, byte[] raw) {
        String body = new String(raw, StandardCharsets.UTF_8);
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/oauth/token") && method.equals("POST")) return token(ex, query(body), now);
        String[] p = path.split("/");
        if (!path.startsWith("/api/")) { // absolute URLs, no Authorization
            if (path.matches("/locales/[^/]+/translations\\.json") && obj(data, "translations").has(p[2]))
                return json(data.getAsJsonObject("translations").get(p[2]));
            if (path.equals("/planned-maintenance-break-notification.json") && data.has("maintenance"))
                return json(data.get("maintenance"));
            if (p.length > 2 && p[1].equals("files")) return file(p[2]);
            return status(404);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] t = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (t == null || !t[0].equals("access") || Long.parseLong(t[2]) < now) return status(401);
        JsonObject user = find(arr(data, "users"), "login", t[1]);
        String cmd = path.substring(5), id = URLDecoder.decode(p[p.length - 1], StandardCharsets.UTF_8);
        String key = method + " " + cmd.replaceAll("^(sent|chat/system|chat/read|download|mobile/track|mobile/notes/\\w+|alarms/definitions/mobile|alarms/definitions|special/\\w+|transport-order)/(?!both$|pageable/both$|mobile$|settings$|report$).+", "$1/*");
        switch (key) {
            case "GET whoami": {
                JsonObject me = user.deepCopy();
                me.remove("password");
                me.remove("licence");
                if (!me.has("userName")) me.addProperty("userName", t[1]);
                if (me.has("permissions") && !me.has("rights")) me.add("rights", me.get("permissions"));
                return json(me);
            }
            case "GET whoweare": return json(obj(user, "licence"));
            case "GET accounts": {
                JsonObject o = new JsonObject();
                o.add("accounts", arr(data, "accounts"));
                return json(o);
            }
            case "GET logged": return json(list("logged"));
            case "GET mobile/events": {
                BlockingQueue<String> events = new LinkedBlockingQueue<>();
                streams.add(events);
                return new Object[]{200, "text/event-stream", events, null};
            }
            case "GET mobile/vehicles": return json(list("vehicles"));
            case "GET mobile/rtvehicles": return json(list("positions"));
            case "GET mobile/rtdrivers": return json(list("rtdrivers"));
            case "GET drivers": return json(list("drivers"));
            case "GET region": return json(list("zones"));
            case "GET transport-order/settings": return json(list("orderSettings"));
            case "GET autoreportdefinition": return json(list("autoreportdefinitions"));
            case "GET autoreportorder": return json(list("autoreportorders"));
            case "GET sent": return json(list("sent"));
            case "PUT sent/*": {
                for (JsonElement e : arr(data, "sent")) {
                    JsonObject r = e.getAsJsonObject();
                    if (id.equals(str(r, "id")) || id.equals(str(r, "sentId")) || id.equals(str(r, "vehicleId"))) {
                        merge(r, JsonParser.parseString(body).getAsJsonObject());
                        return json(r);
                    }
                }
                return status(404);
            }
            case "GET firebase/registration": {
                if (data.has("registrationRefused")) return status(data.get("registrationRefused").getAsInt());
                JsonObject r = new JsonObject();
                for (String k : new String[]{"token", "deviceId", "clientType"}) r.addProperty(k, one(q, k));
                r.addProperty("login", t[1]);
                arr(data, "registrations").add(r);
                return json(r);
            }
            case "POST logout":
            case "PUT logout":
                tokens.remove(auth.substring(7));
                if (arr(data, "logged").remove(new JsonPrimitive(String.valueOf(str(user, "id"))))) publish(envelope("DELETE", "LOGGED", str(user, "id"), null, null));
                return json(new JsonObject());
            case "GET chat/system/pageable/both": {
                long offset = num(one(q, "offset"), Long.MAX_VALUE);
                List<JsonObject> page = new ArrayList<>();
                for (JsonElement e : arr(data, "messages")) {
                    JsonObject m = e.getAsJsonObject();
                    List<String> callers = q.get("callers[]");
                    if (num(str(m, "time"), 0) < offset && shown(m, q)
                            && (callers == null || callers.contains(str(m, "senderId")) || callers.contains(str(m, "recipientId")))
                            && (!"true".equals(one(q, "privateOnly")) || mine(m, user)))
                        page.add(m);
                }
                page.sort((a, b) -> Long.compare(num(str(b, "time"), 0), num(str(a, "time"), 0)));
                JsonArray out = new JsonArray(); // the newest page before offset, oldest first as a conversation reads
                page.stream().limit(num(one(q, "limit"), Long.MAX_VALUE)).sorted(Comparator.comparingLong(m -> num(str(m, "time"), 0))).forEach(out::add);
                return json(out);
            }
            case "GET chat/system/both": {
                Map<String, Integer> counters = new HashMap<>();
                for (JsonElement e : arr(data, "messages")) {
                    JsonObject m = e.getAsJsonObject();
                    String sender = str(m, "senderId");
                    if (sender != null && !sender.equals(str(user, "id")) && !bool(m, "read") && shown(m, q))
                        counters.merge(sender, 1, Integer::sum);
                }
                JsonArray out = new JsonArray();
                counters.forEach((sender, n) -> {
                    JsonObject c = new JsonObject();
                    c.addProperty("senderId", sender);
                    c.addProperty("counter", n);
                    out.add(c);
                });
                return json(out);
            }
            case "POST chat/system/*": {
                JsonObject m = JsonParser.parseString(body).getAsJsonObject();
                fromUser(m, user, now, id);
                m.addProperty("deviceId", one(q, "deviceId"));
                arr(data, "messages").add(m);
                JsonObject pushed = m.deepCopy();
                pushed.addProperty("event", driver(user) ? "MSG_FROM_REMOTE" : "MSG_TO_REMOTE");
                pushed.addProperty("senderDeviceId", one(q, "deviceId"));
                publish(pushed);
                return json(m);
            }
            case "PUT chat/read/*": {
                JsonObject m = find(arr(data, "messages"), "id", p[p.length - 2]);
                if (m == null) return status(404);
                boolean confirmed = !bool(m, "read") && Boolean.parseBoolean(id);
                m.addProperty("read", Boolean.parseBoolean(id));
                if (confirmed) { // the reader's devices lower the sender's unread counter
                    JsonObject counter = new JsonObject(), c = new JsonObject();
                    counter.addProperty("senderId", str(m, "senderId"));
                    int unread = 0;
                    for (JsonElement e : arr(data, "messages"))
                        if (!bool(e.getAsJsonObject(), "read") && String.valueOf(str(m, "senderId")).equals(str(e.getAsJsonObject(), "senderId"))) unread++;
                    counter.addProperty("counter", unread);
                    c.addProperty("event", "MSG_CONFIRMATION");
                    c.addProperty("id", str(m, "id"));
                    c.add("counters", new JsonArray());
                    c.getAsJsonArray("counters").add(counter);
                    publish(c);
                }
                return json(m);
            }
            case "POST upload": {
                String name = ex.getRequestHeaders().getFirst("Renrovel-filename");
                byte[] bytes = filePart(ex.getRequestHeaders().getFirst("Content-Type"), raw);
                if (bytes == null || name == null) return text(400, "no file part");
                if (bytes.length > num(str(data, "maxUploadBytes"), 10 << 20)) return text(413, "file too big");
                JsonObject f = new JsonObject();
                f.addProperty("id", UUID.randomUUID().toString());
                f.addProperty("name", URLDecoder.decode(name, StandardCharsets.UTF_8));
                f.addProperty("transferName", ex.getRequestHeaders().getFirst("Renrovel-transfer"));
                f.addProperty("base64", Base64.getEncoder().encodeToString(bytes));
                arr(data, "files").add(f);
                JsonObject info = new JsonObject();
                info.addProperty("fileId", str(f, "id"));
                info.addProperty("fileName", str(f, "name"));
                info.addProperty("transferName", str(f, "transferName"));
                JsonObject m = new JsonObject();
                m.addProperty("type", "fileInfo");
                m.addProperty("data", info.toString());
                m.addProperty("time", num(ex.getRequestHeaders().getFirst("Renrovel-time"), now));
                fromUser(m, user, now, ex.getRequestHeaders().getFirst("Renrovel-recipient"));
                arr(data, "messages").add(m);
                return text(200, str(f, "id"));
            }
            case "GET download/*": return file(id);
            case "GET mobile/notes/locations": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr(data, "notes")) if (!e.getAsJsonObject().has("vehicleId")) out.add(e);
                return json(out);
            }
            case "GET mobile/notes/vehicles/*": return json(filter(arr(data, "notes"), "vehicleId", id, null, q));
            case "POST mobile/notes/locations":
            case "POST mobile/notes/vehicles": {
                JsonObject n = JsonParser.parseString(body).getAsJsonObject();
                n.addProperty("id", UUID.randomUUID().toString());
                n.addProperty("created", now);
                n.addProperty("createdBy", name(user));
                arr(data, "notes").add(n);
                publish(envelope("CREATE", "NOTES", str(n, "id"), n, one(q, "deviceId")));
                return text(200, str(n, "id"));
            }
            case "POST mobile/notes/locations/*":
            case "PUT mobile/notes/locations/*":
            case "POST mobile/notes/vehicles/*":
            case "PUT mobile/notes/vehicles/*": {
                JsonObject edit = JsonParser.parseString(body).getAsJsonObject();
                JsonObject n = find(arr(data, "notes"), "id", edit.has("id") ? str(edit, "id") : id);
                if (n == null) return status(404);
                merge(n, edit);
                publish(envelope("UPDATE", "NOTES", str(n, "id"), n, one(q, "deviceId")));
                return json(n);
            }
            case "DELETE mobile/notes/locations/*":
            case "DELETE mobile/notes/vehicles/*":
                return status(remove(arr(data, "notes"), id) ? 204 : 404);
            case "GET mobile/track/*": {
                JsonObject all = obj(obj(data, "tracks"), id), out = new JsonObject();
                JsonArray track = filter(arr(all, "track"), null, null, "when", q);
                out.addProperty("totalElements", track.size());
                out.add("track", track);
                int n = track.size();
                for (String pin : PINS) {
                    JsonArray pins = filter(arr(all, pin), null, null, "begin", q);
                    out.add(pin, pins);
                    n += pins.size();
                }
                JsonArray a = new JsonArray();
                a.add(out);
                return n == 0 ? status(204) : json(a);
            }
            case "GET mobile/exploitation/lines": {
                JsonArray out = new JsonArray();
                for (JsonElement e : filter(arr(data, "lines"), "vehicleId", one(q, "vehicleId"), null, q)) {
                    JsonObject line = e.getAsJsonObject().deepCopy();
                    JsonArray history = filter(arr(line, "history"), null, null, "when", q);
                    long duration = 0;
                    for (JsonElement h : history) duration += num(str(h.getAsJsonObject(), "howLong"), 0);
                    line.add("history", history);
                    line.addProperty("duration", duration);
                    if (history.size() > 0) out.add(line);
                }
                return out.size() == 0 ? status(204) : json(out);
            }
            case "GET mobile/exploitation/statistics": return json(statistics(one(q, "vehicleId"), q));
            case "GET mobile/exploitation/daily": {
                JsonArray out = filter(arr(data, "daily"), "vehicleId", one(q, "vehicleId"), "date", q);
                return out.size() == 0 ? status(204) : json(out);
            }
            case "POST daily/vehicle/activities": {
                JsonObject b = JsonParser.parseString(body).getAsJsonObject();
                Map<String, List<String>> range = new HashMap<>();
                range.put("start", List.of(str(b, "start")));
                range.put("stop", List.of(str(b, "stop")));
                JsonArray out = new JsonArray();
                for (JsonElement e : filter(arr(data, "daily"), "vehicleId", str(b, "vehicleId"), "date", range)) {
                    JsonObject day = e.getAsJsonObject().deepCopy();
                    if (day.has("vehicleActivity")) { // start or stop -1: a route begun the day before, or going on into the next
                        JsonArray acts = new JsonArray();
                        for (JsonElement a : arr(day, "vehicleActivity")) {
                            long from = num(str(a.getAsJsonObject(), "start"), -1), to = num(str(a.getAsJsonObject(), "stop"), -1);
                            if ((from == -1 || from <= num(str(b, "stop"), 0)) && (to == -1 || to >= num(str(b, "start"), 0))) acts.add(a);
                        }
                        day.add("vehicleActivity", acts);
                    }
                    out.add(day);
                }
                return json(out);
            }
            case "GET transport-order": { // IN_PROGRESS: the orders under way, started or not (the app's tab tells them apart)
                String status = one(q, "status");
                List<String> under = "IN_PROGRESS".equals(status) ? Arrays.asList(status, "PENDING", "UPDATED", "DELIVERED") : Arrays.asList(status);
                JsonArray out = new JsonArray();
                for (JsonElement e : arr(data, "orders")) if (status == null || under.contains(str(e.getAsJsonObject(), "status"))) out.add(e);
                return json(out);
            }
            case "PUT transport-order/*": { // the web panel's order change, which the app is told of
                JsonObject o = find(arr(data, "orders"), "id", id);
                if (o == null) return status(404);
                merge(o, JsonParser.parseString(body).getAsJsonObject());
                publish(envelope("UPDATE", "TRANSPORT_ORDER", id, o, null));
                return json(o);
            }
            case "GET transport-order/report": {
                String field = "startDate".equals(one(q, "filter")) ? "startDate" : "start".equals(one(q, "filter")) ? "realTimeFrom" : "created";
                String shows = String.valueOf(one(q, "shows"));
                JsonArray out = new JsonArray();
                for (JsonElement e : filter(arr(data, "orders"), null, null, field, q)) {
                    String s = str(e.getAsJsonObject(), "status");
                    if (shows.equals("completed") ? "COMPLETED".equals(s) : shows.equals("canceled") ? "CANCELED".equals(s)
                            : !shows.equals("incompleted") || !Arrays.asList("COMPLETED", "CANCELED", "DELETED").contains(s))
                        out.add(e);
                }
                return json(out);
            }
            case "GET alarms/definitions/mobile/*": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr(data, "alarms"))
                    if (arr(e.getAsJsonObject(), "vehicles").contains(new JsonPrimitive(id))) out.add(e);
                return json(out);
            }
            case "POST alarms/definitions/mobile": {
                JsonObject a = JsonParser.parseString(body).getAsJsonObject();
                if (a.has("id") && !remove(arr(data, "alarms"), str(a, "id"))) return status(404);
                if (!a.has("id")) a.addProperty("id", UUID.randomUUID().toString());
                arr(data, "alarms").add(a);
                return json(a);
            }
            case "DELETE alarms/definitions/*":
                return status(remove(arr(data, "alarms"), id) ? 204 : 404);
            case "DELETE alarms/definitions/mobile/*": { // the editor drops the web panel's additional conditions
                JsonObject a = find(arr(data, "alarms"), "id", id);
                if (a == null) return status(404);
                a.remove("additionalConditions");
                return status(204);
            }
            case "GET special/alarmOff/*":
            case "GET special/alarmOn/*": {
                if (find(arr(data, "vehicles"), "id", id) == null) return status(404);
                JsonObject siren = new JsonObject();
                siren.addProperty("vehicleId", id);
                siren.addProperty("alarmOffUntil", cmd.startsWith("special/alarmOff/") ? now + num(one(q, "value"), 0) : 0);
                remove(arr(data, "sirens"), "vehicleId", id);
                arr(data, "sirens").add(siren);
                return json(siren);
            }
            default:
                return status(404);
        }
    }

    /** OAuth password and refresh grants: new tokens each time, the refresh token rotates. */
    Object[] token(HttpExchange ex, Map<String, List<String>> form, long now) {
        String basic = ex.getRequestHeaders().getFirst("Authorization");
        if (basic == null || !basic.startsWith("Basic ")) return status(401);
        String login;
        if ("password".equals(one(form, "grant_type"))) {
            JsonObject user = find(arr(data, "users"), "login", one(form, "username"));
            if (user == null || !String.valueOf(one(form, "password")).equals(str(user, "password"))) return text(400, "Bad credentials");
            login = str(user, "login");
        } else if ("refresh_token".equals(one(form, "grant_type"))) {
            String[] t = tokens.remove(String.valueOf(one(form, "refresh_token")));
            if (t == null || !t[0].equals("refresh")) return text(400, "Invalid refresh token");
            login = t[1];
        } else {
            return text(400, "unsupported_grant_type");
        }
        JsonObject user = find(arr(data, "users"), "login", login);
        if (bool(user, "blocked")) return text(401, "accountBlocked");
        // A driver's account is logged in while its user holds a session.
        String account = str(user, "id");
        if (find(arr(data, "accounts"), "id", account) != null && !arr(data, "logged").contains(new JsonPrimitive(account))) {
            arr(data, "logged").add(account);
            publish(envelope("CREATE", "LOGGED", account, null, null));
        }
        long seconds = num(str(data, "tokenSeconds"), 3600);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", UUID.randomUUID().toString());
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", UUID.randomUUID().toString());
        o.addProperty("expires_in", seconds);
        o.addProperty("scope", one(form, "scope"));
        tokens.put(str(o, "access_token"), new String[]{"access", login, String.valueOf(now + seconds)});
        tokens.put(str(o, "refresh_token"), new String[]{"refresh", login, String.valueOf(Long.MAX_VALUE)});
        return json(o);
    }

    Object[] file(String id) {
        JsonObject f = find(arr(data, "files"), "id", id);
        if (f == null) return status(404);
        byte[] bytes = f.has("base64") ? Base64.getDecoder().decode(str(f, "base64")) : String.valueOf(str(f, "content")).getBytes(StandardCharsets.UTF_8);
        return new Object[]{200, "application/octet-stream", bytes, str(f, "name")};
    }

    void fromUser(JsonObject m, JsonObject user, long now, String recipient) {
        m.addProperty("id", UUID.randomUUID().toString());
        if (!m.has("time")) m.addProperty("time", now);
        m.addProperty("event", "MESSAGE");
        m.addProperty("fromMobile", driver(user));
        m.addProperty("sender", name(user));
        m.addProperty("senderId", str(user, "id"));
        m.addProperty("recipientId", recipient);
        m.addProperty("read", false);
    }

    static boolean driver(JsonObject user) {
        return Arrays.asList("DRIVER", "USER_DRIVER").contains(str(user, "role"));
    }

    /**
     * Route statistics of a vehicle over start..stop (the app's RouteAnimationCache fields it shows),
     * from the points and pins of its track: distance from the km counter, or from the positions
     * when GPS is asked for or the points have no counter.
     */
    JsonObject statistics(String vehicleId, Map<String, List<String>> q) {
        JsonObject all = obj(obj(data, "tracks"), vehicleId), s = new JsonObject();
        List<JsonObject> pts = new ArrayList<>();
        for (JsonElement e : filter(arr(all, "track"), null, null, "when", q)) pts.add(e.getAsJsonObject());
        pts.sort(Comparator.comparingLong(o -> num(str(o, "when"), 0)));
        boolean gps = "true".equals(one(q, "useGps")) || pts.stream().anyMatch(o -> !o.has("distance"));
        s.addProperty("useGps", gps);
        double[] sums = new double[4];
        String[] pins = {"refueling", "lossess", "adBlueRefueling", "adBlueLosses"};
        for (int i = 0; i < 4; i++) {
            JsonArray a = filter(arr(all, pins[i]), null, null, "begin", q);
            s.addProperty(i == 1 ? "losses" : pins[i], a.size());
            for (JsonElement e : a) sums[i] += num(str(e.getAsJsonObject(), "fuel"), 0);
        }
        s.addProperty("pouredFuel", sums[0]);
        s.addProperty("lossFuel", sums[1]);
        s.addProperty("adBluePoured", (int) sums[2]);
        s.addProperty("adBlueLoss", (int) sums[3]);
        if (pts.isEmpty()) return s;
        JsonObject first = pts.get(0), last = pts.get(pts.size() - 1), vehicle = find(arr(data, "vehicles"), "id", vehicleId);
        long vMax = num(str(vehicle, "speedLimit"), Long.MAX_VALUE), rpmMax = num(str(vehicle, "maximalRpm"), Long.MAX_VALUE);
        long driving = 0, stopping = 0, parking = 0, maxSpeed = 0, maxRpm = -1, overSpeed = 0, overRpm = 0;
        double km = 0;
        for (int i = 0; i < pts.size(); i++) {
            JsonObject o = pts.get(i), prev = i == 0 ? null : pts.get(i - 1);
            long speed = num(str(o, "speed"), 0), rpm = num(str(o, "rpm"), -1);
            if (speed > vMax && (prev == null || num(str(prev, "speed"), 0) <= vMax)) overSpeed++;
            if (rpm > rpmMax && (prev == null || num(str(prev, "rpm"), -1) <= rpmMax)) overRpm++;
            maxSpeed = Math.max(maxSpeed, speed);
            maxRpm = Math.max(maxRpm, rpm);
            if (prev == null) continue;
            long dt = num(str(o, "when"), 0) - num(str(prev, "when"), 0);
            String status = String.valueOf(str(prev, "status"));
            if (status.equals("STOPPING")) stopping += dt;
            else if (status.equals("STANDING")) parking += dt;
            else if (!status.equals("null")) driving += dt;
            double lat1 = Math.toRadians(dbl(prev, "y")), lat2 = Math.toRadians(dbl(o, "y")), dLon = Math.toRadians(dbl(o, "x") - dbl(prev, "x"));
            km += 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        }
        if (!gps) {
            km = dbl(last, "distance") - dbl(first, "distance");
            s.addProperty("firstOdometer", (int) dbl(first, "distance"));
            s.addProperty("lastOdometer", (int) dbl(last, "distance"));
        }
        s.addProperty("totalDistance", km);
        s.addProperty("totalTime", num(str(last, "when"), 0) - num(str(first, "when"), 0));
        s.addProperty("totalDrivingTime", driving);
        s.addProperty("totalStoppingTime", stopping);
        s.addProperty("totalParkingTime", parking);
        if (driving > 0) s.addProperty("averageSpeed", km / (driving / 3600.0));
        s.addProperty("maxSpeed", maxSpeed);
        if (maxRpm >= 0) s.addProperty("maxRpm", maxRpm);
        if (vMax != Long.MAX_VALUE) s.addProperty("exceedingTheSpeedLimit", overSpeed);
        if (rpmMax != Long.MAX_VALUE) s.addProperty("exceedingMaximalRpm", overRpm);
        if (first.has("fuelLevel") && last.has("fuelLevel")) {
            double fuel = dbl(first, "fuelLevel") - dbl(last, "fuelLevel") + sums[0] - sums[1];
            s.addProperty("fuelConsumptionTotal", fuel);
            if (km > 0) s.addProperty("averageConsumption", fuel / km * 100);
        }
        for (JsonObject o : new JsonObject[]{first, last}) {
            JsonObject position = new JsonObject();
            position.addProperty("latitude", dbl(o, "y"));
            position.addProperty("longitude", dbl(o, "x"));
            s.add(o == first ? "firstPosition" : "lastPosition", position);
        }
        return s;
    }

    static double dbl(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? 0 : Double.parseDouble(v);
    }

    static String name(JsonObject user) {
        return (str(user, "firstName") + " " + str(user, "lastName")).replace("null", "").trim();
    }

    static boolean mine(JsonObject m, JsonObject user) {
        String me = str(user, "id");
        return me != null && (me.equals(str(m, "senderId")) || me.equals(str(m, "recipientId")));
    }

    static boolean shown(JsonObject m, Map<String, List<String>> q) {
        List<String> exclude = q.get("exclude[]");
        return exclude == null || !exclude.contains(str(m, "type"));
    }

    /** Items whose key equals value (when value is given) and whose timeKey lies within start..stop. */
    static JsonArray filter(JsonArray a, String key, String value, String timeKey, Map<String, List<String>> q) {
        long from = num(one(q, "start"), Long.MIN_VALUE), to = num(one(q, "stop"), Long.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            long time = timeKey == null ? 0 : num(str(o, timeKey), Long.MIN_VALUE);
            if ((value == null || value.equals(str(o, key))) && (timeKey == null || (time >= from && time <= to))) out.add(o);
        }
        return out;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static boolean remove(JsonArray a, String id) {
        return remove(a, "id", id);
    }

    static boolean remove(JsonArray a, String key, String value) {
        JsonObject o = find(a, key, value);
        return o != null && a.remove(o);
    }

    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    JsonElement list(String key) {
        return data.has(key) ? data.get(key) : new JsonArray();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.get(key) instanceof JsonObject ? o.getAsJsonObject(key) : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    static long num(String s, long def) {
        try {
            return s == null ? def : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String one(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null ? null : v.get(v.size() - 1);
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                String[] s = kv.split("=", 2);
                q.computeIfAbsent(URLDecoder.decode(s[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(s.length > 1 ? URLDecoder.decode(s[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    /** The bytes of the multipart part named "file". */
    static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String delim = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = s.indexOf(delim); i >= 0; ) {
            int head = s.indexOf("\r\n\r\n", i), end = head < 0 ? -1 : s.indexOf("\r\n" + delim, head);
            if (end < 0) return null;
            if (s.substring(i, head).contains("name=\"file\"")) return Arrays.copyOfRange(body, head + 4, end);
            i = end + 2;
        }
        return null;
    }

    static Object[] json(JsonElement e) {
        return new Object[]{200, "application/json", new Gson().toJson(e).getBytes(StandardCharsets.UTF_8), null};
    }

    static Object[] text(int code, String s) {
        return new Object[]{code, "text/plain", s.getBytes(StandardCharsets.UTF_8), null};
    }

    static Object[] status(int code) {
        return new Object[]{code, null, new byte[0], null};
    }
}
