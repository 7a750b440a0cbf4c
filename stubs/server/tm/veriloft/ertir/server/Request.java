/*
 * Part of the stand-in for the app's REST server (see StubServer). The parameters of one request:
 * the query string, and the body's fields and files, read from a form
 * (application/x-www-form-urlencoded) or from multipart/form-data. A multipart part is a file when
 * its Content-Disposition names a filename, else a text field whatever its Content-Type.
 */
package tm.veriloft.ertir.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Request {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    /** name="..." and filename="..."; what follows the closing quote (a stray quote, say) is ignored. */
    private static final Pattern DISPOSITION = Pattern.compile("(?<![\\w-])(name|filename)=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    final Map<String, String> query = new HashMap<>();
    final Map<String, String> fields = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.query);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type != null ? type : "");
        if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
            request.parseMultipart(body, boundary.group(1));
        } else {
            parseForm(new String(body, UTF_8), request.fields);
        }
        return request;
    }

    /** A body field, else the query parameter of that name; null when neither is sent. */
    String param(String name) {
        return fields.getOrDefault(name, query.get(name));
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        // The first delimiter has no line break before it. end is where the boundary ends: a
        // part's headers follow, or "--" after the last part.
        int first = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int end = first < 0 ? -1 : first + delimiter.length - 2;
        while (end >= 0 && end + 2 <= body.length && body[end] != '-') {
            int contentStart = indexOf(body, headersEnd, end);
            int next = contentStart < 0 ? -1 : indexOf(body, delimiter, contentStart + headersEnd.length);
            if (next < 0) break;
            String headers = new String(body, end, contentStart - end, UTF_8);
            byte[] content = Arrays.copyOfRange(body, contentStart + headersEnd.length, next);
            String name = null, filename = null;
            for (Matcher m = DISPOSITION.matcher(headers); m.find(); ) {
                if (m.group(1).equalsIgnoreCase("name")) name = m.group(2);
                else filename = m.group(2);
            }
            if (name != null) {
                if (filename != null) files.put(name, content);
                else fields.put(name, new String(content, UTF_8));
            }
            end = next + delimiter.length;
        }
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
}
