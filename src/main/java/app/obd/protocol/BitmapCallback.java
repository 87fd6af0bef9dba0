/*
 * Finishes setter analysis by decoding the peripheral reply requested by checkValues into the
 * manager's SetterBitmap. After that it marks the manager initialized, clears analysing and emits
 * EVENT_SETTERS_ANALYZED. On error the manager is reset and analysis starts over.
 */
package app.obd.protocol;

import app.bluetooth2.ByteUtils;
import app.device.Packet;
import app.events.SetterEvent;

import java.util.BitSet;

public final class BitmapCallback extends BaseInterpreter.ResponseObserver {
	public final SetterManager manager;

	public BitmapCallback(SetterManager setterManager) {
		this.manager = setterManager;
	}

	@Override
	public final void onComplete() {
		SetterManager setterManager = this.manager;
		setterManager.markInitialized();
		setterManager.analysing = false;
		setterManager.emitStatus(SetterEvent.EVENT_SETTERS_ANALYZED);
	}

	@Override
	public final void onPacket(Packet packet) {
		byte[] payload = packet.getPayload();
		SetterManager setterManager = this.manager;
		// The bitmaps are read up to byte 39
		if (payload.length >= 40) {
			// Words are sent little-endian
			BitSet valueSet = ByteUtils.bytesToBitSetLsbFirst(new byte[]{payload[3], payload[2], payload[1], payload[0],
					payload[7], payload[6], payload[5], payload[4]});
			// Bytes 0–7 give the 64 value bits and bytes 8–15 are not read. Bytes 16–19 give the
			// description bits, 20–23 the flag bits and 24–39 the 128 size bits.
			Boolean[] valueBits = new Boolean[64];
			for (int i = 0; i < 64; i++) {
				valueBits[i] = valueSet.get(i);
			}
			// Each array replaces the cache array outright. A payload under 40 bytes leaves the
			// whole cache untouched, yet onComplete still reports analysis done.
			setterManager.cache.valueBits = valueBits;
			BitSet descriptionSet = ByteUtils.bytesToBitSetLsbFirst(new byte[]{payload[19], payload[18], payload[17], payload[16]});
			Boolean[] descriptionBits = new Boolean[32];
			for (int i = 0; i < 32; i++) {
				descriptionBits[i] = descriptionSet.get(i);
			}
			setterManager.cache.descriptionBits = descriptionBits;
			BitSet flagSet = ByteUtils.bytesToBitSetLsbFirst(new byte[]{payload[23], payload[22], payload[21], payload[20]});
			Boolean[] flagBits = new Boolean[32];
			for (int i = 0; i < 32; i++) {
				flagBits[i] = flagSet.get(i);
			}
			setterManager.cache.flagBits = flagBits;
			BitSet sizeSet = ByteUtils.bytesToBitSetLsbFirst(new byte[]{payload[27], payload[26], payload[25], payload[24],
					payload[31], payload[30], payload[29], payload[28], payload[35], payload[34], payload[33], payload[32],
					payload[39], payload[38], payload[37], payload[36]});
			Boolean[] sizeBits = new Boolean[128];
			for (int i = 0; i < 128; i++) {
				sizeBits[i] = sizeSet.get(i);
			}
			setterManager.cache.sizeBits = sizeBits;
		}
	}

	@Override
	public final void onError(Throwable th) {
		super.onError(th);
		SetterManager setterManager = this.manager;
		// reset clears analysing first; without it analyzeSetters would return at once without
		// sending anything.
		setterManager.reset();
		setterManager.analyzeSetters();
	}
}
