/*
 * Stand-in for the app's own backend (https://server.example/) and its media host
 * (https://media-host.example/), which can't be had here. One small HTTP/1.1 server on 127.0.0.1
 * answers both from what it holds in memory: users and their e-mail login codes, favourites,
 * notes, Palavras (words), reading progress, visited churches, map download counts, companion
 * apps and their central messages, and subscription reports. Error reports are printed to
 * standard output.
 *
 * Media: GET {VelhoTestamento|NovoTestamento}/{Book}/{chapter}.zip zips, on request, the *.mp3
 * files of the folder audioDir/{VelhoTestamento|NovoTestamento}/{Book}/{chapter}/ (one
 * <verse>.mp3 each) at the zip's root. GET maps/download?...&id=N sends mapDir/mapN.jpg; any
 * other GET path is sent from mapDir as a plain file when it is there.
 *
 * The app is pointed here with -Dbibliaccb.backend=URL and -Dbibliaccb.media=URL (see
 * api/CcbAppsApi.url); both may be url(). A login code that the real service would e-mail is
 * printed to standard output and kept for validationCode(email).
 *
 * Request lines are parsed by hand: the app sends query values unencoded (raw spaces, UTF-8), so
 * the whole target between the method and the protocol is taken.
 */
package replacement;

import com.github.velvirio.bibliaccb.model.Book;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the app's backend and media calls from in-memory state, one request per connection. start
 * binds the socket, then runs an accept loop on a daemon thread that gives each connection its own
 * daemon thread; stop closes the socket, which ends that loop. serve parses the request line,
 * headers, body and query by hand, and passes them to handle. handle picks a case by path and
 * returns a status, content type and body, which serve writes back before closing. handle and the
 * public test methods are synchronized on the server, so they see the same maps. A single lastId
 * counter numbers users, words and central messages alike.
 */
public class CcbAppsServer {

    private static final Pattern AUDIO = Pattern.compile("(VelhoTestamento|NovoTestamento)/([^/]+)/(\\d+)\\.zip");
    private static final Pattern MAP_FILE = Pattern.compile("map(\\d+)\\.jpg");

    private final ServerSocket socket;
    private final File audioDir;
    private final File mapDir;

    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, List<JSONObject>> favorites = new HashMap<>();
    private final Map<Integer, List<JSONObject>> notes = new HashMap<>();
    private final TreeMap<Integer, JSONObject> words = new TreeMap<>();
    private final Map<Integer, TreeMap<Integer, TreeSet<Integer>>> progresses = new HashMap<>();
    private final Map<Integer, JSONArray> churches = new HashMap<>();
    private final TreeMap<Integer, Integer> mapDownloads = new TreeMap<>();
    private final TreeMap<Integer, JSONObject> apps = new TreeMap<>();
    private final List<JSONObject> subscriptions = new ArrayList<>();
    private final List<String> bookNames = new ArrayList<>();
    private int lastId;

