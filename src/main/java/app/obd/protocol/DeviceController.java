package app.obd.protocol;

import com.mirerio.stagfuel.R;

import app.connection.ConnInterfaceInterpreter;
import app.frame.CommandFrame;
import app.decode.CallbackConsumer;
import app.decode.Command;
import app.device.ConnectionSource;
import app.device.ConnectionState;
import app.device.DeviceChannel;
import app.device.Packet;
import app.device.ResponseDecoder;
import app.di.ApplicationTask;
import app.events.DeviceStateEvent;
import app.firmware.FirmwareInfo;
import app.model2.PackedKey;
import app.settings.DeviceOptions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.BitSet;
import java.util.List;

/**
 * Tracks the connected controller's identity. firmware is null until an info packet arrives and
 * again after reset.
 */
public final class DeviceController extends BaseInterpreter<DeviceStateEvent> {

	public boolean deviceInitialized = false;
	public final ConnectionSource connectionSource;
	public final PackedKey appVersion;
	public final DeviceOptions options;
	public final List<Integer> supportedIds;
	public BitSet pendingFlags;
	public FirmwareInfo firmware;
	public String serialNumber;
	public int stage = 0;
	/**
	 * Set while the status stream of readStatus runs; retries happen only while it is set.
	 */
	public volatile boolean active;
	/**
	 * The connection password and the password request, shared with the main screen; the password
	 * is sent once the command list names POLECENIE_HASLA (BitSetDefaultsObserver).
	 */
	public final ConnInterfaceInterpreter connInterface = new ConnInterfaceInterpreter();

	public DeviceController(
			ConnectionSource connection, DeviceChannel channel, DeviceSubjects subjects, DeviceOptions options, PackedKey appVersion, Scheduler subscribeScheduler, Scheduler observeScheduler, List<Integer> supportedIds
	) {
		super(channel, connection, subjects, subscribeScheduler, observeScheduler);
		this.pendingFlags = new BitSet();
		this.supportedIds = supportedIds;
		this.appVersion = appVersion;
		this.connectionSource = connection;
		this.options = options;
		// Connection state changes are observed on observeScheduler and handled by
		// ConnectionStateHandler for the life of this controller.
		Observable<ConnectionState> events = connection.observeState().observeOn(observeScheduler);
		events.subscribe(new ConnectionStateHandler(this), new CallbackConsumer(20));
	}

	/**
	 * The reply to POLECENIE_POLACZ, once any error code it carries has been handled.
	 */
	public static void handleInfoResponse(DeviceController controller, Packet packet) {
		onFirmwareInfo(controller, packet);
	}

	/**
	 * firmware is replaced before the mode check. A first payload byte other than 1 is reported
	 * only as bootloader mode, and deviceInitialized stays as it was.
	 */
	public static void onFirmwareInfo(DeviceController controller, Packet packet) {
		controller.firmware = new FirmwareInfo(packet.getPayload());

		if (packet.getPayload()[0] == 1) {
			boolean supported = false;
			// The device type must appear in supportedIds, so an empty list rejects every
			// controller.
			for (Integer id : controller.supportedIds) {
				if (id == controller.firmware.deviceType) {
					supported = true;
				}
			}

			if (supported) {
				controller.deviceInitialized = true;
				controller.stage = 0;
				controller.emitStatus(DeviceStateEvent.STATE_INITIALIZED);
				PackedKey version = controller.appVersion;
				// The minor counts only when the majors are equal: an app at 3.5 against a minimum
				// of 2.7 is new enough.
				if (!version.enabled
						&& (version.type < controller.firmware.minAppMajor || version.type == controller.firmware.minAppMajor && version.index < controller.firmware.minAppMinor))
					controller.emitStatus(DeviceStateEvent.OLD_PROGRAM_VERSION);

				controller.sendRequest(new Packet(controller.connection, Command.POLECENIE_LISTA_POLECEN_NEW, (byte) 0))
						.subscribe(new BitSetDefaultsObserver(controller));

				// A change is reported only when an earlier serial is known, so the first
				// connection never emits DRIVER_SERIAL_NUMBER_CHANGED.
				if (null != controller.serialNumber && !controller.serialNumber.equals(controller.firmware.getSerialNumber()))
					controller.emitStatus(DeviceStateEvent.DRIVER_SERIAL_NUMBER_CHANGED);
				controller.serialNumber = controller.firmware.getSerialNumber();
			} else {
				// Posts a string resource id, then asks for the state again, which also clears
				// deviceInitialized.
				controller.eventSource.valueSubject.onNext(R.string.app_unsuported_controller);
				controller.requestState().subscribe();
			}
		} else {
			controller.emitStatus(DeviceStateEvent.BOOTLOADER_MODE);
		}
	}

	@Override
	public final void reset() {
		this.deviceInitialized = false;
		this.firmware = null;
	}

	public Observable<ConnectionState> readStatus(final ApplicationTask task) {
		active = true;
		Observable<ConnectionState> statusStream = connectionSource.observeConnection()
				.flatMap(new ResponseDecoder(2))
				.subscribeOn(subscribeScheduler);
		return statusStream
				.doAfterTerminate(new ConnectionStateHandler(this))
				.retryWhen(new ConnectRetryFunction(this, 2, task, 0));
	}

	/**
	 * deviceInitialized is cleared before the status request, so the controller counts as uninitialized
	 * until the next info packet.
	 */
	public Observable<ConnectionState> requestState() {
		deviceInitialized = false;
		return connectionSource.observeConnection().flatMap(new ResponseDecoder(0));
	}

	/**
	 * The commands the controller supports, bit = command code (POLECENIE_LISTA_POLECEN_NEW).
	 */
	public BitSet getSupportedCommands() {
		return pendingFlags;
	}

	public Observable<Packet> executeFunction(CommandFrame frame, byte[] params) {
		return sendRequest(new Packet(this.connection, Command.POLECENIE_WYKONAJ_FUNKCJE, (byte) frame.value, params));
	}

	@Override
	public final void requestEntries() {}

}
