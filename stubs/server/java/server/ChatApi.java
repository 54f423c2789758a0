/*
 * Part of the backend stand-in (see BackendServer): MessagingService, the multipart chat upload
 * upload_media_message of MultimediaBService, GroupMessagingService, and get_notifications
 * (unread counts).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ChatApi {

    private static final int PAGE = 20;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String VIDEO_PREVIEW = BackendServer.MEDIA + "video-preview.png";

    private final Store s;

    ChatApi(Store store) {
        this.s = store;
    }

    void register(BackendServer b) {
        b.post("send_message", r -> {
            String content = r.str("content");
            if (content == null) throw Req.bad("content is required");
            String mime = r.str("mime_type");
            return send(r, content, mime == null ? "text/plain" : mime, null, null);
        });
        b.post("upload_media_message", this::uploadMediaMessage);
        b.post("get_conversation", this::getConversation);
        b.post("get_message", this::getMessage);
        b.delete("delete_message", this::deleteMessage);
        b.delete("delete_conversation", this::deleteConversation);
        b.post("get_categories", r -> {
            JsonArray out = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("name", c.name);
                o.addProperty("icon", s.url(BackendServer.MEDIA + "category-" + c.id + ".png"));
                o.addProperty("color", c.color);
                out.add(o);
            }
            return out;
        });
        b.post("get_groups", this::getGroups);
        b.post("join_group", this::joinGroup);
        b.post("get_group_messages", this::getGroupMessages);
        b.post("send_group_message", r -> {
            Store.User me = r.caller();
            String content = r.str("content");
            if (content == null) throw Req.bad("content is required");
            addGroupMessage(me, memberGroup(r, me), content, "text/plain", null);
            return Store.detail("Message sent");
        });
        b.post("upload_group_media_message", this::uploadGroupMedia);
        b.delete("delete_group_messages", r -> {
            Store.User me = r.caller();
            Store.GroupMessage m = s.groupMessages.get(r.required("group_message_id"));
            if (m == null) throw Req.notFound("No group message " + r.str("group_message_id"));
            if (m.userId != me.id) throw Req.forbidden("Not your message");
            s.groupMessages.remove(m.id);
            s.dropMedia(m.path);
            return Store.detail("Message deleted");
        });
        b.post("set_user_group", r -> {
            Store.User me = r.caller();
            Store.Group g = memberGroup(r, me);
            Boolean last24 = r.bool("last_24_hs");
            if (last24 == null) throw Req.bad("last_24_hs is required");
            g.members.get(me.id).last24 = last24;
            return Store.detail("Group settings saved");
        });
        b.post("get_notifications", r -> {
            Store.User me = r.caller();
            int direct = 0;
            for (Store.Conversation c : s.conversations.values()) {
                int other = c.a == me.id ? c.b : c.b == me.id ? c.a : -1;
                if (other < 0 || s.blocked(me.id, other)) continue;
                for (Store.Message m : visible(c, me.id)) if (m.receiver == me.id && !m.read) direct++;
            }
            int group = 0;
            for (Store.Group g : s.groups.values()) group += unread(g, me);
            JsonObject o = new JsonObject();
            o.addProperty("messenger_unread_messages", direct);
            o.addProperty("groups_unread_messages", group);
            return o;
        });
    }

    // ---- direct messages ----

    private Store.Conversation conversation(int a, int b) {
        for (Store.Conversation c : s.conversations.values())
            if (c.a == a && c.b == b || c.a == b && c.b == a) return c;
        return null;
    }

    /** Messages of a conversation that user still sees, oldest first. */
    private List<Store.Message> visible(Store.Conversation c, int user) {
        Integer cleared = c.clearedUpTo.get(user);
        List<Store.Message> list = new ArrayList<>();
        for (Store.Message m : s.messages.values())
            if (m.convId == c.id && (cleared == null || m.id > cleared)) list.add(m);
        return list;
    }

    /** Sender and receiver by id (these calls carry no token). */
    private JsonElement send(Req r, String content, String mime, String path, String preview) {
        Store.User from = r.user("sender_user_id");
        Store.User to = r.user("receiver_user_id");
        if (from == to) throw Req.bad("Sender and receiver are the same user");
        if (s.blocked(from.id, to.id)) throw Req.forbidden("One of the users blocked the other");
        Store.Conversation c = conversation(from.id, to.id);
        if (c == null) {
            c = new Store.Conversation();
            c.id = s.nextId();
            c.a = from.id;
            c.b = to.id;
            c.created = Store.now();
            s.conversations.put(c.id, c);
        }
        Store.Message m = new Store.Message();
        m.id = s.nextId();
        m.convId = c.id;
        m.sender = from.id;
        m.receiver = to.id;
        m.content = content;
        m.mime = mime;
        m.path = path;
        m.preview = preview;
        m.created = c.updated = Store.now();
        s.messages.put(m.id, m);
        JsonObject o = new JsonObject();
        o.addProperty("user_conversation_id", c.id);
        return o;
    }

    /** The stored type of an upload: the sent mime_type (audio/m4a served as audio/mp4), else a guess. */
    private static String mediaType(String mime, Multipart.Part f) {
        if (mime == null || mime.isEmpty()) {
            mime = f.filename == null ? null : URLConnection.guessContentTypeFromName(f.filename);
            if (mime == null) mime = PostApi.imageType(f);
        }
        return mime;
    }

    private static Multipart.Part file(Req r) {
        for (Multipart.Part f : r.files) if (f.name.equals("file")) return f;
        if (r.files.isEmpty()) throw Req.bad("file is required");
        return r.files.get(0);
    }

    /** Multipart: sender_user_id, receiver_user_id, mime_type, file. */
    private JsonElement uploadMediaMessage(Req r) {
        Multipart.Part f = file(r);
        String mime = mediaType(r.str("mime_type"), f);
        String path = s.putMedia(f.data, mime.equals("audio/m4a") ? "audio/mp4" : mime);
        return send(r, null, mime, path, mime.startsWith("video/") ? VIDEO_PREVIEW : null);
    }

    private JsonObject messageJson(Store.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("conversation_id", m.convId);
        o.add("sender_user", s.creator(s.users.get(m.sender)));
        o.add("receiving_user", s.creator(s.users.get(m.receiver)));
        o.addProperty("content", m.content);
        o.addProperty("mime_type", m.mime);
        o.addProperty("media_url", s.url(m.path));
        o.addProperty("media_preview_url", s.url(m.preview));
        o.addProperty("created_datetime", Store.minutes(m.created));
        o.addProperty("updated_datetime", Store.minutes(m.created));
        return o;
    }

    /** GetMessageResponse / UserLastMessage: user_message_id equals message.id. */
    private JsonObject wrapper(Store.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("user_message_id", m.id);
        o.addProperty("created_datetime", Store.minutes(m.created));
        o.addProperty("updated_datetime", Store.minutes(m.created));
        o.addProperty("is_read", m.read);
        o.add("message", messageJson(m));
        return o;
    }

    private JsonElement getConversation(Req r) {
        Store.User me = r.caller();
        List<Object[]> rows = new ArrayList<>();
        for (Store.Conversation c : s.conversations.values()) {
            int otherId = c.a == me.id ? c.b : c.b == me.id ? c.a : -1;
            Store.User other = s.users.get(otherId);
            if (other == null || s.blocked(me.id, other.id)) continue;
            List<Store.Message> list = visible(c, me.id);
            if (list.isEmpty()) continue;
            int unread = 0;
            for (Store.Message m : list) if (m.receiver == me.id && !m.read) unread++;
            Store.Message last = list.get(list.size() - 1);
            JsonObject user = new JsonObject();
            user.addProperty("id", other.id);
            user.addProperty("username", other.username);
            user.addProperty("profile_picture", s.url(other.picture));
            user.addProperty("is_live", s.live(other));
            JsonObject o = new JsonObject();
            o.addProperty("unread_messages_qty", unread);
            o.addProperty("user_conversation_id", c.id);
            o.addProperty("created_datetime", Store.stamp(c.created));
            o.addProperty("updated_datetime", Store.stamp(c.updated));
            o.add("conversation_user", user);
            o.add("user_last_message", wrapper(last));
            rows.add(new Object[]{last.id, o});
        }
        rows.sort((x, y) -> Integer.compare((Integer) y[0], (Integer) x[0]));
        if (r.has("page")) rows = Store.page(rows, r.page(), PAGE);
        JsonArray out = new JsonArray();
        for (Object[] row : rows) out.add((JsonObject) row[1]);
        return out;
    }

    private JsonElement getMessage(Req r) {
        Store.User me = r.caller();
        Store.User other = r.user("conversation_user_id");
        Store.Conversation c = conversation(me.id, other.id);
        JsonArray out = new JsonArray();
        if (c == null) return out;
        List<Store.Message> list = visible(c, me.id);
        for (Store.Message m : list) if (m.receiver == me.id) m.read = true;
        Collections.reverse(list);
        for (Store.Message m : Store.page(list, r.page(), PAGE)) out.add(wrapper(m));
        return out;
    }

    private JsonElement deleteMessage(Req r) {
        Store.User me = r.caller();
        Store.Message m = s.messages.get(r.required("user_message_id"));
        if (m == null) throw Req.notFound("No message " + r.str("user_message_id"));
        if (m.sender != me.id) throw Req.forbidden("Not your message");
        s.messages.remove(m.id);
        s.dropMedia(m.path);
        return Store.detail("Message deleted");
    }

    private JsonElement deleteConversation(Req r) {
        Store.User me = r.caller();
        Store.Conversation c = s.conversations.get(r.required("user_conversation_id"));
        if (c == null) throw Req.notFound("No conversation " + r.str("user_conversation_id"));
        if (c.a != me.id && c.b != me.id) throw Req.forbidden("Not your conversation");
        int last = 0;
        for (Store.Message m : s.messages.values()) if (m.convId == c.id) last = Math.max(last, m.id);
        c.clearedUpTo.put(me.id, last);
        return Store.detail("Conversation deleted");
    }

    // ---- groups ----

    private int lastGroupMessageId(Store.Group g) {
        int last = 0;
        for (Store.GroupMessage m : s.groupMessages.values()) if (m.groupId == g.id) last = Math.max(last, m.id);
        return last;
    }

    private int unread(Store.Group g, Store.User me) {
        Store.Member member = g.members.get(me.id);
        if (member == null) return 0;
        long since = Store.now() - DAY;
        int n = 0;
        for (Store.GroupMessage m : s.groupMessages.values())
            if (m.groupId == g.id && m.id > member.lastRead && m.userId != me.id && (!member.last24 || m.created >= since)) n++;
        return n;
    }

    private Store.Group group(Req r) {
        Store.Group g = s.groups.get(r.required("group_id"));
        if (g == null) throw Req.notFound("No group " + r.str("group_id"));
        return g;
    }

    private Store.Group memberGroup(Req r, Store.User me) {
        Store.Group g = group(r);
        if (!g.members.containsKey(me.id)) throw Req.forbidden("Not a member of this group");
        return g;
    }

    private JsonObject groupJson(Store.Group g, Store.User me) {
        Store.Member member = g.members.get(me.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("is_joined", member != null);
        o.addProperty("joined_qty", g.members.size());
        o.addProperty("hide", member == null);
        o.addProperty("messages_qty", unread(g, me));
        o.addProperty("last_24_hs", member != null && member.last24);
        return o;
    }

    private JsonElement getGroups(Req r) {
        Store.User me = r.caller();
        boolean mine = r.flag("user_groups_only");
        Integer category = mine ? null : r.integer("category_id");
        JsonArray out = new JsonArray();
        for (Store.Group g : s.groups.values()) {
            if (mine && !g.members.containsKey(me.id) || category != null && g.categoryId != category) continue;
            out.add(groupJson(g, me));
        }
        return out;
    }

    /** hide:false joins, hide:true leaves. */
    private JsonElement joinGroup(Req r) {
        Store.User me = r.caller();
        Store.Group g = group(r);
        Boolean hide = r.bool("hide");
        if (hide == null) throw Req.bad("hide is required");
        if (hide) {
            g.members.remove(me.id);
            return Store.detail("Left the group");
        }
        if (!g.members.containsKey(me.id)) {
            Store.Member m = new Store.Member();
            m.lastRead = lastGroupMessageId(g);
            g.members.put(me.id, m);
        }
        return Store.detail("Joined the group");
    }

    private Store.GroupMessage addGroupMessage(Store.User me, Store.Group g, String content, String mime, Multipart.Part f) {
        Store.GroupMessage m = new Store.GroupMessage();
        m.id = s.nextId();
        m.groupId = g.id;
        m.userId = me.id;
        m.content = content;
        m.mime = mime;
        if (f != null) {
            m.path = s.putMedia(f.data, mime.equals("audio/m4a") ? "audio/mp4" : mime);
            if (mime.startsWith("video/")) m.preview = VIDEO_PREVIEW;
        }
        m.created = Store.now();
        s.groupMessages.put(m.id, m);
        g.members.get(me.id).lastRead = m.id;
        return m;
    }

    private JsonElement getGroupMessages(Req r) {
        Store.User me = r.caller();
        Store.Group g = group(r);
        Store.Member member = g.members.get(me.id);
        long since = Store.now() - DAY;
        List<Store.GroupMessage> list = new ArrayList<>();
        for (Store.GroupMessage m : s.groupMessages.values())
            if (m.groupId == g.id && (member == null || !member.last24 || m.created >= since)) list.add(m);
        if (member != null) member.lastRead = lastGroupMessageId(g);
        Collections.reverse(list);
        JsonArray out = new JsonArray();
        for (Store.GroupMessage m : Store.page(list, r.page(), PAGE)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("created_datetime", Store.minutes(m.created));
            o.addProperty("updated_datetime", Store.minutes(m.created));
            o.addProperty("content", m.content);
            o.add("sending_user", s.creator(s.users.get(m.userId)));
            o.addProperty("mime_type", m.mime);
            o.addProperty("media_url", s.url(m.path));
            o.addProperty("media_preview_url", s.url(m.preview));
            out.add(o);
        }
        return out;
    }

    /** Multipart: access_token, group_id, mime_type, file. Answers a ConversationResponse-shaped object. */
    private JsonElement uploadGroupMedia(Req r) {
        Store.User me = r.caller();
        Store.Group g = memberGroup(r, me);
        Multipart.Part f = file(r);
        Store.GroupMessage m = addGroupMessage(me, g, null, mediaType(r.str("mime_type"), f), f);
        JsonObject o = new JsonObject();
        o.addProperty("unread_messages_qty", 0);
        o.addProperty("user_conversation_id", g.id);
        o.addProperty("created_datetime", Store.minutes(m.created));
        o.addProperty("updated_datetime", Store.minutes(m.created));
        return o;
    }
}
