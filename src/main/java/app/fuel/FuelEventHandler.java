/*
 * Serves two roles, chosen by the objects passed in. As a Consumer, accept runs on each
 * EVENT_NEW_DATA: it compares new PID_STAN_SYSTEMU and PID_WPG_WSKAZANIE readings with cached
 * state to post ignition and status events, advances the usage timer and refreshes the decoded
 * system flag bits. It then triggers error reloads, setter analysis and parameter requests as
 * those flags ask. As an ObservableOnSubscribe, subscribe turns the interpreter's errors of one
 * FaultGroup into display rows and emits them as a single list before completing.
 */
package app.fuel;

import com.mirerio.stagfuel.application.MainApplication;

import app.bluetooth2.ByteUtils;
import app.decode.FaultGroup;
import app.decode.PidKey;
import app.error.ErrorDataInterpreter;
import app.error.ErrorDataInterpreter.ErrorEntry;
import app.error.ErrorTypes;
import app.error.ExpandableErrorRow;
import app.error.SimpleErrorRow;
import app.events.ParameterEvent;
import app.obd.protocol.SetterManager;
import app.stats.FuelUsageStats;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import render.Lookups;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

public final class FuelEventHandler implements Consumer<Object>, ObservableOnSubscribe<Object> {
    /**
     * A ParamSession for accept or a FaultGroup for subscribe; the cast fails with
     * ClassCastException if the other is passed.
     */
    public final Object controller;
    public final ErrorDataInterpreter interpreter;
    /**
     * A SetterManager for accept or a MainApplication for subscribe.
     */
    public final Object application;

    @Override
    public final void accept(Object value) {
        ParamSession session = (ParamSession) controller;
        SetterManager setterManager = (SetterManager) application;
        ParameterEvent event = (ParameterEvent) value;
        if (event == ParameterEvent.EVENT_NEW_DATA) {
            int systemState = session.getValue(PidKey.PID_STAN_SYSTEMU).intValue();
            // ignitionState still holds the previous system state here. A change between zero and
            // non-zero posts ignition on or off.
            if (session.state.ignitionState == 0 && systemState != 0) {
                session.emitStatus(ParameterEvent.EVENT_IGNITION_ON);
            } else if (session.state.ignitionState != 0 && systemState == 0) {
                session.emitStatus(ParameterEvent.EVENT_IGNITION_OFF);
            }

            if (session.state.ignitionState != systemState) {
                session.state.ignitionState = systemState;
            }
            // systemState tracks the system state separately. At most one status change is posted per
            // sample, and a state change takes priority over a PID_WPG_WSKAZANIE change.
            if (session.state.systemState != session.getValue(PidKey.PID_STAN_SYSTEMU).intValue()) {
                session.state.systemState = session.getValue(PidKey.PID_STAN_SYSTEMU).intValue();
                session.emitStatus(ParameterEvent.EVENT_STATUS_CHANGE);
            } else if (session.state.gasLevel != session.getValue(PidKey.PID_WPG_WSKAZANIE).intValue()) {
                session.state.gasLevel = session.getValue(PidKey.PID_WPG_WSKAZANIE).intValue();
                session.emitStatus(ParameterEvent.EVENT_STATUS_CHANGE);
            }

            FuelUsageStats fuelUsageStats = session.usageStats;
            // totalTime is seeded from PID_GC_TOTAL_TIME only while it is still 0.0, so later
            // samples do not overwrite it.
            if (fuelUsageStats.totalTime == 0.0d) {
                fuelUsageStats.totalTime = session.getValue(PidKey.PID_GC_TOTAL_TIME).doubleValue();
            }

            FlagHolder logQueue = ParamSession.LOG_QUEUE;
            long timestamp = 0;
            // While the timer runs, elapsed grows by the wall-clock gap since the last sample,
            // e.g. lastTimestamp 10000 and now 10500 add 500 ms. When stopped, lastTimestamp
            // becomes 0, so the first sample after a restart only sets a start time.
            if (((FeatureFlag) logQueue.current).isTimerRunning()) {
                if (fuelUsageStats.lastTimestamp != 0) {
                    long elapsed = fuelUsageStats.elapsed;
                    fuelUsageStats.elapsed = (System.currentTimeMillis() - fuelUsageStats.lastTimestamp) + elapsed;
                }
                timestamp = System.currentTimeMillis();
            }
            fuelUsageStats.lastTimestamp = timestamp;

            int systemFlags = session.paramTable.get(PidKey.PID_FLAGI_SYSTEMOWE_NEW).value.intValue();
            FeatureFlag queueFlag = (FeatureFlag) logQueue.current;
            // The int is sign-extended, so a negative flags word also sets bits 32 to 63.
            long flags = systemFlags;
            // Decoding runs only when the raw value differs from the last sample, which keeps bits
            // in step with rawFlags.
            if (queueFlag.rawFlags != flags) {
                queueFlag.rawFlags = flags;
                // one bit of the set per set bit of the flags, lowest first
                BitSet bitSet = new BitSet();
                long remaining = queueFlag.rawFlags;
                int i = 0;
                while (remaining != 0) {
                    // % 2 tests the low bit, and the unsigned shift makes negative values end too;
                    // flags 0b1010 set bits 1 and 3.
                    if (remaining % 2 != 0) {
                        bitSet.set(i);
                    }
                    i++;
                    remaining >>>= 1;
                }
                queueFlag.bits = bitSet;
            }
            ErrorDataInterpreter errorDataInterpreter = interpreter;
            if (((FeatureFlag) logQueue.current).hasActiveErrors() || ((FeatureFlag) logQueue.current).hasStoredErrors() || ((FeatureFlag) logQueue.current).hasErrorsChanged()) {
                errorDataInterpreter.reloadErrors();
            }

            // These checks are independent, so one sample can trigger an error reload, setter
            // analysis and a parameter request together.
            if (((FeatureFlag) logQueue.current).hasSettersChanged()) {
                setterManager.analyzeSetters();
            }
            if (((FeatureFlag) logQueue.current).needsParamValues()) {
                session.requestParamValues();
            }
        }
    }

