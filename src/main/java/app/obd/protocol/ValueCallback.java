/*
 * Parses value frames requested by checkDescriptions into the setter entries, each frame holding
 * an id byte followed by that setter's value. It then hands over to checkValues whether the stream
 * completes or fails, so any setter still lacking a value is fetched singly.
 */
package app.obd.protocol;

import app.bluetooth2.ByteUtils;
import app.decode.ConfigKey;
import app.device.Packet;
import app.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ValueCallback extends BaseInterpreter.ResponseObserver {
	public final SetterManager manager;

	public ValueCallback(SetterManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPacket(Packet packet) {
		byte[] values = packet.getPayload();
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(values));
		EnumMap<ConfigKey, SetterManager.SetterEntry> setters = this.manager.setters;
		try {
			Set<Map.Entry<ConfigKey, SetterManager.SetterEntry>> entries = setters.entrySet();
			// Each value is preceded by its setter id
			while (stream.available() != 0) {
				// An unknown id has no known size, so the rest of the frame is dropped; checkValues
				// fetches the setters still lacking a value one by one.
				int id = stream.read() & 0xFF;
				Iterator<Map.Entry<ConfigKey, SetterManager.SetterEntry>> iterator = entries.iterator();
				ConfigKey key = null;
				while (iterator.hasNext()) {
					ConfigKey candidate = iterator.next().getKey();
					// The id is read unsigned, 0–255, and compared with the full key id.
					if (candidate.id.value == id) {
						key = candidate;
						break;
					}
				}
				if (key == null) {
					DebugLog.log("NoSuchPid", ByteUtils.toHexString((byte) id));
					break;
				} else {
					// The size comes from the setter's description, falling back to key.size. For
					// example, a description with count 2 and element size 4 reads 8 bytes.
					int size = this.manager.getSetterSize(key);
					byte[] value = new byte[size];
					// If the frame ends early, read returns fewer bytes and the rest of value
					// stays zero.
					stream.read(value, 0, size);
					setters.get(key).value = value;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onComplete() {
		SetterManager.checkValues(this.manager);
	}

	@Override
	public final void onError(Throwable th) {
		th.printStackTrace();
		// checkValues runs before the error is passed on.
		SetterManager.checkValues(this.manager);
		super.onError(th);
	}
}
