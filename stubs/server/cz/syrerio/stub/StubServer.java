/*
 * Serves the app's remote calls over loopback HTTP. handle sends paths under /images/ and /files/
 * to sendFile; for any other path it merges the query and body fields through params and
 * dispatches the path, without its leading slash, in route while holding the server's lock. That
 * lock keeps the four pool threads from interleaving reads and writes of the working-folder JSON
 * files or of the in-memory account list. Each handler returns an object that becomes the data of
 * a success envelope, or throws Failure, whose status and text make a failed one; any other
 * exception gives status 500. Accounts load once in the constructor: if the working folder already
 * holds them they are used as they are, and otherwise they are seeded from the data folder with
 * each password replaced by its SHA-256 hex. Every change rewrites the whole working file.
 */
package cz.syrerio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's server, for local runs and tests only: not the real server. A small HTTP
 * server (JDK com.sun.net.httpserver + Gson) on 127.0.0.1 that does the work behind every remote
 * call of the app (see AppManagerRemoteRepo and ApiClient), reading its data from the files in
 * {@code stubs/server/data} and keeping what changes (accounts, installs, voucher uses, form and
 * photo-report submissions, sent mails) in a working folder, a fresh temp folder by default.
 * <p>
 * Every answer is the envelope {@code {"success","data","error"}}; business errors are
 * {@code success=false} with an error text, an unknown app code or file is HTTP 404. Dates are
 * written as {@link #DATE_FORMAT}, the pattern of the app's JsonDateDeserializer. In app data the
 * text {@code ${server}} stands for this server's base URL, and an app file may name a
 * {@code "base"} app whose keys it overrides.
 * <p>
 * Data files (JSON keys as the app's models, plus the server's own keys named here):
 * {@code apps/<code>.json} AppData (own keys: base, registerPaymentLink = payment page of new
 * accounts); {@code accounts.json} AppUser + appId, password (plain, hashed on load);
 * {@code seniorpas/cards.json} SeniorPasData; {@code seniorpas/info.json} SeniorPasInfo;
 * {@code seniorpas/branches.json} and {@code izs.json} region id to its list;
 * {@code vouchers.json} settings by app code, vouchers + appCode, regions (empty = all),
 * confirmCode; {@code images/} and {@code files/} served as they are.
 * <p>
 * Run alone: {@code java -cp <gson.jar> stubs/server/cz/syrerio/stub/StubServer.java [port] [workDir]}
 * from the project folder. The port defaults to the one of {@code server_base_url} in
 * src/main/res/values/settings.xml (system property {@code stub.port} overrides); the data folder
 * is the system property {@code stub.data}, default stubs/server/data.
 */
public class StubServer {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    public static final String SETTINGS = "src/main/res/values/settings.xml";
    public static final String DATA = "stubs/server/data";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer mHttp;
    private final Path mData;
    private final Path mWork;
    private final String mBaseUrl;
    private final JsonArray mAccounts;

    private StubServer(HttpServer http, Path data, Path work) throws IOException {
        mHttp = http;
        mData = data;
        mWork = work;
        mBaseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        Files.createDirectories(work);
        mAccounts = loadAccounts();
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port port, 0 for any free one
     * @throws java.net.BindException when the port is taken
     */
    public static StubServer start(int port, Path data, Path work) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, data, work);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public void stop() {
        mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public Path getWorkDir() {
        return mWork;
    }

    /**
     * @return the port of {@code server_base_url} in settings.xml, or the system property stub.port
     */
    public static int defaultPort() throws IOException {
        String port = System.getProperty("stub.port");
        if (port != null) {
            return Integer.parseInt(port);
        }
        String xml = new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_base_url\"[^>]*>https?://[^:/<]+:(\\d+)").matcher(xml);
        if (!m.find()) {
            throw new IOException("No port in server_base_url of " + SETTINGS);
        }
        return Integer.parseInt(m.group(1));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
        Path work = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("stub-server");
        StubServer server = start(port, Paths.get(System.getProperty("stub.data", DATA)), work);
        System.out.println("Server stand-in on " + server.mBaseUrl + ", working folder " + work);
    }

    // ---- HTTP ----

    /** A business error: answered as success=false with this text. */
    private static class Failure extends Exception {
        final int mStatus;

        Failure(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") || path.startsWith("/files/")) {
                sendFile(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            Object data;
            synchronized (this) {
                data = route(path.substring(1), p);
            }
            send(ex, 200, envelope(true, data, null));
        } catch (Failure f) {
            send(ex, f.mStatus, envelope(false, null, f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(false, null, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "app/install": return addInstall(intParam(p, "appCode"));
            case "app/data": return appData(intParam(p, "appCode"), p.get("appUserId"));
            case "user/login": return login(intParam(p, "appId"), p.get("email"), p.get("password"));
            case "user/register": return register(p);
            case "user/forgotten-password": return forgottenPassword(intParam(p, "appId"), p.get("email"));
            case "user/delete": return deleteAccount(intParam(p, "appId"), p.get("email"), p.get("password"));
            case "card/verify": return verifyCard(p.get("key"));
            case "seniorpas/info": return seniorPasInfo();
            case "seniorpas/branches": return regionList("branches", intParam(p, "regionId"));
            case "seniorpas/izs": return regionList("izs", intParam(p, "regionId"));
            case "vouchers": return vouchers(intParam(p, "appCode"), p.get("regionId"));
            case "vouchers/use": return useVoucher(intParam(p, "voucherId"), p);
            case "form/send": return sendForm(intParam(p, "sectionId"), p.get("formText"));
            case "email/send": return sendReport(p);
            default: throw new Failure(404, "No such call: " + path);
        }
    }

    private static JsonObject envelope(boolean success, Object data, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.add("data", data == null ? null : GSON.toJsonTree(data));
        o.addProperty("error", error);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        Path file = mData.resolve(path.startsWith("/images/") ? "images" : "files").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, envelope(false, null, "No such file: " + name));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        if (name.endsWith(".xml")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("${server}", mBaseUrl).getBytes(StandardCharsets.UTF_8);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".xml") ? "application/rss+xml"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query and url-encoded or multipart form fields; a multipart file goes in as field "file.bytes" (ISO-8859-1). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        } else {
            decode(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            p.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p) {
        // ISO-8859-1 maps bytes to chars one to one, so the file part survives the round trip.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            boolean isFile = part.substring(0, head).contains("filename=");
            p.put(isFile ? name.group(1) + ".bytes" : name.group(1), isFile ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static int intParam(Map<String, String> p, String name) throws Failure {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            throw new Failure(400, "Missing or bad parameter " + name);
        }
    }

    // ---- data files and working folder ----

    /** A data file, with ${server} replaced by this server's base URL. */
    private JsonElement read(String file) throws IOException {
        String text = new String(Files.readAllBytes(mData.resolve(file)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${server}", mBaseUrl));
    }

    private JsonArray readWork(String file) throws IOException {
        Path path = mWork.resolve(file);
        return Files.exists(path) ? JsonParser.parseString(Files.readString(path)).getAsJsonArray() : new JsonArray();
    }

    private void writeWork(String file, JsonElement json) throws IOException {
        Path path = mWork.resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(json));
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static Date parseDate(JsonElement json) throws ParseException {
        return json == null || json.isJsonNull() ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(json.getAsString());
    }

    /** A boolean key, false when missing. */
    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static JsonObject message(String text) {
        JsonObject info = new JsonObject();
        info.addProperty("message", text);
        return info;
    }

    /** Keeps a sent mail in the outbox of the working folder. */
    private void mail(String to, String subject, String text) throws IOException {
        JsonArray outbox = readWork("outbox.json");
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("text", text);
        m.addProperty("date", now());
        outbox.add(m);
        writeWork("outbox.json", outbox);
    }

    // ---- apps and installs ----

    /** The app's data file, merged over its "base" app; null for an unknown app code. */
    private JsonObject app(int appCode) throws IOException {
        if (!Files.exists(mData.resolve("apps/" + appCode + ".json"))) {
            return null;
        }
        JsonObject app = read("apps/" + appCode + ".json").getAsJsonObject();
        if (app.has("base")) {
            JsonObject base = app(app.remove("base").getAsInt());
            for (Map.Entry<String, JsonElement> e : app.entrySet()) {
                base.add(e.getKey(), e.getValue());
            }
            app = base;
        }
        app.addProperty("id", appCode);
        return app;
    }

    private JsonObject knownApp(int appCode) throws Failure, IOException {
        JsonObject app = app(appCode);
        if (app == null) {
            throw new Failure(404, "Unknown app code " + appCode);
        }
        return app;
    }

    private Object addInstall(int appCode) throws Exception {
        knownApp(appCode);
        JsonArray installs = readWork("installs.json");
        JsonObject install = new JsonObject();
        install.addProperty("appCode", appCode);
        install.addProperty("date", now());
        installs.add(install);
        writeWork("installs.json", installs);
        int count = 0;
        for (JsonElement i : installs) {
            count += i.getAsJsonObject().get("appCode").getAsInt() == appCode ? 1 : 0;
        }
        return message("Install " + count + " of app " + appCode + " recorded");
    }

    private Object appData(int appCode, String appUserId) throws Exception {
        JsonObject app = knownApp(appCode);
        app.remove("registerPaymentLink");
        JsonObject user = appUserId == null ? null : accountById(appCode, Integer.parseInt(appUserId));
        app.add("appUser", user == null ? null : publicUser(user));
        app.add("appUserReferralId", user == null ? null : user.get("id"));
        // Gson leaves missing lists null, and the app needs every list of a section.
        for (JsonElement s : app.getAsJsonArray("sections")) {
            JsonObject section = s.getAsJsonObject();
            for (String list : new String[]{"articles", "texts", "images", "videos"}) {
                if (!section.has(list)) {
                    section.add(list, new JsonArray());
                }
            }
            if (section.has("articles")) {
                fillArticles(section.getAsJsonArray("articles"));
            }
        }
        return app;
    }

    private static void fillArticles(JsonArray articles) {
        for (JsonElement a : articles) {
            JsonObject article = a.getAsJsonObject();
            if (!article.has("keywords")) {
                article.add("keywords", new JsonArray());
            }
            if (!article.has("articles")) {
                article.add("articles", new JsonArray());
            }
            fillArticles(article.getAsJsonArray("articles"));
        }
    }

    // ---- accounts ----

    private JsonArray loadAccounts() throws IOException {
        if (Files.exists(mWork.resolve("accounts.json"))) {
            return readWork("accounts.json");
        }
        JsonArray accounts = read("accounts.json").getAsJsonArray();
        for (JsonElement a : accounts) {
            JsonObject account = a.getAsJsonObject();
            account.addProperty("passwordHash", hash(account.remove("password").getAsString()));
        }
        writeWork("accounts.json", accounts);
        return accounts;
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject account(int appId, String email) {
        for (JsonElement a : mAccounts) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("appId").getAsInt() == appId && account.get("email").getAsString().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return account;
            }
        }
        return null;
    }

    private JsonObject accountById(int appId, int id) {
        for (JsonElement a : mAccounts) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("appId").getAsInt() == appId && account.get("id").getAsInt() == id) {
                return account;
            }
        }
        return null;
    }

    /** The user as the app sees it (AppUser), without the server's own keys. */
    private static JsonObject publicUser(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("appId");
        user.remove("passwordHash");
        return user;
    }

    private JsonObject checkedAccount(int appId, String email, String password) throws Failure {
        JsonObject account = account(appId, email);
        if (account == null || password == null || !account.get("passwordHash").getAsString().equals(hash(password))) {
            throw new Failure(200, "Wrong email or password.");
        }
        return account;
    }

    private Object login(int appId, String email, String password) throws Exception {
        knownApp(appId);
        return publicUser(checkedAccount(appId, email, password));
    }

    private Object register(Map<String, String> p) throws Exception {
        int appId = intParam(p, "appId");
        JsonObject app = knownApp(appId);
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(200, "The email address is not valid.");
        }
        if (password.isEmpty() || !password.equals(p.get("passwordAgain"))) {
            throw new Failure(200, "The passwords do not match.");
        }
        JsonObject required = app.has("registerData") && app.get("registerData").isJsonObject()
                ? app.getAsJsonObject("registerData") : new JsonObject();
        for (String field : new String[]{"name", "phone", "birthdate", "address"}) {
            if (required.has(field + "Required") && required.get(field + "Required").getAsBoolean()
                    && p.getOrDefault(field, "").trim().isEmpty()) {
                throw new Failure(200, "The field " + field + " is required.");
            }
        }
        if (account(appId, email) != null) {
            throw new Failure(200, "An account with this email already exists.");
        }
        int id = 1;
        for (JsonElement a : mAccounts) {
            id = Math.max(id, a.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonElement paymentLink = app.get("registerPaymentLink");
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("appId", appId);
        account.addProperty("email", email);
        account.addProperty("passwordHash", hash(password));
        for (String field : new String[]{"name", "phone", "birthdate", "address"}) {
            account.addProperty(field, p.get(field));
        }
        account.addProperty("discount", 0);
        account.addProperty("active", paymentLink == null);
        account.addProperty("paymentLink", paymentLink == null ? null : paymentLink.getAsString() + "?user=" + id);
        mAccounts.add(account);
        writeWork("accounts.json", mAccounts);
        mail(email, "Registration", "Your account in app " + appId + " was created.");
        return publicUser(account);
    }

    private Object forgottenPassword(int appId, String email) throws Exception {
        knownApp(appId);
        JsonObject account = account(appId, email);
        if (account == null) {
            throw new Failure(200, "No account with this email.");
        }
        StringBuilder password = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        account.addProperty("passwordHash", hash(password.toString()));
        writeWork("accounts.json", mAccounts);
        mail(account.get("email").getAsString(), "New password", "Your new password: " + password);
        return message("A new password was sent to " + account.get("email").getAsString() + ".");
    }

    private Object deleteAccount(int appId, String email, String password) throws Exception {
        knownApp(appId);
        mAccounts.remove(checkedAccount(appId, email, password));
        writeWork("accounts.json", mAccounts);
        return message("The account was deleted.");
    }

    // ---- senior pass ----

    private Object verifyCard(String key) throws Exception {
        String number = key == null ? "" : key.replace(" ", "").trim();
        for (JsonElement c : read("seniorpas/cards.json").getAsJsonArray()) {
            JsonObject card = c.getAsJsonObject();
            if (card.get("number").getAsString().equals(number)) {
                Date validTo = parseDate(card.get("validTo"));
                if (validTo != null && validTo.before(new Date())) {
                    throw new Failure(200, "The card has expired.");
                }
                return card;
            }
        }
        throw new Failure(200, "Unknown card number.");
    }

    private static String tomorrow() {
        return format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
    }

    private Object seniorPasInfo() throws Exception {
        JsonObject info = read("seniorpas/info.json").getAsJsonObject();
        info.addProperty("validTo", tomorrow());
        return info;
    }

    /** The branches or IZS sites of a region: their data file maps region ids to lists. */
    private Object regionList(String kind, int regionId) throws Exception {
        boolean known = false;
        for (JsonElement r : read("seniorpas/info.json").getAsJsonObject().getAsJsonArray("regions")) {
            known |= r.getAsJsonObject().get("id").getAsInt() == regionId;
        }
        if (!known) {
            throw new Failure(200, "Unknown region " + regionId);
        }
        JsonElement list = read("seniorpas/" + kind + ".json").getAsJsonObject().get(String.valueOf(regionId));
        JsonObject result = new JsonObject();
        result.addProperty("id", regionId);
        result.add(kind, list == null ? new JsonArray() : list);
        result.addProperty("validTo", tomorrow());
        return result;
    }

    // ---- vouchers ----

    private Object vouchers(int appCode, String regionId) throws Exception {
        knownApp(appCode);
        JsonObject all = read("vouchers.json").getAsJsonObject();
        JsonArray current = new JsonArray();
        JsonArray future = new JsonArray();
        Date now = new Date();
        for (JsonElement v : all.getAsJsonArray("vouchers")) {
            JsonObject voucher = v.getAsJsonObject();
            JsonArray regions = voucher.has("regions") ? voucher.getAsJsonArray("regions") : new JsonArray();
            if (voucher.get("appCode").getAsInt() != appCode
                    || (!regions.isEmpty() && (regionId == null || !regions.contains(JsonParser.parseString(regionId))))) {
                continue;
            }
            Date from = parseDate(voucher.get("validFrom"));
            Date to = parseDate(voucher.get("validTo"));
            if (to != null && to.before(now)) {
                continue;
            }
            JsonObject shown = voucher.deepCopy();
            for (String key : new String[]{"appCode", "regions", "confirmCode"}) {
                shown.remove(key);
            }
            (from != null && from.after(now) ? future : current).add(shown);
        }
        JsonObject result = new JsonObject();
        result.add("vouchers", current);
        result.add("futureVouchers", future);
        result.add("vouchersSettings", all.getAsJsonObject("settings").get(String.valueOf(appCode)));
        return result;
    }

    private Object useVoucher(int voucherId, Map<String, String> p) throws Exception {
        for (JsonElement v : read("vouchers.json").getAsJsonObject().getAsJsonArray("vouchers")) {
            JsonObject voucher = v.getAsJsonObject();
            if (voucher.get("id").getAsInt() != voucherId) {
                continue;
            }
            Date from = parseDate(voucher.get("validFrom"));
            Date to = parseDate(voucher.get("validTo"));
            if ((from != null && from.after(new Date())) || (to != null && to.before(new Date()))) {
                throw new Failure(200, "The voucher is not valid now.");
            }
            if (flag(voucher, "confirmCodeUse")
                    && !voucher.get("confirmCode").getAsString().equals(p.getOrDefault("confirmCode", "").trim())) {
                throw new Failure(200, "[wrong-confirm-code]");
            }
            JsonArray uses = readWork("voucher-uses.json");
            String pass = p.get("passNumber");
            if (!flag(voucher, "repeatUse")) {
                for (JsonElement u : uses) {
                    JsonObject use = u.getAsJsonObject();
                    if (use.get("voucherId").getAsInt() == voucherId && pass != null
                            && pass.equals(use.get("passNumber").isJsonNull() ? null : use.get("passNumber").getAsString())) {
                        throw new Failure(200, "The voucher was already used with this card.");
                    }
                }
            }
            JsonObject use = new JsonObject();
            use.addProperty("voucherId", voucherId);
            use.addProperty("passNumber", pass);
            use.addProperty("region", p.get("region"));
            use.addProperty("fullName", p.get("fullName"));
            use.addProperty("date", now());
            uses.add(use);
            writeWork("voucher-uses.json", uses);
            JsonObject result = new JsonObject();
            result.addProperty("used", true);
            return result;
        }
        throw new Failure(200, "Unknown voucher.");
    }

    // ---- form and photo-report submissions ----

    private Object sendForm(int sectionId, String formText) throws Exception {
        Integer appCode = null;
        try (var files = Files.list(mData.resolve("apps"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                int code = Integer.parseInt(f.getFileName().toString().replace(".json", ""));
                for (JsonElement s : app(code).getAsJsonArray("sections")) {
                    JsonObject section = s.getAsJsonObject();
                    if (section.get("id").getAsInt() == sectionId && "form".equals(section.get("type").getAsString())) {
                        appCode = appCode == null ? code : Math.min(appCode, code);
                    }
                }
            }
        }
        if (appCode == null) {
            throw new Failure(200, "Unknown form " + sectionId);
        }
        if (formText == null || formText.trim().isEmpty()) {
            throw new Failure(200, "The form is empty.");
        }
        JsonArray forms = readWork("forms.json");
        JsonObject form = new JsonObject();
        form.addProperty("appCode", appCode);
        form.addProperty("sectionId", sectionId);
        form.addProperty("formText", formText);
        form.addProperty("date", now());
        forms.add(form);
        writeWork("forms.json", forms);
        return message("The form was sent.");
    }

    private Object sendReport(Map<String, String> p) throws Exception {
        JsonObject app = knownApp(intParam(p, "appCode"));
        if (!flag(app, "photoReporterUse") || !app.has("photoReporterEmail") || app.get("photoReporterEmail").isJsonNull()) {
            throw new Failure(200, "This app takes no photo reports.");
        }
        String from = p.getOrDefault("emailFrom", "").trim();
        if (from.isEmpty() || p.getOrDefault("report", "").trim().isEmpty()) {
            throw new Failure(200, "The report or the sender is missing.");
        }
        JsonArray reports = readWork("reports.json");
        JsonObject report = new JsonObject();
        report.addProperty("appCode", app.get("id").getAsInt());
        report.addProperty("emailFrom", from);
        report.addProperty("subject", p.get("subject"));
        report.addProperty("report", p.get("report"));
        if (p.containsKey("file.bytes")) {
            Path photo = mWork.resolve("reports/photo-" + (reports.size() + 1) + ".jpg");
            Files.createDirectories(photo.getParent());
            Files.write(photo, p.get("file.bytes").getBytes(StandardCharsets.ISO_8859_1));
            report.addProperty("photo", photo.getFileName().toString());
        }
        report.addProperty("date", now());
        reports.add(report);
        writeWork("reports.json", reports);
        String to = app.get("photoReporterEmail").getAsString();
        mail(to, p.get("subject"), p.get("report"));
        return message("The report was sent to " + to + ".");
    }
}