    @Override
    public final void subscribe(ObservableEmitter<Object> emitter) {
        FaultGroup faultGroup = (FaultGroup) controller;
        MainApplication mainApplication = (MainApplication) application;
        ErrorDataInterpreter errorDataInterpreter = interpreter;
        // Raw list holding both ExpandableErrorRow and SimpleErrorRow items, emitted as one value.
        ArrayList rows = new ArrayList(5);
        ArrayList<ErrorEntry> errorList = errorDataInterpreter.errorList;
        ArrayList<ErrorEntry> matching = new ArrayList<>();
        for (ErrorEntry entry : errorList) {
            if (entry.group == faultGroup) {
                matching.add(entry);
            }
        }
        for (ErrorEntry errorEntry : matching) {
            // gas fault code lookup; its result is not used further
            if (faultGroup == FaultGroup.USTERKI_AKTUALNE_GAZU) {
                int matchedCode = 0;
                for (int candidate : Lookups.getErrorOrdinals()) {
                    if (Lookups.selectCode(candidate) == errorEntry.code) {
                        matchedCode = candidate;
                        break;
                    }
                }
                if (matchedCode != 0) {
                    ErrorTypes.values();
                }
            }
            if (faultGroup == FaultGroup.USTERKI_AKTUALNE_GAZU) {
                int matchedCode = 0;
                for (int candidate : Lookups.getErrorOrdinals()) {
                    if (Lookups.selectCode(candidate) == errorEntry.code) {
                        matchedCode = candidate;
                        break;
                    }
                }
                if (matchedCode != 0) {
                    ErrorTypes.values();
                }
            }
            byte[] payload = errorEntry.payload;
            // Payloads longer than four bytes get an expandable row that may carry a parameter
            // block; null or shorter payloads get a plain row.
            if (payload != null && payload.length > 4) {
                ExpandableErrorRow expandableErrorRow = new ExpandableErrorRow(mainApplication, ErrorDataInterpreter.describe(mainApplication, errorEntry), errorEntry.status, faultGroup.color);
                byte[] data = errorEntry.payload;
                // data[4] is read unsigned, so the mask is 0 to 255 bytes: a 12-byte payload with
                // data[4] = 2 has mask bytes 5 and 6 and values in bytes 7 to 11. If the mask
                // would run past the end, the row keeps no children.
                int maskLength = data != null && data.length > 4 ? data[4] & 0xFF : -1;
                if (maskLength >= 0 && maskLength + 5 <= data.length) {
                    // data[4] is the length of the parameter bit mask at offset 5; the values follow the mask
                    ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOfRange(data, maskLength + 5, data.length));
                    BitSet bits = ByteUtils.bytesToBitSetLsbFirst(Arrays.copyOfRange(data, 5, maskLength + 5));
                    ArrayList<PidKey> pidKeys = new ArrayList<>();
                    // Bit 0 is skipped; each set bit from 1 up selects every PidKey whose
                    // definition index equals it, in bit order then enum order.
                    for (int bit = 1; bit < bits.length(); bit++) {
                        if (bits.get(bit)) {
                            for (PidKey pidKey : PidKey.values()) {
                                if (pidKey.definition.index == bit) {
                                    pidKeys.add(pidKey);
                                }
                            }
                        }
                    }
                    for (PidKey pidKey : pidKeys) {
                        String label = mainApplication.getString(pidKey.labelRes);
                        // All keys read from one buffer in list order, and decimals sets the
                        // digits, so 2 formats 12.3456 as "12.35"; String.format uses the default
                        // locale, so the separator may be a comma.
                        String value = String.format("%." + pidKey.decimals + "f", pidKey.decoder.read(buffer).floatValue());
                        int color = mainApplication.getResources().getColor(pidKey.colorRes);
                        expandableErrorRow.children.add(new SimpleErrorRow(expandableErrorRow.context, label + ": " + value, 0, color, expandableErrorRow.infoId));
                        expandableErrorRow.buildLayout();
                    }
                }
                rows.add(expandableErrorRow);
            } else {
                rows.add(new SimpleErrorRow(mainApplication, ErrorDataInterpreter.describe(mainApplication, errorEntry), errorEntry.status, faultGroup.color, null));
            }
        }
        // One list is emitted, empty when no entry matches, then the stream completes; an
        // exception thrown above reaches the subscriber as an error through RxJava's create.
        emitter.onNext(rows);
        emitter.onComplete();
    }

    public FuelEventHandler(Object controller, ErrorDataInterpreter interpreter, Object application) {
        this.controller = controller;
        this.interpreter = interpreter;
        this.application = application;
    }
}
