/*
 * Stand-in for the publisher's backend, which can't be had here: sign-in (a plain stand-in that
 * checks stubs/data/users.json and issues tokens), a licence server that grants no rights, sync,
 * analytics, the offline content package (built from stubs/content), online search and Exon
 * sessions, on the paths the app calls below url_auth (/auth), url_delivery (/delivery) and
 * url_exon (/exon/). JDK only. Listens on 127.0.0.1 only; port from the system property
 * stub.port, else the environment variable STUB_PORT, else 8765; data folder from the system
 * property stub.data, else "stubs" in the working directory (holding data/ and content/).
 * Sessions, sync data, jobs and analytics events live in memory.
 *
 * Run: java -cp <classes> stubserver.StubServer. In-process: StubServer.start(port), then stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Content.map;

public final class StubServer {
    /** Every analytics event received (the event's JSON fields plus "user"), oldest first. */
    public static final List<Map<String, Object>> ANALYTICS_EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static final List<String> EXON_TYPES = List.of("WARMUP", "LEARNING", "LEARNINGDAY", "REPEATIMPP", "REHEARSAL", "CHECK");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path root;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, SyncState> syncStates = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> jobs = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> exonSessions = new ConcurrentHashMap<>();
    private boolean verbose;

    private static final class Session {
        final String username, sessionId;
        final long expiresAt;

        Session(String username, String sessionId, long expiresAt) {
            this.username = username;
            this.sessionId = sessionId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String error, String description) {
            super(Json.write(map("error", error, "error_description", description)));
            this.status = status;
        }
    }

    private StubServer(int port, Path root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start();
        server.verbose = true;
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.port() + " with data from " + server.root.toAbsolutePath());
    }

    /** Starts on the configured port (stub.port, STUB_PORT, 8765) with the configured data folder. */
    public static StubServer start() throws IOException {
        String port = System.getProperty("stub.port", System.getenv("STUB_PORT"));
        return start(port == null || port.isBlank() ? 8765 : Integer.parseInt(port.trim()));
    }

    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stub.data", "stubs")));
    }

    /** @param root the folder holding data/ (users.json, settings.properties) and content/ */
    public static StubServer start(int port, Path root) throws IOException {
        ANALYTICS_EVENTS.clear();
        StubServer server = new StubServer(port, root);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status = 200;
        try {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("POST") && path.equals("/auth/oauth/token")) {
                json(ex, 200, token(ex, form(body)));
            } else if (method.equals("GET") && path.startsWith("/exon/")) {
                exonPage(ex, path.substring("/exon/".length()));
            } else if (method.equals("GET") && path.startsWith("/delivery/images/")) {
                image(ex, path.substring("/delivery/images/".length()));
            } else {
                route(ex, method, path, query, body, session(ex));
            }
        } catch (HttpError e) {
            status = e.status;
            send(ex, e.status, "application/json; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | ClassCastException e) {
            status = 400;
            json(ex, 400, map("error", "invalid_request", "error_description", String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            status = 500;
            json(ex, 500, map("error", "server_error", "error_description", String.valueOf(e)));
        } finally {
            if (verbose) System.out.println(method + " " + ex.getRequestURI() + (status == 200 ? "" : " -> " + status));
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> query, String body, Session session)
            throws IOException, HttpError {
        String job = "/delivery/data/app/offline-packages/delta/job/", zip = "/delivery/download/zip/";
        String exon = "/delivery/study-planner/start-exon-session/";
        if (method.equals("GET") && path.equals("/auth/users/me")) {
            json(ex, 200, userRecord(session));
        } else if (method.equals("GET") && path.equals("/delivery/users/me/rights")) {
            json(ex, 200, map("rights", List.of())); // a licence server: it never grants a right
        } else if (method.equals("POST") && path.equals("/delivery/data/app/sync-data")) {
            json(ex, 200, sync(session, Json.object(body)));
        } else if (method.equals("POST") && path.equals("/delivery/usst/event")) {
            record(session, Json.object(body));
            json(ex, 200, map());
        } else if (method.equals("POST") && path.equals("/delivery/usst/event/batch")) {
            Object requests = Json.object(body).get("requests");
            if (requests instanceof List) for (Object r : (List<?>) requests) if (r instanceof Map) record(session, (Map<?, ?>) r);
            json(ex, 200, map());
        } else if (method.equals("GET") && path.equals("/delivery/data/app/offline-packages/delta")) {
            json(ex, 200, delta(query));
        } else if (method.equals("POST") && path.equals("/delivery/data/app/offline-packages/delta/generate")) {
            String id = "job-" + UUID.randomUUID();
            jobs.put(id, map("jobId", id, "lastUpdated", query.get("lastUpdated"), "dbVersion", query.get("dbVersion"),
                    "date", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()));
            json(ex, 200, map("jobId", id));
        } else if (method.equals("GET") && path.startsWith(job)) {
            Map<String, Object> j = jobs.get(path.substring(job.length()));
            if (j == null) throw new HttpError(404, "not_found", "Unknown job");
            // The zip of a job is built from the package when it is fetched, so a job is ready at once.
            json(ex, 200, map("jobId", j.get("jobId"), "status", "READY", "date", j.get("date"), "messages", List.of()));
        } else if (method.equals("GET") && path.startsWith(zip)) {
            String id = path.substring(zip.length());
            if (!id.equals("initial") && !jobs.containsKey(id)) throw new HttpError(404, "not_found", "Unknown job");
            // A delta holds the whole package too: its SQL replaces rows, so installing it over an older package is a merge.
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + id + ".zip\"");
            send(ex, 200, "application/zip", content().zip());
        } else if (method.equals("POST") && path.startsWith(exon)) {
            json(ex, 200, startExon(session, path.substring(exon.length()).split("/")));
        } else if (method.equals("POST") && path.equals("/delivery/data/app/search/learningModules")) {
            json(ex, 200, content().search(Json.object(body)));
        } else if (method.equals("GET") && path.equals("/delivery/data/app/search/question-id")) {
            json(ex, 200, content().lookupQuestion(query.getOrDefault("term", "")));
        } else if (method.equals("GET") && path.equals("/delivery/data/app/search/keyword")) {
            json(ex, 200, content().lookupKeyword(query.getOrDefault("term", "")));
        } else {
            throw new HttpError(404, "not_found", method + " " + path);
        }
    }

    // ------------------------------------------------------------------ sign-in

    private Map<String, Object> token(HttpExchange ex, Map<String, String> form) throws IOException, HttpError {
        Properties settings = settings();
        String basic = header(ex, "Authorization");
        String client = basic.startsWith("Basic ") ? decode(basic.substring(6)) : "";
        int colon = client.indexOf(':');
        if (colon < 0 || !client.substring(0, colon).equals(settings.getProperty("auth_basic_user"))
                || !List.of(settings.getProperty("auth_basic_passwords", "").split(",")).contains(client.substring(colon + 1)))
            throw new HttpError(401, "unauthorized", "Bad client credentials");
        if (!"password".equals(form.get("grant_type"))) throw new HttpError(400, "unsupported_grant_type", "Unsupported grant type");
        Map<?, ?> user = user(form.get("username"));
        if (user == null || !String.valueOf(user.get("password")).equals(form.get("password")))
            throw new HttpError(400, "invalid_grant", "Bad credentials");

        long lifetime = Long.parseLong(settings.getProperty("token_lifetime_seconds", "3600").trim());
        String username = (String) user.get("username"), sessionId = UUID.randomUUID().toString();
        Base64.Encoder b64 = Base64.getEncoder();
        String payload = Json.write(map("user_name", username, "scope", "read write erights:" + sessionId,
                "exp", System.currentTimeMillis() / 1000 + lifetime, "jti", UUID.randomUUID().toString()));
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8))
                + "." + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(username, sessionId, System.currentTimeMillis() + lifetime * 1000));
        return map("access_token", token, "token_type", "bearer", "expires_in", lifetime, "scope", "read write");
    }

    /** The session of the request's bearer token; a missing, unknown or expired token answers 401. */
    private Session session(HttpExchange ex) throws HttpError {
        String auth = header(ex, "Authorization");
        Session s = auth.startsWith("Bearer ") ? sessions.get(auth.substring(7).trim()) : null;
        if (s == null) throw new HttpError(401, "unauthorized", "Full authentication is required to access this resource");
        if (System.currentTimeMillis() > s.expiresAt) throw new HttpError(401, "invalid_token", "Access token expired");
        return s;
    }

    private Map<?, ?> user(String username) throws IOException {
        Object users = Json.object(Files.readString(root.resolve("data/users.json"), StandardCharsets.UTF_8)).get("users");
        for (Object u : (List<?>) users)
            if (((Map<?, ?>) u).get("username").equals(username)) return (Map<?, ?>) u;
        return null;
    }

    private Map<String, Object> userRecord(Session s) throws IOException {
        Map<?, ?> u = user(s.username);
        Map<String, Object> person = map("addresses", List.of(), "firstName", u.get("firstName"),
                "studyInfo", List.of(map("fieldOfStudy", u.get("fieldOfStudy"), "siteOfStudy", u.get("siteOfStudy"), "semesterInSubject", u.get("semester"))),
                "email", u.get("email"), "salutation", u.get("salutation"), "title", u.get("title"), "name", u.get("name"));
        return map("id", u.get("id"), "erights", s.sessionId, "person", person, "ip", "127.0.0.1",
                "firstLoginOnClient", u.get("firstLogin"), "emailConfirmed", true, "groups", List.of(map("name", "students")),
                "type", "student", "username", s.username, "subscriptionType", null);
    }

    // ------------------------------------------------------------------ sync, analytics

    private Map<String, Object> sync(Session s, Map<String, Object> request) throws IOException {
        SyncState state = syncStates.get(s.username);
        if (state == null) {
            Map<?, ?> u = user(s.username);
            state = syncStates.computeIfAbsent(s.username, k -> new SyncState((Map<?, ?>) u.get("sync")));
        }
        state.merge(request);
        Properties settings = settings();
        Map<String, Object> response = state.response();
        response.put("visibleInstitutions", content().institutions());
        response.put("examinaCounts", map("examinaCountClinic", Integer.parseInt(settings.getProperty("examina_count_clinic", "0").trim()),
                "examinaCountPreClinic", Integer.parseInt(settings.getProperty("examina_count_pre_clinic", "0").trim())));
        response.put("lastSupportedVersion", settings.getProperty("last_supported_version"));
        response.put("m3dVersion", settings.getProperty("m3d_version"));
        return response;
    }

    private static void record(Session s, Map<?, ?> event) {
        Map<String, Object> e = new LinkedHashMap<>();
        event.forEach((k, v) -> e.put(String.valueOf(k), v));
        e.put("user", s.username);
        ANALYTICS_EVENTS.add(e);
    }

    // ------------------------------------------------------------------ content package

    /**
     * Compares the client's package date (lastUpdated, "yyyy-MM-ddTHH:mm:ss") and schema version
     * (dbVersion) with packageInfo.json. Without either, or on an older schema, the whole package
     * ("initial") is due; with an older date only, a delta that the client has generated.
     */
    private Map<String, Object> delta(Map<String, String> query) throws IOException {
        Content content = content();
        LocalDateTime lastUpdated = null;
        try {
            if (query.get("lastUpdated") != null) lastUpdated = LocalDateTime.parse(query.get("lastUpdated"));
        } catch (DateTimeParseException e) {
            // an unreadable date counts as none: the whole package is due
        }
        Long dbVersion = query.get("dbVersion") == null ? null : Long.valueOf(query.get("dbVersion"));
        if (lastUpdated != null && !lastUpdated.isBefore(content.packageDate()))
            return map("size", 0, "completeDataUpdate", false, "oldPackageIsReady", false, "useOldPackage", false, "jobId", "");
        long size = content.zip().length;
        if (lastUpdated == null || dbVersion == null || dbVersion < content.dbVersion())
            return map("size", size, "completeDataUpdate", true, "oldPackageIsReady", false, "useOldPackage", false, "jobId", "initial");
        for (Map<String, Object> j : jobs.values())
            if (query.get("lastUpdated").equals(j.get("lastUpdated")) && query.get("dbVersion").equals(j.get("dbVersion")))
                return map("size", size, "completeDataUpdate", false, "oldPackageIsReady", true, "useOldPackage", true, "jobId", j.get("jobId"));
        return map("size", size, "completeDataUpdate", false, "oldPackageIsReady", false, "useOldPackage", false, "jobId", "");
    }

    private Content content() throws IOException {
        return new Content(root.resolve("content"));
    }

    private void image(HttpExchange ex, String name) throws IOException, HttpError {
        Path images = root.resolve("content/images").toAbsolutePath().normalize();
        Path file = images.resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(images) || !Files.isRegularFile(file)) throw new HttpError(404, "not_found", "No such image");
        send(ex, 200, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
    }

    // ------------------------------------------------------------------ Exon

    /** @param parts navigation id, asset id and type of a study plan entry */
    private Map<String, Object> startExon(Session s, String[] parts) throws IOException, HttpError {
        if (parts.length != 3 || !EXON_TYPES.contains(parts[2])) throw new HttpError(400, "invalid_request", "Unknown Exon session type");
        String navigationId = URLDecoder.decode(parts[0], StandardCharsets.UTF_8), assetId = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        List<Map<String, String>> modules = content().modulesUnder(navigationId, assetId);
        if (modules == null) return map("exonNotAvailable", true, "examLock", false);
        String id = UUID.randomUUID().toString();
        exonSessions.put(id, map("user", s.username, "navigationId", navigationId, "assetId", assetId, "type", parts[2], "modules", modules));
        return map("sessionId", id, "exonNotAvailable", false, "examLock", false);
    }

    /** The page of a session: its questions and keywords link to "exon-suche", which the app opens as modules. */
    private void exonPage(HttpExchange ex, String sessionId) throws IOException, HttpError {
        Map<String, Object> session = exonSessions.get(sessionId);
        if (session == null) throw new HttpError(404, "not_found", "Unknown Exon session");
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Exon</title></head><body>\n")
                .append("<h1>Exon ").append(esc(session.get("type"))).append("</h1>\n<p>")
                .append(esc(session.get("navigationId"))).append(" / ").append(esc(session.get("assetId"))).append("</p>\n<ul>\n");
        for (Object o : (List<?>) session.get("modules")) {
            Map<?, ?> m = (Map<?, ?>) o;
            String title = (String) m.get("titleNoMarkup");
            html.append("<li>").append(esc(title)).append(": <a href=\"exon-suche?keyword=").append(esc(title.split("[\\s:]")[0]))
                    .append("\">Stichwort</a>");
            for (String q : Content.questionIds((String) m.get("pageData")))
                html.append(" <a href=\"exon-suche?id=").append(esc(q)).append("\">Frage ").append(esc(q)).append("</a>");
            html.append("</li>\n");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</ul>\n</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    private Properties settings() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(root.resolve("data/settings.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> m = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
