package app.obd.protocol;

import app.decode.ConfigKey;
import app.device.Packet;

import java.util.EnumMap;

/**
 * The whole payload, including its leading id byte, is stored as the description.
 */
public final class SettingsCallback extends BaseInterpreter.ResponseObserver {
	public final SetterManager manager;

	public SettingsCallback(SetterManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPacket(Packet payload) {
		SetterManager setterManager = this.manager;
		try {
			EnumMap<ConfigKey, SetterManager.SetterEntry> enumMap = setterManager.setters;
			byte[] bytes = payload.getPayload();
			byte id = bytes[0];
			ConfigKey[] array;

			ConfigKey key = null;
			for (int q = (array = ConfigKey.values()).length, w = 0; w < q; ++w) {
				final ConfigKey key2 = array[w];
				if ((byte) key2.id.value == id) {
					key = key2;
					break;
				}
			}
			// An unmatched id makes get return null. The resulting exception triggers
			// requestState, which clears initialized2.
			enumMap.get(key).description = payload.getPayload();
		} catch (Exception e) {
			this.manager.device.requestState();
		}
	}

	@Override
	public final void onComplete() {
		// false prevents a second individual round, so descriptions still missing lead to a full
		// restart.
		SetterManager.checkDescriptions(this.manager, false);
	}

	@Override
	public final void onError(Throwable throwable) {
		super.onError(throwable);
		SetterManager setterManager = this.manager;
		setterManager.reset();
		setterManager.analyzeSetters();
	}
}
