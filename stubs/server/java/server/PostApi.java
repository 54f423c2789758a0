/*
 * Part of the backend stand-in (see BackendServer): PostService (posts, likes, comments) and the
 * multipart post upload add_post of MultimediaBService.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

final class PostApi {

    private static final int PAGE = 10;
    private static final int MAX_IMAGES = 6;

    private final Store s;

    PostApi(Store store) {
        this.s = store;
    }

    void register(BackendServer b) {
        b.post("get_posts", this::getPosts);
        b.post("add_post", this::addPost);
        b.delete("delete_post", this::deletePost);
        b.post("like_post", r -> {
            Store.User me = r.caller();
            Store.Post p = post(r);
            if (!p.likes.containsKey(me.id)) p.likes.put(me.id, Store.now());
            return Store.detail("Post liked");
        });
        b.post("dislike_post", r -> {
            Store.User me = r.caller();
            post(r).likes.remove(me.id);
            return Store.detail("Like removed");
        });
        b.post("get_comments", this::getComments);
        b.post("add_comment", this::addComment);
    }

    private Store.Post post(Req r) {
        Store.Post p = s.posts.get(r.required("post_id"));
        if (p == null) throw Req.notFound("No post " + r.str("post_id"));
        return p;
    }

    private List<Store.Comment> commentsOf(Store.Post p) {
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment c : s.comments.values()) if (c.postId == p.id) list.add(c);
        return list;
    }

    private JsonObject commentJson(Store.Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("created_datetime", Store.stamp(c.created));
        o.addProperty("updated_datetime", Store.stamp(c.created));
        o.addProperty("description", c.text);
        o.add("user", s.creator(s.users.get(c.userId)));
        return o;
    }

    private JsonObject postJson(Store.Post p, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("created_datetime", Store.stamp(p.created));
        o.addProperty("updated_datetime", Store.stamp(p.created));
        o.add("creator_user", s.creator(s.users.get(p.userId)));
        o.addProperty("description", p.description);
        for (int i = 0; i < p.images.size(); i++) o.addProperty("img_" + (i + 1), s.url(p.images.get(i)));
        o.addProperty("is_liked", p.likes.containsKey(viewer.id));
        o.addProperty("likes_qty", p.likes.size());
        Integer last = null;
        for (Integer id : p.likes.keySet()) last = id;
        if (last != null) o.add("last_user_like", s.lastUserLike(s.users.get(last)));
        JsonArray comments = new JsonArray();
        for (Store.Comment c : commentsOf(p)) comments.add(commentJson(c));
        o.add("last_comments", comments);
        return o;
    }

    private JsonElement getPosts(Req r) {
        Store.User me = r.caller();
        Integer postId = r.integer("post_id");
        LocalDate from = Store.parseDate(r.str("posts_user_created_date_from"));
        LocalDate to = Store.parseDate(r.str("posts_user_created_date_to"));
        Integer radio = r.integer("radio");
        Float lat = r.flt("latitude");
        Float lng = r.flt("longitude");
        if (lat == null || lng == null) {
            lat = me.lat;
            lng = me.lng;
        }
        boolean byTags = r.flag("using_user_tags");
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : s.posts.values()) {
            Store.User c = s.users.get(p.userId);
            if (c == null || s.blocked(me.id, c.id)) continue;
            if (postId != null && p.id != postId) continue;
            LocalDate joined = Instant.ofEpochMilli(c.created).atZone(ZoneOffset.UTC).toLocalDate();
            if (from != null && joined.isBefore(from) || to != null && joined.isAfter(to)) continue;
            if (radio != null && lat != null && lng != null
                    && (c.lat == null || c.lng == null || Store.miles(lat, lng, c.lat, c.lng) > radio)) continue;
            if (byTags && Collections.disjoint(c.tags, me.tags)) continue;
            list.add(p);
        }
        Collections.reverse(list);
        JsonArray out = new JsonArray();
        for (Store.Post p : Store.page(list, r.page(), PAGE)) out.add(postJson(p, me));
        return out;
    }

    /** Multipart: access_token, description, img_1..img_6. */
    private JsonElement addPost(Req r) {
        Store.User me = r.caller();
        TreeMap<Integer, Multipart.Part> images = new TreeMap<>();
        for (Multipart.Part f : r.files) {
            if (!f.name.startsWith("img_")) continue;
            try {
                images.put(Integer.parseInt(f.name.substring(4)), f);
            } catch (NumberFormatException ignored) {
                // not an image part
            }
        }
        if (images.isEmpty()) throw Req.bad("A post needs an image");
        if (images.size() > MAX_IMAGES) throw Req.bad("A post holds at most " + MAX_IMAGES + " images");
        Store.Post p = new Store.Post();
        p.id = s.nextId();
        p.userId = me.id;
        p.description = r.str("description");
        p.created = Store.now();
        for (Multipart.Part f : images.values()) p.images.add(s.putMedia(f.data, imageType(f)));
        s.posts.put(p.id, p);
        return postJson(p, me);
    }

    /** The part's own type when it is concrete, else guessed from the file name. */
    static String imageType(Multipart.Part f) {
        if (f.type != null && !f.type.contains("*") && f.type.startsWith("image/")) return f.type;
        String guess = f.filename == null ? null : URLConnection.guessContentTypeFromName(f.filename);
        return guess != null ? guess : "image/jpeg";
    }

    private JsonElement deletePost(Req r) {
        Store.User me = r.caller();
        Store.Post p = post(r);
        if (p.userId != me.id) throw Req.forbidden("Not your post");
        s.posts.remove(p.id);
        s.comments.values().removeIf(c -> c.postId == p.id);
        for (String img : p.images) s.dropMedia(img);
        return Store.detail("Post deleted");
    }

    private JsonElement getComments(Req r) {
        r.caller();
        if (!r.has("post_id")) return new JsonArray();
        List<Store.Comment> list = commentsOf(post(r));
        Collections.reverse(list);
        JsonArray out = new JsonArray();
        for (Store.Comment c : Store.page(list, r.page(), PAGE)) out.add(commentJson(c));
        return out;
    }

    private JsonElement addComment(Req r) {
        Store.User me = r.caller();
        Store.Post p = post(r);
        String text = r.str("description");
        if (text == null || text.trim().isEmpty()) throw Req.bad("description is required");
        Store.Comment c = new Store.Comment();
        c.id = s.nextId();
        c.postId = p.id;
        c.userId = me.id;
        c.text = text;
        c.created = Store.now();
        s.comments.put(c.id, c);
        return commentJson(c);
    }
}
