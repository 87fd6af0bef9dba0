/*
 * Drives the parameter workflow against the device: requestParamValues asks which parameters are
 * present, marks them in paramTable, starts a retrying data subscription parsed by
 * ParamDataListener and sends batched description requests handled by MultiDescriptionListener.
 * Once descriptions are in, checkDescriptions either finishes initialization or requests the
 * missing ones one by one through SingleDescriptionListener; if those still fail, it resets and
 * restarts the whole sequence. The requested flag blocks a second run until it is cleared, and the
 * state.totalLength set by buildParamMask is what the data listener checks each payload against.
 */
package app.fuel;

import android.util.Log;

import app.bluetooth2.ByteUtils;
import app.decode.Command;
import app.decode.PidKey;
import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.device.Packet;
import app.error.ErrorDataInterpreter;
import app.events.ParameterEvent;
import app.frame.CommandFrame;
import app.log.DebugLog;
import app.obd.protocol.BaseInterpreter;
import app.obd.protocol.ConnectRetryFunction;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.SetterManager;
import app.obd.protocol.UiActionHandler;
import app.signal.SampleRingBuffer;
import app.stats.FuelUsageStats;
import app.timeout.RetryWithDelay;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import waveform.ScopeWaveform;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Parameter workflow. Asks for active param list, subscribe them and retrieve descriptions.
 */
public final class ParamSession extends ParamBase {
    public static final FlagHolder LOG_QUEUE = new FlagHolder(new FeatureFlag());
    public final FuelUsageStats usageStats;
    /** notified when params data arrives */
    public ParamDataListener dataListener;
    /**
     * Supplies the firmware frame size used for batching and receives requestState calls from the
     * description listener.
     */
    public final DeviceController controller;
    /** set after parameter are updated, cleared after received info about parameters */
    public boolean requested = false;
    /**
     * Present keys in EnumMap order, rebuilt by buildParamMask; ParamDataListener reads payload
     * fields in exactly this order.
     */
    public volatile PidKey[] changedParams;
    public ParamState state = new ParamState();

    /**
     * Besides filling paramTable with fresh entries, this wires FuelEventHandler to the session's
     * own status events and UiActionHandler to the controller's status events.
     */
    public ParamSession(MarkerSource gate, ConnectionSource comms, DeviceSubjects subjects, Scheduler ui, Scheduler worker, ErrorDataInterpreter log, SetterManager upgrade, DeviceController controller) {
        super(gate,comms,subjects,ui,worker);
        this.controller = controller;
        // init with default values
        for (PidKey key : PidKey.values()) {
            paramTable.put(key, new ParamEntry(key));
        }
        usageStats = new FuelUsageStats();
        statusSubject.subscribe(new FuelEventHandler(this, log, upgrade));
        controller.statusSubject.subscribe(new UiActionHandler(1,this,controller));
    }

    public static final class ParamState {
        public boolean ready;
        public int totalLength;//expected payload length of a data response
        public int ignitionState = 0;
        public int systemState = 0;
        public int gasLevel = 0;
    }