    private CcbAppsServer(int port, File audioDir, File mapDir) throws IOException {
        this.audioDir = audioDir;
        this.mapDir = mapDir;
        for (String name : new Book().getNames()) bookNames.add(plain(name));
        String[] files = mapDir == null ? null : mapDir.list();
        for (String name : files == null ? new String[0] : files) {
            Matcher m = MAP_FILE.matcher(name);
            if (m.matches()) mapDownloads.put(Integer.parseInt(m.group(1)), 0);
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Starts on 127.0.0.1:port (0 = any free port); audioDir and mapDir may be null.
     */
    public static CcbAppsServer start(int port, File audioDir, File mapDir) throws IOException {
        final CcbAppsServer server = new CcbAppsServer(port, audioDir, mapDir);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.socket.isClosed()) {
                    try {
                        final Socket client = server.socket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                server.serve(client);
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        }, "CcbAppsServer");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /**
     * Usage: CcbAppsServer [port [audioDir [mapDir]]]. Runs until killed.
     */
    public static void main(String[] args) throws Exception {
        CcbAppsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "audio"), new File(args.length > 2 ? args[2] : "maps"));
        System.out.println("CcbAppsServer listening on " + server.url()
                + "  (-Dbibliaccb.backend=" + server.url() + " -Dbibliaccb.media=" + server.url() + ")");
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

    /** The last login code issued to this e-mail and not yet used, or null. */
    public synchronized String validationCode(String email) {
        return codes.get(email);
    }

    /** What the companion app would record when the user marks a church as visited. */
    public synchronized void addVisitedChurch(int userId, int churchId, String neighbor, String city, String state) throws Exception {
        JSONObject church = new JSONObject().put("church_id", churchId).put("neighbor", neighbor)
                .put("church", new JSONObject().put("city", new JSONObject().put("name", city)
                        .put("state", new JSONObject().put("name", state))));
        if (!churches.containsKey(userId)) churches.put(userId, new JSONArray());
        churches.get(userId).put(church);
    }

    /** Lists a companion app (1 Relatório, 2 this Bible, 3 hinário, 4 wallpaper, 5 piano, 11 ...). */
    public synchronized void putApp(int id, int versionCode, String versionName) throws Exception {
        app(id).put("version_code", versionCode).put("version_name", versionName);
    }

    /** Adds a central message to this Bible's app (id 2); answers its id. */
    public synchronized int addMessage(String title, String message, String externalUrl) throws Exception {
        int id = ++lastId;
        app(2).getJSONArray("central_messages").put(new JSONObject().put("id", id).put("title", title)
                .put("message", message).put("external_url", externalUrl == null ? JSONObject.NULL : externalUrl));
        return id;
    }

    public synchronized int mapDownloads(int mapId) {
        return mapDownloads.containsKey(mapId) ? mapDownloads.get(mapId) : 0;
    }

    public synchronized List<JSONObject> subscriptions() {
        return new ArrayList<>(subscriptions);
    }

    public synchronized JSONArray favorites(int userId) {
        return new JSONArray(list(favorites, userId));
    }

    public synchronized JSONArray notes(int userId) {
        return new JSONArray(list(notes, userId));
    }

    public synchronized JSONArray words(int userId) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject word : words.values()) if (word.getInt("user_id") == userId) array.put(word);
        return array;
    }

    public synchronized JSONArray progresses(int userId) throws Exception {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, TreeSet<Integer>> e : progress(userId).entrySet()) array.put(progressJson(e.getKey(), e.getValue()));
        return array;
    }

    // ---- HTTP ----

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) return;
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            String method = line.substring(0, first);
            String target = line.substring(first + 1, last > first ? last : line.length());
            int length = 0;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) break;
                n += r;
            }
            int q = target.indexOf('?');
            String path = decode(q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
            Map<String, String> params = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            Object[] answer;
            try {
                answer = handle(method, path, params, new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                answer = new Object[]{500, "application/json", new JSONObject().put("result", "error: " + e).toString()};
            }
            byte[] out = answer[2] instanceof byte[] ? (byte[]) answer[2] : answer[2].toString().getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + answer[0] + (answer[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + answer[1]
                    + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (Exception ignore) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes %XX escapes and leaves everything else, raw spaces and '+' included, as it came. */
    private static String decode(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Object[] json(Object value) {
        return new Object[]{200, "application/json; charset=utf-8", value.toString()};
    }

    private static Object[] result(String result) throws Exception {
        return json(new JSONObject().put("result", result));
    }

    private static Object[] notFound() {
        return new Object[]{404, "text/plain", "not found"};
    }

    private synchronized Object[] handle(String method, String path, Map<String, String> p, String body) throws Exception {
        int userId = p.containsKey("user_id") ? Integer.parseInt(p.get("user_id")) : 0;
        Matcher audio = AUDIO.matcher(path);
        if (audio.matches()) return audioZip(audio.group(1), audio.group(2), audio.group(3));
        if (method.equals("DELETE") && path.matches("words/\\d+\\.json")) {
            boolean removed = words.remove(Integer.parseInt(path.replaceAll("\\D", ""))) != null;
            return removed ? result("removed") : notFound();
        }
        switch (path) {
            // maps
            case "maps.json": {
                JSONArray array = new JSONArray();
                for (Map.Entry<Integer, Integer> e : mapDownloads.entrySet())
                    array.put(new JSONObject().put("id", e.getKey()).put("qty_downloads", e.getValue()));
                return json(array);
            }
            case "maps/increment_qty_downloads": {
                int id = Integer.parseInt(p.get("id"));
                mapDownloads.put(id, mapDownloads(id) + 1);
                return json(new JSONObject().put("id", id).put("qty_downloads", mapDownloads.get(id)));
            }
            case "maps/download": {
                int id = Integer.parseInt(p.get("id"));
                File f = new File(mapDir, "map" + id + ".jpg");
                if (!f.isFile()) return notFound();
                mapDownloads.put(id, mapDownloads(id) + 1);
                return new Object[]{200, "image/jpeg", Files.readAllBytes(f.toPath())};
            }
            // favourites and notes
            case "favorites/sync_versicle.json":
            case "bible_notes/sync_note.json": {
                List<JSONObject> list = list(path.startsWith("favorites") ? favorites : notes, userId);
                JSONObject verse = new JSONObject().put("book_id", bookId(p.get("book")))
                        .put("chapter", Integer.parseInt(p.get("chapter"))).put("versicle", Integer.parseInt(p.get("versicle")));
                boolean removed = removeVerse(list, verse);
                if (p.containsKey("save")) {
                    if (p.containsKey("annotation")) verse.put("note", p.get("annotation"));
                    list.add(verse);
                    return result("created");
                }
                return result(removed ? "removed" : "not found");
            }
            case "favorites/destroy_all.json":
                favorites.remove(userId);
                return result("removed");
            case "bible_notes/destroy_all.json":
                notes.remove(userId);
                return result("removed");
            // reading progress
            case "reading_progresses/create_update.json": {
                int ordination = Integer.parseInt(p.get("book_ordination"));
                TreeSet<Integer> chapters = new TreeSet<>();
                addChapters(chapters, p.get("chapters"));
                progress(userId).put(ordination, chapters);
                return json(progressJson(ordination, chapters));
            }
            case "reading_progresses/sync.json":
                mergeProgresses(userId, new JSONArray(body));
                return json(progresses(userId));
            case "reading_progresses/destroy_all.json":
                if (p.containsKey("book_ordination")) progress(userId).remove(Integer.parseInt(p.get("book_ordination")));
                else progresses.remove(userId);
                return result("removed");
            // words
            case "words/create_update.json": {
                JSONObject word = new JSONObject();
                for (String key : new String[]{"id", "church_id", "book_ordination", "chapter", "versicle_from", "versicle_to",
                        "message", "preacher", "public_type", "sent_date"}) {
                    if (p.containsKey(key)) word.put(key, p.get(key));
                }
                return json(saveWord(userId, word));
            }
            case "words/destroy_all.json":
                for (Iterator<JSONObject> it = words.values().iterator(); it.hasNext(); )
                    if (it.next().getInt("user_id") == userId) it.remove();
                return result("removed");
            // account and sync
            case "users/save_all.json": {
                JSONObject in = new JSONObject(body);
                putVerses(list(favorites, userId), in.optJSONArray("favorites"), false);
                putVerses(list(notes, userId), in.optJSONArray("notes"), true);
                JSONArray array = in.optJSONArray("words");
                for (int i = 0; array != null && i < array.length(); i++) saveWord(userId, array.getJSONObject(i));
                if (in.optJSONArray("progresses") != null) mergeProgresses(userId, in.getJSONArray("progresses"));

                JSONObject out = new JSONObject();
                if ("1".equals(p.get("return_favorites"))) out.put("favorites", favorites(userId));
                if ("1".equals(p.get("return_notes"))) out.put("notes", notes(userId));
                if ("1".equals(p.get("return_words"))) out.put("words", words(userId));
                if ("1".equals(p.get("return_progresses"))) out.put("progresses", progresses(userId));
                return json(out);
            }
            case "users/visited_churches.json":
                return json(churches.containsKey(userId) ? churches.get(userId) : new JSONArray());
            case "users/validation_code.json": {
                String email = p.get("email");
                JSONObject user = user(email, null);
                String code = String.format("%05d", new Random().nextInt(100000));
                codes.put(email, code);
                System.out.println("[CcbAppsServer] validation code for " + email + ": " + code);
                return json(new JSONObject().put("user", publicUser(user)));
            }
            case "users/confirm_code.json": {
                String email = p.get("email");
                boolean valid = p.get("code") != null && p.get("code").trim().equals(codes.get(email));
                if (!valid) return json(new JSONObject().put("user", JSONObject.NULL).put("bibliaPremium", false));
                codes.remove(email);
                JSONObject user = user(email, null);
                return json(new JSONObject().put("user", publicUser(user)).put("bibliaPremium", premium(user.getInt("id"))));
            }
            case "users/update_column.json": {
                for (JSONObject user : users) {
                    if (user.getInt("id") == Integer.parseInt(p.get("id"))) {
                        user.put(p.get("column"), p.get("value"));
                        return json(new JSONObject().put("user", publicUser(user)));
                    }
                }
                return notFound();
            }
            case "users/create_update.json": {
                JSONObject user = user(p.get("email"), p.get("google_id"));
                for (String key : new String[]{"email", "name", "photo", "google_id", "login_type"}) {
                    if (p.containsKey(key)) user.put(key, p.get(key));
                }
                return json(new JSONObject().put("id", user.getInt("id")).put("bibliaPremium", premium(user.getInt("id"))));
            }
            // apps, subscriptions, errors
            case "apps.json": {
                JSONArray array = new JSONArray();
                for (JSONObject app : apps.values()) array.put(app);
                return json(new JSONObject().put("apps", array).put("random", 0));
            }
            case "subscriptions/create.json":
                subscriptions.add(new JSONObject(p));
                return result("created");
            case "app_errors.json":
                System.out.println("[CcbAppsServer] error report: " + new JSONObject(p));
                return result("created");
        }
        return file(path);
    }

    // ---- data ----

    private JSONObject app(int id) throws Exception {
        if (!apps.containsKey(id)) apps.put(id, new JSONObject().put("id", id).put("central_messages", new JSONArray()));
        return apps.get(id);
    }

    private static List<JSONObject> list(Map<Integer, List<JSONObject>> map, int userId) {
        if (!map.containsKey(userId)) map.put(userId, new ArrayList<JSONObject>());
        return map.get(userId);
    }

    private TreeMap<Integer, TreeSet<Integer>> progress(int userId) {
        if (!progresses.containsKey(userId)) progresses.put(userId, new TreeMap<Integer, TreeSet<Integer>>());
        return progresses.get(userId);
    }

    private static JSONObject progressJson(int ordination, TreeSet<Integer> chapters) throws Exception {
        return new JSONObject().put("book_ordination", ordination)
                .put("chapters", chapters.toString().replaceAll("\\[|\\]| ", ""));
    }

    private static void addChapters(TreeSet<Integer> chapters, String list) {
        if (list == null) return;
        for (String item : list.split(",")) if (!item.trim().isEmpty()) chapters.add(Integer.parseInt(item.trim()));
    }

    /** A sync adds the chapters sent to those already held, book by book. */
    private void mergeProgresses(int userId, JSONArray array) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            int ordination = item.getInt("book_ordination");
            TreeMap<Integer, TreeSet<Integer>> held = progress(userId);
            TreeSet<Integer> chapters = held.containsKey(ordination) ? held.get(ordination) : new TreeSet<Integer>();
            addChapters(chapters, item.optString("chapters"));
            if (!chapters.isEmpty()) held.put(ordination, chapters);
        }
    }

    private static JSONObject verse(JSONObject item) throws Exception {
        return new JSONObject().put("book_id", item.getInt("book_id")).put("chapter", item.getInt("chapter"))
                .put("versicle", item.getInt("versicle"));
    }

    /** A sync puts each verse sent in place of the one held for the same verse, with its note if withNote. */
    private static void putVerses(List<JSONObject> list, JSONArray array, boolean withNote) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject verse = verse(array.getJSONObject(i));
            if (withNote) verse.put("note", array.getJSONObject(i).optString("note"));
            removeVerse(list, verse);
            list.add(verse);
        }
    }

    private static boolean removeVerse(List<JSONObject> list, JSONObject verse) throws Exception {
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
            JSONObject held = it.next();
            if (held.getInt("book_id") == verse.getInt("book_id") && held.getInt("chapter") == verse.getInt("chapter")
                    && held.getInt("versicle") == verse.getInt("versicle")) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** One-based book id of a book name, matched without accents or case. */
    private int bookId(String name) {
        int index = bookNames.indexOf(plain(name));
        if (index < 0) throw new IllegalArgumentException("unknown book " + name);
        return index + 1;
    }

    private static String plain(String name) {
        return Normalizer.normalize(String.valueOf(name).trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
    }

    /** Updates the user's word of that id, or stores a new one under a new id. */
    private JSONObject saveWord(int userId, JSONObject in) throws Exception {
        int id = in.optInt("id");
        if (id <= 0 || !words.containsKey(id) || words.get(id).getInt("user_id") != userId) id = ++lastId;
        JSONObject word = new JSONObject().put("id", id).put("user_id", userId);
        for (String key : new String[]{"church_id", "book_ordination", "chapter", "versicle_from", "versicle_to", "public_type"}) {
            word.put(key, in.optInt(key));
        }
        for (String key : new String[]{"message", "preacher", "sent_date"}) word.put(key, in.optString(key));
        words.put(id, word);
        return word;
    }

    /** The user of this Google id, else of this e-mail; a new one (named by the e-mail) if none. */
    private JSONObject user(String email, String googleId) throws Exception {
        for (JSONObject user : users) {
            if (googleId != null && !googleId.isEmpty() && !googleId.equals("0") && googleId.equals(user.optString("google_id"))) return user;
        }
        for (JSONObject user : users) if (user.getString("email").equalsIgnoreCase(String.valueOf(email))) return user;
        JSONObject user = new JSONObject().put("id", ++lastId).put("email", email).put("name", email);
        users.add(user);
        return user;
    }

    private static JSONObject publicUser(JSONObject user) throws Exception {
        return new JSONObject().put("id", user.getInt("id")).put("name", user.getString("name")).put("email", user.getString("email"));
    }

    /** Premium while the user's last subscription report is an active one (status 1). */
    private boolean premium(int userId) {
        boolean premium = false;
        for (JSONObject report : subscriptions) {
            if (String.valueOf(userId).equals(report.optString("user_id"))) premium = "1".equals(report.optString("status"));
        }
        return premium;
    }

    // ---- media ----

    private Object[] audioZip(String testament, String book, String chapter) throws IOException {
        File[] files = new File(audioDir, testament + "/" + book + "/" + chapter).listFiles();
        if (files == null) return notFound();
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                if (!f.isFile() || !f.getName().endsWith(".mp3")) continue;
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return new Object[]{200, "application/zip", bytes.toByteArray()};
    }

    private Object[] file(String path) throws IOException {
        if (mapDir == null || path.isEmpty()) return notFound();
        File f = new File(mapDir, path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(mapDir.getCanonicalPath() + File.separator)) return notFound();
        String type = Files.probeContentType(f.toPath());
        return new Object[]{200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath())};
    }
}
