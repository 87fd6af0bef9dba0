package app.obd.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.AppStart.openLink;
import static start.AppStart.pairStandIn;
import static start.AppStart.runUntil;
import static start.AppStart.standInOnAppSocket;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.bluetooth.BluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.decode.ConfigKey;
import app.decode.PidKey;
import app.device.DeviceProvider;
import app.di.AppComponent;
import app.di.ApplicationTask;
import com.mirerio.stagfuel.application.MainApplication;
import app.events.CatalogEvent;
import app.events.ParameterEvent;
import app.events.DeviceStateEvent;
import app.events.SetterEvent;
import app.fuel.ParamSession;
import stub.controller.StandInController;

/**
 * Jobs 61-65 through the app's own DeviceProvider, DeviceConnection, DeviceController,
 * SetterManager, ParamSession and EntriesInterpreter, built as app/di builds them, on Robolectric's
 * Bluetooth: a bonded device whose socket streams are the stand-in controller's.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolChainTest {
    private StandInController device;
    private DeviceProvider provider;
    private DeviceController controller;
    private SetterManager setters;
    private ParamSession params;
    private EntriesInterpreter entries;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        pairStandIn();
        AppComponent component = ((MainApplication) RuntimeEnvironment.getApplication()).applicationComponent;
        provider = component.deviceProviderProvider.get();
        controller = component.deviceControllerProvider.get();
        setters = component.setterManagerProvider.get();
        params = component.paramSessionProvider.get();
        entries = component.entriesInterpreterProvider.get();
        controller.statusSubject.subscribe(events::add);
        setters.statusSubject.subscribe(events::add);
        params.statusSubject.subscribe(events::add);
        entries.statusSubject.subscribe(events::add);

        openLink();
        // The socket exists once ConnectHandler has opened the port; the stand-in then takes its
        // streams.
        device = standInOnAppSocket();
        device.start();
    }

    @After
    public void stop() {
        device.stop();
    }

    private void await(Object event) throws InterruptedException {
        assertTrue("no " + event + " in " + events, runUntil(() -> events.contains(event)));
    }

    /** Job 61 and 7: connect, firmware info, supported commands; a dead device ends in the timeout path. */
    @Test
    public void job61_connectsReadsFirmwareAndTimesOutWhenDeviceStops() throws Exception {
        await(DeviceStateEvent.STATE_INITIALIZED);
        assertEquals(device.serialNumber, controller.firmware.getSerialNumber());
        assertEquals(device.marker, provider.bluetoothConnection.protocol.getMarker());
        device.stop();
        await(DeviceStateEvent.STATE_UNINITIALIZED);
    }

    /** Job 62: the parameters are described and read. */
    @Test
    public void job62_readsParameters() throws Exception {
        await(ParameterEvent.EVENT_PARAMETERS_ANALYZED);
        await(ParameterEvent.EVENT_NEW_DATA);
        assertNotNull(params.getValue(PidKey.PID_OBROTY_SILNIKA));
    }

    /** Job 63: the settings are described and read. */
    @Test
    public void job63_readsSettings() throws Exception {
        await(SetterEvent.EVENT_SETTERS_ANALYZED);
        assertEquals((byte) 2, setters.getValue(ConfigKey.NASTAWA_TYP_CENTRALKI_LED));
    }

    /** Job 64: a written setting reaches the device and reads back changed. */
    @Test
    public void job64_writesSetting() throws Exception {
        await(SetterEvent.EVENT_SETTERS_ANALYZED);
        setters.setValue(ConfigKey.NASTAWA_TYP_CENTRALKI_LED, (byte) 3);
        runUntil(() -> device.getSetting(13)[0] == 3);
        assertArrayEquals(new byte[]{3}, device.getSetting(13));
        assertEquals((byte) 3, setters.getValue(ConfigKey.NASTAWA_TYP_CENTRALKI_LED));
    }

    /** Job 65: the info entries are read, and entries 1 and 3 go back with the phone's registration. */
    @Test
    public void job65_readsInfoEntriesAndRegistersThePhone() throws Exception {
        await(CatalogEvent.ENTRIES_OBTAINED);
        assertTrue(runUntil(() -> device.entries.get(1)[0] == 1 && device.entries.get(3)[0] == 3));
        byte[] key = EntriesInterpreter.deriveKey(BluetoothAdapter.getDefaultAdapter());
        assertArrayEquals(key, Arrays.copyOfRange(device.entries.get(1), 5, 9));
        assertArrayEquals(key, Arrays.copyOfRange(device.entries.get(3), 5, 9));
    }
}
