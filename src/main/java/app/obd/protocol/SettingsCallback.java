/*
 * Handles replies to individually requested setter descriptions, storing each payload under the
 * setter whose id is in byte 0. It then runs checkDescriptions in its final round, and on error
 * the manager resets and restarts analysis.
 */
package app.obd.protocol;

import app.decode.ConfigKey;
import app.device.Packet;

import java.util.EnumMap;

public final class SettingsCallback extends BaseInterpreter.ResponseObserver {
	public final SetterManager manager;

	public SettingsCallback(SetterManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPacket(Packet packet) {
		SetterManager setterManager = this.manager;
		try {
			EnumMap<ConfigKey, SetterManager.SetterEntry> setters = setterManager.setters;
			// The whole payload is kept as the description; getSetterSize reads only bytes 1 and 2
			// of it.
			byte[] bytes = packet.getPayload();
			byte id = bytes[0];
			ConfigKey[] keys;

			ConfigKey key = null;
			for (int count = (keys = ConfigKey.values()).length, i = 0; i < count; ++i) {
				final ConfigKey candidate = keys[i];
				if ((byte) candidate.id.value == id) {
					key = candidate;
					break;
				}
			}
			// An unmatched id makes get return null. The resulting exception triggers
			// requestState, which clears deviceInitialized.
			setters.get(key).description = packet.getPayload();
		} catch (Exception e) {
			this.manager.device.requestState();
		}
	}

	@Override
	public final void onComplete() {
		SetterManager.checkDescriptions(this.manager, false);
	}

	@Override
	public final void onError(Throwable throwable) {
		super.onError(throwable);
		SetterManager setterManager = this.manager;
		// reset clears analysing, so analyzeSetters sends a new request.
		setterManager.reset();
		setterManager.analyzeSetters();
	}
}
