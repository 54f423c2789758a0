/*
 * Part of the backend stand-in (see BackendServer): the in-memory state, the reference data read
 * from server/reference.json, stored media, and the JSON shapes shared by several areas
 * (UserResponse, CreatorUser, LastUserLike, ProfileOption). Callers hold the Store's lock.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store {

    static final class User {
        int id;
        String email, password, username, name, fbId, googleToken;
        String deviceToken, deviceType;
        LocalDate dob, vipEnd, trialEnd;
        String picture;
        Float lat, lng;
        String locationName, height, weight, work, income, aboutYou;
        Integer kids, searchRange, ageMin, ageMax;
        Boolean smoking, drinking;
        boolean adsRemoved, phoneVerified;
        long created, updated;
        /** Single-choice options by response key: option id. */
        final Map<String, Integer> one = new HashMap<>();
        /** Multi-choice options by response key: option ids; absent means never set. */
        final Map<String, List<Integer>> many = new HashMap<>();
        final Set<Integer> tags = new LinkedHashSet<>();
    }

    static final class Gallery {
        int id, userId;
        String path;
        boolean main;
        long created;
    }

    static final class Post {
        int id, userId;
        String description;
        final List<String> images = new ArrayList<>();
        long created;
        /** liker id: time, in like order. */
        final LinkedHashMap<Integer, Long> likes = new LinkedHashMap<>();
    }

    static final class Comment {
        int id, postId, userId;
        String text;
        long created;
    }

    static final class Conversation {
        int id, a, b;
        long created, updated;
        /** user id: the last message id that user deleted the history up to. */
        final Map<Integer, Integer> clearedUpTo = new HashMap<>();
    }

    static final class Message {
        int id, convId, sender, receiver;
        String content, mime, path, preview;
        long created;
        boolean read;
    }

    static final class Category {
        int id;
        String name, color;
    }

    static final class Group {
        int id, categoryId;
        String name;
        final LinkedHashMap<Integer, Member> members = new LinkedHashMap<>();
    }

    static final class Member {
        boolean last24;
        int lastRead;
    }

    static final class GroupMessage {
        int id, groupId, userId;
        String content, mime, path, preview;
        long created;
    }

    static final class Media {
        final byte[] data;
        final String type;

        Media(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static final String[] ONE = {"gender", "relationship_status", "sexual_orientation", "ethnicity", "religion",
            "nationality", "education", "body_type"};
    static final String[] MANY = {"language", "interest", "my_kinki_side", "gender_seeking_for",
            "relationship_status_seeking_for", "sexual_orientation_seeking_for", "kink_side_seeking_for",
            "ethnicity_seeking_for", "nationality_seeking_for"};

    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** "from>to": liked; re-inserted on change so iteration follows decision time. */
    final LinkedHashMap<String, Boolean> decisions = new LinkedHashMap<>();
    final LinkedHashSet<String> favorites = new LinkedHashSet<>();
    final LinkedHashSet<String> blocks = new LinkedHashSet<>();
    final LinkedHashSet<String> visits = new LinkedHashSet<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<Integer, Gallery> gallery = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, String> tags = new LinkedHashMap<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, GroupMessage> groupMessages = new LinkedHashMap<>();
    final Map<String, JsonArray> optionsByType = new LinkedHashMap<>();
    final Map<Integer, String> optionNames = new HashMap<>();
    /** Read without the lock by the media handler. */
    final Map<String, Media> media = new ConcurrentHashMap<>();
    final JsonObject privacy;
    final JsonObject terms;
    /** Host header of the request being handled; media URLs are built from it. */
    String host;
    private int nextId = 1;

    Store() {
        JsonObject ref;
        try (InputStream in = Store.class.getResourceAsStream("/server/reference.json")) {
            if (in == null) throw new IllegalStateException("server/reference.json is not on the class path");
            ref = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> type : ref.getAsJsonObject("profile_options").entrySet()) {
            JsonArray list = type.getValue().getAsJsonArray();
            optionsByType.put(type.getKey(), list);
            for (JsonElement o : list)
                optionNames.put(o.getAsJsonObject().get("id").getAsInt(), o.getAsJsonObject().get("name").getAsString());
        }
        byte[] icon = png(64, 64, 0xFFFFFF);
        for (JsonElement c : ref.getAsJsonArray("group_categories")) {
            JsonObject co = c.getAsJsonObject();
            Category cat = new Category();
            cat.id = co.get("id").getAsInt();
            cat.name = co.get("name").getAsString();
            cat.color = co.get("color").getAsString();
            categories.put(cat.id, cat);
            media.put("category-" + cat.id + ".png", new Media(icon, "image/png"));
            for (JsonElement g : co.getAsJsonArray("groups")) {
                Group group = new Group();
                group.id = g.getAsJsonObject().get("id").getAsInt();
                group.name = g.getAsJsonObject().get("name").getAsString();
                group.categoryId = cat.id;
                groups.put(group.id, group);
            }
        }
        privacy = ref.getAsJsonObject("privacy_policy");
        terms = ref.getAsJsonObject("terms_and_conditions");
        media.put("video-preview.png", new Media(png(320, 240, 0x606060), "image/png"));
    }

    int nextId() {
        return nextId++;
    }

    static String key(int from, int to) {
        return from + ">" + to;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String stamp(long ms) {
        return STAMP.format(Instant.ofEpochMilli(ms));
    }

    static String minutes(long ms) {
        return MINUTES.format(Instant.ofEpochMilli(ms));
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    /** Dates as the app writes them: yyyy-M-d, yyyy/M/d, M-d-yyyy or M/d/yyyy; null if none. */
    static LocalDate parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String[] p = s.trim().split("[-/]");
        try {
            if (p.length == 3 && p[0].length() == 4)
                return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            if (p.length == 3 && p[2].length() == 4)
                return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException ignored) {
            // fall through
        }
        throw Req.bad("Unreadable date " + s);
    }

    static Integer age(User u) {
        return u.dob == null ? null : Period.between(u.dob, today()).getYears();
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    boolean blocked(int a, int b) {
        return blocks.contains(key(a, b)) || blocks.contains(key(b, a));
    }

    boolean likes(int from, int to) {
        return Boolean.TRUE.equals(decisions.get(key(from, to)));
    }

    boolean live(User u) {
        return tokens.containsValue(u.id);
    }

    String issueToken(User u) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    User newUser() {
        User u = new User();
        u.id = nextId();
        u.created = u.updated = now();
        users.put(u.id, u);
        return u;
    }

    /** Stores a file and returns its server path (/media/...). */
    String putMedia(byte[] data, String type) {
        String ext = type == null ? "bin" : type.startsWith("image/png") ? "png" : type.startsWith("image/") ? "jpg"
                : type.startsWith("video/") ? "mp4" : type.startsWith("audio/") ? "m4a" : "bin";
        String name = "m" + nextId() + "." + ext;
        media.put(name, new Media(data, type == null ? "application/octet-stream" : type));
        return BackendServer.MEDIA + name;
    }

    /** A "data:image/jpeg;base64,..." value (wrapped lines allowed) stored as a file. */
    String putDataUri(String value) {
        String type = "image/jpeg";
        String b64 = value;
        if (value.startsWith("data:")) {
            int comma = value.indexOf(',');
            if (comma < 0) throw Req.bad("Bad data URI");
            String head = value.substring(5, comma);
            if (!head.isEmpty() && !head.startsWith(";")) type = head.split(";")[0];
            b64 = value.substring(comma + 1);
        }
        try {
            return putMedia(Base64.getMimeDecoder().decode(b64), type);
        } catch (IllegalArgumentException e) {
            throw Req.bad("Bad base64 image");
        }
    }

    void dropMedia(String path) {
        if (path != null && path.startsWith(BackendServer.MEDIA)) media.remove(path.substring(BackendServer.MEDIA.length()));
    }

    /** Absolute URL of a stored path, built from the caller's Host. */
    String url(String path) {
        if (path == null || path.startsWith("http")) return path;
        return "http://" + host + path;
    }

    JsonObject option(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", optionNames.get(id));
        return o;
    }

    int visitorsQty(User u) {
        int n = 0;
        for (String v : visits) if (v.endsWith(">" + u.id)) n++;
        return n;
    }

    int likesInPosts(User u) {
        int n = 0;
        for (Post p : posts.values()) if (p.userId == u.id) n += p.likes.size();
        return n;
    }

    int mutualQty(User u) {
        int n = 0;
        for (User o : users.values()) if (o != u && likes(u.id, o.id) && likes(o.id, u.id)) n++;
        return n;
    }

    /** UserResponse. With a token it is the caller's own profile and echoes access_token. */
    JsonObject userJson(User u, User viewer, String token) {
        boolean own = token != null;
        boolean other = viewer != null && viewer.id != u.id;
        JsonObject o = new JsonObject();
        if (own) o.addProperty("access_token", token);
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("dob", u.dob == null ? null : MDY.format(u.dob));
        o.addProperty("profile_picture", url(u.picture));
        o.addProperty("is_live", live(u));
        o.addProperty("is_favorite", other && favorites.contains(key(viewer.id, u.id)));
        o.addProperty("is_match_sending_user", other && decisions.containsKey(key(viewer.id, u.id)));
        o.addProperty("is_phone_verified", u.phoneVerified);
        o.addProperty("latitude", u.lat);
        o.addProperty("longitude", u.lng);
        o.addProperty("location_name", u.locationName);
        if (own) {
            o.addProperty("device_token", u.deviceToken);
            o.addProperty("device_type", u.deviceType);
        }
        for (String k : ONE) o.add(k, u.one.containsKey(k) ? option(u.one.get(k)) : JsonNull.INSTANCE);
        for (String k : MANY) {
            List<Integer> ids = u.many.get(k);
            if (ids == null) continue;
            JsonArray a = new JsonArray();
            for (int id : ids) a.add(option(id));
            o.add(k, a);
        }
        o.addProperty("height", u.height);
        o.addProperty("weight", u.weight);
        o.addProperty("kids", u.kids);
        o.addProperty("smoking", u.smoking != null && u.smoking);
        o.addProperty("drinking", u.drinking != null && u.drinking);
        o.addProperty("work", u.work);
        o.addProperty("income", u.income);
        o.addProperty("about_you", u.aboutYou);
        o.addProperty("search_range", u.searchRange);
        o.addProperty("age_min", u.ageMin);
        o.addProperty("age_max", u.ageMax);
        o.addProperty("vip_end_time", u.vipEnd == null ? null : MDY.format(u.vipEnd));
        o.addProperty("free_trial_end_time", u.trialEnd == null ? null : MDY.format(u.trialEnd));
        o.addProperty("ads_removed", u.adsRemoved);
        o.addProperty("visitors_qty", visitorsQty(u));
        o.addProperty("likes_in_posts", likesInPosts(u));
        o.addProperty("match_coincidence_qty", mutualQty(u));
        int rated = 0;
        int liked = 0;
        for (Map.Entry<String, Boolean> d : decisions.entrySet()) {
            if (d.getKey().startsWith(u.id + ">")) {
                rated++;
                if (d.getValue()) liked++;
            }
        }
        o.addProperty("all_match_qty", rated);
        o.addProperty("match_liked_true_qty", liked);
        o.addProperty("created_datetime", stamp(u.created));
        o.addProperty("updated_datetime", stamp(u.updated));
        return o;
    }

    /** CreatorUser: the short user shape inside posts, comments and messages. */
    JsonObject creator(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("created_datetime", stamp(u.created));
        o.addProperty("updated_datetime", stamp(u.updated));
        o.addProperty("name", u.name);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("location_name", u.locationName);
        o.addProperty("profile_picture", url(u.picture));
        o.addProperty("latitude", u.lat);
        o.addProperty("longitude", u.lng);
        o.addProperty("is_live", live(u));
        return o;
    }

    JsonObject lastUserLike(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("created_datetime", stamp(u.created));
        o.addProperty("updated_datetime", stamp(u.updated));
        o.addProperty("name", u.name);
        o.addProperty("username", u.username);
        o.addProperty("profile_picture", url(u.picture));
        return o;
    }

    static JsonObject detail(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", text);
        return o;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Removes a user and everything that hangs on the account. */
    void deleteUser(User u) {
        int id = u.id;
        users.remove(id);
        tokens.values().removeIf(v -> v == id);
        String from = id + ">";
        String to = ">" + id;
        decisions.keySet().removeIf(k -> k.startsWith(from) || k.endsWith(to));
        favorites.removeIf(k -> k.startsWith(from) || k.endsWith(to));
        blocks.removeIf(k -> k.startsWith(from) || k.endsWith(to));
        visits.removeIf(k -> k.startsWith(from) || k.endsWith(to));
        gallery.values().removeIf(g -> {
            if (g.userId == id) dropMedia(g.path);
            return g.userId == id;
        });
        posts.values().removeIf(p -> {
            if (p.userId != id) return false;
            for (String img : p.images) dropMedia(img);
            comments.values().removeIf(c -> c.postId == p.id);
            return true;
        });
        for (Post p : posts.values()) p.likes.remove(id);
        comments.values().removeIf(c -> c.userId == id);
        conversations.values().removeIf(c -> c.a == id || c.b == id);
        messages.values().removeIf(m -> {
            boolean mine = m.sender == id || m.receiver == id;
            if (mine) {
                dropMedia(m.path);
            }
            return mine;
        });
        for (Group g : groups.values()) g.members.remove(id);
        groupMessages.values().removeIf(m -> {
            if (m.userId == id) dropMedia(m.path);
            return m.userId == id;
        });
        dropMedia(u.picture);
    }

    /** A solid-colour RGB PNG (category icons and the video preview placeholder). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16 & 0xFF);
                        z.write(rgb >> 8 & 0xFF);
                        z.write(rgb & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
