/*
 * Tracks each setter's support flag, description and raw value, and drives the multi-step read
 * from the controller. analyzeSetters fetches the supported-setter bitmap and batch-requests
 * descriptions, and checkDescriptions fills gaps one by one and then batch-requests values.
 * checkValues fills missing values and finally asks for the peripheral bitmap, whose
 * BitmapCallback ends the run. Each callback's completion calls the next check, and analysing
 * blocks a second run until reset or BitmapCallback clears it. getValue and setValue read and
 * write the stored bytes through each key's codec.
 */
package app.obd.protocol;

import android.util.Log;

import app.bluetooth2.ByteUtils;
import app.frame.CommandFrame;
import app.decode.CallbackConsumer;
import app.decode.Command;
import app.decode.ConfigKey;
import app.decode.DataTypes;
import app.device.ConnectionSource;
import app.device.DeviceChannel;
import app.device.Packet;
import app.events.SetterEvent;
import app.firmware.FirmwareInfo;
import app.log.DebugLog;
import io.reactivex.Scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SetterManager extends BaseInterpreter<SetterEvent> {

	/**
	 * Holds one entry for every ConfigKey from construction on; reset clears the entries' fields
	 * but never removes them.
	 */
	public final EnumMap<ConfigKey, SetterEntry> setters = new EnumMap<>(ConfigKey.class);
	public final DeviceController device;
	/**
	 * Replaced by reset and filled in by BitmapCallback.
	 */
	public SetterBitmap cache = new SetterBitmap();
	/**
	 * When set prevents concurrent setter analysis
	 */
	public boolean analysing = false;

	public SetterManager(DeviceChannel channel, ConnectionSource connection, DeviceSubjects subjects, Scheduler subscribeScheduler, Scheduler observeScheduler, DeviceController deviceController) {
		super(channel, connection, subjects, subscribeScheduler, observeScheduler);
		this.analysing = false;
		this.device = deviceController;
		for (ConfigKey key : ConfigKey.values())
			this.setters.put(key, new SetterEntry());
	}

	/**
	 * Get setter value
	 *
	 * @param key Setter identifier
	 * @return Setter value or the default value if missing, disabled or not parseable
	 */
	public Object getValue(ConfigKey key) {
		// A setter never read from the controller has a null value and yields the default.
		if (!this.setters.containsKey(key)
				|| null == this.setters.get(key).value)
			return key.defaultValue;

		if (!this.setters.get(key).enabled)
			return key.defaultValue;
		try {
			// The key's codec decodes the stored bytes. Any exception, including a failed float
			// cast in the scaling below, falls through to the default.
			Object value = key.codec.deserialize(this.setters.get(key).value);
			// Value scaling for controller type 30, hardware 1, revision 0 or 1
			if (key.ordinal() == 75
					&& this.device.firmware != null
					&& this.device.firmware.deviceType == 30
					&& this.device.firmware.hardwareVersion == 1
					&& (this.device.firmware.hardwareRevision == 1 || this.device.firmware.hardwareRevision == 0))
				value = (float) value * 0.667f;
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key.defaultValue;
	}

	/**
	 * Sends setter value to device
	 *
	 * @param key Setter id
	 * @param value Value to set
	 */
	public void setValue(ConfigKey key, Object value) {
		if (!this.setters.containsKey(key))
			return;
		// Disabled setters are ignored without any event. The 1.5 factor below undoes the 0.667 in
		// getValue: writing 10 sends 15, which reads back as about 10.005.
		if (this.setters.get(key).enabled) {
			Object scaled = value;
			// Value scaling for controller type 30, hardware 1, revision 0 or 1
			if (key.ordinal() == 75
					&& this.device.firmware != null
					&& this.device.firmware.deviceType == 30
					&& this.device.firmware.hardwareVersion == 1
					&& (this.device.firmware.hardwareRevision == 1 || this.device.firmware.hardwareRevision == 0))
				scaled = (float) scaled * 1.5f;
			// The local copy is updated before the device answers, and SETTER_MODIFIED is emitted
			// without waiting for the reply.
			this.setters.get(key).value = key.codec.serialize(scaled);
			this.sendRequest(new Packet(this.connection, Command.POLECENIE_ODBIERZ_WARTOSC_NASTAWY, (byte) key.id.value, key.codec.serialize(scaled)))
					.subscribe(new CallbackConsumer(21), new CallbackConsumer(22));
			emitStatus(SetterEvent.SETTER_MODIFIED);
		}
	}

	/**
	 * Check if setter is enabled
	 *
	 * @param key Setter identifier
	 * @return True if enabled
	 */
	public boolean isEnabled(ConfigKey key) {
		// A null key gives false, since EnumMap.get(null) returns null.
		return this.setters.get(key) != null && this.setters.get(key).enabled;
	}

	/**
	 * Get size of setter value
	 *
	 * @param key Setter identifier
	 * @return Setter value length
	 */
	public int getSetterSize(ConfigKey key) {
		// Without a description, the size compiled into the key is used.
		byte[] description = this.setters.get(key).description;
		if (description == null)
			return key.size;
		// Bit 0 of byte 1 and all of byte 2 form a 9-bit element count, and the high nibble of
		// byte 1 picks the element size. For example, bytes 0x21 and 0x04 give 260 elements of
		// ELEMENT_SIZES[2].
		return (short) ((description[1] & 1) << 8 | description[2] & 0xFF) * DataTypes.ELEMENT_SIZES[description[1] >> 4 & 0xFF];

	}

	/**
	 * bits is returned unchanged when its first entry is true, or when it is false and refill is
	 * false. A null first entry always yields a fresh all-true 64-entry array.
	 */
	public static Boolean[] ensureBits(Boolean[] bits, boolean refill) {
		// Example: {false, ...} with refill true becomes 64 trues, while {true, ...} comes back as
		// is.
		if (bits[0] != null && (bits[0] || !refill))
			return bits;
		Boolean[] allTrue = new Boolean[64];
		for (int i = 0; i < 64; allTrue[i] = true, ++i) {
		}
		return allTrue;
	}

	@Override
	public final void requestEntries() {
		// Asking for entries starts a full setter analysis, which does nothing while one is
		// running.
		this.analyzeSetters();
	}

	@Override
	public final void reset() {
		// Clearing analysing lets the next analyzeSetters call start a fresh run.
		this.analysing = false;
		this.cache = new SetterBitmap();
		for (Map.Entry<ConfigKey, SetterEntry> setter : setters.entrySet()) {
			SetterEntry entry = setter.getValue();
			entry.enabled = false;
			entry.description = null;
			entry.value = null;
		}
	}

	/**
	 * Second check stage, reached from ValueCallback and SingleValueCallback. Enabled setters
	 * still without a value are requested one by one, and SingleValueCallback calls back here, so
	 * the cycle repeats while values are missing. Once none are missing, the peripheral bitmap is
	 * requested and BitmapCallback finishes the analysis.
	 */
	public static void checkValues(
			SetterManager manager) {
		Set<Map.Entry<ConfigKey, SetterEntry>> entries = manager.setters.entrySet();
		List<ConfigKey> missing = new ArrayList<>(10);
		for (Map.Entry<ConfigKey, SetterEntry> entry : entries) {
			ConfigKey key = entry.getKey();
			// The supported-setters entry itself is never checked for a value.
			if (entry.getValue().enabled && manager.setters.get(key).value == null && key != ConfigKey.NASTAWA_WSPIERANE_NASTAWY) {
				DebugLog.log("Setter Value Mismatch:", ByteUtils.toHexString((byte) key.id.value));
				missing.add(key);
			}
		}
		if (missing.isEmpty())
			manager.sendRequest(new Packet(manager.connection, Command.POLECENIE_WYSLIJ_DOSTEPNE_PERYFERIA, (byte) 0)).subscribe(new BitmapCallback(manager));
		else {
			LinkedList<Packet> requests = new LinkedList<>();
			for (ConfigKey key : missing)
				requests.add(new Packet(manager.connection, Command.POLECENIE_WYSLIJ_WARTOSC_NASTAWY, (byte) key.id.value));
			manager.sendQueue(requests, Command.POLECENIE_WYSLIJ_WARTOSC_NASTAWY.reply).subscribe(new SingleValueCallback(manager));
		}
	}

	/**
	 * With firstRound true, missing descriptions get one round of individual requests. With
	 * firstRound false, any still missing cause a full reset and restart. Size mismatches are only
	 * logged.
	 */
	public static void checkDescriptions(SetterManager manager, boolean firstRound) {
		Set<Map.Entry<ConfigKey, SetterEntry>> entries = manager.setters.entrySet();
		List<ConfigKey> missing = new ArrayList<>(10);
		for (Map.Entry<ConfigKey, SetterEntry> entry : entries) {
			ConfigKey key = entry.getKey();
			if (entry.getValue().enabled) {
				if (manager.setters.get(key).description == null && key != ConfigKey.NASTAWA_WSPIERANE_NASTAWY) {
					missing.add(key);
					DebugLog.log("Setter Description Mismatch:", ByteUtils.toHexString(((byte) key.id.value)));
				}
				if (((key.size != manager.getSetterSize(key)) && (key != ConfigKey.NASTAWA_WSPIERANE_NASTAWY))) {
					Object[] args = new Object[]{ByteUtils.toHexString((byte) key.id.value), key.size, manager.getSetterSize(key)};
					if (DebugLog.enabled)
						Log.i("Setter Size Mismatch:", String.format("Id:%s From code:%d description:%d", args));
				}
			}
		}
		if (missing.isEmpty()) {
			Set<Map.Entry<ConfigKey, SetterEntry>> entrySet = manager.setters.entrySet();
			// Groups enabled setters into value frames, with start holding the id of a frame's
			// first setter. Each setter adds its size plus one id byte, matching the id-prefixed
			// layout ValueCallback reads.
			CommandFrame count = new CommandFrame(0);
			CommandFrame start = new CommandFrame(1);
			ArrayDeque<Packet> queue = new ArrayDeque<>(2);
			boolean newFrame = true;
			short frameSize = 0;
			for (Map.Entry<ConfigKey, SetterEntry> entry : entrySet) {
				ConfigKey key = entry.getKey();
				if (entry.getValue().enabled && key != ConfigKey.NASTAWA_WSPIERANE_NASTAWY) {
					if (newFrame) {
						start = key.id;
						count.value = 1;
						count.normalize();
						newFrame = false;
						frameSize = 0;
					}
					frameSize = (short) (frameSize + (key.size + 1));
					count.value = (short) (count.value + 1);
					count.normalize();
					// The limit is the firmware's maxFrameSize, or 256 before any firmware info
					// arrives; reaching it queues a request for the frame so far.
					if (frameSize >= ((manager.device.firmware != null) ? manager.device.firmware.maxFrameSize : 256)) {
						count.value = (short) (count.value - 1);
						count.normalize();
						queue.add(new Packet(manager.connection, Command.POLECENIE_WYSLIJ_RAMKE_NASTAW, (byte) start.value, new byte[]{(byte) count.value}));
						newFrame = true;
					}
				}
			}
			if (count.value != 0)
				queue.add(new Packet(manager.connection, Command.POLECENIE_WYSLIJ_RAMKE_NASTAW, (byte) start.value, new byte[]{(byte) count.value}));
			// ValueCallback hands over to checkValues on completion or error.
			manager.sendQueue(queue, Command.POLECENIE_WYSLIJ_RAMKE_NASTAW.reply).subscribe(new ValueCallback(manager));
			return;
		}
		// Individual requests use parameter 1, and SettingsCallback returns here with firstRound
		// false.
		if (firstRound) {
			LinkedList<Packet> requests = new LinkedList<>();
			for (ConfigKey key : missing)
				requests.add(new Packet(manager.connection, Command.POLECENIE_WYSLIJ_OPISY_NASTAW, (byte) key.id.value, new byte[]{1}));
			manager.sendQueue(requests, Command.POLECENIE_WYSLIJ_OPISY_NASTAW.reply).subscribe(new SettingsCallback(manager));
			return;
		}
		// Reached only after the individual round; reset clears analysing so analyzeSetters
		// restarts from the supported bitmap.
		manager.reset();
		manager.analyzeSetters();
	}

	/**
	 * Entry point of the read sequence. A value request with parameter 0 returns the
	 * supported-setter bitmap rather than a single value.
	 */
	public void analyzeSetters() {
		if (!this.analysing) {
			this.analysing = true;
			DebugLog.log("Params", "New setters!");
			sendRequest(new Packet(this.connection, Command.POLECENIE_WYSLIJ_WARTOSC_NASTAWY, (byte) 0))
					.subscribe(new ResponseObserver() {
						@Override
						public final void onPacket(Packet packet) {
							byte[] payload = packet.getPayload();
							SetterManager manager = SetterManager.this;
							BitSet supported = ByteUtils.bytesToBitSetLsbFirst(payload);
							ConfigKey[] keys = ConfigKey.values();
							// Mark setters reported as supported by the controller
							for (int i = 0; i < payload.length * 8; i++) {
								for (ConfigKey key : keys) {
									if (key.id.value == i) {
										manager.setters.get(key).enabled = supported.get(i);
										break;
									}
								}
							}
							// Batches description requests, each description being 8 bytes. With a
							// 256-byte limit a batch is queued once (current + 1) × 8 exceeds 256,
							// that is, when current reaches 32.
							CommandFrame count = new CommandFrame(1);
							CommandFrame start = new CommandFrame(1);
							ArrayDeque<Packet> queue = new ArrayDeque<>(2);
							for (Map.Entry<ConfigKey, SetterEntry> entry : manager.setters.entrySet()) {
								ConfigKey key = entry.getKey();
								if (entry.getValue().enabled && key != ConfigKey.NASTAWA_WSPIERANE_NASTAWY) {
									count.value++;
									count.normalize();
								}
								short current = count.value;
								FirmwareInfo firmware = manager.device.firmware;
								if ((current + 1) * 8 > (firmware != null ? firmware.maxFrameSize : 256)) {
									queue.add(new Packet(manager.connection, Command.POLECENIE_WYSLIJ_OPISY_NASTAW, (byte) start.value,
											new byte[]{(byte) ((byte) current + 1)}));
									start = key.id;
									count.value = 1;
									count.normalize();
								}
							}
							if (count.value > 0)
								queue.add(new Packet(manager.connection, Command.POLECENIE_WYSLIJ_OPISY_NASTAW, (byte) start.value,
										new byte[]{(byte) count.value}));
							manager.sendQueue(queue, Command.POLECENIE_WYSLIJ_OPISY_NASTAW.reply).subscribe(new DescriptionCallback(manager));
						}

						@Override
						public final void onError(Throwable e) {
							// A failure here clears all state, analysing included, but does not
							// restart analysis.
							super.onError(e);
							SetterManager.this.reset();
						}
					});
		}
	}

	/**
	 * Entries stay null until BitmapCallback writes arrays of the same lengths.
	 */
	public static final class SetterBitmap {
		public Boolean[] descriptionBits;
		public Boolean[] flagBits;
		public Boolean[] sizeBits;
		public Boolean[] valueBits;

		public SetterBitmap() {
			this.valueBits = new Boolean[64];
			this.descriptionBits = new Boolean[32];
			this.sizeBits = new Boolean[128];
			this.flagBits = new Boolean[32];
		}
	}

	/**
	 * description is an 8-byte record from DescriptionCallback or a whole reply payload from
	 * SettingsCallback. value holds the raw bytes the key's codec decodes.
	 */
	public static final class SetterEntry {
		public byte[] description;
		public boolean enabled;
		public byte[] value;
	}
}
