/*
 * Converts objects to byte arrays and back; implementations pick the format.
 */
package app.decode;

public interface Codec {
	byte[] serialize(Object obj);
	Object deserialize(byte[] data);
}
