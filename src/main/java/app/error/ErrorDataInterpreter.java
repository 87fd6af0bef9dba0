package app.error;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;

import app.decode.Command;
import app.decode.FaultGroup;
import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.device.Packet;
import app.events.ErrorEvent;
import app.obd.protocol.BaseInterpreter;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.SetterManager;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;
import render.Lookups;

/**
 * Reads the controller's errors and messages. A reload asks for the number of entries of every
 * fault group (POLECENIE_WYSLIJ_LICZBE_USTEREK), then for each entry of the groups that have any
 * (POLECENIE_WYSLIJ_USTERKI, parameter = the group's code, payload = [entry index]). When all
 * entries are in, errorList is replaced, checkState follows it, and updates publishes
 * EVENT_ERRORS_STATE and then EVENT_ERRORS_RECEIVED.
 *
 * <p>Wire layout assumed here, as the controller's documentation is not in the tree: the count
 * reply holds one count byte per group code (FaultGroup 0..4), a missing byte counting as 0. An
 * entry starts with its 16-bit big-endian code; an entry longer than 4 bytes carries the freeze
 * frame that FuelEventHandler decodes ([4] mask length, then the parameter mask and the values).
 */
public final class ErrorDataInterpreter extends BaseInterpreter<ErrorEvent> {

    /**
     * checkState values, read through ConstantTable.ordinal (value - 1): no entries, stored errors
     * only, current errors, messages only.
     */
    public static final int CHECK_NONE = 1;
    public static final int CHECK_STORED = 2;
    public static final int CHECK_CURRENT = 3;
    public static final int CHECK_MESSAGES = 4;

    /**
     * The entries of the last completed reload, in group order, then in the controller's order.
     */
    public ArrayList<ErrorEntry> errorList = new ArrayList<>();
    public final PublishSubject<ErrorEvent> updates = statusSubject;
    public int checkState = CHECK_NONE;
    /**
     * Set while a reload runs, so the flags of every new data sample do not start another one.
     */
    public volatile boolean loading;

    /**
     * workScheduler, deviceController and setterManager come with the DI binding
     * (app.di.InterpreterBundleFactory); the error workflow does not use them.
     */
    public ErrorDataInterpreter(final MarkerSource connection, final ConnectionSource protocol, final DeviceSubjects eventSource,
                                final Scheduler subscribeScheduler, final Scheduler observeScheduler, final Scheduler workScheduler,
                                final DeviceController deviceController, final SetterManager setterManager) {
        super(connection, protocol, eventSource, subscribeScheduler, observeScheduler);
    }

    /**
     * The text of the entry: the ugic_error string of its code, or for a message the ugic_msg
     * string; a code the app does not know is shown as its hexadecimal number.
     */
    public static String describe(final Context context, final ErrorEntry entry) {
        if (entry.group == FaultGroup.USTERKI_KOMUNIKATY) {
            for (int n = 1; n <= 37; n++) {
                if (Lookups.selectFlag(n) == entry.code) {
                    return context.getString(Lookups.getMessageStringRes(n));
                }
            }
        } else {
            for (int n = 1; n <= 67; n++) {
                if (Lookups.selectCode(n) == entry.code) {
                    return context.getString(Lookups.getErrorStringRes(n));
                }
            }
        }
        return String.format("0x%04X", entry.code & 0xFFFF);
    }

    /**
     * Starts a reload unless one is running.
     */
    public final void reloadErrors() {
        if (loading) {
            return;
        }
        loading = true;
        sendRequest(new Packet(connection, Command.POLECENIE_WYSLIJ_LICZBE_USTEREK, (byte) 0)).subscribe(new CountObserver(this));
    }

    @Override
    public final void requestEntries() {
        reloadErrors();
    }

    /**
     * Drops the entries of the previous connection.
     */
    @Override
    public final void reset() {
        loading = false;
        errorList = new ArrayList<>();
        setCheckState(CHECK_NONE);
    }

