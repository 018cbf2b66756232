/*
 * Stand-in for the library's web service (the PHP endpoints named in the app's WebService/ApiInterface.java):
 * one request as the endpoints see it (query and form fields, cookies, JSON body, the session's
 * patron) and the cookies its answer sets.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Req {
    final Map<String, String> params = new HashMap<>();
    final Map<String, String> cookies = new HashMap<>();
    final List<String> setCookies = new ArrayList<>();
    final String body;
    Library.Patron patron;
    String session;

    Req(HttpExchange ex) throws IOException {
        body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body);
        }
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The field's value, or "" when it was not sent. */
    String param(String name) {
        return params.getOrDefault(name, "");
    }

    /** Throws NumberFormatException (answered with 400) when missing or not a number. */
    long number(String name) {
        return Long.parseLong(param(name).trim());
    }

    boolean bool(String name) {
        return "true".equalsIgnoreCase(param(name).trim());
    }

    /** The JSON body; throws JsonParseException (answered with 400) when there is none. */
    <T> T json(Gson gson, Class<T> type) {
        T value = gson.fromJson(body, type);
        if (value == null) {
            throw new JsonParseException("empty body");
        }
        return value;
    }
}
