/*
 * Reads a whole InputStream into a byte array through a single shared instance. copyStream moves
 * data in buffer-sized chunks until end of stream, a read error or an optional byte limit.
 */
package com.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {

    private static final LogTag TAG = Log2.newTag(StreamUtil.class, -2129434040);

    private static final StreamUtil INSTANCE = new StreamUtil();

    public static final StreamUtil getInstance() {
        return INSTANCE;
    }

    private StreamUtil() {
        // use getInstance()
    }

    public byte[] readAll(final InputStream in) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.copyStream(in, baos, -1);
        return baos.toByteArray();
    }

    private int copyStream(final InputStream in, final OutputStream out, final int maxBytes) {
        // A non-positive maxBytes means no limit and a 2048-byte buffer; with a limit the buffer
        // is that size and the last read is shortened to end exactly there.
        final byte[] buffer = new byte[maxBytes <= 0 ? 2048 : maxBytes];
        int written = 0;
        while (true) {
            int iter = buffer.length;
            if (maxBytes > 0 && (written + iter > maxBytes)) {
                iter = maxBytes - written;
            }
            try {
                final int read = in.read(buffer, 0, iter);
                if (read != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                } else {
                    break;
                }
                if (maxBytes > 0 && written >= maxBytes) {
                    break;
                }
            } catch (final IOException e) {
                // A read error ends the copy quietly; what was read so far stays in out.
                break;
            }
        }
        try {
            out.flush();
        } catch (final IOException e) {
            written = -1;
        }
        return written;
    }
}
