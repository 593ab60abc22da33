// Stand-in for the conference's REST API (not the real service): a small HTTP server on loopback over
// the JSON files in a data directory (default stubs/api), keeping tokens, favorites, profile edits and
// contacts in memory. It matches requests on path and query only, whatever host the app names.
// Accounts in users.json: maya.okafor@example.com / Campfire-2026, theo.lindqvist@example.com / Lantern-42
package com.eltero.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long TOKEN_LIFETIME = 14L * 24 * 60 * 60 * 1000;
    // Profile fields a PUT replaces; the rest (ids, e-mail, head shots) stay as stored
    private static final String[] EDITABLE = {"FirstName", "LastName", "PublicEmail", "PublicPhone", "PhoneNumber",
            "City", "State", "Company", "Title", "WebSite", "Twitter", "LinkedIn", "Facebook", "GitHub", "Pinterest",
            "Instagram", "Biography", "PublicThatSlackHandle"};

    private final File dir;
    private final Map<String, JsonObject> users = new HashMap<>();           // by UserName
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();  // by Id
    private final Map<String, Set<Integer>> favorites = new HashMap<>();    // user Id -> session ids
    private final Map<String, String> tokens = new HashMap<>();             // access token -> user Id
    private final Map<Integer, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, JsonObject> speakers = new LinkedHashMap<>();
    private final List<JsonObject> contacts = new ArrayList<>();
    private final List<JsonObject> sponsors = new ArrayList<>();
    private JsonArray externalLogins;
    private int nextContactId;
    private HttpServer server;

    public ApiServer() {
        this(new File("stubs/api"));
    }

    public ApiServer(File dir) {
        this.dir = dir;
    }

    /** Loads the data files and listens on 127.0.0.1; port 0 takes any free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        for (JsonElement e : read("users.json")) {
            JsonObject user = e.getAsJsonObject();
            users.put(user.get("UserName").getAsString().toLowerCase(Locale.ROOT), user);
            Set<Integer> ids = new LinkedHashSet<>();
            for (JsonElement id : user.getAsJsonArray("Favorites")) ids.add(id.getAsInt());
            favorites.put(user.get("Id").getAsString(), ids);
        }
        for (JsonElement e : read("profiles.json")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("BiographyHtml", html(p.get("Biography")));
            profiles.put(p.get("Id").getAsString(), p);
        }
        for (JsonElement e : read("speakers.json")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("BiographyHtml", html(s.get("Biography")));
            speakers.put(s.get("UserName").getAsString(), s);
        }
        for (JsonElement e : read("sessions.json")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("DescriptionHtml", html(s.get("Description")));
            sessions.put(s.get("Id").getAsInt(), s);
        }
        for (JsonElement e : read("contacts.json")) {
            contacts.add(e.getAsJsonObject());
            nextContactId = Math.max(nextContactId, e.getAsJsonObject().get("Id").getAsInt());
        }
        for (JsonElement e : read("sponsors.json")) sponsors.add(e.getAsJsonObject());
        externalLogins = read("external-logins.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dir, name).toPath())).getAsJsonArray();
    }

    private static class HttpError extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        HttpError(int status, String key, String message) {
            this.status = status;
            body.addProperty(key, message);
        }

        HttpError(int status, String message) {
            this(status, "Message", message);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            synchronized (this) {
                body = route(ex);
            }
        } catch (HttpError e) {
            status = e.status;
            body = e.body;
        } catch (RuntimeException e) {
            status = 400;
            body = new HttpError(400, "The request is invalid. " + e).body;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getPath(), path = rawPath.toLowerCase(Locale.ROOT);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String userId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        String tail = path.substring(path.lastIndexOf('/') + 1);

        if (method.equals("POST") && path.equals("/token")) return token(form(body));
        if (method.equals("GET") && path.equals("/api3/session/getallacceptedsessions")) return sessions(userId);
        if (method.equals("GET") && path.equals("/api3/speakers/getspeakers")) return speakers.values();
        if (method.equals("GET") && path.equals("/api3/sponsors/getsponsors")) return sponsors;
        if (method.equals("GET") && path.equals("/api3/account/externallogins")) return externalLogins(query);
        if (userId == null) throw new HttpError(401, "Authorization has been denied for this request.");

        if (method.equals("GET") && path.startsWith("/api3/favorites/")) return favorite(userId, path, Integer.parseInt(tail));
        if (path.equals("/api3/account/userprofile")) {
            JsonObject profile = profiles.get(userId);
            if (method.equals("PUT")) {
                JsonObject update = JsonParser.parseString(body).getAsJsonObject();
                for (String key : EDITABLE) profile.add(key, update.get(key));
                profile.addProperty("BiographyHtml", html(profile.get("Biography")));
            }
            return profile;
        }
        if (method.equals("GET") && path.equals("/api3/account/contacts")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : contacts) if (c.get("OwnerId").getAsString().equals(userId)) list.add(contactView(c));
            return list;
        }
        if (method.equals("GET") && path.equals("/api3/account/userinfosauxiliary")) {
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, String> q : query.entrySet()) {
                if (!q.getKey().startsWith("userIds[")) continue;
                for (JsonObject p : profiles.values())
                    if (p.get("AuxiliaryId").getAsString().equals(q.getValue())) list.add(publicProfile(p));
            }
            return list;
        }
        if (path.equals("/api3/account/contact") && (method.equals("POST") || method.equals("PUT"))) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject contact = null;
            for (JsonObject c : contacts) {
                if (!c.get("OwnerId").getAsString().equals(userId)) continue;
                // POST names the other user by Id; PUT names the contact record by its SharedContactId
                if (method.equals("POST") ? c.get("UserId").getAsString().equalsIgnoreCase(request.get("UserId").getAsString())
                        : c.get("Id").getAsInt() == request.get("UserId").getAsInt()) contact = c;
            }
            if (contact == null && method.equals("POST")) {
                String otherId = request.get("UserId").getAsString().toLowerCase(Locale.ROOT);
                if (!profiles.containsKey(otherId)) throw new HttpError(404, "No user with Id " + otherId + ".");
                contact = new JsonObject();
                contact.addProperty("Id", ++nextContactId);
                contact.addProperty("OwnerId", userId);
                contact.addProperty("UserId", otherId);
                contacts.add(contact);
            }
            if (contact == null) throw new HttpError(404, "No contact with Id " + request.get("UserId") + ".");
            contact.add("Memo", request.get("Memo"));
            return contactView(contact);
        }
        if (method.equals("DELETE") && path.startsWith("/api3/account/contact/")) {
            for (JsonObject c : contacts) {
                if (c.get("OwnerId").getAsString().equals(userId) && c.get("Id").getAsString().equals(tail)) {
                    contacts.remove(c);
                    return contactView(c);
                }
            }
            throw new HttpError(404, "No contact with Id " + tail + ".");
        }
        throw new HttpError(404, "No HTTP resource was found that matches the request URI '" + rawPath + "'.");
    }

    private Object token(Map<String, String> form) {
        JsonObject user = users.get(form.getOrDefault("username", "").toLowerCase(Locale.ROOT));
        if (!"password".equals(form.get("grant_type")) || user == null
                || !user.get("Password").getAsString().equals(form.get("password"))) {
            HttpError error = new HttpError(400, "error", "invalid_grant");
            error.body.addProperty("error_description", "The user name or password is incorrect.");
            throw error;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("Id").getAsString());
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        JsonObject result = new JsonObject();
        result.addProperty("access_token", token);
        result.addProperty("token_type", "bearer");
        result.addProperty("expires_in", TOKEN_LIFETIME / 1000);
        result.add("userName", user.get("UserName"));
        result.addProperty(".issued", format.format(new Date(now)));
        result.addProperty(".expires", format.format(new Date(now + TOKEN_LIFETIME)));
        return result;
    }

    private Object sessions(String userId) {
        Set<Integer> favs = userId == null ? Set.of() : favorites.get(userId);
        JsonArray list = new JsonArray();
        for (JsonObject stored : sessions.values()) {
            if (!stored.get("Accepted").getAsBoolean()) continue;
            JsonObject s = stored.deepCopy();
            JsonArray people = new JsonArray();
            for (JsonElement name : stored.getAsJsonArray("Speakers")) people.add(speakers.get(name.getAsString()));
            s.add("Speakers", people);
            s.addProperty("IsUserFavorite", favs.contains(s.get("Id").getAsInt()));
            list.add(s);
        }
        return list;
    }

    private Object favorite(String userId, String path, int sessionId) {
        if (!sessions.containsKey(sessionId)) throw new HttpError(404, "No session with Id " + sessionId + ".");
        Set<Integer> favs = favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (path.startsWith("/api3/favorites/add/")) favs.add(sessionId);
        else if (path.startsWith("/api3/favorites/remove/")) favs.remove(sessionId);
        else throw new HttpError(404, "No HTTP resource was found that matches the request URI '" + path + "'.");
        JsonObject result = new JsonObject();
        result.addProperty("SessionId", sessionId);
        result.addProperty("IsUserFavorite", favs.contains(sessionId));
        return result;
    }

    private Object externalLogins(Map<String, String> query) {
        JsonArray list = new JsonArray();
        for (JsonElement provider : externalLogins) {
            String state = "true".equalsIgnoreCase(query.get("generateState"))
                    ? UUID.randomUUID().toString().replace("-", "") : null;
            JsonObject link = new JsonObject();
            link.add("Name", provider);
            link.addProperty("Url", "/api3/Account/ExternalLogin?provider=" + provider.getAsString()
                    + "&response_type=token&client_id=self&redirect_uri="
                    + URLEncoder.encode(query.getOrDefault("returnUrl", "/"), StandardCharsets.UTF_8)
                    + (state == null ? "" : "&state=" + state));
            link.addProperty("State", state);
            list.add(link);
        }
        return list;
    }

    // Another user's profile as others see it: without the private e-mail and phone
    private static JsonObject publicProfile(JsonObject profile) {
        JsonObject p = profile.deepCopy();
        p.remove("Email");
        p.remove("PhoneNumber");
        return p;
    }

    private JsonObject contactView(JsonObject contact) {
        JsonObject p = publicProfile(profiles.get(contact.get("UserId").getAsString()));
        p.add("SharedContactId", contact.get("Id"));
        p.add("Memo", contact.get("Memo"));
        return p;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // Plain text to the HTML the service sends beside it: escaped, one paragraph per blank-line block
    private static String html(JsonElement text) {
        if (text == null || text.isJsonNull()) return "";
        StringBuilder sb = new StringBuilder();
        for (String para : text.getAsString().split("\\n\\s*\\n")) {
            sb.append("<p>").append(para.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\n", "<br />")).append("</p>");
        }
        return sb.toString();
    }
}
