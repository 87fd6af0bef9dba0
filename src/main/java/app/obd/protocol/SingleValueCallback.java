/*
 * Stores values requested one at a time by checkValues and returns to checkValues on completion to
 * recheck for gaps.
 */
package app.obd.protocol;

import app.bluetooth2.ByteUtils;
import app.decode.ConfigKey;
import app.device.Packet;
import app.log.DebugLog;

import java.util.EnumMap;
import java.util.Map;

public final class SingleValueCallback extends BaseInterpreter.ResponseObserver {
	public final SetterManager manager;

	public SingleValueCallback(SetterManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPacket(Packet packet) {
		byte[] payload = packet.getPayload();
		// The reply's parameter carries the setter id.
		byte id = packet.getParam();
		EnumMap<ConfigKey, SetterManager.SetterEntry> setters = this.manager.setters;
		ConfigKey key = null;
		// No break: if several keys share the low id byte, the last one wins.
		for (Map.Entry<ConfigKey, SetterManager.SetterEntry> entry : setters.entrySet()) {
			final ConfigKey candidate = entry.getKey();
			if ((byte) candidate.id.value == id) {
				key = candidate;
			}
		}

		if (key == null) {
			DebugLog.log("NoSuchPidException", ByteUtils.toHexString(id));
		} else if (key.size != payload.length) {
			DebugLog.log("PidSizeException", ByteUtils.toHexString(id));
		} else {
			setters.get(key).value = payload;
		}
	}

	@Override
	public final void onComplete() {
		SetterManager.checkValues(this.manager);
	}
}
