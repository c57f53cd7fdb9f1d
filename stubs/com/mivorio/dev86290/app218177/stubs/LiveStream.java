/*
 * Stand-in for the podcast host's live stream server, part of PodcastHost: /live plays an endless
 * tone at the real rate (8 kHz 8-bit mono WAV, 64 kbit/s) to each listener, and /7.html is the
 * server's status page built from its own state: listeners connected now, distinct listener
 * addresses, the peak, its capacity, the bitrate, whether the source is on air and the current
 * title (setTitle). The page is one line "current,status,peak,max,unique,bitrate,title".
 * A listener that sends "Icy-MetaData: 1" gets the ICY headers icy-name and icy-metaint too, and
 * after every METAINT bytes of audio a metadata block StreamTitle='<current title>';
 * (IcyOutputStream).
 */
package com.mivorio.dev86290.app218177.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class LiveStream {
    public static final String PATH = "/live";
    static final int MAX_LISTENERS = 32;
    static final int RATE = 8000;
    static final int BITRATE_KBPS = RATE * 8 / 1000;
    /** The station name (icy-name) and the audio bytes between metadata blocks (icy-metaint). */
    public static final String NAME = "Live stand-in";
    static final int METAINT = RATE;

    private static final List<InetAddress> listeners = new ArrayList<>();
    private static int peak;
    private static volatile String title = "";
    private static volatile boolean onAir = true;

    private LiveStream() {}

    /** Adds the stream and its status page to the host. */
    static void register(HttpServer server) {
        server.createContext(PATH, LiveStream::serveStream);
        server.createContext("/7.html", LiveStream::serveStatus);
    }

    /** The title the status page gives as the song now playing. */
    public static void setTitle(String newTitle) {
        title = newTitle;
    }

    /** Off air, the stream is refused and the status page says so. */
    public static void setOnAir(boolean on) {
        onAir = on;
    }

    static void serveStream(HttpExchange exchange) throws IOException {
        InetAddress address = exchange.getRemoteAddress().getAddress();
        synchronized (LiveStream.class) {
            if (!onAir || listeners.size() >= MAX_LISTENERS) {
                PodcastHost.send(exchange, 503, "text/plain", "Stream unavailable".getBytes("UTF-8"));
                return;
            }
            listeners.add(address);
            peak = Math.max(peak, listeners.size());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            if (icy) {
                exchange.getResponseHeaders().set("icy-name", NAME);
                exchange.getResponseHeaders().set("icy-metaint", Integer.toString(METAINT));
            }
            // The stream goes out with HTTP/1.1 chunked transfer encoding, because the JDK server
            // chunks a response whose length is given as 0, whereas an ICY server sends the audio
            // unframed until the connection closes.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            if (icy) {
                out = new IcyOutputStream(out);
            }
            byte[] tone = PodcastHost.tone(440, 1);
            // The header once, then the tone's samples a tenth of a second at a time, for ever
            out.write(tone, 0, 44);
            int chunk = RATE / 10;
            for (int at = 44; onAir; at = at + chunk >= tone.length ? 44 : at + chunk) {
                out.write(tone, at, Math.min(chunk, tone.length - at));
                out.flush();
                Thread.sleep(100);
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            // The listener went away
        } finally {
            synchronized (LiveStream.class) {
                listeners.remove(address);
            }
            exchange.close();
        }
    }

    static void serveStatus(HttpExchange exchange) throws IOException {
        String line;
        synchronized (LiveStream.class) {
            line = listeners.size() + "," + (onAir ? 1 : 0) + "," + peak + "," + MAX_LISTENERS + ","
                    + new HashSet<>(listeners).size() + "," + BITRATE_KBPS + "," + escape(title);
        }
        String page = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + line
                + "</body></html>";
        PodcastHost.send(exchange, 200, "text/html", page.getBytes("UTF-8"));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Puts a metadata block after every METAINT bytes of audio: a length byte L, then L * 16 bytes
     * of "StreamTitle='...';" padded with zeros. L is 0 while the title is the one this listener
     * last got, as ICY servers do.
     */
    static final class IcyOutputStream extends FilterOutputStream {
        private int untilBlock = METAINT;
        private String sentTitle;

        IcyOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = Math.min(len, untilBlock);
                out.write(b, off, n);
                off += n;
                len -= n;
                untilBlock -= n;
                if (untilBlock == 0) {
                    writeBlock();
                    untilBlock = METAINT;
                }
            }
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        private void writeBlock() throws IOException {
            String now = title;
            if (now.equals(sentTitle)) {
                out.write(0);
                return;
            }
            sentTitle = now;
            byte[] text = ("StreamTitle='" + now + "';").getBytes(StandardCharsets.UTF_8);
            int units = Math.min(255, (text.length + 15) / 16);
            byte[] block = new byte[1 + units * 16];
            block[0] = (byte) units;
            System.arraycopy(text, 0, block, 1, Math.min(text.length, units * 16));
            out.write(block);
        }
    }
}
