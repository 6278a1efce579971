// Stand-in for the cloud backup service the app talks to (the endpoints its Retrofit services
// and upload and download requests call: token, desktop backups, apps, files), runnable on this
// machine: JDK HttpServer + Gson, bound to 127.0.0.1, with its state (tokens, records.json,
// apps.json and the uploaded files) in a data folder.
package com.meizu.cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Usage: {@code java -cp <classes>:gson.jar com.meizu.cloudstub.CloudServer <port> <dataDir>}.
 * Optional system properties: {@code cloudstub.quota} (bytes per user), {@code cloudstub.revoked}
 * (comma-separated tokens answered with HTTP 401).
 */
public final class CloudServer {
    static final int OK = 200, BAD_REQUEST = 198001, OVER_QUOTA = 198002, BAD_FILE = 198003,
            NOT_FOUND = 198004;
    private static final String PREFIX = "/c/android/";
    private static final Set<String> ENDPOINTS = Set.of("GET desktop/getlist", "GET desktop/check",
            "GET backup2/delete", "GET backup2/volumeexceed", "GET backup2/download",
            "POST app2/checkapps", "POST app2/extrainfo", "POST app2/newuploadapp", "POST backup2/backup");
    private static final Pattern FILE_URL = Pattern.compile("files/(\\d+)/([0-9a-f]{32})\\.(png|apk)");
    private static final Pattern MD5 = Pattern.compile("[0-9a-f]{32}");
    private static final Gson GSON = new Gson();
    private static final Type RECORDS = new TypeToken<ArrayList<Record>>() {}.getType();
    private static final Type APPS = new TypeToken<LinkedHashMap<String, App>>() {}.getType();

    /** A backup record as BackupRecordBean reads it (desc is extra, kept for information). */
    static final class Record {
        String type, path, deviceName, device, fingerprint, desc;
        long updateTime;
        int size, version, userId;
    }

    /** What is kept about a stored apk (keyed by its md5). */
    static final class App {
        String pn, vc, vn, name, iconMd5;
        long size, time;
    }

    static final class Users {
        int nextId = 1;
        Map<String, Integer> tokens = new LinkedHashMap<>();
    }

    /** One multipart part, spooled to a temp file. */
    static final class Part {
        String name;
        Map<String, String> headers = new HashMap<>();
        File file;
        long len;
        String md5;
        boolean truncated;

        String h(String key) { return headers.get(key); }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private volatile long quotaBytes = 1L << 30;
    private final Users users;

