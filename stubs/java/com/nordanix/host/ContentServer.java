// Stand-in for the game's content server: an HTTP server on this machine (the JDK's HttpServer)
// serving generated files with HTTP Range support. A file is made from its size and the checksum
// it must have, and streamed as it is sent: 32-bit big-endian words whose unsigned sum is that
// checksum (bytes past the last whole word are 0). For tests it can answer an error status
// instead, break each response off after some bytes, and it records each request's Range header.
package com.nordanix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentServer {
    private final HttpServer m_server;
    private final Map<String, long[]> m_files = new ConcurrentHashMap<String, long[]>();
    private final List<String> m_ranges = new ArrayList<String>();

    /** When not 0, every request gets this status and no file. */
    public volatile int status = 0;
    /** When 0 or more, each response breaks off after this many bytes of the file. */
    public volatile long cutAfter = -1;

    /** Serves at the host and port of the URL. */
    public ContentServer(String url) throws IOException {
        URI u = URI.create(url);
        m_server = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    /** Serves /name: a file of this size whose checksum is this. */
    public void serve(String name, long size, long checksum) {
        m_files.put("/" + name, new long[] { size, checksum });
    }

    /** The Range header of each request so far ("" for none), oldest first. */
    public synchronized List<String> ranges() {
        return new ArrayList<String>(m_ranges);
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        synchronized (this) {
            m_ranges.add(range == null ? "" : range);
        }
        long[] file = m_files.get(x.getRequestURI().getPath());
        if (status != 0 || file == null) {
            x.sendResponseHeaders(status != 0 ? status : 404, -1);
            x.close();
            return;
        }
        long size = file[0];
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= size) {
            x.sendResponseHeaders(416, -1);
            x.close();
            return;
        }
        if (range != null) {
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        x.sendResponseHeaders(range == null ? 200 : 206, size - from);
        long end = cutAfter < 0 ? size : Math.min(size, from + cutAfter);
        byte[] buf = new byte[64 * 1024];
        OutputStream out = x.getResponseBody();
        long word = 0;
        for (long pos = from; pos < end; ) {
            int n = (int) Math.min(buf.length, end - pos);
            for (int i = 0; i < n; i++, pos++) {
                if (i == 0 || (pos & 3) == 0) {
                    word = word(pos >> 2, size, file[1]);
                }
                buf[i] = (byte) (word >>> (24 - 8 * (pos & 3)));
            }
            out.write(buf, 0, n);
        }
        out.flush();
        x.close(); // short of the announced length when cut: the connection is dropped
    }

    /**
     * Word i of a file of this size and checksum: the checksum spread evenly over the whole words,
     * plus a varying amount that the next word takes away again, so the sum stays the checksum.
     */
    private static long word(long i, long size, long checksum) {
        long words = size / 4;
        if (i >= words) {
            return 0;
        }
        long q = checksum / words;
        long spread = Math.max(0, Math.min(0xFFFF, Math.min(q, 0xFFFFFFFEL - q)));
        return q + (i < checksum % words ? 1 : 0) + vary(i, words, spread) - vary(i - 1, words, spread);
    }

    private static long vary(long i, long words, long spread) {
        return i < 0 || i >= words - 1 ? 0 : ((i * 0x9E3779B97F4A7C15L) >>> 33) % (spread + 1);
    }
}
