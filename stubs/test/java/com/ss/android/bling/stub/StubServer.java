/*
 * Test stand-in for the app's HTTP server, which can't be had here (../shared/SERVER.md): a
 * small JDK HttpServer on 127.0.0.1 and a free port that answers the paths of ApplicationApi,
 * BlingApi and PushApi from what it received and from its catalogue (stubserver/catalogue.json),
 * and serves its own static files (stubserver/static/) from the class path. State is kept in
 * memory, uploaded images in a temp folder; tests read what it received through its getters.
 */
package com.ss.android.bling.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lorriren.model.util.Jsons;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class StubServer {
    private static final String RESOURCES = "stubserver/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Pattern USER_AGENT_VERSION = Pattern.compile("Bling/(\\d+(?:\\.\\d+)*)");

    private final Gson gson = Jsons.provideGson();
    private final Catalogue catalogue = Catalogue.load(gson, RESOURCES + "catalogue.json");
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();

    private HttpServer server;
    private ExecutorService executor;
    private File dataDir;
    private String baseUrl;

    // What it received, guarded by lock.
    private final List<Request> requests = new ArrayList<>();
    private final List<Activation> activations = new ArrayList<>();
    private final List<JsonObject> eventBatches = new ArrayList<>();
    private final List<JsonObject> singleEvents = new ArrayList<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<String> savedTemplateIds = new ArrayList<>();
    // Its state, guarded by lock.
    private final Map<String, String> deviceByInstall = new HashMap<>();
    private final Map<String, StoredImage> media = new HashMap<>();
    private final Map<String, StoredImage> media1080p = new HashMap<>();

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public StubServer start() throws IOException {
        synchronized (lock) {
            if (server != null) {
                throw new IllegalStateException("already started");
            }
            dataDir = Files.createTempDirectory("stubserver").toFile();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            AtomicInteger threads = new AtomicInteger();
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-" + threads.incrementAndGet());
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", this::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            return this;
        }
    }

    /** Starts a server and points the app at it through the bling.api.host setting. */
    public static StubServer startForApp() throws IOException {
        StubServer stubServer = new StubServer().start();
        System.setProperty("bling.api.host", stubServer.baseUrl());
        return stubServer;
    }

    /** Stops answering and deletes the uploaded files; what it received stays readable. */
    public void stop() {
        synchronized (lock) {
            if (server == null) {
                return;
            }
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            deleteTree(dataDir);
        }
    }

    /** "http://127.0.0.1:PORT", no trailing slash; null before start(). */
    public String baseUrl() {
        synchronized (lock) {
            return baseUrl;
        }
    }

    // ---------------------------------------------------------------- what tests read

    /** One request as it arrived (headers by lower-case name, first value). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        /** The HTTP status it was answered with. */
        public int status;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + " -> " + status;
        }
    }

    /** A POST /application/activation: the (gunzipped) body and the ids it was answered with. */
    public static final class Activation {
        public final JsonObject request;
        public final String deviceId;
        public final String installId;

        Activation(JsonObject request, String deviceId, String installId) {
            this.request = request;
            this.deviceId = deviceId;
            this.installId = installId;
        }
    }

    /** A POST /media or /media/1080p: its text fields, the image part and what the image is. */
    public static final class Upload {
        public final String path;
        public final Map<String, String> fields;
        public final String fileName;
        public final String contentType;
        /** md5 of the uploaded image bytes. */
        public final String md5;
        public final int width;
        public final int height;
        public final File file;

        Upload(String path, Map<String, String> fields, Multipart.Part image, String md5, StoredImage stored) {
            this.path = path;
            this.fields = fields;
            this.fileName = image.fileName;
            this.contentType = image.contentType;
            this.md5 = md5;
            this.width = stored.width;
            this.height = stored.height;
            this.file = stored.file;
        }
    }

    public List<Request> requests() {
        synchronized (lock) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received for that path, in order. */
    public List<Request> requests(String path) {
        List<Request> matching = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.equals(path)) {
                matching.add(request);
            }
        }
        return matching;
    }

    /** How many requests reached that path (a static file's path too, e.g. "/static/stickers/heart.png"). */
    public int hits(String path) {
        return requests(path).size();
    }

    /**
     * Waits until at least count requests reached that path and were answered; true if they did
     * within the time.
     */
    public boolean awaitRequests(String path, int count, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (lock) {
            while (answered(path) < count) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                lock.wait(left);
            }
            return true;
        }
    }

    public List<Activation> activations() {
        synchronized (lock) {
            return new ArrayList<>(activations);
        }
    }

    /** The bodies of POST /application/events: {"user_properties":{..},"events":[..]}. */
    public List<JsonObject> eventBatches() {
        synchronized (lock) {
            return new ArrayList<>(eventBatches);
        }
    }

    /** Every event of every batch, in arrival order. */
    public List<JsonObject> events() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject batch : eventBatches()) {
            for (JsonElement event : batch.getAsJsonArray("events")) {
                all.add(event.getAsJsonObject());
            }
        }
        return all;
    }

    /** The bodies of POST /application/event. */
    public List<JsonObject> singleEvents() {
        synchronized (lock) {
            return new ArrayList<>(singleEvents);
        }
    }

    /** The latest push token per channel. */
    public Map<String, String> pushTokens() {
        synchronized (lock) {
            return new LinkedHashMap<>(pushTokens);
        }
    }

    public List<Upload> uploads() {
        synchronized (lock) {
            return new ArrayList<>(uploads);
        }
    }

    /** The tids POST /media/save_template recorded, in order. */
    public List<String> savedTemplateIds() {
        synchronized (lock) {
            return new ArrayList<>(savedTemplateIds);
        }
    }

    /** The catalogue's template ids, in catalogue order. */
    public List<String> templateIds() {
        List<String> ids = new ArrayList<>();
        for (Catalogue.Template template : catalogue.templates) {
            ids.add(template.id);
        }
        return ids;
    }

    /** The sections an upload is answered with: name to template ids, in answer order. */
    public Map<String, List<String>> sections() {
        return catalogue.sections();
    }

    public String defaultSection() {
        return catalogue.defaultSection();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(method, path, new LinkedHashMap<String, String>(),
                firstValues(exchange.getRequestHeaders()));
        synchronized (lock) {
            requests.add(request);
        }
        int status;
        try {
            request.query.putAll(parseQuery(exchange.getRequestURI().getRawQuery()));
            status = route(exchange, request);
        } catch (HttpError e) {
            status = sendErrorQuietly(exchange, e.status, e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            status = sendErrorQuietly(exchange, 500, "stand-in failed: " + t);
        } finally {
            exchange.close();
        }
        synchronized (lock) {
            request.status = status;
            lock.notifyAll();
        }
    }

    /** Sends an error answer; -1 when even that fails (e.g. the answer had already begun). */
    private int sendErrorQuietly(HttpExchange exchange, int status, String message) {
        try {
            return sendError(exchange, status, message);
        } catch (Throwable t) {
            return -1;
        }
    }

    private int route(HttpExchange ex, Request r) throws IOException {
        if (r.path.startsWith("/static/")) {
            allow(r, "GET");
            return serveStatic(ex, r.path.substring("/static/".length()));
        }
        switch (r.path) {
            case "/application/activation":
                allow(r, "POST");
                return activation(ex);
            case "/application/settings":
                allow(r, "GET");
                return settings(ex, r);
            case "/application/update":
                allow(r, "GET");
                return update(ex, r);
            case "/application/events":
                allow(r, "POST");
                return events(ex);
            case "/application/event":
                allow(r, "POST");
                return event(ex);
            case "/push/token":
                allow(r, "PUT");
                return pushToken(ex);
            case "/push/channel":
                allow(r, "GET");
                return sendData(ex, new PushChannels(catalogue.config.pushChannels));
            case "/template":
                allow(r, "GET");
                return templates(ex);
            case "/media":
                allow(r, "POST");
                return uploadMedia(ex, r.path, false);
            case "/media/1080p":
                allow(r, "POST");
                return uploadMedia(ex, r.path, true);
            case "/media/template":
                allow(r, "GET");
                return mediaTemplate(ex, r);
            case "/media/template/1080p":
                allow(r, "GET");
                return mediaTemplate1080p(ex, r);
            case "/media/save_template":
                allow(r, "POST");
                return saveTemplate(ex);
            default:
                throw new HttpError(404, "no such path: " + r.path);
        }
    }

    // ---------------------------------------------------------------- application

    private int activation(HttpExchange ex) throws IOException {
        JsonObject body = jsonBody(ex);
        requireObject(body, "app");
        requireObject(body, "device");
        String sentInstallId = optString(body, "install_id");
        String sentDeviceId = optString(body, "device_id");
        String deviceId;
        String installId;
        synchronized (lock) {
            if (sentInstallId != null && deviceByInstall.containsKey(sentInstallId)) {
                installId = sentInstallId;
                deviceId = deviceByInstall.get(installId);
            } else {
                installId = sentInstallId != null ? sentInstallId : UUID.randomUUID().toString();
                deviceId = sentDeviceId != null ? sentDeviceId : newDeviceId();
                deviceByInstall.put(installId, deviceId);
            }
            activations.add(new Activation(body, deviceId, installId));
        }
        return sendData(ex, new ActivationData(deviceId, installId));
    }

    private int settings(HttpExchange ex, Request r) throws IOException {
        requireInt(r.query, "cpu");
        requireLong(r.query, "total_mem");
        requireLong(r.query, "avail_mem");
        require(r.query, "resolution");
        Catalogue.Config config = catalogue.config;
        UpdateInfo update = null;
        if (isNewer(config.latestVersion, clientVersion(r))) {
            update = new UpdateInfo(config.updateTitle, config.updateNotes, absolute(config.apk), config.updateForce);
        }
        return sendData(ex, new Settings(config.shareText + " " + absolute(config.apk), update));
    }

    private int update(HttpExchange ex, Request r) throws IOException {
        Catalogue.Config config = catalogue.config;
        return sendData(ex, new UpdateData(isNewer(config.latestVersion, clientVersion(r)),
                config.updateTitle, config.updateNotes, absolute(config.apk)));
    }

    private int events(HttpExchange ex) throws IOException {
        JsonObject body = jsonBody(ex);
        JsonElement events = body.get("events");
        if (events == null || !events.isJsonArray()) {
            throw new HttpError(400, "events must be an array");
        }
        for (JsonElement event : events.getAsJsonArray()) {
            if (!event.isJsonObject() || optString(event.getAsJsonObject(), "event") == null) {
                throw new HttpError(400, "each event needs an \"event\" name");
            }
        }
        synchronized (lock) {
            eventBatches.add(body);
        }
        return sendEmpty(ex);
    }

    private int event(HttpExchange ex) throws IOException {
        JsonObject body = jsonBody(ex);
        synchronized (lock) {
            singleEvents.add(body);
        }
        return sendEmpty(ex);
    }

    /**
     * The client's version, from its "Bling/x.y.z" User-Agent; null without one, which counts as
     * older than any release.
     */
    private String clientVersion(Request r) {
        String agent = r.headers.get("user-agent");
        Matcher m = agent == null ? null : USER_AGENT_VERSION.matcher(agent);
        return m != null && m.find() ? m.group(1) : null;
    }

    /** Dotted numeric comparison: "1.10" is newer than "1.9"; a null client version is older. */
    static boolean isNewer(String latest, String client) {
        if (latest == null) {
            return false;
        }
        if (client == null) {
            return true;
        }
        String[] a = latest.split("\\.");
        String[] b = client.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? versionPart(a[i]) : 0;
            long y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long versionPart(String part) {
        Matcher m = Pattern.compile("^\\d+").matcher(part);
        return m.find() ? Long.parseLong(m.group()) : 0;
    }

    private String newDeviceId() {
        synchronized (lock) {
            while (true) {
                String id = String.valueOf(100_000_000_000_000L + (random.nextLong() >>> 1) % 900_000_000_000_000L);
                if (!deviceByInstall.containsValue(id)) {
                    return id;
                }
            }
        }
    }

    // ---------------------------------------------------------------- push

    private int pushToken(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            throw new HttpError(400, "expected a form-urlencoded body, got " + type);
        }
        Map<String, String> form = parseQuery(new String(body(ex), StandardCharsets.UTF_8));
        String channel = require(form, "channel");
        String token = require(form, "token");
        if (!catalogue.config.pushChannels.contains(channel)) {
            throw new HttpError(400, "unknown push channel: " + channel);
        }
        synchronized (lock) {
            pushTokens.put(channel, token);
        }
        return sendEmpty(ex);
    }

    // ---------------------------------------------------------------- templates and media

    private int templates(HttpExchange ex) throws IOException {
        List<TemplateOut> out = new ArrayList<>();
        for (Catalogue.Template t : catalogue.templates) {
            out.add(new TemplateOut(t, absolute(t.preview), assetsOf(t)));
        }
        return sendData(ex, new TemplateList(out));
    }

    /** The distinct downloadable files a template's pipelines use (its stickers' URLs). */
    private List<String> assetsOf(Catalogue.Template t) {
        Set<String> assets = new LinkedHashSet<>();
        if (t.pipelines != null) {
            for (Catalogue.Pipeline p : t.pipelines) {
                if (p.sticker != null) {
                    for (Catalogue.Sticker s : p.sticker) {
                        if (s.url != null) {
                            assets.add(absolute(s.url));
                        }
                    }
                }
            }
        }
        return new ArrayList<>(assets);
    }

    private int uploadMedia(HttpExchange ex, String path, boolean is1080p) throws IOException {
        List<Multipart.Part> parts = multipartBody(ex);
        Map<String, String> fields = Multipart.textFields(parts);
        Multipart.Part image = Multipart.find(parts, "image");
        if (image == null || !image.isFile()) {
            throw new HttpError(400, "missing file part: image");
        }
        require(fields, "taken");
        requireDouble(fields, "latitude");
        requireDouble(fields, "longitude");
        String key;
        if (is1080p) {
            key = require(fields, "md5");
            synchronized (lock) {
                if (!media.containsKey(key)) {
                    throw new HttpError(404, "unknown md5: " + key);
                }
            }
        } else {
            requireInt(fields, "width");
            requireInt(fields, "height");
            key = null;
        }
        String md5 = md5Hex(image.data);
        if (key == null) {
            key = md5;
        }
        File file = new File(dataDir, key + (is1080p ? "-1080p" : "-480p"));
        Files.write(file.toPath(), image.data);
        StoredImage stored = StoredImage.read(file);
        synchronized (lock) {
            (is1080p ? media1080p : media).put(key, stored);
            uploads.add(new Upload(path, fields, image, md5, stored));
        }
        List<Section> sections = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : catalogue.sections().entrySet()) {
            sections.add(new Section(e.getKey(), e.getValue()));
        }
        return sendData(ex, new UploadResult(key, sections, catalogue.defaultSection()));
    }

    private int mediaTemplate(HttpExchange ex, Request r) throws IOException {
        StoredImage image = storedImage(media, require(r.query, "md5"), "unknown md5: ");
        Catalogue.Template template = template(require(r.query, "tid"));
        if (template.pipelines == null) {
            throw new HttpError(404, "template " + template.id + " has no pipeline; it is rendered as /media/template/1080p");
        }
        List<Catalogue.Pipeline> pipelines = new ArrayList<>();
        for (Catalogue.Pipeline p : template.pipelines) {
            pipelines.add(withAbsoluteUrls(p));
        }
        String rid = UUID.randomUUID().toString().replace("-", "");
        return sendData(ex, new CoverSpec(rid, image.width, image.height, pipelines));
    }

    /** The server's renderer is not rebuilt: this sends back the stored 1080p image as it is. */
    private int mediaTemplate1080p(HttpExchange ex, Request r) throws IOException {
        String md5 = require(r.query, "md5");
        template(require(r.query, "tid"));
        StoredImage image = storedImage(media1080p, md5, "no 1080p image for md5: ");
        byte[] bytes = Files.readAllBytes(image.file.toPath());
        return sendBytes(ex, 200, image.mimeType, bytes);
    }

    private int saveTemplate(HttpExchange ex) throws IOException {
        Map<String, String> fields = Multipart.textFields(multipartBody(ex));
        Catalogue.Template template = template(require(fields, "tid"));
        synchronized (lock) {
            savedTemplateIds.add(template.id);
        }
        return sendEmpty(ex);
    }

    private Catalogue.Template template(String tid) {
        Catalogue.Template template = catalogue.find(tid);
        if (template == null) {
            throw new HttpError(404, "unknown tid: " + tid);
        }
        return template;
    }

    private StoredImage storedImage(Map<String, StoredImage> store, String md5, String missing) {
        synchronized (lock) {
            StoredImage image = store.get(md5);
            if (image == null) {
                throw new HttpError(404, missing + md5);
            }
            return image;
        }
    }

    private Catalogue.Pipeline withAbsoluteUrls(Catalogue.Pipeline p) {
        Catalogue.Pipeline copy = new Catalogue.Pipeline();
        copy.beautify = p.beautify;
        copy.prettify = p.prettify;
        copy.filter = p.filter;
        if (p.sticker != null) {
            copy.sticker = new ArrayList<>();
            for (Catalogue.Sticker s : p.sticker) {
                Catalogue.Sticker c = new Catalogue.Sticker();
                c.url = s.url == null ? null : absolute(s.url);
                c.angle = s.angle;
                c.x = s.x;
                c.y = s.y;
                c.w = s.w;
                c.h = s.h;
                c.id = s.id;
                c.type = s.type;
                c.mode = s.mode;
                copy.sticker.add(c);
            }
        }
        return copy;
    }

    /** An image as stored: its file, and its size and type as javax.imageio reads them. */
    static final class StoredImage {
        final File file;
        final int width;
        final int height;
        final String mimeType;

        private StoredImage(File file, int width, int height, String mimeType) {
            this.file = file;
            this.width = width;
            this.height = height;
            this.mimeType = mimeType;
        }

        static StoredImage read(File file) throws IOException {
            try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
                Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
                if (readers == null || !readers.hasNext()) {
                    file.delete();
                    throw new HttpError(400, "image is not a picture");
                }
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    String[] types = reader.getOriginatingProvider().getMIMETypes();
                    String mime = types != null && types.length > 0 ? types[0] : "application/octet-stream";
                    return new StoredImage(file, reader.getWidth(0), reader.getHeight(0), mime);
                } catch (IOException e) {
                    file.delete();
                    throw new HttpError(400, "image cannot be read: " + e.getMessage());
                } finally {
                    reader.dispose();
                }
            }
        }
    }

    // ---------------------------------------------------------------- static files

    private int serveStatic(HttpExchange ex, String name) throws IOException {
        if (name.isEmpty() || name.contains("..") || name.startsWith("/")) {
            throw new HttpError(404, "no such file: " + name);
        }
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream(RESOURCES + "static/" + name);
        if (in == null) {
            throw new HttpError(404, "no such file: " + name);
        }
        return sendBytes(ex, 200, contentTypeOf(name), Catalogue.readAll(in));
    }

    private static String contentTypeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private String absolute(String path) {
        return path != null && path.startsWith("/") ? baseUrl() + path : path;
    }

    // ---------------------------------------------------------------- request parsing

    /** The request body, gunzipped when it says Content-Encoding: gzip. */
    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] raw = Catalogue.readAll(ex.getRequestBody());
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding == null || encoding.trim().isEmpty() || encoding.trim().equalsIgnoreCase("identity")) {
            return raw;
        }
        if (!encoding.trim().equalsIgnoreCase("gzip")) {
            throw new HttpError(400, "unsupported Content-Encoding: " + encoding);
        }
        try {
            return Catalogue.readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        } catch (IOException e) {
            throw new HttpError(400, "body is not gzip: " + e.getMessage());
        }
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String text = new String(body(ex), StandardCharsets.UTF_8);
        try {
            JsonElement json = new JsonParser().parse(text);
            if (!json.isJsonObject()) {
                throw new HttpError(400, "body is not a JSON object");
            }
            return json.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new HttpError(400, "body is not JSON: " + e.getMessage());
        }
    }

    private static List<Multipart.Part> multipartBody(HttpExchange ex) throws IOException {
        String boundary = Multipart.boundaryOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary == null) {
            throw new HttpError(400, "expected a multipart body with a boundary");
        }
        try {
            return Multipart.parse(body(ex), boundary);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, e.getMessage());
        }
    }

    /** Parses "a=1&b=2" (a query or a form body), URL-decoded as UTF-8. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(name), decode(value));
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new HttpError(400, "bad URL encoding: " + s);
        }
    }

    private static Map<String, String> firstValues(Headers headers) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (!e.getValue().isEmpty()) {
                values.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        return Collections.unmodifiableMap(values);
    }

    private static String require(Map<String, String> values, String name) {
        String value = values.get(name);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400, "missing field: " + name);
        }
        return value;
    }

    private static void requireInt(Map<String, String> values, String name) {
        try {
            Integer.parseInt(require(values, name));
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " is not an integer: " + values.get(name));
        }
    }

    private static void requireLong(Map<String, String> values, String name) {
        try {
            Long.parseLong(require(values, name));
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " is not an integer: " + values.get(name));
        }
    }

    private static void requireDouble(Map<String, String> values, String name) {
        try {
            Double.parseDouble(require(values, name));
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " is not a number: " + values.get(name));
        }
    }

    private static JsonObject requireObject(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || !value.isJsonObject()) {
            throw new HttpError(400, "missing object: " + name);
        }
        return value.getAsJsonObject();
    }

    /** A non-empty string member, or null. */
    private static String optString(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || !value.isJsonPrimitive()) {
            return null;
        }
        String s = value.getAsString();
        return s.isEmpty() ? null : s;
    }

    private static void allow(Request r, String method) {
        if (!r.method.equals(method)) {
            throw new HttpError(405, r.method + " not allowed on " + r.path + "; use " + method);
        }
    }

    private int answered(String path) {
        int n = 0;
        for (Request request : requests) {
            if (request.path.equals(path) && request.status != 0) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- answers

    private int sendData(HttpExchange ex, Object data) throws IOException {
        return sendJson(ex, 200, gson.toJson(new Answer(data)));
    }

    private int sendEmpty(HttpExchange ex) throws IOException {
        return sendJson(ex, 200, "{}");
    }

    private int sendError(HttpExchange ex, int status, String message) throws IOException {
        return sendJson(ex, status, gson.toJson(new ErrorBody(status, message)));
    }

    private static int sendJson(HttpExchange ex, int status, String json) throws IOException {
        return sendBytes(ex, status, JSON_TYPE, json.getBytes(StandardCharsets.UTF_8));
    }

    private static int sendBytes(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    private static void deleteTree(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answered as a 4xx/5xx with {"code":status,"message":..}. */
    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---------------------------------------------------------------- wire format (through Jsons.provideGson())

    private static final class Answer {
        final Object data;

        Answer(Object data) {
            this.data = data;
        }
    }

    private static final class ErrorBody {
        final int code;
        final String message;

        ErrorBody(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private static final class ActivationData {
        final String deviceId;
        final String installId;

        ActivationData(String deviceId, String installId) {
            this.deviceId = deviceId;
            this.installId = installId;
        }
    }

    private static final class Settings {
        final String shareContent;
        final UpdateInfo appUpdateInfo;

        Settings(String shareContent, UpdateInfo appUpdateInfo) {
            this.shareContent = shareContent;
            this.appUpdateInfo = appUpdateInfo;
        }
    }

    private static final class UpdateInfo {
        final String title;
        final String desc1;
        final String appLink;
        final int force;

        UpdateInfo(String title, String desc1, String appLink, int force) {
            this.title = title;
            this.desc1 = desc1;
            this.appLink = appLink;
            this.force = force;
        }
    }

    private static final class UpdateData {
        final boolean needUpdate;
        final String title;
        final String description;
        final String appLink;

        UpdateData(boolean needUpdate, String title, String description, String appLink) {
            this.needUpdate = needUpdate;
            this.title = title;
            this.description = description;
            this.appLink = appLink;
        }
    }

    private static final class PushChannels {
        final List<String> channels;

        PushChannels(List<String> channels) {
            this.channels = channels;
        }
    }

    private static final class TemplateList {
        final List<TemplateOut> templates;

        TemplateList(List<TemplateOut> templates) {
            this.templates = templates;
        }
    }

    private static final class TemplateOut {
        final String id;
        final String name;
        final String preview;
        final List<String> types;
        final String responseType;
        final long updatedAt;
        final List<String> assets;
        final boolean need_1080p;
        final boolean isNew;

        TemplateOut(Catalogue.Template t, String preview, List<String> assets) {
            this.id = t.id;
            this.name = t.name;
            this.preview = preview;
            this.types = t.types;
            this.responseType = t.responseType;
            this.updatedAt = t.updatedAt;
            this.assets = assets;
            this.need_1080p = t.need_1080p;
            this.isNew = t.isNew;
        }
    }

    private static final class Section {
        final String name;
        final List<String> data;

        Section(String name, List<String> data) {
            this.name = name;
            this.data = data;
        }
    }

    private static final class UploadResult {
        final String md5;
        final List<Section> templates;
        final String defaultSection;

        UploadResult(String md5, List<Section> templates, String defaultSection) {
            this.md5 = md5;
            this.templates = templates;
            this.defaultSection = defaultSection;
        }
    }

    private static final class CoverSpec {
        final String rid;
        final int w;
        final int h;
        final List<Catalogue.Pipeline> pipelines;

        CoverSpec(String rid, int w, int h, List<Catalogue.Pipeline> pipelines) {
            this.rid = rid;
            this.w = w;
            this.h = h;
            this.pipelines = pipelines;
        }
    }
}
