// Stand-in for the game's API server, which cannot be had here: an in-memory server on the JDK's com.sun.net.httpserver that answers each ApiConfig request, takes Qiniu's form upload and serves the files it holds.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Answers POST /xing/&lt;name&gt;/index with the JSON the app's handler for that request parses,
 * keeping per-uid state (profile, skins, mails claimed, activity received) and the submitted
 * scores. POST / is Qiniu's form upload; GET /files/&lt;hash&gt; serves an uploaded file, the
 * update's apk or the share image. The seed (config, mails, activity, ban words, update) is
 * server/seed.json on the class path.
 */
public class GameApiServer {
    private static final int RANK_SIZE = 50;

    private interface Api {
        Object answer(User user, Map<String, String> params, String base);
    }

    private static class User {
        String uid, sid, nickname, avatar, deviceId, shareCode;
        int gender, age, platform;
        long registerTime, nicknameUpdateTime;
        final Set<Long> skins = new TreeSet<>();
        final Set<String> claimedMails = new HashSet<>();
        final Set<Long> receivedActivities = new HashSet<>();
    }

    private record Score(String uid, String name, String avatar, int kill, int length, int mode) {
    }

    private record StoredFile(String type, byte[] bytes) {
    }

    private record Part(String type, byte[] bytes) {
        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer http;
    private final Map<String, Object> seed;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final List<Score> scores = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final String apkHash;
    private final String shareImageHash;