    /**
     * Runs after a round of description responses. Present keys that still lack a description are
     * collected, while size mismatches are only logged. With none left, the session is marked
     * initialized and EVENT_PARAMETERS_ANALYZED is emitted. Otherwise, multi=true sends one
     * description request per missing key, each asking for a count of 1, and multi=false, used
     * after those single requests, resets and restarts the whole workflow.
     */
    public static void checkDescriptions(ParamSession session, boolean multi) {
        Set<Map.Entry<PidKey, ParamEntry>> entries = session.paramTable.entrySet();
        ArrayList<PidKey> listForRegen = new ArrayList<>(10);
        for (Map.Entry<PidKey, ParamEntry> entry : entries) {
            PidKey key = entry.getKey();
            if (entry.getValue().present) {
                if (session.paramTable.get(key).description == null) {
                    if (key != PidKey.PID_WSPIERANE_PIDY) {
                        listForRegen.add(key);
                        DebugLog.log("Parameter Description Mismatch:", ByteUtils.toHexString((byte) key.code.value));
                    }
                }
                // Compares the built-in size with the one decoded from the description by
                // paramSize; here a mismatch only produces a log line, while ParamDataListener
                // skips such fields.
                if (key.size != session.paramSize(key)) {
                    if (key != PidKey.PID_WSPIERANE_PIDY) {
                        Object[] argList = {ByteUtils.toHexString((byte) key.code.value), key.size, session.paramSize(key)};
                        if (DebugLog.enabled) {
                            Log.i("Parameter Size Mismatch:", String.format("Id:%s From code:%d description:%d", argList));
                        }
                    }
                }
            }
        }
        if (listForRegen.isEmpty()) {
            // Clearing requested lets a later requestParamValues start a new round.
            session.requested = false;
            session.markInitialized();
            session.emitStatus(ParameterEvent.EVENT_PARAMETERS_ANALYZED);
        } else {
            if (multi) {
                LinkedList<Packet> requests = new LinkedList<>();
                for (PidKey key : listForRegen) {
                    requests.add(
                            new Packet(session.connection, Command.POLECENIE_WYSLIJ_OPIS_PARAMETROW, (byte) key.code.value, new byte[]{1}));
                }
                session.sendQueue(requests, Command.POLECENIE_WYSLIJ_OPIS_PARAMETROW.reply).subscribe(new SingleDescriptionListener(session));
            } else {
                session.reset();
                session.requestParamValues();
            }
        }
    }

    @Override
    public final void reset() {
        if (dataListener != null) dataListener.dispose();
        requested = false;
        state = new ParamState(); //cleanup
        for (Map.Entry<PidKey, ParamEntry> entry : paramTable.entrySet()) {
            ParamEntry param = entry.getValue();
            param.present = false;
            param.description = null;
            param.value = 0;
            ScopeWaveform scaler = param.scaler;
            if (scaler != null) {
                // Both ring buffers are cleared while the waveform's write lock is held, so other
                // holders of that lock never see contents and indices half reset.
                scaler.lock.writeLock().lock();
                try {
                    if (scaler.overlay != null) {
                        SampleRingBuffer history = scaler.overlay;
                        Arrays.fill(history.buffer, 0.0F);
                        history.writeIndex = 0;
                        history.readIndex = 0;
                        history.full = false;
                    }
                    SampleRingBuffer buffer = scaler.samples;
                    Arrays.fill(buffer.buffer, 0.0F);
                    buffer.writeIndex = 0;
                    buffer.readIndex = 0;
                    buffer.full = false;
                } finally {
                    scaler.lock.writeLock().unlock();
                }
            }
        }
    }

