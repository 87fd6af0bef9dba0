/*
 * Reads and updates a numbered set of 12-byte entries on the device. requestEntries queues reads
 * of entries 0 to 14, and EntriesCheckObserver stores each reply in the entries holder, then
 * checks the brand and reports the outcome. refreshEntries later rewrites entries 1 and 3 with a
 * new timestamp and an address-derived key and sends them back. reset swaps in an empty holder, so
 * a new connection starts without the old entries.
 */
package app.obd.protocol;

import android.bluetooth.BluetoothAdapter;
import android.util.SparseArray;

import app.decode.Command;
import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.device.Packet;
import app.events.CatalogEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;

public final class EntriesInterpreter extends BaseInterpreter<CatalogEvent>
{

    /**
     * The brand values EntriesCheckObserver accepts for entry 14.
     */
    public final List<Integer> brandIds;
    public final SetterManager settings;
    public EntryHolder entries = new EntryHolder();

    /**
     * Creates a new instance of {@code EntriesInterpreter}.
     */
    public EntriesInterpreter(final MarkerSource connection, final ConnectionSource protocol, final DeviceSubjects eventSource, final io.reactivex.Scheduler subscribeScheduler, final io.reactivex.Scheduler observeScheduler, final SetterManager settings, final ArrayList brandIds)
    {
        super(connection, protocol, eventSource, subscribeScheduler, observeScheduler);
        this.settings = settings;
        this.brandIds = brandIds;
    }

    /**
     * Hashes the string from adapter.getAddress() with MD5 and keeps bytes 3, 8, 11 and 14 of the
     * 16-byte digest, in that order, as a four-byte key.
     */
    public static byte[] deriveKey(final BluetoothAdapter adapter)
    {
        final String address = adapter.getAddress();

        byte[] key;

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(address.getBytes());
            key = messageDigest.digest();
        } catch (NoSuchAlgorithmException nsae)
        {
            nsae.printStackTrace();
            key = new byte[]{0x00, 0x00, 0x00, 0x00};
        }

        return new byte[]{key[(int)3], key[(int)8], key[(int)11], key[(int)14]};
    }

    /**
     * refreshEntries
     */
    public final void refreshEntries() {

        final CatalogEvent success = CatalogEvent.ENTRIES_REFRESHED;

        try {
            // Entry 1 is rewritten only when its status is 0 or -1; that case falls through to
            // default, which does nothing more.
            switch (entries.entriesByIndex.get(1).status) {
                case 0x00:
                case -1:
                    entries.entriesByIndex.get(1).status = 0x01;
                    // Seconds since the epoch after the default zone's raw offset is subtracted,
                    // with daylight saving ignored. With an offset of +3,600,000 ms, the value is
                    // 3600 below the UTC seconds.
                    entries.entriesByIndex.get(1).timestamp = Long.valueOf((System.currentTimeMillis() - TimeZone.getDefault().getRawOffset()) / 1000).intValue();
                    entries.entriesByIndex.get(1).setKey(deriveKey(BluetoothAdapter.getDefaultAdapter()));
                    // The empty observer ignores the reply's content.
                    sendRequest(new Packet(connection, Command.POLECENIE_ODBIERZ_WPIS_INFO_NEW, (byte) 1, Entry.toBytes(entries.entriesByIndex.get(1)))).subscribe(new ResponseObserver() { });
                default:
                    // No action necessary
                    break;
            }

            // Entry 3 is rewritten with status 3, the current timestamp and the key, whatever its
            // earlier status was.
            entries.entriesByIndex.get(3).status = 0x03;
            entries.entriesByIndex.get(3).timestamp = Long.valueOf((System.currentTimeMillis() - TimeZone.getDefault().getRawOffset()) / 1000).intValue();
            entries.entriesByIndex.get(3).setKey(deriveKey(BluetoothAdapter.getDefaultAdapter()));
            sendRequest(new Packet(connection, Command.POLECENIE_ODBIERZ_WPIS_INFO_NEW, (byte) 3, Entry.toBytes(entries.entriesByIndex.get(3)))).subscribe(new ResponseObserver() { });

            emitStatus(success);
        } catch (final Exception e) {
            emitStatus(success);
        }
    }

    /**
     * Splits minutes into whole hours and the remainder: 135 gives "2H 15M". Both parts keep the
     * sign, so -75 gives "-1H -15M".
     */
    public static String formatDuration(final int minutes)
    {
        final int hoursVal = minutes / 60;
        final int minutesVal = minutes % 60;

        return String.format(Locale.getDefault(), "%dH %dM", hoursVal, minutesVal);
    }

    /**
     * Requests entries 0 to 14 in a single queue.
     */
    @Override
    public final void requestEntries() {
        final Queue<Packet> requests = new LinkedList<>();

        // The byte counter runs 0 through 14, giving 15 requests that go out as one queue with the
        // command's reply options.
        for (byte i = 0; i <= 14; ++i)
        {
            requests.add(new Packet(connection, Command.POLECENIE_WYSLIJ_WPIS_INFO_NEW, i));
        }

        sendQueue(requests, Command.POLECENIE_WYSLIJ_WPIS_INFO_NEW.reply).subscribe(new EntriesCheckObserver(this));
    }

    /**
     * Replaces the {@link EntriesInterpreter#entries} collection with an empty one.
     */
    @Override
    public final void reset() {
        entries = new EntryHolder();
    }

    public static final class EntryHolder {
        @SuppressWarnings("WeakerAccess")
        public final SparseArray<Entry> entriesByIndex = new SparseArray<>();
    }


    /**
     * Wire layout, 12 bytes in big-endian order: byte 0 is status, bytes 1 to 4 the timestamp,
     * bytes 5 to 8 the address key and bytes 9 to 11 extra.
     */
    public static final class Entry
    {
        public byte status;
        public int timestamp;
        public final byte[] addressKey = new byte[4];
        public final byte[] extra = new byte[3];

        public Entry(final byte[] data)
        {
            // Data shorter than 12 bytes throws inside the try; the fields read so far are kept
            // and the rest stay zero.
            try {
                final ByteBuffer buf = ByteBuffer.wrap(data);
                this.status = buf.get(0);
                this.timestamp = buf.getInt(1);
                this.addressKey[0] = buf.get(5);
                this.addressKey[1] = buf.get(6);
                this.addressKey[2] = buf.get(7);
                this.addressKey[3] = buf.get(8);
                this.extra[0] = buf.get(9);
                this.extra[1] = buf.get(10);
                this.extra[2] = buf.get(11);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the first four bytes of key, which must hold at least four.
         */
        void setKey(final byte[] key)
        {
            addressKey[0] = key[0];
            addressKey[1] = key[1];
            addressKey[2] = key[2];
            addressKey[3] = key[3];
        }

        /**
         * Writes the fields in the same order and byte order the constructor reads them, so a
         * parsed entry serializes back to 12 bytes; each call returns a new array.
         */
        public static byte[] toBytes(final Entry entry)
        {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(byteStream);

            try {
                out.write(entry.status);
                out.writeInt(entry.timestamp);
                out.write(entry.addressKey);
                out.write(entry.extra);
            } catch (final IOException e) {
                e.printStackTrace();
            }

            return byteStream.toByteArray();
        }
    }
}