    @SuppressWarnings("unchecked")
    private GameApiServer(int port) throws IOException {
        seed = (Map<String, Object>) Json.parse(readSeed());
        apkHash = store("application/vnd.android.package-archive",
                string(update().get("apk_text")).getBytes(StandardCharsets.UTF_8));
        shareImageHash = store("image/png", shareImage());

        apis.put("config_v3_android", (u, p, base) -> ok(seed.get("config")));
        apis.put("login", (u, p, base) -> ok(userInfo(u)));
        apis.put("relogin", (u, p, base) -> ok(userInfo(u)));
        apis.put("update_user_info", this::updateUserInfo);
        apis.put("get_user_skin", (u, p, base) -> ok(map("skin", new ArrayList<>(u.skins))));
        apis.put("buy_skin", this::buySkin);
        apis.put("rank_list", (u, p, base) -> ok(map(
                "kill_top_list", top(1, true), "length_top_list", top(1, false),
                "challenge_kill_top_list", top(2, true), "challenge_length_top_list", top(2, false))));
        apis.put("submit_score", this::submitScore);
        apis.put("top_score", (u, p, base) -> ok(map("endless_top_info", best(1), "challenge_top_info", best(2))));
        apis.put("share_info", this::shareInfo);
        apis.put("share_image", (u, p, base) -> ok(map("share_qr_code_url", base + "/files/" + shareImageHash)));
        apis.put("get_latest_activity", this::latestActivity);
        apis.put("activity_receive", this::receiveActivity);
        apis.put("mail_list", this::mailList);
        apis.put("mail_claim", this::mailClaim);
        apis.put("mail_reward", this::mailReward);
        apis.put("upload_token", this::uploadToken);
        apis.put("ban_word", (u, p, base) -> ok(map("ban_word_version", seed.get("ban_word_version"), "words", seed.get("ban_words"))));
        apis.put("check_update", this::checkUpdate);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static GameApiServer start(int port) {
        try {
            GameApiServer server = new GameApiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        GameApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game API stand-in listening on http://127.0.0.1:" + server.getPort());
    }

    // ---- requests ----

    private Object updateUserInfo(User u, Map<String, String> p, String base) {
        String nickname = p.get("nickname");
        if (nickname != null) {
            if (nickname.isBlank() || containsBanWord(nickname)) {
                return map("code", 200, "message", "This nickname cannot be used", "data", map());
            }
            u.nickname = nickname;
            u.nicknameUpdateTime = System.currentTimeMillis() / 1000;
        }
        if (p.containsKey("gender")) u.gender = Integer.parseInt(p.get("gender"));
        if (p.containsKey("age")) u.age = Integer.parseInt(p.get("age"));
        if (p.containsKey("avatar")) u.avatar = p.get("avatar");
        return map("code", 200, "message", "OK", "data", null);
    }

    private Object buySkin(User u, Map<String, String> p, String base) {
        long skinId = Long.parseLong(p.get("skin_id"));
        if (skins().stream().noneMatch(skin -> number(skin.get("skin_id")) == skinId)) {
            return fail("Unknown skin", map());
        }
        u.skins.add(skinId);
        return ok(map("skin", new ArrayList<>(u.skins)));
    }

    private Object submitScore(User u, Map<String, String> p, String base) {
        int mode = Integer.parseInt(p.get("game_mode"));
        if (mode != 1 && mode != 2) return fail("Unknown game mode", map());
        Score score = new Score(u.uid, p.getOrDefault("name", u.nickname), p.getOrDefault("avatarURL", u.avatar),
                Integer.parseInt(p.get("kill")), Integer.parseInt(p.get("length")), mode);
        List<Score> earlier = scores.stream().filter(s -> s.mode() == mode).collect(Collectors.toList());
        long beaten = earlier.stream().filter(s -> s.length() < score.length()).count();
        scores.add(score);
        return ok(map("rank", (earlier.isEmpty() ? 100 : beaten * 100 / earlier.size()) + "%"));
    }

    private Object shareInfo(User u, Map<String, String> p, String base) {
        String shareUrl = string(config().get("share_url"));
        // Nothing in the app reports a share, so no share reward is ever earned.
        return ok(map("share_link", shareUrl + (shareUrl.contains("?") ? "&" : "?") + "code=" + u.shareCode,
                "share_code", u.shareCode, "total_reward", 0, "today_reward", 0));
    }

    private Object latestActivity(User u, Map<String, String> p, String base) {
        Map<String, Object> activity = new LinkedHashMap<>(activity());
        activity.put("is_receive", u.receivedActivities.contains(number(activity.get("id"))) ? 1 : 0);
        return ok(map("activity", activity));
    }

    private Object receiveActivity(User u, Map<String, String> p, String base) {
        long id = Long.parseLong(p.get("act_id"));
        if (id != number(activity().get("id"))) return fail("No such activity", map());
        if (!u.receivedActivities.add(id)) return fail("Already received", map());
        return ok(map("text", "Received " + number(activity().get("coin")) + " coins"));
    }

    private Object mailList(User u, Map<String, String> p, String base) {
        long since = p.containsKey("public_mail_time") ? Long.parseLong(p.get("public_mail_time")) : 0;
        List<Map<String, Object>> publicMails = new ArrayList<>(), userMails = new ArrayList<>();
        for (Map<String, Object> mail : mails()) {
            if (u.claimedMails.contains(mailKey(mail))) continue;
            if (number(mail.get("mail_type")) == 1) {
                if (number(mail.get("add_time")) > since) publicMails.add(mail);
            } else {
                userMails.add(mail);
            }
        }
        return ok(map("public_mail", publicMails, "user_mail", userMails));
    }

    private Object mailClaim(User u, Map<String, String> p, String base) {
        Map<String, Object> mail = findMail(p);
        if (mail == null) return fail("Mail not found", map("err_code", 4));
        u.claimedMails.add(mailKey(mail));
        return ok(map());
    }

    private Object mailReward(User u, Map<String, String> p, String base) {
        Map<String, Object> mail = findMail(p);
        if (mail == null) return fail("Mail not found", map("err_code", 4));
        if (!u.claimedMails.add(mailKey(mail))) return fail("Already claimed", map("err_code", 1));
        for (Map<String, Object> annex : GameApiServer.<Map<String, Object>>list(mail.get("attachment"))) {
            if (number(annex.get("skin_id")) != 0) u.skins.add(number(annex.get("skin_id")));
        }
        return ok(map());
    }

    private Object uploadToken(User u, Map<String, String> p, String base) {
        String bucket = p.getOrDefault("bucket", "");
        if (bucket.isEmpty()) return fail("No bucket", map());
        // Qiniu's SDK reads scope and deadline from the token's third part, so it must have them.
        String policy = Json.write(map("scope", bucket, "deadline", System.currentTimeMillis() / 1000 + 3600));
        // A real Qiniu token is access key, HMAC-SHA1 signature and encoded policy; here the
        // middle is a random UUID, and a token is only matched against those handed out.
        String token = "standin:" + UUID.randomUUID() + ":" + base64(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.add(token);
        return ok(map("token", token, "domain", base + "/files"));
    }

    private Object checkUpdate(User u, Map<String, String> p, String base) {
        Map<String, Object> update = update();
        Map<String, Object> result = map("a", "", "b", false, "c", "", "d", "");
        if (update.get("version_code") != null
                && Integer.parseInt(p.getOrDefault("version_code", "-1")) < number(update.get("version_code"))) {
            result = map("a", update.get("a"), "b", update.get("b"), "c", apkHash, "d", base + "/files/" + apkHash);
        }
        return map("code", 200, "message", "OK", "result", result);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            Matcher api = Pattern.compile("/xing/(\\w+)/index").matcher(path);
            if (path.startsWith("/files/")) {
                StoredFile file = files.get(path.substring("/files/".length()));
                if (file == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, file.type(), file.bytes());
            } else if (path.equals("/") && exchange.getRequestMethod().equals("POST")) {
                upload(exchange);
            } else if (api.matches() && apis.containsKey(api.group(1))) {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                Object answer;
                try {
                    answer = apis.get(api.group(1)).answer(user(params), params, base);
                } catch (RuntimeException e) { // a missing or malformed field
                    answer = fail("Bad request: " + e, null);
                }
                sendJson(exchange, 200, answer);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** Qiniu's form upload: multipart fields token, key (optional), crc32 (optional) and file. */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = multipart(exchange.getRequestBody().readAllBytes(),
                String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        Part token = parts.get("token"), file = parts.get("file"), key = parts.get("key"), crc32 = parts.get("crc32");
        if (token == null || !uploadTokens.contains(token.text())) {
            sendJson(exchange, 401, map("error", "bad token"));
        } else if (file == null) {
            sendJson(exchange, 400, map("error", "file is missing"));
        } else if (crc32 != null && !crc32.text().equals(String.valueOf(crc32(file.bytes())))) {
            sendJson(exchange, 406, map("error", "crc32 not match"));
        } else {
            String hash = store(file.type() != null ? file.type() : "application/octet-stream", file.bytes());
            sendJson(exchange, 200, map("hash", hash, "key", key != null ? key.text() : hash));
        }
    }

    private static void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Qiniu's ResponseInfo.isOK() wants status 200, no error and a request id (or a JSON body).
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) return parts;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at + delimiter.length);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(data, at + delimiter.length, headersEnd - at - delimiter.length, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(type.find() ? type.group(1) : null, Arrays.copyOfRange(data, headersEnd + 4, next)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- state ----

    private User user(Map<String, String> params) {
        String uid = params.getOrDefault("uid", "");
        if (uid.isEmpty()) uid = String.valueOf(100000 + users.size() + 1);
        User user = users.get(uid);
        if (user == null) {
            int seedNumber = Math.floorMod(uid.hashCode(), 999999);
            user = new User();
            user.uid = uid;
            user.sid = UUID.randomUUID().toString().replace("-", "");
            user.nickname = "User" + (seedNumber + 1);
            user.avatar = "file:///android_asset/configImgs/skinb_" + (seedNumber % 14 + 1) + "_head_user.png";
            user.deviceId = params.getOrDefault("device_id", "");
            user.platform = params.containsKey("platform") ? Integer.parseInt(params.get("platform")) : 0;
            user.registerTime = System.currentTimeMillis() / 1000;
            user.shareCode = Integer.toString(36 * 36 * 36 + users.size(), 36).toUpperCase();
            for (Map<String, Object> skin : skins()) {
                if (number(skin.get("cost")) == 0) user.skins.add(number(skin.get("skin_id")));
            }
            users.put(uid, user);
        }
        return user;
    }

    private static Map<String, Object> userInfo(User u) {
        // coin and diamond are left out: the app counts them itself, and a key left out keeps its local value.
        return map("uid", u.uid, "sid", u.sid, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender,
                "age", u.age, "login_type", 1, "register_time", u.registerTime, "register_device_id", u.deviceId,
                "register_platform", u.platform, "nickname_update_time", u.nicknameUpdateTime);
    }

    /** The best score of each player in a mode, highest first. */
    private List<Map<String, Object>> top(int mode, boolean byKill) {
        Set<String> seen = new HashSet<>();
        Comparator<Score> order = Comparator.comparingInt(s -> byKill ? s.kill() : s.length());
        return scores.stream().filter(s -> s.mode() == mode).sorted(order.reversed())
                .filter(s -> seen.add(s.uid())).limit(RANK_SIZE)
                .map(s -> map("nickname", s.name(), "score", byKill ? s.kill() : s.length(), "avatar", s.avatar()))
                .collect(Collectors.toList());
    }

    private Object best(int mode) {
        List<Map<String, Object>> top = top(mode, false);
        return top.isEmpty() ? null : top.get(0);
    }

    private Map<String, Object> findMail(Map<String, String> p) {
        String key = p.get("mail_type") + ":" + p.get("mail_id");
        return mails().stream().filter(mail -> mailKey(mail).equals(key)).findFirst().orElse(null);
    }

    private static String mailKey(Map<String, Object> mail) {
        return number(mail.get("mail_type")) + ":" + number(mail.get("mail_id"));
    }

    private boolean containsBanWord(String text) {
        String lower = text.toLowerCase();
        return list(seed.get("ban_words")).stream().anyMatch(word -> lower.contains(String.valueOf(word).toLowerCase()));
    }

    private String store(String type, byte[] bytes) {
        String hash = etag(bytes);
        files.put(hash, new StoredFile(type, bytes));
        return hash;
    }

    // ---- seed ----

    private static String readSeed() throws IOException {
        try (InputStream in = GameApiServer.class.getResourceAsStream("seed.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> config() {
        return (Map<String, Object>) seed.get("config");
    }

    private List<Map<String, Object>> skins() {
        return list(config().get("skins"));
    }

    private List<Map<String, Object>> mails() {
        return list(seed.get("mails"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> activity() {
        return (Map<String, Object>) seed.get("activity");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> update() {
        Map<String, Object> update = (Map<String, Object>) seed.get("update");
        return update != null ? update : map();
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object data) {
        return map("code", 200, "message", "OK", "data", data);
    }

    private static Map<String, Object> fail(String message, Object data) {
        return map("code", 300, "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object value) {
        return value == null ? new ArrayList<>() : (List<T>) value;
    }

    private static long number(Object value) {
        return value == null ? 0 : ((Number) value).longValue();
    }

    private static String string(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static long crc32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    /** Qiniu's etag, as app.update.FileHasher computes it: SHA-1 of each 4 MB block, prefixed and Base64'd. */
    static String etag(byte[] bytes) {
        try {
            int blockSize = 4 * 1024 * 1024;
            int blocks = Math.max(1, (bytes.length + blockSize - 1) / blockSize);
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            byte[] blockHash = null;
            for (int i = 0; i < blocks; i++) {
                MessageDigest block = MessageDigest.getInstance("SHA-1");
                block.update(bytes, i * blockSize, Math.min(blockSize, bytes.length - i * blockSize));
                blockHash = block.digest();
                all.update(blockHash);
            }
            byte[] digest = blocks == 1 ? blockHash : all.digest();
            byte[] result = new byte[digest.length + 1];
            result[0] = (byte) (blocks == 1 ? 0x16 : 0x96);
            System.arraycopy(digest, 0, result, 1, digest.length);
            return base64(result);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The share image: a plain placeholder picture in the game's colours. */
    private static byte[] shareImage() throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.WHITE);
        g.fillRect(40, 40, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
