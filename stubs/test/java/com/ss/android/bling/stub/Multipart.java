/*
 * Parses a multipart/form-data body by scanning its bytes for boundary delimiters, reading each
 * part's headers up to the blank line and its content up to the next CRLF-prefixed delimiter;
 * boundaryOf supplies the boundary, and textFields and find look up the parsed parts.
 */
package com.ss.android.bling.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the test server stand-in (see StubServer): a small multipart/form-data parser. The
 * boundary is taken from the request's Content-Type; each part keeps its name, file name, content
 * type and bytes.
 */
public final class Multipart {

    /** One form-data part. fileName and contentType are null for a plain text field. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        public boolean isFile() {
            return fileName != null;
        }

        /**
         * Always decodes as UTF-8, even if the part's Content-Type names another charset, which
         * RFC 7578 allows.
         */
        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAM = Pattern.compile(";\\s*([A-Za-z*]+)=(\"((?:[^\"\\\\]|\\\\.)*)\"|[^;\\s]*)");

    private Multipart() {
    }

    /** The boundary named by a multipart Content-Type, or null when it names none. */
    public static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /**
     * Splits a multipart body into its parts, in order.
     *
     * @throws IllegalArgumentException when the body is not well-formed for that boundary
     */
    public static List<Part> parse(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlfDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();

        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("no multipart boundary in the body");
        }
        pos += delimiter.length;
        while (true) {
            if (startsWith(body, pos, "--")) {
                return parts; // closing delimiter
            }
            // RFC 2046 allows spaces or tabs between a delimiter and its CRLF, but this parser
            // rejects them as malformed.
            if (!startsWith(body, pos, "\r\n")) {
                throw new IllegalArgumentException("malformed multipart delimiter line");
            }
            pos += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) {
                throw new IllegalArgumentException("multipart part without a header end");
            }
            Map<String, String> headers = parseHeaders(new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8));
            int contentStart = headersEnd + 4;
            int contentEnd = indexOf(body, crlfDelimiter, contentStart);
            if (contentEnd < 0) {
                throw new IllegalArgumentException("multipart part without a closing boundary");
            }
            parts.add(toPart(headers, Arrays.copyOfRange(body, contentStart, contentEnd)));
            pos = contentEnd + crlfDelimiter.length;
        }
    }

    /** Text fields by name (the last one wins on repeats); file parts are left out. */
    public static Map<String, String> textFields(List<Part> parts) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Part part : parts) {
            if (!part.isFile()) {
                fields.put(part.name, part.text());
            }
        }
        return Collections.unmodifiableMap(fields);
    }

    /** The first part with that name, or null. */
    public static Part find(List<Part> parts, String name) {
        for (Part part : parts) {
            if (name.equals(part.name)) {
                return part;
            }
        }
        return null;
    }

    private static Part toPart(Map<String, String> headers, byte[] data) {
        String disposition = headers.get("content-disposition");
        if (disposition == null || !disposition.trim().toLowerCase(Locale.ROOT).startsWith("form-data")) {
            throw new IllegalArgumentException("multipart part is not form-data");
        }
        String name = null;
        String fileName = null;
        Matcher m = PARAM.matcher(disposition);
        while (m.find()) {
            String key = m.group(1).toLowerCase(Locale.ROOT);
            String value = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2);
            if (key.equals("name")) {
                name = value;
            } else if (key.equals("filename")) {
                fileName = value;
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("form-data part without a name");
        }
        return new Part(name, fileName, headers.get("content-type"), data);
    }

    private static Map<String, String> parseHeaders(String block) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line : block.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static boolean startsWith(byte[] data, int at, String ascii) {
        if (at + ascii.length() > data.length) {
            return false;
        }
        for (int i = 0; i < ascii.length(); i++) {
            if (data[at + i] != (byte) ascii.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
