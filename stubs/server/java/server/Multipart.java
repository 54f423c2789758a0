/*
 * Part of the backend stand-in (see BackendServer): a small multipart/form-data parser for the
 * app's uploads (post images, chat and group media).
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Multipart {

    static final class Part {
        String name;
        String filename;
        String type;
        byte[] data;
    }

    static List<Part> parse(byte[] body, String contentType) {
        String boundary = param(contentType, "boundary");
        if (boundary == null) throw Req.bad("multipart body without boundary");
        byte[] open = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, open, 0);
        if (pos < 0) throw Req.bad("multipart body without parts");
        pos += open.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2; // past CRLF after the delimiter
            int headEnd = indexOf(body, blank, headStart);
            if (headEnd < 0) throw Req.bad("multipart part without headers");
            int dataEnd = indexOf(body, next, headEnd + 4);
            if (dataEnd < 0) throw Req.bad("multipart part without end");
            Part p = new Part();
            for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    p.name = param(value, "name");
                    p.filename = param(value, "filename");
                } else if (key.equals("content-type")) {
                    p.type = value;
                }
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            if (p.name != null) parts.add(p);
            pos = dataEnd + next.length;
        }
        return parts;
    }

    /** A parameter of a header value such as form-data; name="x"; filename="y". */
    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String s = piece.trim();
            int eq = s.indexOf('=');
            if (eq > 0 && s.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = s.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
