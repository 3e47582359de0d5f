// Stand-in for the app's web site (PrayerTimes.siteUrl): a small HTTP server on 127.0.0.1 that
// answers the app's requests from the data files in stubs/site/data: the version check, the
// calendar notes and changes of a country, the ad reports (kept in adInfo) and the sura downloads,
// whose audio (a plain tone, WAV) it makes itself at each file's listed size.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SiteServer {
    public static final File DATA = new File("stubs/site/data");
    public static final int SAMPLE_RATE = 8000;

    public final HttpServer server;
    public final ExecutorService executor;
    /* One "adtype actiontype" entry for each ad_info request, e.g. "banner loaded". */
    public final List<String> adInfo = Collections.synchronizedList(new ArrayList<String>());
    /* The site's current version when set (a test's newer one); 0 takes version.json's, the app's own. */
    public volatile int version;

    public static SiteServer start(int port) throws IOException {
        return new SiteServer(port);
    }

    public SiteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "site");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/index.php";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        SiteServer site = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(site.url());
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/audio/")) {
                String[] ids = path.substring(7).replace(".wav", "").split("/");
                long size = suraSize(ids[0], ids.length > 1 ? ids[1] : "");
                if (size < 0) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    sendTone(exchange, size);
                }
                return;
            }
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            JSONObject reply = new JSONObject();
            String action = q.getOrDefault("action", "");
            if (action.equals("versioncheck")) {
                reply.put("success", 1).put("info", versionCheck(q.get("version")).toString());
            } else if (action.equals("updated_calendar2")) {
                reply.put("success", 1).put("info", calendar(q.get("calendarfor"), q.getOrDefault("updated_time", "")).toString());
            } else if (action.equals("ad_info")) {
                adInfo.add(q.get("adtype") + " " + q.get("actiontype"));
                reply.put("success", 1).put("info", "recorded");
            } else if (q.containsKey("dir_id") && q.containsKey("file_id")) {
                String dir = q.get("dir_id"), file = q.get("file_id");
                if (suraSize(dir, file) < 0) {
                    reply.put("success", 0).put("message", "No sura " + file + " in " + dir);
                } else {
                    String base = "http://127.0.0.1:" + server.getAddress().getPort();
                    reply.put("success", 1).put("message", "Sura " + file + " of " + dir).put("url", base + "/audio/" + dir + "/" + file + ".wav");
                }
            } else {
                reply.put("success", 0).put("message", "Unknown request");
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /* update is YES when the site's version is newer than the app's; the ad timing keys always go. */
    JSONObject versionCheck(String appVersion) throws Exception {
        JSONObject data = read("version.json");
        int current = 0;
        try {
            current = Integer.parseInt(appVersion.trim());
        } catch (Exception ignored) {
        }
        JSONObject info = new JSONObject(data.getJSONObject("ads").toString()).put("success", 1);
        if ((version != 0 ? version : data.getInt("version")) > current) {
            info.put("update", "YES").put("message", data.getString("message")).put("uri", data.getString("uri"));
        } else {
            info.put("update", "NO");
        }
        return info;
    }

    /*
     * What changed after updatedTime ("yyyy-MM-dd HH:mm:ss", "" for never): the changed keys, if
     * any; and every time all the country's notes by day, as the app replaces them all.
     */
    static JSONObject calendar(String country, String updatedTime) throws Exception {
        JSONObject data = read("calendar.json");
        JSONObject info = new JSONObject();
        String latest = updatedTime;
        JSONObject keys = new JSONObject();
        JSONArray changes = data.getJSONArray("changes");
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            if (change.getString("time").compareTo(updatedTime) > 0) {
                keys.put(change.getString("key"), change.getString("value"));
                if (change.getString("time").compareTo(latest) > 0) latest = change.getString("time");
            }
        }
        JSONArray notes = data.getJSONObject("notes").optJSONArray(country == null ? "" : country);
        Map<String, JSONArray> days = new HashMap<>();
        for (int i = 0; notes != null && i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            days.computeIfAbsent(note.getString("day"), d -> new JSONArray()).put(note.getString("title") + ";;" + note.getString("body"));
            if (note.getString("time").compareTo(latest) > 0) latest = note.getString("time");
        }
        if (!latest.equals(updatedTime)) {
            info.put("updatedTime", latest).put("updatedCalendar", keys);
        }
        JSONObject calendarDays = new JSONObject();
        for (Map.Entry<String, JSONArray> day : days.entrySet()) {
            calendarDays.put(day.getKey(), day.getValue().toString());
        }
        return info.put("calendardays", calendarDays);
    }

    /* The listed size in bytes of a sura file ("dir/file,bytes" lines), or -1 when not listed. */
    static long suraSize(String dir, String file) throws IOException {
        for (String line : Files.readAllLines(new File(DATA, "suras.txt").toPath())) {
            String[] parts = line.split(",");
            if (parts[0].equals(dir + "/" + file)) {
                return Long.parseLong(parts[1].trim());
            }
        }
        return -1;
    }

    /* A 440 Hz tone as 8-bit mono WAV, exactly size bytes long, made as it is sent. */
    static void sendTone(HttpExchange exchange, long size) throws IOException {
        long dataLength = size - 44;
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, size);
        OutputStream out = exchange.getResponseBody();
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        putInt(header, 4, dataLength + 36);
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        header[20] = 1;             // PCM
        header[22] = 1;             // mono
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, SAMPLE_RATE);
        header[32] = 1;             // bytes a sample
        header[34] = 8;             // bits a sample
        put(header, 36, "data");
        putInt(header, 40, dataLength);
        out.write(header);
        // 440 Hz at 8000 samples a second repeats every 200 samples.
        byte[] chunk = new byte[200 * 320];
        for (int n = 0; n < chunk.length; n++) {
            chunk[n] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * n / SAMPLE_RATE));
        }
        try {
            for (long sent = 0; sent < dataLength; sent += chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, dataLength - sent));
            }
        } catch (IOException closedByClient) {
        }
    }

    static void put(byte[] b, int at, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, b, at, bytes.length);
    }

    static void putInt(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    static JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }
}
