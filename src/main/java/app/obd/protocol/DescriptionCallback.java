/*
 * Stores batched setter descriptions from the replies to the requests built in analyzeSetters. It
 * then hands over to checkDescriptions for a first round of checks, whether the stream completes
 * or fails.
 */
package app.obd.protocol;

import app.decode.ConfigKey;
import app.device.Packet;

import java.nio.ByteBuffer;
import java.util.EnumMap;

public final class DescriptionCallback extends BaseInterpreter.ResponseObserver {
	public final SetterManager manager;

	public DescriptionCallback(SetterManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPacket(Packet packet) {
		ByteBuffer buffer = ByteBuffer.wrap(packet.getPayload());
		// param gives the number of 8-byte records; a payload shorter than param × 8 bytes makes
		// buffer.get throw.
		for (int i = 0; i < packet.getParam(); ++i) {
			byte[] description = new byte[8];
			buffer.get(description, 0, 8);
			EnumMap<ConfigKey, SetterManager.SetterEntry> setters = this.manager.setters;
			byte id = description[0];
			ConfigKey[] keys;
			ConfigKey key = null;
			for (int count = (keys = ConfigKey.values()).length, k = 0; k < count; ++k) {
				final ConfigKey candidate = keys[k];
				if ((byte) candidate.id.value == id) {
					key = candidate;
					break;
				}
			}
			// An id matching no key leaves key null, and EnumMap.get(null) returns null, so the
			// record is skipped.
			SetterManager.SetterEntry entry = setters.get(key);
			if (entry != null) {
				entry.description = description;
			}
		}
	}

	@Override
	public final void onComplete() {
		SetterManager.checkDescriptions(this.manager, true);
	}

	@Override
	public final void onError(Throwable throwable) {
		throwable.printStackTrace();
		SetterManager.checkDescriptions(this.manager, true);
		super.onError(throwable);
	}
}