    /**
     * Asks the device for its available parameters, subscribes to their values and requests their descriptions.
     * Cleaned up by {@link #reset()}.
     */
    public final void requestParamValues() {
        // Re-entry guard: only one request round runs until reset or a completed checkDescriptions
        // clears the flag.
        if (requested) return;
        state.ready = false;
        requested = true;
        DebugLog.log("Params", "New parameters!");
        sendRequest(new Packet(connection, Command.POLECENIE_WYSLIJ_WARTOSC_PARAMETRU, (byte) 0))
                .subscribe(new BaseInterpreter.ResponseObserver() {
                    /*
                    set which param from entry table set and build param mask
                    get packet description for all set param(mask)
                     */
                    @Override
                    public void onPacket(Packet packet) {
                        byte[] params = packet.getPayload();
                        // The payload is a bitmask read least significant bit first; bit i marks
                        // the PidKey with ordinal i as present.
                        BitSet changedSet = ByteUtils.bytesToBitSetLsbFirst(params);
                        //update table from params included in packet
                        PidKey[] keys = PidKey.values();
                        for (int i = 0; i < keys.length; i++) {
                            ParamSession.this.paramTable.get(keys[i]).present = changedSet.get(i);
                        }
                        // PID_WSPIERANE_PIDY is always excluded here, so it never enters the data
                        // mask or the description batches.
                        ParamSession.this.paramTable.get(PidKey.PID_WSPIERANE_PIDY).present = false;
                        buildParamMask();
                        // Disposing the previous data subscription before replacing it keeps a
                        // single listener parsing data responses.
                        if (dataListener != null) dataListener.dispose();
                        // This buildParamMask call also refreshes changedParams and
                        // state.totalLength, which respHandler relies on; the mask bytes are
                        // reversed before being sent as the request body.
                        byte[] data = ByteUtils.bitSetToBytes(buildParamMask());
                        ByteUtils.reverseBytes(data);
                        final ParamDataListener respHandler = new ParamDataListener(ParamSession.this);
                        final Packet request = new Packet(connection, Command.POLECENIE_WYSLIJ_ZESTAW_PARAMETROW, (byte) data.length, data);
                        Observable<Packet> pipe = protocol.observeConnection().flatMap(new ConnectRetryFunction(request, Command.POLECENIE_WYSLIJ_ZESTAW_PARAMETROW.reply, 100));
                        // A failing data subscription is retried after a delay instead of ending.
                        pipe.retryWhen(new RetryWithDelay(new FuelStatusRunnable()))
                                .subscribe(respHandler);
                        dataListener = respHandler;
                        state.ready = true;
                        //now, collect data for current set about parameters with descriptions
                        CommandFrame lastParamSize = new CommandFrame(0);
                        CommandFrame lastParamId = new CommandFrame(1);
                        final Set<Map.Entry<PidKey, ParamEntry>> paramTableEntries = paramTable.entrySet();
                        // send packets only if describe packet is full filled
                        ArrayDeque<Packet> packets = new ArrayDeque<>(2);
                        for (Map.Entry<PidKey, ParamEntry> entry : paramTableEntries) {
                            PidKey param = entry.getKey();
                            if (entry.getValue().present) {
                                if (param != PidKey.PID_WSPIERANE_PIDY) {
                                    lastParamSize.value++;
                                    lastParamSize.update();
                                }
                            }
                            //flush
                            int maxPayload = (controller.firmware != null ? controller.firmware.maxFrameSize : 256) - 16;
                            // With the 240 limit, once the count reaches 30, (30+1)*8 = 248
                            // exceeds it, so that batch is queued and a new one starts at the
                            // current key with a count of 1.
                            int nextAddition = (lastParamSize.value + 1) * 8;
                            if (nextAddition > maxPayload) {
                                packets.add(new Packet(ParamSession.this.connection, Command.POLECENIE_WYSLIJ_OPIS_PARAMETROW,
                                        (byte) lastParamId.value, new byte[]{(byte) lastParamSize.value}));
                                lastParamId.value = (short) param.code.value;
                                lastParamId.update();
                                //reset counters; the new batch starts with this parameter
                                lastParamSize.value = 1;
                                lastParamSize.update();
                            }
                        }
                        // if anything to send
                        if (lastParamSize.value > 0) {
                            packets.add(new Packet(ParamSession.this.connection, Command.POLECENIE_WYSLIJ_OPIS_PARAMETROW,
                                    (byte) lastParamId.value, new byte[]{(byte) lastParamSize.value}));
                        }
                        // request the parameter descriptions
                        sendQueue(packets, Command.POLECENIE_WYSLIJ_OPIS_PARAMETROW.reply).subscribe(new MultiDescriptionListener(ParamSession.this));
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Resetting after a failed presence request clears requested, so the
                        // workflow can be started again.
                        ParamSession.this.reset();
                    }
                });
    }

    /**
     * Prepare params list to send based on current paramtable {@link PidKey}.
     */
    public final BitSet buildParamMask() {
        // Collects present keys into changedParams and sets a bit at each key's code value,
        // skipping PID_WSPIERANE_PIDY. state.totalLength sums the built-in key.size, not the
        // description size: for example, two present keys of size 2 and 4 give 6, the only payload
        // length ParamDataListener will parse.
        ArrayList<PidKey> list = new ArrayList<>(paramTable.size());
        for (final PidKey key : paramTable.keySet()) {
            if (paramTable.get(key).present) {
                list.add(key);
            }
        }
        list.trimToSize();
        changedParams = list.toArray(new PidKey[list.size()]);
        final BitSet set = new BitSet();
        //compute full length for params
        state.totalLength = 0;
        for (PidKey param : changedParams) {
            if (paramTable.get(param).present && param != PidKey.PID_WSPIERANE_PIDY) {
                set.set(param.code.value);
                state.totalLength += param.size;
            }
        }
        return set;
    }

    @Override
    public final void requestEntries() {
        // This overridden entry point delegates to requestParamValues, so the requested guard
        // applies here too.
        requestParamValues();
    }
}
