/*
 * Stand-in for the app's REST backend, which can't be had here: an HTTP server on 127.0.0.1 that
 * keeps users, places, events and entries in memory, loaded from a JSON data file (see
 * stubs/sample-data.json), and answers each call of ApiInterface under /api/. Dates travel as
 * ISO-8601 UTC instants; in the data file a number of hours from the server's start may stand for
 * one. A second port plays the HTTP proxy for the JVM's http.proxyHost/http.proxyPort settings: it
 * answers every request 200, as the internet check of Conectivity expects (the JDK's HttpServer
 * can't take that check's request line, whose URL has an empty path).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ServerSocket proxy;
    private final JsonArray users;
    private final JsonArray places;
    private final JsonArray events;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Set<String> entries = new HashSet<>();

    public BackendServer(Path data) throws IOException {
        JsonObject root = gson.fromJson(Files.readString(data), JsonObject.class);
        users = root.getAsJsonArray("users");
        places = root.getAsJsonArray("places");
        events = root.getAsJsonArray("events");
        Instant start = Instant.now();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            for (String key : new String[]{"startDate", "endDate"}) {
                if (event.getAsJsonPrimitive(key).isNumber()) {
                    double hours = event.get(key).getAsDouble();
                    event.addProperty(key, DATE.format(start.plusSeconds((long) (hours * 3600))));
                }
            }
            event.addProperty("scheduled", event.get("typeId").getAsInt() == 2);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread proxyThread = new Thread(this::answerProxy, "backend-proxy");
        proxyThread.setDaemon(true);
        proxyThread.start();
    }

    /** The base URL of the API, as ApiClient wants it. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port to give http.proxyPort. */
    public int proxyPort() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        proxy.close();
    }

    /** The events as the server holds them, for a caller that changes them behind the app. */
    public JsonArray events() {
        return events;
    }

    public JsonArray users() {
        return users;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Status e) {
            status = e.code;
            answer = null;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject body = exchange.getRequestMethod().equals("POST")
                ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : null;
        if (call.equals("POST authenticate")) {
            for (JsonElement user : users) {
                if (same(user, body, "username") && same(user, body, "password")) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, user.getAsJsonObject());
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id_token", token);
                    return answer;
                }
            }
            throw new Status(401);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (user == null) {
            throw new Status(401);
        }
        String[] parts = call.split("/");
        if (call.equals("GET account")) {
            JsonObject account = user.deepCopy();
            account.remove("password");
            account.remove("placeId");
            return account;
        } else if (call.equals("GET usuario-lugars/guardia")) {
            return find(places, user.get("placeId"));
        } else if (call.equals("GET lugars")) {
            return places;
        } else if (call.equals("GET eventos")) {
            return events(user, query(exchange));
        } else if (call.equals("POST eventos")) {
            return createEvent(body);
        } else if (call.equals("POST ingreso-eventos-count")) {
            JsonObject event = find(events, body.get("eventId"));
            if (!entries.add(event.get("id") + "/" + body.get("dni").getAsString())) {
                return -1;
            }
            event.addProperty("entries", event.get("entries").getAsInt() + 1);
            return event.get("entries");
        } else if (parts.length == 3 && parts[0].equals("GET ingreso-eventos")) {
            return entries.contains(find(events, parts[1]).get("id") + "/" + parts[2]);
        } else if (parts.length == 3 && parts[0].equals("GET eventos") && parts[2].equals("capacidad")) {
            return find(events, parts[1]).get("entries");
        }
        throw new Status(404);
    }

    private void answerProxy() {
        while (!proxy.isClosed()) {
            try (Socket socket = proxy.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String line;
                do {
                    line = request.readLine();
                } while (line != null && !line.isEmpty());
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                // Closed by stop(), or the client went away.
            }
        }
    }

    private JsonArray events(JsonObject user, Map<String, String> query) {
        boolean guard = user.getAsJsonArray("authorities").contains(new JsonPrimitive("ROLE_LECTOR"));
        JsonArray found = new JsonArray();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            if (after(event, "endDate", query.get("fechaFin.greaterThan"))
                    && after(event, "startDate", query.get("fechaInicio.greaterThan"))
                    && equal(event, "placeId", query.get("lugarId.equals"))
                    && equal(event, "typeId", query.get("tipoId.equals"))
                    && (!guard || event.get("placeId").equals(user.get("placeId")))) {
                found.add(event);
            }
        }
        return found;
    }

    private JsonObject createEvent(JsonObject dto) {
        JsonObject place = find(places, dto.get("placeId"));
        long id = 1;
        for (JsonElement event : events) {
            id = Math.max(id, event.getAsJsonObject().get("id").getAsLong() + 1);
        }
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.add("name", place.get("name"));
        event.add("startDate", dto.get("startDate"));
        event.add("endDate", dto.get("endDate"));
        event.add("ageRange", dto.get("ageRange"));
        event.add("placeId", place.get("id"));
        event.add("capacitance", place.get("capacitance"));
        event.addProperty("entries", 0);
        event.addProperty("typeId", 1);
        event.addProperty("scheduled", false);
        events.add(event);
        return event;
    }

    private static JsonObject find(JsonArray items, Object id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(String.valueOf(id))) {
                return item.getAsJsonObject();
            }
        }
        throw new Status(404);
    }

    private static boolean same(JsonElement item, JsonObject body, String key) {
        return body.has(key) && item.getAsJsonObject().get(key).equals(body.get(key));
    }

    private static boolean after(JsonObject event, String key, String date) {
        return date == null || Instant.parse(event.get(key).getAsString()).isAfter(Instant.parse(date));
    }

    private static boolean equal(JsonObject event, String key, String value) {
        return value == null || event.get(key).getAsString().equals(value);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Ends a call with an HTTP status other than 200 and an empty body. */
    private static class Status extends RuntimeException {
        private final int code;

        Status(int code) {
            this.code = code;
        }
    }
}
