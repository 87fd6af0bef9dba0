/*
 * Reads one number from a ByteBuffer, in an implementation-defined way.
 */
package app.decode;

import java.nio.ByteBuffer;

public interface ValueReader {
	Number read(final ByteBuffer buffer);
}