    private CloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        new File(dataDir, "tmp").mkdirs();
        users = read(new File(dataDir, "tokens.json"), Users.class, new Users());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static CloudServer start(int port, File dataDir) throws IOException {
        return new CloudServer(port, dataDir);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void setQuotaBytes(long bytes) { quotaBytes = bytes; }

    /** Requests carrying this token are answered with HTTP 401. */
    public void revokeToken(String token) { revoked.add(token); }

    /** Makes {@code token} belong to the same user as {@code existingToken} (e.g. a refreshed token). */
    public synchronized void linkToken(String token, String existingToken) throws IOException {
        users.tokens.put(token, userId(existingToken));
        write(new File(dataDir, "tokens.json"), users);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: CloudServer <port> <dataDir>  [-Dcloudstub.quota=bytes -Dcloudstub.revoked=t1,t2]");
            System.exit(2);
        }
        CloudServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        String quota = System.getProperty("cloudstub.quota");
        if (quota != null) s.setQuotaBytes(Long.parseLong(quota));
        for (String t : System.getProperty("cloudstub.revoked", "").split(",")) if (!t.isBlank()) s.revokeToken(t.trim());
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String ep = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            String method = ex.getRequestMethod();
            Matcher fm = FILE_URL.matcher(ep);
            if (fm.matches() && method.equals("GET")) { // file downloads: the URL authorises by itself
                File f = new File(userDir(Integer.parseInt(fm.group(1))), "apps/" + fm.group(2) + "." + fm.group(3));
                if (f.isFile()) sendFile(ex, f, fm.group(3).equals("png") ? "image/png" : "application/vnd.android.package-archive");
                else json(ex, 404, NOT_FOUND, "no such file", null);
                return;
            }
            if (!ENDPOINTS.contains(method + " " + ep)) {
                json(ex, 404, 404, "no such endpoint: " + method + " " + path, null);
                return;
            }
            Map<String, List<String>> q = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, List<String>> form = Map.of();
            String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            }
            String token = last(q, "access_token");
            if (token == null) token = last(form, "access_token");
            if (token == null) token = ex.getRequestHeaders().getFirst("access_token");
            if (token == null || token.isEmpty() || revoked.contains(token)) {
                json(ex, 401, 401, "Invalid Token", null);
                return;
            }
            int uid = userId(token);
            switch (method + " " + ep) {
                case "GET desktop/getlist": list(ex, uid); break;
                case "GET desktop/check": check(ex, uid, q); break;
                case "GET backup2/delete": delete(ex, uid, q); break;
                case "GET backup2/volumeexceed": json(ex, 200, OK, "OK", used(uid) >= quotaBytes); break;
                case "GET backup2/download": download(ex, uid, q); break;
                case "POST app2/checkapps": checkApps(ex, uid, last(form, "pnmd5List")); break;
                case "POST app2/extrainfo": extraInfo(ex, uid, last(form, "pnmd5List")); break;
                case "POST app2/newuploadapp": uploadApp(ex, uid); break;
                default: uploadDesktop(ex, uid); break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (ex.getResponseCode() == -1) json(ex, 500, 500, "server error: " + e, null);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- records and apps

    private synchronized void list(HttpExchange ex, int uid) throws IOException {
        List<Record> records = records(uid);
        records.sort(Comparator.comparingLong((Record r) -> r.updateTime).reversed());
        json(ex, 200, OK, "OK", records);
    }

    private synchronized void check(HttpExchange ex, int uid, Map<String, List<String>> q) throws IOException {
        String device = last(q, "imei") + "_" + last(q, "sn");
        Record found = null, newest = null; // this device's record, else the newest one, else {}
        for (Record r : records(uid)) {
            if (device.equals(r.device)) found = r;
            if (newest == null || r.updateTime > newest.updateTime) newest = r;
        }
        if (found == null) found = newest;
        json(ex, 200, OK, "OK", found != null ? found : new JsonObject());
    }

    private synchronized void delete(HttpExchange ex, int uid, Map<String, List<String>> q) throws IOException {
        String type = Objects.toString(last(q, "type"), "DESKTOP"), device = last(q, "device");
        List<Record> records = records(uid);
        Record r = find(records, type, device);
        if (r == null) {
            json(ex, 200, NOT_FOUND, "backup record not found", null);
            return;
        }
        records.remove(r);
        write(new File(userDir(uid), "records.json"), records);
        Files.deleteIfExists(new File(userDir(uid), r.path).toPath());
        Map<String, String> v = new LinkedHashMap<>();
        v.put("device", r.device);
        v.put("file", r.path);
        json(ex, 200, OK, "OK", v);
    }

    private void download(HttpExchange ex, int uid, Map<String, List<String>> q) throws IOException {
        Record r;
        synchronized (this) {
            r = find(records(uid), Objects.toString(last(q, "type"), "DESKTOP"), last(q, "device"));
        }
        File zip = r == null ? null : new File(userDir(uid), r.path);
        if (zip == null || !zip.isFile()) json(ex, 404, NOT_FOUND, "backup record not found", null);
        else sendFile(ex, zip, "application/zip");
    }

    private synchronized void checkApps(HttpExchange ex, int uid, String pnmd5List) throws IOException {
        List<JsonObject> in = parsePnMd5List(pnmd5List);
        if (in == null) { json(ex, 200, BAD_REQUEST, "bad pnmd5List", null); return; }
        Map<String, App> apps = apps(uid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : in) {
            String md5 = str(o, "md5");
            boolean held = md5 != null && apps.containsKey(md5) && apkFile(uid, md5).isFile();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pn", str(o, "pn"));
            m.put("md5", md5);
            m.put("vc", str(o, "vc"));
            m.put("size", held ? apkFile(uid, md5).length() : 0L);
            m.put("needUpload", !held);
            m.put("range", 0L);
            out.add(m);
        }
        json(ex, 200, OK, "OK", out);
    }

    private synchronized void extraInfo(HttpExchange ex, int uid, String pnmd5List) throws IOException {
        List<JsonObject> in = parsePnMd5List(pnmd5List);
        if (in == null) { json(ex, 200, BAD_REQUEST, "bad pnmd5List", null); return; }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + PREFIX + "files/" + uid + "/";
        Map<String, App> apps = apps(uid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : in) {
            String pn = str(o, "pn"), vc = str(o, "vc"), md5 = str(o, "md5");
            if (md5 == null || !apps.containsKey(md5) || !apkFile(uid, md5).isFile()) {
                md5 = null;
                long newest = -1;
                for (Map.Entry<String, App> e : apps.entrySet()) {
                    App a = e.getValue();
                    if (Objects.equals(a.pn, pn) && Objects.equals(a.vc, vc) && a.time > newest
                            && apkFile(uid, e.getKey()).isFile()) {
                        md5 = e.getKey();
                        newest = a.time;
                    }
                }
            }
            if (md5 == null) continue; // not held: the client's download for it fails
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pn", pn);
            m.put("md5", md5);
            m.put("vc", vc);
            m.put("iconUrl", base + md5 + ".png");
            m.put("downloadUrl", base + md5 + ".apk");
            out.add(m);
        }
        json(ex, 200, OK, "OK", out);
    }

    // ---------------------------------------------------------------- uploads

    private void uploadApp(HttpExchange ex, int uid) throws Exception {
        List<Part> parts = multipart(ex);
        try {
            Part icon = first(parts, n -> n.endsWith("_icon")), apk = first(parts, n -> n.endsWith("_apk"));
            String md5 = apk == null ? null : Objects.toString(apk.h("md5"), "").toLowerCase(Locale.ROOT);
            if (apk != null && apk.truncated && MD5.matcher(md5).matches()) { // keep what arrived for a resume
                File partial = new File(userDir(uid), "apps/" + md5 + ".apk.part");
                partial.getParentFile().mkdirs();
                Files.move(apk.file.toPath(), partial.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (icon == null || apk == null || icon.truncated || apk.truncated) {
                json(ex, 200, BAD_REQUEST, "need complete <pn>_icon and <pn>_apk parts", null);
                return;
            }
            if (!MD5.matcher(md5).matches()) { json(ex, 200, BAD_FILE, "bad apk md5 header", null); return; }
            resume(apk, new File(userDir(uid), "apps/" + md5 + ".apk.part"));
            if (!verified(icon) || !verified(apk)) { json(ex, 200, BAD_FILE, "md5 or size mismatch", null); return; }
            synchronized (this) {
                File target = apkFile(uid, md5);
                if (!target.isFile() && used(uid) + apk.len > quotaBytes) {
                    json(ex, 200, OVER_QUOTA, "cloud storage space is full", null);
                    return;
                }
                target.getParentFile().mkdirs();
                Files.move(apk.file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(icon.file.toPath(), new File(target.getParentFile(), md5 + ".png").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                Files.deleteIfExists(new File(target.getParentFile(), md5 + ".apk.part").toPath());
                App a = new App();
                a.pn = header(ex, "pn");
                a.vc = header(ex, "vc");
                a.vn = header(ex, "vn");
                a.name = base64Text(header(ex, "name"));
                a.size = apk.len;
                a.iconMd5 = icon.md5;
                a.time = System.currentTimeMillis();
                Map<String, App> apps = apps(uid);
                apps.put(md5, a);
                write(new File(userDir(uid), "apps.json"), apps);
            }
            json(ex, 200, OK, "OK", md5);
        } finally {
            for (Part p : parts) Files.deleteIfExists(p.file.toPath());
        }
    }

    private void uploadDesktop(HttpExchange ex, int uid) throws Exception {
        List<Part> parts = multipart(ex);
        try {
            Part part = first(parts, "desktopbackup"::equals);
            if (part == null || part.truncated) { json(ex, 200, BAD_REQUEST, "need a complete desktopbackup part", null); return; }
            part.headers.put("md5", header(ex, "md5"));
            part.headers.put("file-size", header(ex, "file-size"));
            if (!verified(part)) { json(ex, 200, BAD_FILE, "md5 or size mismatch", null); return; }
            String device = header(ex, "imei") + "_" + header(ex, "sn");
            String type = Objects.toString(header(ex, "type"), "DESKTOP");
            String path = enc(type.toLowerCase(Locale.ROOT)) + "/" + enc(device) + ".zip";
            synchronized (this) {
                File target = new File(userDir(uid), path);
                if (used(uid) - (target.isFile() ? target.length() : 0) + part.len > quotaBytes) {
                    json(ex, 200, OVER_QUOTA, "cloud storage space is full", null);
                    return;
                }
                target.getParentFile().mkdirs();
                Files.move(part.file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                List<Record> records = records(uid);
                Record r = find(records, type, device);
                if (r == null) records.add(r = new Record());
                r.type = type;
                r.device = device;
                r.updateTime = System.currentTimeMillis();
                r.size = (int) Math.min(longOr(header(ex, "data-size"), part.len), Integer.MAX_VALUE);
                r.path = path;
                r.version = (int) longOr(header(ex, "version"), 0);
                r.userId = uid;
                r.fingerprint = part.md5;
                r.deviceName = Objects.toString(header(ex, "device-name"), header(ex, "sn"));
                r.desc = header(ex, "desc");
                write(new File(userDir(uid), "records.json"), records);
            }
            json(ex, 200, OK, "OK", part.md5);
        } finally {
            for (Part p : parts) Files.deleteIfExists(p.file.toPath());
        }
    }

    /** Content-Range N > 0 and len == file-size - N: prepend the first N bytes kept from an earlier try. */
    private static void resume(Part p, File partial) throws Exception {
        long n = longOr(p.h("content-range"), 0), size = longOr(p.h("file-size"), -1);
        if (n <= 0 || p.len != size - n || !partial.isFile() || partial.length() < n) return;
        File joined = new File(p.file.getPath() + ".joined");
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (OutputStream out = new DigestOutputStream(new FileOutputStream(joined), md);
             InputStream head = new FileInputStream(partial); InputStream tail = new FileInputStream(p.file)) {
            copy(head, out, n);
            tail.transferTo(out);
        }
        Files.move(joined.toPath(), p.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        p.len = p.file.length();
        p.md5 = hex(md.digest());
    }

    private static boolean verified(Part p) {
        return p.md5.equalsIgnoreCase(Objects.toString(p.h("md5"), "")) && p.len == longOr(p.h("file-size"), -1);
    }

    // ---------------------------------------------------------------- multipart, split by hand

    private List<Part> multipart(HttpExchange ex) throws Exception {
        String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!m.find()) throw new IOException("no multipart boundary in " + ct);
        InputStream in = new BufferedInputStream(new SequenceInputStream(
                new ByteArrayInputStream("\r\n".getBytes(ISO_8859_1)), ex.getRequestBody()), 1 << 16);
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        if (!copyUntil(in, delim, OutputStream.nullOutputStream())) return parts;
        while (true) {
            int a = in.read(), b = in.read();
            if (a == '-' && b == '-') return parts;
            while (a != '\r' || b != '\n') { // skip transport padding up to CRLF
                if (b < 0) return parts;
                a = b;
                b = in.read();
            }
            Part p = new Part();
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int c = line.indexOf(':');
                if (c > 0) p.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
            Matcher nm = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"").matcher(Objects.toString(p.h("content-disposition"), ""));
            p.name = nm.find() ? nm.group(1) : "";
            p.file = File.createTempFile("part", ".tmp", new File(dataDir, "tmp"));
            parts.add(p);
            MessageDigest md = MessageDigest.getInstance("MD5");
            boolean complete;
            try (OutputStream out = new BufferedOutputStream(new DigestOutputStream(new FileOutputStream(p.file), md), 1 << 16)) {
                try {
                    complete = copyUntil(in, delim, out);
                } catch (IOException e) { // client went away mid-body
                    complete = false;
                }
            }
            p.len = p.file.length();
            p.md5 = hex(md.digest());
            if (!complete) {
                p.truncated = true;
                return parts;
            }
        }
    }

    /** Copies until the delimiter (which has '\r' only as its first byte); false at end of stream. */
    private static boolean copyUntil(InputStream in, byte[] d, OutputStream out) throws IOException {
        int j = 0;
        for (int c; (c = in.read()) >= 0; ) {
            if (c == (d[j] & 0xff)) {
                if (++j == d.length) return true;
                continue;
            }
            if (j > 0) {
                out.write(d, 0, j);
                j = 0;
                if (c == (d[0] & 0xff)) { j = 1; continue; }
            }
            out.write(c);
        }
        out.write(d, 0, j);
        return false;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && b.size() < 16384; ) {
            if (c == '\n') break;
            b.write(c);
        }
        String s = b.toString(UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    // ---------------------------------------------------------------- responses

    private static void json(HttpExchange ex, int status, int code, String msg, Object value) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", code);
        m.put("returnMessage", msg);
        if (value != null) m.put("returnValue", value);
        byte[] body = GSON.toJson(m).getBytes(UTF_8);
        ex.getRequestBody().transferTo(OutputStream.nullOutputStream()); // let the client finish sending
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** 200 with the whole file, or 206 for a Range other than "bytes=0-"; 416 when it starts past the end. */
    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        long total = f.length(), from = 0, to = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        boolean partial = total > 0 && m != null && m.matches() && !(m.group(1) + m.group(2)).isEmpty();
        if (partial) {
            if (m.group(1).isEmpty()) from = Math.max(0, total - Long.parseLong(m.group(2)));
            else from = Long.parseLong(m.group(1));
            if (!m.group(1).isEmpty() && !m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from >= total || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            partial = from > 0 || to < total - 1;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        long len = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(partial ? 206 : 200, len == 0 ? -1 : len);
        try (InputStream in = new FileInputStream(f)) {
            in.skipNBytes(from);
            copy(in, ex.getResponseBody(), len);
        }
    }

    // ---------------------------------------------------------------- state

    private synchronized int userId(String token) throws IOException {
        Integer id = users.tokens.get(token);
        if (id == null) {
            users.tokens.put(token, id = users.nextId++);
            write(new File(dataDir, "tokens.json"), users);
        }
        return id;
    }

    private File userDir(int uid) { return new File(dataDir, String.valueOf(uid)); }

    private File apkFile(int uid, String md5) { return new File(userDir(uid), "apps/" + md5 + ".apk"); }

    private List<Record> records(int uid) { return read(new File(userDir(uid), "records.json"), RECORDS, new ArrayList<>()); }

    private Map<String, App> apps(int uid) { return read(new File(userDir(uid), "apps.json"), APPS, new LinkedHashMap<>()); }

    private static Record find(List<Record> records, String type, String device) {
        for (Record r : records) if (Objects.equals(r.type, type) && Objects.equals(r.device, device)) return r;
        return null;
    }

    /** Bytes used by a user: stored backup zips plus stored apks. */
    private long used(int uid) throws IOException {
        if (!userDir(uid).isDirectory()) return 0;
        try (Stream<java.nio.file.Path> s = Files.walk(userDir(uid).toPath())) {
            return s.filter(p -> p.toString().endsWith(".zip") || p.toString().endsWith(".apk"))
                    .mapToLong(p -> p.toFile().length()).sum();
        }
    }

    private static <T> T read(File f, Type type, T dflt) {
        if (!f.isFile()) return dflt;
        try (Reader r = new InputStreamReader(new FileInputStream(f), UTF_8)) {
            T v = GSON.fromJson(r, type);
            return v != null ? v : dflt;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(File f, Object o) throws IOException {
        f.getParentFile().mkdirs();
        File tmp = new File(f.getPath() + ".tmp");
        Files.writeString(tmp.toPath(), GSON.toJson(o), UTF_8);
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static String last(Map<String, List<String>> m, String key) {
        List<String> v = m.get(key);
        return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
    }

    private static String header(HttpExchange ex, String name) { return ex.getRequestHeaders().getFirst(name); }

    private static List<JsonObject> parsePnMd5List(String s) {
        try {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) out.add(e.getAsJsonObject());
            return out;
        } catch (RuntimeException e) { // null, not JSON, or not an array of objects
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Part first(List<Part> parts, Predicate<String> name) {
        for (Part p : parts) if (name.test(p.name)) return p;
        return null;
    }

    private static String base64Text(String s) {
        try {
            return s == null ? null : new String(Base64.getDecoder().decode(s), UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static long longOr(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String enc(String s) {
        String e = URLEncoder.encode(s, UTF_8);
        return e.startsWith(".") ? "%2E" + e.substring(1) : e;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[1 << 16];
        for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) out.write(buf, 0, r);
    }
}
