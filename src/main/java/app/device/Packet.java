/*
 * Builds and reads device protocol frames in a ByteBuffer whose size matches the frame exactly.
 * The constructors either build a frame from a command and optional data, adding the checksum, or
 * wrap raw received bytes as they are. Accessors then read the code, the parameter and the payload
 * at fixed offsets.
 */
package app.device;

import java.nio.ByteBuffer;

import app.decode.Command;

/**
 * A data packet of the device protocol.
 * Layout: [0] marker, [2..3] length (payload + 3), [4] command code,
 * [5] parameter, [6..] payload, last byte checksum.
 */
public final class Packet {
   public final MarkerSource protocol;
   public CommandType type;
   public ByteBuffer buffer;

   /** Stores the byte sum of all preceding bytes in the last byte. */
   public static void addChecksum(ByteBuffer buffer) {
      // The sum wraps modulo 256: bytes 0x10, 0x20 and 0xF0 add up to 0x120, so 0x20 is stored.
      // Absolute gets and puts leave the buffer position unchanged.
      byte crc = 0;

      for(int i = 0; i < buffer.capacity() - 1; ++i) {
         byte b = buffer.get(i);
         crc = (byte)(crc + b);
      }

      buffer.put(buffer.capacity() - 1, crc);
   }

   public final boolean isChecksumValid() {
      byte crc = 0;

      // Uses the backing array's length, so it relies on the buffer covering the whole array, as
      // allocate and wrap do here.
      for(int i = 0; i < this.buffer.array().length - 1; ++i) {
         crc += this.buffer.array()[i];
      }

      return crc == this.buffer.array()[this.buffer.array().length - 1];
   }

   public final void fillCommand(byte commandCode, byte command) {
      this.buffer = ByteBuffer.allocate(7);
      // Command code 0 takes a fixed marker byte and any other code takes the protocol's marker;
      // byte 1 stays zero.
      this.buffer.put(0, commandCode == 0 ? (byte)-84 : this.protocol.getMarker());
      this.buffer.putShort(2, (short)3);
      this.buffer.put(4, commandCode);
      this.buffer.put(5, command);
      addChecksum(this.buffer);
   }

   public final void fillCommandWithData(byte commandCode, byte command, byte[] data) {
      this.buffer = ByteBuffer.allocate(data.length + 7);
      this.buffer.put(0, commandCode == 0 ? (byte)-84 : this.protocol.getMarker());
      // With 4 data bytes the length field is 7 and the buffer is 11 bytes, with the checksum at
      // index 10.
      this.buffer.putShort(2, (short)(data.length + 3));
      this.buffer.put(4, commandCode);
      this.buffer.put(5, command);

      // Equals data.length, because capacity was set to data.length + 7.
      int dataLength = this.buffer.capacity() - 7;
      for(int i = 0; i < dataLength; ++i) {
         this.buffer.put(i + 6, data[i]);
      }

      addChecksum(this.buffer);
   }

   public final byte[] getRawBytes() {
      return this.buffer.array();
   }

   public final byte[] getPayload() {
      // A length field of 7 yields 4 payload bytes starting at index 6; a field larger than the
      // buffer makes get throw IndexOutOfBoundsException.
      int payloadLength = this.buffer.getShort(2) - 3;
      byte[] payload = new byte[payloadLength];

      for(int i = 0; i < payloadLength; ++i) {
         payload[i] = this.buffer.get(i + 6);
      }

      return payload;
   }

   public final byte getCommandCode() {
      return this.buffer.get(4);
   }

   public final byte getParam() {
      return this.buffer.get(5);
   }

   public Packet(MarkerSource protocol, Command command, byte param) {
      this.protocol = protocol;
      this.type = command;
      this.fillCommand(command.code, param);
   }

   public Packet(MarkerSource protocol, Command command, byte param, byte[] data) {
      this.protocol = protocol;
      this.type = command;
      this.fillCommandWithData(command.code, param, data);
   }

   /**
    * Leaves type null and does not check the checksum; callers use isChecksumValid for that.
    */
   public Packet(MarkerSource protocol, byte[] rawData) {
      this.protocol = protocol;
      ByteBuffer buffer = ByteBuffer.wrap(rawData);
      this.buffer = buffer;
   }
}
