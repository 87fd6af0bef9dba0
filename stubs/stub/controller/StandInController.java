// Stand-in for the gas-injection controller device (none can be had here): it speaks the app's framed protocol from its own state.
package stub.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers the app's requests on a pair of byte streams (the app's output as {@link InputStream},
 * the app's input as {@link OutputStream}), on its own thread, e.g. on the pipes of Robolectric's
 * ShadowBluetoothSocket: {@code new StandInController(shadow.getOutputStreamSink(),
 * shadow.getInputStreamFeeder()).start()}. {@link #respond(byte[])} answers one request frame
 * directly (for a USB stand-in or a test).
 *
 * <p>Frame (as app/device/Packet writes and FrameReader reads it): [0] marker, [1] 0, [2..3]
 * big-endian length = payload + 3, [4] command code, [5] parameter, [6..] payload, last byte the
 * 8-bit sum of all bytes before it. Requests with code 0 carry marker 0xAC and the session marker
 * as payload; every reply carries the session marker, the request's command code and, unless
 * noted, the request's parameter.
 *
 * <p>Commands answered (code: request -> reply payload):
 * <ul>
 * <li>0 connect [marker] -> firmware info (layout in {@link #firmwareInfo()}).
 * <li>1 disconnect -> empty.
 * <li>3 command list -> bitmap of supported codes, LSB first (bit c of byte c/8 = code c); 106 is
 * listed only while {@link #password} is set.
 * <li>16 parameter value: param 0 -> supported-parameter bitmap by id, LSB first; param id -> that
 * parameter's value.
 * <li>20 parameter set: param = mask length, payload = mask (bit id%8 of byte id/8) -> the values of
 * the masked, known parameters in ascending id order.
 * <li>28 / 31 parameter description(s): param = first id, payload [count] -> param = records
 * returned, payload = 8-byte descriptions of the next known parameters from that id on.
 * <li>17 setting value: param 0 -> supported-setting bitmap by id, LSB first; param id -> param
 * id, payload the value.
 * <li>22 / 23 setting value frame: param = first id, payload [count] -> [id, value...] for the next
 * count known settings from that id on.
 * <li>29 / 35 setting description(s): as 28 / 31, for settings.
 * <li>26 restore default settings -> empty.
 * <li>27 write setting: param id, payload value -> param id, payload the stored value.
 * <li>30 peripherals -> 40-byte peripheral bitmaps (settable, default all zero).
 * <li>48 switch gas/petrol -> [system state]; toggles the system state between petrol (1) and gas
 * (10) and mirrors it into the system-state parameter.
 * <li>51 one-wire (param 2, LED panel): [6] -> [6, n, 0, 0, slot flags lo, hi, slot values] (n
 * bytes from index 4); [125] -> [125, n, 0, 0, wildcard, led address, picture set]; [0x0d] or
 * [0x50] with three bytes -> writes slots 10..12; [register, value] -> writes the slot of that
 * register; each write replies with its own payload.
 * <li>52 unlock fast indication changes: param = seconds -> empty.
 * <li>64 error count -> one count byte per fault group (the app's FaultGroup codes: 0 current
 * gas errors, 1 stored gas errors, 2 current petrol errors, 3 stored petrol errors, 4 messages);
 * 65 one entry: param group, payload [index] -> the entry (layout in {@link #addFault}); 66 / 67
 * / 68 clear gas (groups 0, 1) / petrol (2, 3) / all errors (0..3) -> empty; 69 error
 * description: payload code (16-bit) -> ASCII text. The system-flags parameter mirrors the
 * faults: bit 0 current gas errors, bit 1 stored gas errors, bit 2 the faults changed since the
 * counts were last read.
 * <li>70 / 73 read info entry: param index -> 12-byte entry (status, BE timestamp, 4-byte key, 3
 * extra); 71 / 74 write info entry: param index, payload entry -> the stored entry.
 * <li>82 firmware info -> as connect.
 * <li>103 execute function: param function, payload data -> [0] (done). Function 1 with [1] zeroes
 * the daily-counter parameter if one is set; function 4 [1]/[0] connects/disconnects OBD and sets
 * the OBD status parameter to 9 / 0.
 * <li>105 OBD data: param 0 [1]/[2] -> [mode byte] (mode on / off); param 1 -> data records
 * [pid, length, data...] (at most 7, rotating over the active PIDs that have data and are in the
 * chosen PID set, the OBD PID-set setting); param 2 ->
 * active-PID bitmap, MSB first (standard OBD layout: PID p is bit 7-(p-1)%8 of byte (p-1)/8).
 * <li>106 password (only with {@link #password} set; without one, 106 is answered as an unknown
 * code): payload the password as ASCII -> [0] (accepted) when it equals {@link #password}, [1]
 * (refused) otherwise. The app asks the user for the password on a refusal.
 * <li>108 temporary OBD config: param 0 -> capability bitmap LSB first (bits 1 and 2 set); param 1
 * -> [0]; param 2 with a PID set ([index hi, lo], then the bitmap MSB first) -> stores it as the
 * OBD PID-set setting (the chosen PIDs), replies it.
 * <li>109 Bluetooth module configuration: param 0, payload the new PIN code as ASCII digits ->
 * empty, the code stored as {@link #bluetoothPin}; a code of other than 4 digits -> error reply
 * code 0xF0, the code unchanged.
 * <li>Any other code -> error reply code 0xF0 (not retried by the app). A frame with a bad
 * checksum -> error reply 0xF5 (the app resends).
 * </ul>
 *
 * <p>The built-in parameters and settings are the app's catalogue (PidKey code and size, ConfigKey
 * id and size); {@link #defineParameter} and {@link #defineSetting} change them. The app reads the
 * supported bitmaps LSB first and expects values in ascending id order. Descriptions encode the
 * size as element type 0 (assumed 1 byte per element) and the byte count in bits 8 of byte 1 and
 * byte 2; bytes 3..7 are 0. Setting id 0 is the supported-settings bitmap itself and parameter id
 * 0 the supported-parameter bitmap, so both are never listed. The firmware-info layout is the one
 * app.firmware.FirmwareInfo reads.
 */
public final class StandInController implements Runnable {
    public static final byte CONNECT_MARKER = (byte) 0xAC;
    public static final byte ERROR_UNKNOWN_COMMAND = (byte) 0xF0;
    public static final byte ERROR_CHECKSUM = (byte) 0xF5;
    public static final int STATE_PETROL = 1;
    public static final int STATE_GAS = 10;

    private static final int[] SUPPORTED_COMMANDS = {
            0, 1, 3, 16, 17, 20, 22, 23, 26, 27, 28, 29, 30, 31, 35, 48, 51, 52,
            64, 65, 66, 67, 68, 69, 70, 71, 73, 74, 82, 103, 105, 108, 109
    };

    private final InputStream fromApp;
    private final OutputStream toApp;
    private Thread thread;
    private volatile boolean running;

    // --- Identity (supported type 30 from the app's list 30, 31, 32, 33, 36, 37, 39, 38) ---
    public int deviceType = 30;
    public int hardwareVersion = 2;
    public int hardwareRevision = 0;
    public int versionMajor = 1;
    public int versionMinor = 0;
    public int versionPatch = 0;
    public int minAppMajor = 0;
    public int minAppMinor = 0;
    public int model = 0;
    public int fuelType = 0;
    public int maxFrameSize = 256;
    public String serialNumber = "STANDIN000000001";

    /** The session marker, learnt from the connect request; 0 before it. */
    public byte marker;
    public boolean connected;

    // --- State keyed by id ---
    public final TreeMap<Integer, byte[]> parameters = new TreeMap<>();
    public final TreeMap<Integer, byte[]> settings = new TreeMap<>();
    public final TreeMap<Integer, byte[]> settingDefaults = new TreeMap<>();
    public final TreeMap<Integer, byte[]> entries = new TreeMap<>();
    /** Errors and messages by fault group (see {@link #addFault}), each entry as sent. */
    public final List<List<byte[]>> faults = new ArrayList<>();
    public boolean faultsChanged;
    /** Parameter whose bits 0..2 mirror the faults, -1 for none. */
    public int faultFlagsParameter = 2;
    public final TreeMap<Integer, String> errorDescriptions = new TreeMap<>();
    public byte[] peripherals = new byte[40];

    /** System state: petrol 1, gas 10; mirrored into the parameter systemStateParameter when >= 0. */
    public int systemState = STATE_PETROL;
    public int systemStateParameter = 1;
    /** Parameter zeroed by function 1 (erase daily counter), -1 for none. */
    public int dailyCounterParameter = 23;
    public int fastSwitchSeconds;
    /** The PIN code of the controller's Bluetooth module. */
    public String bluetoothPin = "1234";
    /** The connection password the app must send (code 106); null for none, as by default. */
    public String password;
    public final List<byte[]> functionCalls = new ArrayList<>();

    // --- LED panel on the one-wire bus ---
    /**
     * Slots as the app's WPG screen reads them: 0 orientation, 1 brightness, 2 volume, 3 auto
     * brightness, 5 tank, 6 check, 7 touch pad, 8 illumination, 9 illumination on gas, 10..12
     * colour (RGB).
     */
    public final byte[] panelSlots = {0, 3, 1, 0, 0, 0, 0, 3, 1, 1, 0, (byte) 255, 0, 0, 0, 0};
    public int panelSlotFlags = 0x07ef; // slots 0-3 and 5-10
    public byte ledWildcardAddress = 0;
    public byte ledAddress = 0;
    public byte ledPictureSet = 0;

    // --- OBD ---
    public final TreeMap<Integer, byte[]> obdData = new TreeMap<>();
    public byte[] activePids = new byte[4];
    public byte[] obdCapabilities = {0x06};
    public boolean obdConnected = true;
    public int obdMode = 1;
    /** OBD link status, mirrored into this parameter (9 connected, 0 not) by function 4 when >= 0. */
    public int obdStatusParameter = 21;
    /** Setting holding the chosen PID set ([index hi, lo], MSB-first bitmap; written by 108 param 2), -1 for none. */
    public int obdPidsSetting = 11;
    private int obdCursor;

    public StandInController(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        // The app's parameter catalogue (app.decode.PidKey): the id is the key's position, the size
        // its value length. Id 0 (PID_WSPIERANE_PIDY) is the supported-parameter bitmap itself.
        defineParameter(1, 1, STATE_PETROL);  // PID_STAN_SYSTEMU
        defineParameter(2, 4, 0);             // PID_FLAGI_SYSTEMOWE_NEW
        defineParameter(3, 2, 2500);          // PID_OBROTY_SILNIKA
        defineParameter(4, 2, 350);           // PID_CZAS_WTRYSKU_BENZYNY_1
        defineParameter(5, 2, 420);           // PID_CZAS_WTRYSKU_GAZU_1
        defineParameter(6, 2, 512);           // PID_LAMBDA_1
        defineParameter(7, 1, 128);           // PID_LAMBDA_1_WR
        defineParameter(8, 2, 512);           // PID_LAMBDA_2
        defineParameter(9, 1, 128);           // PID_LAMBDA_2_WR
        defineParameter(10, 1, 128);          // PID_LAMBDA_DIESEL
        defineParameter(11, 2, 0);            // PID_DAWKA_ON
        defineParameter(12, 2, 120);          // PID_CISNIENIE_GAZU
        defineParameter(13, 2, 100);          // PID_CISNIENIE_MAP
        defineParameter(14, 2, 300);          // PID_TEMPERATURA_SPALIN
        defineParameter(15, 1, 30);           // PID_TEMPERATURA_GAZU
        defineParameter(16, 1, 45);           // PID_TEMPERATURA_REDUKTORA
        defineParameter(17, 2, 0);            // PID_KNOCK_SENSOR
        defineParameter(18, 2, 1240);         // PID_NAPIECIE_ZASILANIA
        defineParameter(19, 1, 2);            // PID_WPG_WSKAZANIE
        defineParameter(20, 1, 0);            // PID_STATUS_IGL
        defineParameter(21, 1, 1);            // PID_STATUS_POLACZENIA_OBD
        defineParameter(22, 4, 36000);        // PID_GC_TOTAL_TIME
        defineParameter(23, 4, 3600);         // PID_GC_DAILY_TIME (erased by function 1)
        defineParameter(24, 4, 7200);         // PID_GC_SINCE_REFUEL
        defineParameter(25, 4, 0);            // PID_GC_INST_TIME
        // The app's setting catalogue (app.decode.ConfigKey): id and value length with the
        // key's default. Id 0 (NASTAWA_WSPIERANE_NASTAWY) is the supported-setting bitmap itself.
        defineSetting(1, new byte[1]);        // NASTAWA_TYP_PALIWA
        defineSetting(2, new byte[1]);        // NASTAWA_TYP_SILNIKA
        defineSetting(3, new byte[6]);        // NASTAWA_ZUZYCIE_GAZU_KONFIG
        defineSetting(4, new byte[4]);        // NASTAWA_TIMER_PB
        defineSetting(5, new byte[4]);        // NASTAWA_TIMER_LPG
        defineSetting(6, new byte[4]);        // NASTAWA_TIMER_PB_OD_POLACZENIA
        defineSetting(7, new byte[4]);        // NASTAWA_TIMER_LPG_OD_POLACZENIA
        defineSetting(8, new byte[4]);        // NASTAWA_TIMER_PRZEGLADU
        defineSetting(9, new byte[4]);        // NASTAWA_TIMER_PRZEGLADU_2
        defineSetting(10, new byte[2]);       // NASTAWA_KONFIGURACJA_OBD
        defineSetting(11, new byte[18]);      // NASTAWA_OBD_PIDS_SET
        defineSetting(12, new byte[10]);      // NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU
        defineSetting(13, new byte[]{2});     // NASTAWA_TYP_CENTRALKI_LED
        defineSetting(14, new byte[4]);       // NASTAWA_INTELIGENTY_POZIOM_GAZU
        for (int i = 0; i <= 14; i++) {
            entries.put(i, new byte[12]);
        }
        for (int group = 0; group <= 4; group++) {
            faults.add(new ArrayList<byte[]>());
        }
        obdData.put(0x04, new byte[]{(byte) 0x40});            // engine load
        obdData.put(0x05, new byte[]{(byte) 0x82});            // coolant 90 C
        obdData.put(0x0B, new byte[]{(byte) 0x28});            // MAP 40 kPa
        obdData.put(0x0C, new byte[]{(byte) 0x27, (byte) 0x10}); // 2500 rpm
        obdData.put(0x0D, new byte[]{(byte) 0x32});            // 50 km/h
        obdData.put(0x0F, new byte[]{(byte) 0x46});            // intake air 30 C
        obdData.put(0x11, new byte[]{(byte) 0x33});            // throttle 20 %
        for (int pid : obdData.keySet()) {
            setMsbFirst(activePids, pid);
        }
        // The chosen PID set starts as all the car's PIDs: index = the first PID, then the bitmap.
        byte[] pidSet = new byte[18];
        pidSet[1] = (byte) (int) obdData.firstKey();
        System.arraycopy(activePids, 0, pidSet, 2, activePids.length);
        defineSetting(obdPidsSetting, pidSet);
    }

    // --- Catalogue ---

    /** Defines (or redefines) a parameter of size bytes holding value, big-endian. */
    public synchronized void defineParameter(int id, int size, long value) {
        parameters.put(id, bigEndian(value, size));
    }

    public synchronized void setParameter(int id, long value) {
        byte[] old = parameters.get(id);
        if (old != null) {
            parameters.put(id, bigEndian(value, old.length));
        }
    }

    /** Defines (or redefines) a setting with its default value, which is also its current value. */
    public synchronized void defineSetting(int id, byte[] defaultValue) {
        settingDefaults.put(id, defaultValue.clone());
        settings.put(id, defaultValue.clone());
    }

    public synchronized byte[] getSetting(int id) {
        byte[] value = settings.get(id);
        return value == null ? null : value.clone();
    }

    // --- Faults ---

    /**
     * Adds an error (groups 0..3) or a message (group 4) with its 16-bit code. The entry is sent as
     * [code, big-endian], and with freeze-frame parameters also [2 reserved bytes] [mask length]
     * [mask: bit id%8 of byte id/8 per parameter id] [the parameters' current values in ascending
     * id order], taken when the fault is added.
     */
    public synchronized void addFault(int group, int code, int... freezeParameters) {
        ByteArrayOutputStream entry = new ByteArrayOutputStream();
        entry.write(code >> 8);
        entry.write(code);
        if (freezeParameters.length > 0) {
            TreeMap<Integer, byte[]> frame = new TreeMap<>();
            for (int id : freezeParameters) {
                if (parameters.containsKey(id)) frame.put(id, parameters.get(id));
            }
            byte[] mask = new byte[frame.isEmpty() ? 0 : frame.lastKey() / 8 + 1];
            for (int id : frame.keySet()) mask[id / 8] |= (byte) (1 << (id % 8));
            entry.write(0);
            entry.write(0);
            entry.write(mask.length);
            entry.write(mask, 0, mask.length);
            for (byte[] value : frame.values()) entry.write(value, 0, value.length);
        }
        faults.get(group).add(entry.toByteArray());
        faultsChanged = true;
        updateFaultFlags();
    }

    /** Removes the faults of the given groups. */
    public synchronized void clearFaults(int... groups) {
        for (int group : groups) {
            if (!faults.get(group).isEmpty()) {
                faults.get(group).clear();
                faultsChanged = true;
            }
        }
        updateFaultFlags();
    }

    private void updateFaultFlags() {
        byte[] old = faultFlagsParameter >= 0 ? parameters.get(faultFlagsParameter) : null;
        if (old == null) return;
        long flags = 0;
        for (byte b : old) flags = flags << 8 | (b & 0xFF);
        flags &= ~7L;
        if (!faults.get(0).isEmpty()) flags |= 1;
        if (!faults.get(1).isEmpty()) flags |= 2;
        if (faultsChanged) flags |= 4;
        setParameter(faultFlagsParameter, flags);
    }

    // --- Streams ---

    public synchronized void start() {
        running = true;
        thread = new Thread(this, "StandInController");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Reads and answers until stop(). A failed read or write (on Java pipes: the thread at the
     * other end has ended, "Write end dead" / "Read end dead") is retried, since the app may read
     * and write from new threads after a reconnect; only a closed stream ends the loop.
     */
    @Override
    public void run() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        while (running) {
            int n;
            try {
                // A Java pipe wakes a blocked reader only on flush, or after a second; the app's
                // socket writes do not flush, so the stand-in polls for bytes instead.
                if (fromApp.available() == 0) {
                    Thread.sleep(2);
                    continue;
                }
                n = fromApp.read(chunk);
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                if (!pause(e)) break;
                continue;
            }
            if (n < 0) {
                break;
            }
            pending.write(chunk, 0, n);
            byte[] buffered = pending.toByteArray();
            int used = 0;
            while (true) {
                int start = findFrameStart(buffered, used);
                if (start < 0) {
                    used = buffered.length;
                    break;
                }
                if (buffered.length - start < 4) {
                    used = start;
                    break;
                }
                int total = ((buffered[start + 2] & 0xFF) << 8 | (buffered[start + 3] & 0xFF)) + 4;
                if (buffered.length - start < total) {
                    used = start;
                    break;
                }
                byte[] reply = respond(Arrays.copyOfRange(buffered, start, start + total));
                if (reply != null) {
                    try {
                        toApp.write(reply);
                        toApp.flush();
                    } catch (IOException e) {
                        // Nobody reads this reply; the app resends what it still needs.
                    }
                }
                used = start + total;
            }
            pending.reset();
            pending.write(buffered, used, buffered.length - used);
        }
        running = false;
    }

    /** Waits a little after a failed read; false when the stream is closed for good. */
    private boolean pause(IOException e) {
        if ("Pipe closed".equals(e.getMessage()) || "Stream closed".equals(e.getMessage())) {
            return false;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException ie) {
            return false;
        }
        return running;
    }

    /** A frame starts at a marker byte followed by 0 and a length of at least 3; -1 when none. */
    private int findFrameStart(byte[] data, int from) {
        for (int i = from; i < data.length; i++) {
            boolean knownMarker = data[i] == CONNECT_MARKER || (marker != 0 && data[i] == marker);
            if (!knownMarker) continue;
            if (i + 1 < data.length && data[i + 1] != 0) continue;
            int length = i + 3 < data.length ? (data[i + 2] & 0xFF) << 8 | (data[i + 3] & 0xFF) : 3;
            if (length < 3 || length > 2044) continue;
            return i;
        }
        return -1;
    }

    // --- Protocol ---

    /** Answers one whole request frame; returns the reply frame (null for a frame too short to answer). */
    public synchronized byte[] respond(byte[] request) {
        if (request.length < 7) {
            return null;
        }
        int code = request[4] & 0xFF;
        byte param = request[5];
        if (checksum(request, request.length - 1) != request[request.length - 1]) {
            return frame(marker != 0 ? marker : request[0], ERROR_CHECKSUM, param, new byte[0]);
        }
        byte[] payload = Arrays.copyOfRange(request, 6, request.length - 1);
        if (code == 0) {
            marker = payload.length > 0 ? payload[0] : request[0];
            connected = true;
            return frame(marker, (byte) 0, param, firmwareInfo());
        }
        byte replyMarker = marker != 0 ? marker : request[0];
        int p = param & 0xFF;
        switch (code) {
            case 1:
                connected = false;
                return reply(replyMarker, code, param, new byte[0]);
            case 3: {
                byte[] commands = bitmapLsbFirst(SUPPORTED_COMMANDS);
                if (password != null) commands[106 / 8] |= (byte) (1 << (106 % 8));
                return reply(replyMarker, code, param, commands);
            }
            case 16:
                if (p == 0) return reply(replyMarker, code, param, bitmapLsbFirst(ids(parameters)));
                return reply(replyMarker, code, param, orEmpty(parameters.get(p)));
            case 20:
                return reply(replyMarker, code, param, parameterValues(payload));
            case 28:
            case 31:
                return descriptions(replyMarker, code, parameters, p, payload.length > 0 ? payload[0] & 0xFF : 1);
            case 17:
                if (p == 0) return reply(replyMarker, code, param, bitmapLsbFirst(ids(settings)));
                return reply(replyMarker, code, param, orEmpty(settings.get(p)));
            case 22:
            case 23:
                return reply(replyMarker, code, param, settingValues(p, payload.length > 0 ? payload[0] & 0xFF : settings.size()));
            case 29:
            case 35:
                return descriptions(replyMarker, code, settings, p, payload.length > 0 ? payload[0] & 0xFF : 1);
            case 26:
                for (Map.Entry<Integer, byte[]> e : settingDefaults.entrySet()) {
                    settings.put(e.getKey(), e.getValue().clone());
                }
                return reply(replyMarker, code, param, new byte[0]);
            case 27:
                if (settings.containsKey(p)) settings.put(p, payload);
                return reply(replyMarker, code, param, orEmpty(settings.get(p)));
            case 30:
                return reply(replyMarker, code, param, peripherals.clone());
            case 48:
                systemState = systemState == STATE_GAS ? STATE_PETROL : STATE_GAS;
                if (systemStateParameter >= 0) setParameter(systemStateParameter, systemState);
                return reply(replyMarker, code, param, new byte[]{(byte) systemState});
            case 51:
                return reply(replyMarker, code, param, oneWire(payload));
            case 52:
                fastSwitchSeconds = p;
                return reply(replyMarker, code, param, new byte[0]);
            case 64: {
                byte[] counts = new byte[faults.size()];
                for (int group = 0; group < counts.length; group++) counts[group] = (byte) faults.get(group).size();
                faultsChanged = false;
                updateFaultFlags();
                return reply(replyMarker, code, param, counts);
            }
            case 65: {
                List<byte[]> list = p < faults.size() ? faults.get(p) : new ArrayList<byte[]>();
                int index = payload.length > 0 ? payload[0] & 0xFF : 0;
                return reply(replyMarker, code, param, index < list.size() ? list.get(index).clone() : new byte[0]);
            }
            case 66:
                clearFaults(0, 1);
                return reply(replyMarker, code, param, new byte[0]);
            case 67:
                clearFaults(2, 3);
                return reply(replyMarker, code, param, new byte[0]);
            case 68:
                clearFaults(0, 1, 2, 3);
                return reply(replyMarker, code, param, new byte[0]);
            case 69: {
                int errorCode = payload.length >= 2 ? (payload[0] & 0xFF) << 8 | (payload[1] & 0xFF) : p;
                String text = errorDescriptions.get(errorCode);
                return reply(replyMarker, code, param, (text == null ? "" : text).getBytes(StandardCharsets.US_ASCII));
            }
            case 70:
            case 73:
                return reply(replyMarker, code, param, entries.containsKey(p) ? entries.get(p).clone() : new byte[12]);
            case 71:
            case 74:
                entries.put(p, payload);
                return reply(replyMarker, code, param, payload.clone());
            case 82:
                return reply(replyMarker, code, param, firmwareInfo());
            case 103:
                functionCalls.add(request.clone());
                if (p == 1 && payload.length > 0 && payload[0] == 1 && dailyCounterParameter >= 0) {
                    setParameter(dailyCounterParameter, 0);
                } else if (p == 4 && payload.length > 0) {
                    obdConnected = payload[0] == 1;
                    if (obdStatusParameter >= 0) setParameter(obdStatusParameter, obdConnected ? 9 : 0);
                }
                return reply(replyMarker, code, param, new byte[]{0});
            case 105:
                return reply(replyMarker, code, param, obd(p, payload));
            case 106:
                if (password == null) return frame(replyMarker, ERROR_UNKNOWN_COMMAND, param, new byte[0]);
                return reply(replyMarker, code, param, new byte[]{(byte) (password.equals(new String(payload, StandardCharsets.US_ASCII)) ? 0 : 1)});
            case 108:
                if (p == 0) return reply(replyMarker, code, param, obdCapabilities.clone());
                if (p == 2 && payload.length > 0) {
                    if (settings.containsKey(obdPidsSetting)) settings.put(obdPidsSetting, payload.clone());
                    return reply(replyMarker, code, param, payload.clone());
                }
                return reply(replyMarker, code, param, new byte[]{0});
            case 109: {
                String pin = new String(payload, StandardCharsets.US_ASCII);
                if (p != 0 || !pin.matches("[0-9]{4}")) return frame(replyMarker, ERROR_UNKNOWN_COMMAND, param, new byte[0]);
                bluetoothPin = pin;
                return reply(replyMarker, code, param, new byte[0]);
            }
            default:
                return frame(replyMarker, ERROR_UNKNOWN_COMMAND, param, new byte[0]);
        }
    }

    /**
     * Firmware info as app.firmware.FirmwareInfo reads it, 29 bytes: [0] mode (1 = application;
     * anything else is bootloader mode), [1] device type, [2] hardware version, [3] hardware
     * revision, [4..6] firmware version major/minor/patch, [7..8] minimum app version major/minor,
     * [9] fuel system type, [10] model, [11..12] maximum frame size (big-endian), [13..28] serial
     * number, ASCII, zero padded. Shorter than 38 bytes, so the app checks no error code (it reads
     * one at index 37 of a longer reply).
     */
    public synchronized byte[] firmwareInfo() {
        byte[] info = new byte[29];
        info[0] = 1;
        info[1] = (byte) deviceType;
        info[2] = (byte) hardwareVersion;
        info[3] = (byte) hardwareRevision;
        info[4] = (byte) versionMajor;
        info[5] = (byte) versionMinor;
        info[6] = (byte) versionPatch;
        info[7] = (byte) minAppMajor;
        info[8] = (byte) minAppMinor;
        info[9] = (byte) fuelType;
        info[10] = (byte) model;
        info[11] = (byte) (maxFrameSize >> 8);
        info[12] = (byte) maxFrameSize;
        byte[] serial = serialNumber.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(serial, 0, info, 13, Math.min(serial.length, 16));
        return info;
    }

    private byte[] parameterValues(byte[] mask) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : parameters.entrySet()) {
            int id = e.getKey();
            if (id / 8 < mask.length && (mask[id / 8] >> (id % 8) & 1) == 1) {
                out.write(e.getValue(), 0, e.getValue().length);
            }
        }
        return out.toByteArray();
    }

    private byte[] settingValues(int firstId, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : settings.tailMap(firstId, true).entrySet()) {
            if (count-- <= 0) break;
            out.write(e.getKey());
            out.write(e.getValue(), 0, e.getValue().length);
        }
        return out.toByteArray();
    }

    /** Reply param = number of 8-byte records, so the app reads exactly those. */
    private byte[] descriptions(byte replyMarker, int code, TreeMap<Integer, byte[]> table, int firstId, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int records = 0;
        for (Map.Entry<Integer, byte[]> e : table.tailMap(Math.max(firstId, 1), true).entrySet()) {
            if (records == count) break;
            int size = e.getValue().length;
            out.write(new byte[]{e.getKey().byteValue(), (byte) (size >> 8 & 1), (byte) size, 0, 0, 0, 0, 0}, 0, 8);
            records++;
        }
        return reply(replyMarker, code, (byte) records, out.toByteArray());
    }

    private byte[] oneWire(byte[] payload) {
        if (payload.length == 0) {
            return payload;
        }
        int register = payload[0] & 0xFF;
        if (payload.length == 1 && register == 6) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            raw.write(panelSlotFlags);
            raw.write(panelSlotFlags >> 8);
            for (int slot = 0; slot <= 15; slot++) {
                if ((panelSlotFlags >> slot & 1) == 0) continue;
                raw.write(panelSlots[slot]);
                if (slot == 10) {
                    raw.write(panelSlots[11]);
                    raw.write(panelSlots[12]);
                    slot += 2;
                }
            }
            return withHeader(register, raw.toByteArray());
        }
        if (payload.length == 1 && register == 125) {
            return withHeader(register, new byte[]{ledWildcardAddress, ledAddress, ledPictureSet});
        }
        if ((register == 0x0d || register == 0x50) && payload.length >= 4) {
            panelSlots[10] = payload[1];
            panelSlots[11] = payload[2];
            panelSlots[12] = payload[3];
        } else if (payload.length >= 2) {
            int slot = registerSlot(register);
            if (slot >= 0) panelSlots[slot] = payload[1];
        }
        return payload.clone();
    }

    /** The panel register each option spinner writes, to the slot the app reads it back from. */
    private static int registerSlot(int register) {
        switch (register) {
            case 5: return 0;
            case 4: return 1;
            case 2: return 2;
            case 7: return 3;
            case 10: return 5;
            case 8: return 6;
            case 9: return 7;
            case 11: return 8;
            case 12: return 9;
            default: return -1;
        }
    }

    private static byte[] withHeader(int register, byte[] raw) {
        byte[] out = new byte[raw.length + 4];
        out[0] = (byte) register;
        out[1] = (byte) raw.length;
        System.arraycopy(raw, 0, out, 4, raw.length);
        return out;
    }

    private byte[] obd(int sub, byte[] payload) {
        if (sub == 0) {
            if (payload.length > 0) obdMode = payload[0];
            return new byte[]{(byte) obdMode};
        }
        if (sub == 2) {
            return activePids.clone();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!obdConnected) {
            return out.toByteArray();
        }
        List<Integer> active = new ArrayList<>();
        for (int pid : obdData.keySet()) {
            int index = (pid - 1) / 8;
            if (pid > 0 && index < activePids.length && (activePids[index] >> (7 - (pid - 1) % 8) & 1) == 1 && chosen(pid)) {
                active.add(pid);
            }
        }
        for (int i = 0; i < Math.min(7, active.size()); i++) {
            int pid = active.get((obdCursor + i) % active.size());
            byte[] data = obdData.get(pid);
            out.write(pid);
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        obdCursor = active.isEmpty() ? 0 : (obdCursor + 7) % active.size();
        return out.toByteArray();
    }

    /** Whether the PID is in the chosen PID set (the setting's bitmap after its 2-byte index); true without that setting. */
    private boolean chosen(int pid) {
        byte[] set = settings.get(obdPidsSetting);
        if (set == null) return true;
        int index = 2 + (pid - 1) / 8;
        return index < set.length && (set[index] >> (7 - (pid - 1) % 8) & 1) == 1;
    }

    // --- Frames ---

    private static byte[] reply(byte replyMarker, int code, byte param, byte[] payload) {
        return frame(replyMarker, (byte) code, param, payload);
    }

    /** Builds a frame as Packet does: marker, 0, length = payload + 3, code, param, payload, sum. */
    public static byte[] frame(byte marker, byte code, byte param, byte[] payload) {
        byte[] out = new byte[payload.length + 7];
        out[0] = marker;
        out[2] = (byte) ((payload.length + 3) >> 8);
        out[3] = (byte) (payload.length + 3);
        out[4] = code;
        out[5] = param;
        System.arraycopy(payload, 0, out, 6, payload.length);
        out[out.length - 1] = checksum(out, out.length - 1);
        return out;
    }

    /** 8-bit wraparound sum of the first length bytes. */
    public static byte checksum(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i];
        }
        return sum;
    }

    private static byte[] bitmapLsbFirst(int[] bits) {
        int max = 0;
        for (int bit : bits) max = Math.max(max, bit);
        byte[] out = new byte[max / 8 + 1];
        for (int bit : bits) out[bit / 8] |= (byte) (1 << (bit % 8));
        return out;
    }

    private static int[] ids(TreeMap<Integer, byte[]> table) {
        int[] ids = new int[table.size()];
        int i = 0;
        for (int id : table.keySet()) ids[i++] = id;
        return ids;
    }

    private static void setMsbFirst(byte[] bitmap, int pid) {
        int index = (pid - 1) / 8;
        if (pid > 0 && index < bitmap.length) bitmap[index] |= (byte) (0x80 >> ((pid - 1) % 8));
    }

    private static byte[] bigEndian(long value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[size - 1 - i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    private static byte[] orEmpty(byte[] value) {
        return value == null ? new byte[0] : value.clone();
    }
}
