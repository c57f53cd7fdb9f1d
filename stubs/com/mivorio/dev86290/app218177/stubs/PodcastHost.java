/*
 * Stand-in for the podcast's host, which can't be had here: a small HTTP server on this machine
 * (127.0.0.1, port 18290 or the system property podcast.host.port) that serves the episode files
 * named in res/values/podcast_tracks.xml. Each episode is a short WAV tone made here on start,
 * served with its publication time as Last-Modified.
 */
package com.mivorio.dev86290.app218177.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class PodcastHost {
    public static final int PORT = Integer.getInteger("podcast.host.port", 18290);
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    /** Episode path to its file content. */
    static final Map<String, byte[]> EPISODES = new LinkedHashMap<>();
    /**
     * Episode path to its publication time, sent as Last-Modified: the episodes came out a day
     * apart, the last one an hour before the host started.
     */
    static final Map<String, Long> PUBLISHED = new LinkedHashMap<>();
    private static HttpServer server;

    private PodcastHost() {}

    /** Starts the host once per process; a host already listening on the port is used as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        long lastPublished = System.currentTimeMillis() - 60 * 60 * 1000L;
        for (int i = 1; i <= 3; i++) {
            EPISODES.put("/podcast/episode" + i + ".wav", tone(220 * i, i));
            PUBLISHED.put("/podcast/episode" + i + ".wav", lastPublished - (3 - i) * 24 * 60 * 60 * 1000L);
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
        } catch (BindException e) {
            return;
        }
        s.createContext("/podcast/", PodcastHost::serveEpisode);
        LiveStream.register(s);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void serveEpisode(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // A page, as a host answers with for a moved episode: a content type the downloader refuses.
        if (path.endsWith(".html")) {
            send(exchange, 200, "text/html", "<html><body>Moved</body></html>".getBytes("UTF-8"));
            return;
        }
        // "/podcast/slow/episodeN.wav" is episode N sent 1 KB each 40 ms, so a download of it
        // can be watched and cancelled midway.
        boolean slow = path.startsWith("/podcast/slow/");
        String episode = slow ? path.replace("/slow/", "/") : path;
        byte[] body = EPISODES.get(episode);
        if (body != null && slow && !"HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    try { Thread.sleep(40); } catch (InterruptedException e) { return; }
                }
            } catch (IOException e) {
                // the client stopped reading: a cancelled download
            }
            return;
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
        } else {
            exchange.getResponseHeaders().set("Last-Modified", httpDate(PUBLISHED.get(episode)));
            // Range and If-Modified-Since headers are ignored, so every request gets the whole
            // file with status 200, whereas a usual static file server answers such requests with
            // 206 or 304.
            send(exchange, 200, "audio/wav", body);
        }
    }

    /** Sends a whole response; a HEAD request gets the headers only. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
        }
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    /** A time as HTTP dates are written (RFC 1123, GMT). */
    static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /** A mono 8 kHz 8-bit WAV file of a sine tone, seconds long. */
    static byte[] tone(int hz, int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }
}
