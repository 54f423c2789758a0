/*
 * Part of the backend stand-in (see BackendServer): AuthService, UserService (except
 * get_notifications, see ChatApi), MatchService, TagsService, FavoriteServices and LegalService.
 * check_promo_code is a licence check and is always refused.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class UserApi {

    private static final int PAGE = 20;
    private static final int MAX_GALLERY = 6;
    private static final String[] TEXT = {"username", "name", "password", "location_name", "work", "about_you",
            "income", "height", "weight"};

    private final Store s;

    UserApi(Store store) {
        this.s = store;
    }

    void register(BackendServer b) {
        b.post("register", this::registerUser);
        b.post("login", this::login);
        b.post("register_fb", this::registerFb);
        b.post("register_google", this::registerGoogle);
        b.post("forgot_password", this::forgotPassword);
        b.post("register_device_token", this::registerDeviceToken);
        b.post("logout", this::logout);
        b.post("get_profile", r -> {
            Store.User me = r.caller();
            return s.userJson(me, me, r.token());
        });
        b.post("edit_user", this::editUser);
        b.delete("delete_user", r -> {
            s.deleteUser(r.caller());
            return Store.detail("User deleted");
        });
        b.post("get_users", this::getUsers);
        b.post("get_gallery", this::getGallery);
        b.post("add_gallery", this::addGallery);
        b.delete("delete_gallery", this::deleteGallery);
        b.post("add_report", this::addReport);
        b.post("get_profile_options", r -> {
            JsonArray list = r.str("type") == null ? null : s.optionsByType.get(r.str("type"));
            return list == null ? new JsonArray() : list.deepCopy();
        });
        b.post("add_match", this::addMatch);
        b.post("check_promo_code", r -> {
            throw new BackendServer.ApiError(404, "INVALID_PROMO_CODE", "Invalid promo code " + r.str("promo_code"));
        });
        b.post("get_tags", this::getTags);
        b.post("create_new_tag", this::createTags);
        b.post("set_user_tags", this::setUserTags);
        b.delete("delete_user_tags", r -> {
            Store.User me = r.caller();
            List<Integer> ids = r.ids("tags");
            if (ids != null) me.tags.removeAll(ids);
            return Store.detail("Tags removed");
        });
        b.post("add_favorite", r -> {
            Store.User me = r.caller();
            Store.User other = other(r, me, "favorite_user_id");
            s.favorites.remove(Store.key(me.id, other.id));
            s.favorites.add(Store.key(me.id, other.id));
            return Store.detail("Favorite added");
        });
        b.delete("delete_favorite", r -> {
            Store.User me = r.caller();
            s.favorites.remove(Store.key(me.id, other(r, me, "favorite_user_id").id));
            return Store.detail("Favorite removed");
        });
        b.get("get_privacy_policy", r -> s.privacy.deepCopy());
        b.get("get_terms_and_conditions", r -> s.terms.deepCopy());
    }

    // ---- auth ----

    private Store.User byEmail(String email) {
        for (Store.User u : s.users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private JsonElement registerUser(Req r) {
        String email = r.str("email");
        String password = r.str("password");
        if (blank(email) || blank(password)) throw Req.bad("email and password are required");
        if (byEmail(email) != null) throw new BackendServer.ApiError(409, "USER_EXISTS", "A user with this email already exists");
        LocalDate dob = Store.parseDate(r.str("dob"));
        Store.User u = s.newUser();
        u.email = email.trim();
        u.password = password;
        u.username = r.str("username");
        u.name = r.str("name");
        u.dob = dob;
        return s.userJson(u, u, s.issueToken(u));
    }

    private JsonElement login(Req r) {
        String email = r.str("email");
        String password = r.str("password");
        if (blank(email) || password == null) throw Req.bad("email and password are required");
        Store.User u = byEmail(email);
        if (u == null) throw new BackendServer.ApiError(404, "USER_NOT_FOUND", "No user with this email");
        if (!password.equals(u.password)) throw new BackendServer.ApiError(401, "WRONG_CREDENTIALS", "Wrong email or password");
        return s.userJson(u, u, s.issueToken(u));
    }

    private JsonElement registerFb(Req r) {
        String fbId = r.str("fb_id");
        if (blank(fbId)) throw Req.bad("fb_id is required");
        Store.User u = null;
        for (Store.User x : s.users.values()) if (fbId.equals(x.fbId)) u = x;
        if (u == null) {
            u = s.newUser();
            u.fbId = fbId;
            u.email = "";
        }
        return s.userJson(u, u, s.issueToken(u));
    }

    private JsonElement registerGoogle(Req r) {
        String token = r.str("google_token");
        if (blank(token)) throw Req.bad("google_token is required");
        Store.User u = null;
        for (Store.User x : s.users.values()) if (token.equals(x.googleToken)) u = x;
        if (u == null) {
            u = s.newUser();
            u.googleToken = token;
            u.email = "";
        }
        return s.userJson(u, u, s.issueToken(u));
    }

    private JsonElement forgotPassword(Req r) {
        String email = r.str("email");
        if (blank(email)) throw Req.bad("email is required");
        if (byEmail(email) == null) throw new BackendServer.ApiError(404, "USER_NOT_FOUND", "No user with this email");
        return Store.detail("Password reset mail sent");
    }

    private JsonElement registerDeviceToken(Req r) {
        Store.User me = r.caller();
        if (blank(r.str("device_token"))) throw Req.bad("device_token is required");
        me.deviceToken = r.str("device_token");
        me.deviceType = r.str("device_type");
        return Store.detail("Device token registered");
    }

    private JsonElement logout(Req r) {
        Store.User me = r.caller();
        s.tokens.remove(r.token());
        String device = r.str("device_token");
        if (device != null && device.equals(me.deviceToken)) {
            me.deviceToken = null;
            me.deviceType = null;
        }
        return s.userJson(me, me, null);
    }

    // ---- profile ----

    private static Integer quietInt(Req r, String key) {
        try {
            return r.integer(key);
        } catch (BackendServer.ApiError e) {
            return null;
        }
    }

    private JsonElement editUser(Req r) {
        Store.User me = r.caller();
        if (r.has("email")) {
            String email = r.str("email").trim();
            Store.User other = byEmail(email);
            if (other != null && other != me) throw new BackendServer.ApiError(409, "USER_EXISTS", "A user with this email already exists");
        }
        // Everything that can be refused is read before anything changes.
        LocalDate dob = Store.parseDate(r.str("dob"));
        LocalDate vipEnd = Store.parseDate(r.str("vip_end_time"));
        LocalDate trialEnd = Store.parseDate(r.str("free_trial_end_time"));
        String pic = r.str("profile_picture");
        if (pic != null && !pic.isEmpty() && !pic.startsWith("http")) pic = s.putDataUri(pic);
        if (r.has("dob")) me.dob = dob;
        if (r.has("vip_end_time")) me.vipEnd = vipEnd;
        if (r.has("free_trial_end_time")) me.trialEnd = trialEnd;
        if (r.has("profile_picture")) me.picture = pic;
        for (String k : TEXT) if (r.has(k)) setText(me, k, r.str(k));
        if (r.has("email")) me.email = r.str("email").trim();
        if (r.flt("latitude") != null) me.lat = r.flt("latitude");
        if (r.flt("longitude") != null) me.lng = r.flt("longitude");
        for (String k : Store.ONE) {
            Integer id = quietInt(r, k);
            if (id != null && s.optionNames.containsKey(id)) me.one.put(k, id);
        }
        for (String k : Store.MANY) {
            List<Integer> ids = r.ids(k);
            if (ids == null) continue;
            List<Integer> known = new ArrayList<>();
            for (int id : new LinkedHashSet<>(ids)) if (s.optionNames.containsKey(id)) known.add(id);
            me.many.put(k, known);
        }
        if (r.bool("smoking") != null) me.smoking = r.bool("smoking");
        if (r.bool("drinking") != null) me.drinking = r.bool("drinking");
        if (quietInt(r, "kids") != null) me.kids = quietInt(r, "kids");
        if (r.has("age_min")) me.ageMin = r.integer("age_min");
        if (r.has("age_max")) me.ageMax = r.integer("age_max");
        if (r.has("search_range")) me.searchRange = r.integer("search_range");
        if (r.bool("ads_removed") != null) me.adsRemoved = r.bool("ads_removed");
        if (r.bool("is_phone_verified") != null) me.phoneVerified = r.bool("is_phone_verified");
        me.updated = Store.now();
        return s.userJson(me, me, r.token());
    }

    private static void setText(Store.User u, String key, String v) {
        switch (key) {
            case "username": u.username = v; break;
            case "name": u.name = v; break;
            case "password": u.password = v; break;
            case "location_name": u.locationName = v; break;
            case "work": u.work = v; break;
            case "about_you": u.aboutYou = v; break;
            case "income": u.income = v; break;
            case "height": u.height = v; break;
            default: u.weight = v; break;
        }
    }

    // ---- users lists ----

    private static int from(String key) {
        return Integer.parseInt(key.substring(0, key.indexOf('>')));
    }

    private static int to(String key) {
        return Integer.parseInt(key.substring(key.indexOf('>') + 1));
    }

    /** Other ends of keyed relations starting (outgoing) or ending (incoming) at me, newest first. */
    private List<Integer> related(Iterable<String> keys, Store.User me, boolean outgoing) {
        List<Integer> ids = new ArrayList<>();
        for (String k : keys) {
            if (outgoing && from(k) == me.id) ids.add(to(k));
            if (!outgoing && to(k) == me.id) ids.add(from(k));
        }
        Collections.reverse(ids);
        return ids;
    }

    private JsonElement getUsers(Req r) {
        Store.User me = r.caller();
        List<Integer> ids;
        boolean keepBlocked = false;
        if (r.has("user_id")) {
            Store.User u = r.user("user_id");
            if (u.id != me.id) {
                s.visits.remove(Store.key(me.id, u.id));
                s.visits.add(Store.key(me.id, u.id));
            }
            JsonArray one = new JsonArray();
            one.add(s.userJson(u, me, null));
            return one;
        } else if (r.flag("favorites_only")) {
            ids = related(s.favorites, me, true);
        } else if (r.flag("blocked_members_only")) {
            ids = related(s.blocks, me, true);
            keepBlocked = true;
        } else if (r.flag("visitors_only")) {
            ids = related(s.visits, me, false);
        } else if (r.flag("all_post_liked_only")) {
            List<long[]> likes = new ArrayList<>();
            for (Store.Post p : s.posts.values())
                if (p.userId == me.id)
                    for (Map.Entry<Integer, Long> l : p.likes.entrySet()) likes.add(new long[]{l.getValue(), l.getKey()});
            likes.sort((a, c) -> Long.compare(c[0], a[0]));
            LinkedHashSet<Integer> set = new LinkedHashSet<>();
            for (long[] l : likes) set.add((int) l[1]);
            ids = new ArrayList<>(set);
        } else if (r.has("liked_by_post_id")) {
            Store.Post p = s.posts.get(r.required("liked_by_post_id"));
            if (p == null) throw Req.notFound("No post " + r.str("liked_by_post_id"));
            ids = new ArrayList<>(p.likes.keySet());
            Collections.reverse(ids);
        } else if (r.flag("matches_only")) {
            ids = new ArrayList<>();
            for (int id : related(s.decisions.keySet(), me, true))
                if (s.likes(me.id, id) && s.likes(id, me.id)) ids.add(id);
        } else if (r.has("group_id")) {
            Store.Group g = s.groups.get(r.required("group_id"));
            if (g == null) throw Req.notFound("No group " + r.str("group_id"));
            ids = new ArrayList<>(g.members.keySet());
        } else if (r.flag("all_matches_only")) {
            ids = related(s.decisions.keySet(), me, true);
        } else if (r.flag("matches_liked_only")) {
            ids = new ArrayList<>();
            for (int id : related(s.decisions.keySet(), me, true)) if (s.likes(me.id, id)) ids.add(id);
        } else if (r.flag("not_matches_only")) {
            ids = candidates(r, me);
        } else {
            throw Req.bad("get_users needs a selector");
        }
        List<Store.User> list = new ArrayList<>();
        for (int id : new LinkedHashSet<>(ids)) {
            Store.User u = s.users.get(id);
            if (u != null && u != me && (keepBlocked || !s.blocked(me.id, id))) list.add(u);
        }
        JsonArray out = new JsonArray();
        for (Store.User u : Store.page(list, r.page(), PAGE)) out.add(s.userJson(u, me, null));
        return out;
    }

    /** A filter list, or null when absent, empty or holding the app's "All" entry (-1). */
    private static List<Integer> filter(Req r, String key) {
        List<Integer> ids = r.ids(key);
        return ids == null || ids.isEmpty() || ids.contains(-1) ? null : ids;
    }

    private static boolean anyIn(List<Integer> wanted, List<Integer> have) {
        if (wanted == null) return true;
        if (have == null) return false;
        for (int id : have) if (wanted.contains(id)) return true;
        return false;
    }

    private static boolean oneIn(List<Integer> wanted, Integer have) {
        return wanted == null || have != null && wanted.contains(have);
    }

    /** Swipe candidates: not me, not blocked either way, not rated by me, named, matching every sent filter. */
    private List<Integer> candidates(Req r, Store.User me) {
        List<Integer> gender = filter(r, "gender");
        List<Integer> orientation = filter(r, "sexual_orientation");
        List<Integer> ethnicity = filter(r, "ethnicity");
        List<Integer> nationality = filter(r, "nationality");
        List<Integer> kinky = filter(r, "kinky_side");
        List<Integer> seeking = filter(r, "relationship_status");
        List<Integer> language = filter(r, "language");
        List<Integer> tags = filter(r, "tags");
        Integer ageFrom = r.integer("age_from");
        Integer ageTo = r.integer("age_to");
        Integer radius = r.integer("radius");
        Float lat = r.flt("latitude");
        Float lng = r.flt("longitude");
        if (lat == null || lng == null) {
            lat = me.lat;
            lng = me.lng;
        }
        List<Integer> ids = new ArrayList<>();
        for (Store.User c : s.users.values()) {
            if (c == me || s.blocked(me.id, c.id) || s.decisions.containsKey(Store.key(me.id, c.id))) continue;
            if (c.name == null || c.name.isEmpty()) continue;
            if (!oneIn(gender, c.one.get("gender")) || !oneIn(orientation, c.one.get("sexual_orientation"))
                    || !oneIn(ethnicity, c.one.get("ethnicity")) || !oneIn(nationality, c.one.get("nationality")))
                continue;
            if (!anyIn(kinky, c.many.get("my_kinki_side")) || !anyIn(seeking, c.many.get("relationship_status_seeking_for"))
                    || !anyIn(language, c.many.get("language")) || !anyIn(tags, new ArrayList<>(c.tags)))
                continue;
            if (ageFrom != null || ageTo != null) {
                Integer age = Store.age(c);
                if (age == null || ageFrom != null && age < ageFrom || ageTo != null && age > ageTo) continue;
            }
            if (radius != null && lat != null && lng != null) {
                if (c.lat == null || c.lng == null || Store.miles(lat, lng, c.lat, c.lng) > radius) continue;
            }
            ids.add(c.id);
        }
        return ids;
    }

    // ---- gallery, reports, matches ----

    private JsonObject galleryJson(Store.Gallery g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("created_datetime", Store.stamp(g.created));
        o.addProperty("updated_datetime", Store.stamp(g.created));
        o.addProperty("image", s.url(g.path));
        o.addProperty("is_main", g.main);
        return o;
    }

    private JsonElement getGallery(Req r) {
        Store.User me = r.caller();
        Store.User u = r.has("user_id") ? r.user("user_id") : me;
        JsonArray out = new JsonArray();
        for (Store.Gallery g : s.gallery.values()) if (g.userId == u.id) out.add(galleryJson(g));
        return out;
    }

    private JsonElement addGallery(Req r) {
        Store.User me = r.caller();
        String image = r.str("image");
        if (blank(image)) throw Req.bad("image is required");
        int count = 0;
        for (Store.Gallery g : s.gallery.values()) if (g.userId == me.id) count++;
        if (count >= MAX_GALLERY) throw Req.bad("The gallery holds at most " + MAX_GALLERY + " images");
        Store.Gallery g = new Store.Gallery();
        g.path = s.putDataUri(image);
        g.id = s.nextId();
        g.userId = me.id;
        g.created = Store.now();
        g.main = r.flag("is_main");
        if (g.main) {
            for (Store.Gallery x : s.gallery.values()) if (x.userId == me.id) x.main = false;
            me.picture = g.path;
            me.updated = g.created;
        }
        s.gallery.put(g.id, g);
        return galleryJson(g);
    }

    private JsonElement deleteGallery(Req r) {
        Store.User me = r.caller();
        Store.Gallery g = s.gallery.get(r.required("gallery_id"));
        if (g == null) throw Req.notFound("No gallery image " + r.str("gallery_id"));
        if (g.userId != me.id) throw Req.forbidden("Not your image");
        s.gallery.remove(g.id);
        if (!g.path.equals(me.picture)) s.dropMedia(g.path);
        return Store.detail("Image deleted");
    }

    /** The user under key, who must exist and not be the caller. */
    private static Store.User other(Req r, Store.User me, String key) {
        Store.User u = r.user(key);
        if (u.id == me.id) throw Req.bad("That is your own account");
        return u;
    }

    private JsonElement addReport(Req r) {
        Store.User me = r.caller();
        Store.User other = other(r, me, "receiving_user_id");
        Boolean block = r.bool("block");
        String key = Store.key(me.id, other.id);
        if (Boolean.TRUE.equals(block)) {
            s.blocks.remove(key);
            s.blocks.add(key);
            return Store.detail("User blocked");
        }
        if (Boolean.FALSE.equals(block)) {
            s.blocks.remove(key);
            return Store.detail("User unblocked");
        }
        JsonObject report = new JsonObject();
        report.addProperty("from", me.id);
        report.addProperty("to", other.id);
        report.addProperty("category", r.str("category"));
        report.addProperty("description", r.str("description"));
        report.addProperty("created_datetime", Store.stamp(Store.now()));
        s.reports.add(report);
        return Store.detail("Report received");
    }

    private JsonElement addMatch(Req r) {
        Store.User me = r.caller();
        Store.User other = other(r, me, "receiving_user_id");
        Boolean liked = r.bool("liked");
        if (liked == null) throw Req.bad("liked must be true or false");
        String key = Store.key(me.id, other.id);
        s.decisions.remove(key);
        s.decisions.put(key, liked);
        JsonObject o = new JsonObject();
        o.addProperty("coincidence", liked && s.likes(other.id, me.id));
        return o;
    }

    // ---- tags ----

    private JsonObject tagJson(int id, Store.User owner) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", s.tags.get(id));
        o.addProperty("is_user_tag", owner != null && owner.tags.contains(id));
        return o;
    }

    private JsonArray tagsOf(Store.User u) {
        JsonArray out = new JsonArray();
        for (int id : u.tags) out.add(tagJson(id, u));
        return out;
    }

    private JsonElement getTags(Req r) {
        if (r.has("user_id")) return tagsOf(r.user("user_id"));
        Integer callerId = r.token() == null ? null : s.tokens.get(r.token());
        Store.User me = callerId == null ? null : s.users.get(callerId);
        String text = r.str("text");
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, String> t : s.tags.entrySet())
            if (text == null || t.getValue().toLowerCase().contains(text.trim().toLowerCase())) out.add(tagJson(t.getKey(), me));
        return out;
    }

    private JsonElement createTags(Req r) {
        List<String> names = r.strings("name");
        if (names == null) throw Req.bad("name is required");
        JsonArray out = new JsonArray();
        for (String n : names) {
            String name = n.trim();
            if (name.isEmpty()) continue;
            Integer found = null;
            for (Map.Entry<Integer, String> t : s.tags.entrySet()) if (t.getValue().equalsIgnoreCase(name)) found = t.getKey();
            if (found == null) {
                found = s.nextId();
                s.tags.put(found, name);
            }
            out.add(tagJson(found, null));
        }
        return out;
    }

    private JsonElement setUserTags(Req r) {
        Store.User me = r.caller();
        List<Integer> ids = r.ids("tags");
        if (ids == null) throw Req.bad("tags is required");
        me.tags.clear();
        for (int id : ids) if (s.tags.containsKey(id)) me.tags.add(id);
        return tagsOf(me);
    }
}
