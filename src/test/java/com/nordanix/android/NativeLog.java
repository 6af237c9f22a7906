/*
 * Reads the log of native calls named by the GLUJNI_LOG environment variable and hands tests only
 * the lines written after a mark. The constructor records the log's byte length. lines() decodes
 * everything past that length, and has() and await() search those lines by prefix.
 */
package com.nordanix.android;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What reached the native stand-in since this mark (it appends each call to $GLUJNI_LOG). */
final class NativeLog {
    private static final String PATH = System.getenv("GLUJNI_LOG");
    private final long m_start;

    NativeLog() {
        // The mark is a byte offset. If the log held 120 bytes at construction, lines() skips
        // those 120 bytes and returns only calls made later.
        m_start = read(0).length;
    }

    List<String> lines() {
        byte[] all = read(0);
        List<String> lines = new ArrayList<String>();
        // Empty pieces are dropped, such as the one after a trailing newline.
        for (String line : new String(all, (int) m_start, all.length - (int) m_start, StandardCharsets.UTF_8).split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    boolean has(String call) {
        for (String line : lines()) {
            if (line.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to five seconds for a call to arrive (GL thread work is asynchronous). */
    void await(String call) {
        for (int i = 0; i < 500; i++) {
            if (has(call)) {
                return;
            }
            GluUtil.sleep(10);
        }
        fail("native never got " + call + "; it got " + lines());
    }

    private static byte[] read(long from) {
        try (RandomAccessFile f = new RandomAccessFile(PATH, "rw")) {
            byte[] b = new byte[(int) (f.length() - from)];
            f.seek(from);
            f.readFully(b);
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