    public final void setCheckState(final int state) {
        if (checkState != state) {
            checkState = state;
            emitStatus(ErrorEvent.EVENT_ERRORS_STATE);
        }
    }

    /**
     * Current errors win over stored ones, and both over messages.
     */
    public static int checkStateOf(final ArrayList<ErrorEntry> entries) {
        int state = CHECK_NONE;
        for (final ErrorEntry entry : entries) {
            switch (entry.group) {
                case USTERKI_AKTUALNE_GAZU:
                case USTERKI_AKTUALNE_BENZYNY:
                    return CHECK_CURRENT;
                case USTERKI_ZAPAMIETANE_GAZU:
                case USTERKI_ZAPAMIETANE_BENZYNY:
                    state = CHECK_STORED;
                    break;
                default:
                    if (state == CHECK_NONE) {
                        state = CHECK_MESSAGES;
                    }
            }
        }
        return state;
    }

    final void onEntriesReceived(final ArrayList<ErrorEntry> entries) {
        errorList = entries;
        loading = false;
        setCheckState(checkStateOf(entries));
        emitStatus(ErrorEvent.EVENT_ERRORS_RECEIVED);
    }

    /**
     * One error or message as the controller reported it.
     */
    public static final class ErrorEntry {
        public final FaultGroup group;
        /**
         * The 16-bit code, signed as Lookups.selectCode and selectFlag give it.
         */
        public final short code;
        /**
         * The number shown beside the description: the code read unsigned.
         */
        public final int status;
        public final byte[] payload;

        public ErrorEntry(final FaultGroup group, final byte[] payload) {
            this.group = group;
            this.payload = payload;
            this.code = payload.length >= 2 ? (short) ((payload[0] & 0xFF) << 8 | (payload[1] & 0xFF)) : 0;
            this.status = code & 0xFFFF;
        }
    }

    /**
     * Reads the counts, then asks for every entry in one queue.
     */
    public static final class CountObserver extends ResponseObserver {
        public final ErrorDataInterpreter owner;

        public CountObserver(final ErrorDataInterpreter owner) {
            this.owner = owner;
        }

        @Override
        public final void onPacket(final Packet packet) {
            final byte[] counts = packet.getPayload();
            final LinkedList<Packet> requests = new LinkedList<>();
            for (final FaultGroup group : FaultGroup.values()) {
                final int count = group.code.value < counts.length ? counts[group.code.value] & 0xFF : 0;
                for (int i = 0; i < count; i++) {
                    requests.add(new Packet(owner.connection, Command.POLECENIE_WYSLIJ_USTERKI, (byte) group.code.value, new byte[]{(byte) i}));
                }
            }
            if (requests.isEmpty()) {
                owner.onEntriesReceived(new ArrayList<ErrorEntry>());
            } else {
                owner.sendQueue(requests, Command.POLECENIE_WYSLIJ_USTERKI.reply).subscribe(new EntryObserver(owner));
            }
        }

        @Override
        public final void onError(final Throwable cause) {
            owner.loading = false;
            super.onError(cause);
        }
    }

    /**
     * Collects the entries; the list is handed over only when the whole queue has answered.
     */
    public static final class EntryObserver extends ResponseObserver {
        public final ErrorDataInterpreter owner;
        public final ArrayList<ErrorEntry> entries = new ArrayList<>();

        public EntryObserver(final ErrorDataInterpreter owner) {
            this.owner = owner;
        }

        @Override
        public final void onPacket(final Packet packet) {
            for (final FaultGroup group : FaultGroup.values()) {
                if ((byte) group.code.value == packet.getParam()) {
                    entries.add(new ErrorEntry(group, packet.getPayload()));
                    break;
                }
            }
        }

        @Override
        public final void onFinished() {
            owner.onEntriesReceived(entries);
        }

        @Override
        public final void onError(final Throwable cause) {
            owner.loading = false;
            super.onError(cause);
        }
    }
}
