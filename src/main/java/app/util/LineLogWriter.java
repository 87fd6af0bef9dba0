/*
 * Writer that collects characters and sends each completed line to the Android debug log. Newline
 * characters end the line and are not logged, and flush and close log any partial line.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

public final class LineLogWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder(128);

    public final void flushBuffer() {
        // An empty buffer is not logged, so blank lines produce no log entry.
        if (buffer.length() > 0) {
            // the completed line is logged, then the buffer is reset
            Log.d("LineLogWriter", buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override public final void close() { flushBuffer(); }
    @Override public final void flush() { flushBuffer(); }
    @Override public final void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            if (c == '\n') flushBuffer();
            else buffer.append(c);
        }
    }
}
