/*
 * Part of the backend stand-in (see BackendServer): one parsed request. JSON, form-urlencoded and
 * multipart bodies all end up as one JSON object of fields; multipart file parts are kept aside.
 * Ids and numbers are accepted as JSON numbers or as strings, as the app sends both.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Req {

    private final Store store;
    final JsonObject body;
    final List<Multipart.Part> files = new ArrayList<>();

    Req(Store store, String contentType, byte[] raw) {
        this.store = store;
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            body = new JsonObject();
            for (Multipart.Part p : Multipart.parse(raw, contentType)) {
                if (p.filename == null) body.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
                else files.add(p);
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            body = new JsonObject();
            String text = new String(raw, StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                body.addProperty(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        } else if (raw.length == 0) {
            body = new JsonObject();
        } else {
            try {
                JsonElement e = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw bad("The body must be a JSON object");
                body = e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw bad("The body is not JSON: " + e.getMessage());
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static BackendServer.ApiError bad(String detail) {
        return new BackendServer.ApiError(400, "BAD_REQUEST", detail);
    }

    static BackendServer.ApiError notFound(String detail) {
        return new BackendServer.ApiError(404, "NOT_FOUND", detail);
    }

    static BackendServer.ApiError forbidden(String detail) {
        return new BackendServer.ApiError(403, "FORBIDDEN", detail);
    }

    boolean has(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull();
    }

    String str(String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** A number or a numeric string; null when absent, empty or "null". */
    Integer integer(String key) {
        return toInt(body.get(key), key);
    }

    private static Integer toInt(JsonElement e, String key) {
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        if (s.isEmpty() || s.equals("null")) return null;
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            throw bad(key + " is not a number: " + s);
        }
    }

    Integer required(String key) {
        Integer v = integer(key);
        if (v == null) throw bad(key + " is required");
        return v;
    }

    /** A float sent as a number or a string; null for absent, unparsable or "null". */
    Float flt(String key) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return Float.parseFloat(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** true/false sent as a JSON boolean or as the strings "true"/"false". */
    Boolean bool(String key) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        String s = p.getAsString().trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        return null;
    }

    boolean flag(String key) {
        return Boolean.TRUE.equals(bool(key));
    }

    /** A list of ids (numbers or strings); null when absent. Entries that are no number are skipped. */
    List<Integer> ids(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return null;
        List<Integer> out = new ArrayList<>();
        JsonArray a;
        if (e.isJsonArray()) {
            a = e.getAsJsonArray();
        } else {
            a = new JsonArray();
            a.add(e);
        }
        for (JsonElement x : a) {
            try {
                Integer v = toInt(x, key);
                if (v != null) out.add(v);
            } catch (BackendServer.ApiError ignored) {
                // not an id
            }
        }
        return out;
    }

    List<String> strings(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return null;
        List<String> out = new ArrayList<>();
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) out.add(x.getAsString());
        } else if (e.isJsonPrimitive()) {
            out.add(e.getAsString());
        }
        return out;
    }

    int page() {
        Integer p = integer("page");
        return p == null || p < 1 ? 1 : p;
    }

    String token() {
        return str("access_token");
    }

    /** The user holding access_token; 401 for a missing or unknown token. */
    Store.User caller() {
        String token = token();
        Integer id = token == null ? null : store.tokens.get(token);
        Store.User u = id == null ? null : store.users.get(id);
        if (u == null) throw new BackendServer.ApiError(401, "INVALID_TOKEN", "Invalid access token");
        return u;
    }

    /** The user whose id is under key (no token calls); 404 when unknown. */
    Store.User user(String key) {
        Store.User u = store.users.get(required(key));
        if (u == null) throw notFound("No user " + str(key));
        return u;
    }
}
