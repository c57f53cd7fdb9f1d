/*
 * Stand-in for Twitter's REST API 1.1, which can't be had here: a small HTTP server on this machine
 * (127.0.0.1, port 18291 or the system property twitter.api.port; a free port of its own when another
 * process, such as a second test run, holds that one) serving what the app's TweetFetchTask asks
 * for through twitter4j:
 *   POST /oauth2/token                      application-only sign-in (any consumer key and secret),
 *   GET  /1.1/statuses/user_timeline.json   a user's tweets, newest first, honouring screen_name,
 *                                           since_id (exclusive), max_id (inclusive) and count,
 *   GET  /profile_images/<name>.png         a user's picture, a small PNG drawn here.
 * The tweets are those kept in stubs/twitter-timeline.json (or the file the system property
 * twitter.timeline names), in Twitter's own JSON. Like Twitter, the timeline has a rate limit per
 * 15-minute window (LIMIT requests, or limit(n)); every answer carries x-rate-limit-limit,
 * -remaining and -reset (epoch seconds), and once the limit is spent the answer is 429 until the
 * reset. twitter4j reaches it through its settings twitter4j.restBaseURL and
 * twitter4j.oauth2.tokenURL (useSettings() sets both as system properties). Picture urls in the
 * file name port 18291; on another port the server gives them its own.
 */
package com.mivorio.dev86290.app218177.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import twitter4j.JSONArray;
import twitter4j.JSONException;
import twitter4j.JSONObject;

public final class TwitterApi {
    public static final int PORT = Integer.getInteger("twitter.api.port", 18291);
    static final String FILE_BASE_URL = "http://127.0.0.1:18291";
    /** Timeline requests allowed per window, as Twitter allows an application. */
    public static final int LIMIT = 1500;
    static final long WINDOW_SECONDS = 15 * 60;

    private static HttpServer server;
    private static String baseUrl;
    private static final Set<String> tokens = new HashSet<>();
    private static int limit = LIMIT;
    private static int remaining = LIMIT;
    private static long resetSeconds;

    private TwitterApi() {}

    /** Starts the server once per process; a server already listening on the port is used as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
        } catch (BindException e) {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 16);
        }
        baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        s.createContext("/oauth2/token", TwitterApi::serveToken);
        s.createContext("/1.1/statuses/user_timeline.json", TwitterApi::serveTimeline);
        s.createContext("/profile_images/", TwitterApi::servePicture);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        server = s;
    }

    /** Points twitter4j at this server through its own system properties. */
    public static void useSettings() {
        System.setProperty("twitter4j.restBaseURL", baseUrl + "/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", baseUrl + "/oauth2/token");
    }

    /** Starts a new rate-limit window of n timeline requests. */
    public static synchronized void limit(int n) {
        limit = n;
        remaining = n;
        resetSeconds = System.currentTimeMillis() / 1000 + WINDOW_SECONDS;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void serveToken(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || !auth.startsWith("Basic ")
                || !decode(auth.substring(6)).contains(":") || !body.contains("grant_type=client_credentials")) {
            sendError(exchange, 403, 99, "Unable to verify your credentials");
            return;
        }
        // Each sign-in makes a new random token, and every token issued stays valid for the life
        // of the process, whereas Twitter gives an application the same bearer token on every
        // request until that token is invalidated.
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (TwitterApi.class) {
            tokens.add(token);
        }
        send(exchange, 200, "application/json", "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}");
    }

    static void serveTimeline(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean signedIn;
        synchronized (TwitterApi.class) {
            signedIn = auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
        }
        if (!signedIn) {
            sendError(exchange, 401, 89, "Invalid or expired token.");
            return;
        }
        boolean spent;
        synchronized (TwitterApi.class) {
            long now = System.currentTimeMillis() / 1000;
            if (now >= resetSeconds) {
                remaining = limit;
                resetSeconds = now + WINDOW_SECONDS;
            }
            spent = remaining == 0;
            if (!spent) remaining--;
            exchange.getResponseHeaders().set("x-rate-limit-limit", Integer.toString(limit));
            exchange.getResponseHeaders().set("x-rate-limit-remaining", Integer.toString(remaining));
            exchange.getResponseHeaders().set("x-rate-limit-reset", Long.toString(resetSeconds));
        }
        if (spent) {
            sendError(exchange, 429, 88, "Rate limit exceeded");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String screenName = query.get("screen_name");
        long sinceId = Long.parseLong(query.getOrDefault("since_id", "0"));
        long maxId = Long.parseLong(query.getOrDefault("max_id", Long.toString(Long.MAX_VALUE)));
        int count = Math.min(200, Integer.parseInt(query.getOrDefault("count", "20")));
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("twitter.timeline", "stubs/twitter-timeline.json"))), StandardCharsets.UTF_8));
            JSONArray page = new JSONArray();
            boolean userFound = false;
            // The file may list the tweets in any order; the answer is newest (highest id) first.
            boolean[] taken = new boolean[all.length()];
            while (page.length() < count) {
                int newest = -1;
                for (int i = 0; i < all.length(); i++) {
                    JSONObject tweet = all.getJSONObject(i);
                    long id = tweet.getLong("id");
                    if (!tweet.getJSONObject("user").getString("screen_name").equalsIgnoreCase(screenName)) continue;
                    userFound = true;
                    if (taken[i] || id <= sinceId || id > maxId) continue;
                    if (newest < 0 || id > all.getJSONObject(newest).getLong("id")) newest = i;
                }
                if (newest < 0) break;
                taken[newest] = true;
                JSONObject user = all.getJSONObject(newest).getJSONObject("user");
                for (String key : new String[] {"profile_image_url", "profile_image_url_https"}) {
                    user.put(key, user.getString(key).replace(FILE_BASE_URL, baseUrl));
                }
                page.put(all.getJSONObject(newest));
            }
            // A user is known here only by having at least one tweet in the file, so a user with
            // no tweets in it gets 404 code 34, whereas Twitter answers an existing user who has
            // no tweets with an empty array.
            if (!userFound) {
                sendError(exchange, 404, 34, "Sorry, that page does not exist.");
                return;
            }
            send(exchange, 200, "application/json", page.toString());
        } catch (JSONException e) {
            sendError(exchange, 500, 131, "Internal error");
        }
    }

    /** A 48 pixel square in a colour of its own for each name, with a lighter band across it. */
    static void servePicture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/profile_images/".length());
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = new Color(name.hashCode() & 0x7f7f7f);
        g.setColor(colour);
        g.fillRect(0, 0, 48, 48);
        g.setColor(colour.brighter().brighter());
        g.fillRect(0, 18, 48, 12);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException {
        send(exchange, status, "application/json",
                "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
