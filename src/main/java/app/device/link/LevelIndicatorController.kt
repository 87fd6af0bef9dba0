/*
 * Talks to a device through BaseInterpreter. requestEntries sends a one-byte request and hands the
 * reply to PidFrameParser together with this controller. The cached sensorData, frameBuffer and
 * dirtyFlags are read back by sendPayload, sendLevelSetting and parseStatusBits, and reset wipes
 * them. Configuration is read from and written to the shared SetterManager, whose status stream is
 * watched from construction on.
 */
package app.device.link

import app.bluetooth2.ByteUtils
import app.decode.Command
import app.decode.ConfigKey
import app.device.ConnectionSource
import app.device.MarkerSource
import app.device.Packet
import app.handler.ActionHandler
import app.obd.protocol.BaseInterpreter
import app.obd.protocol.DeviceSubjects
import app.obd.protocol.SetterManager
import app.events.ParameterEvent
import io.reactivex.Scheduler
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.BitSet

/**
 * The first five constructor arguments go straight to BaseInterpreter; setterDataInterpreter is
 * stored for the configuration reads and writes below.
 */
class LevelIndicatorController(sSidHolder: MarkerSource, clientProvider: ConnectionSource, interpreterBroadcaster: DeviceSubjects, ioScheduler: Scheduler, computationScheduler: Scheduler, mainScheduler: Scheduler, initInterpreter: app.obd.protocol.DeviceController, setterDataInterpreter: SetterManager)
    : BaseInterpreter<Any>(sSidHolder, clientProvider, interpreterBroadcaster, ioScheduler, computationScheduler) {

    var stateByte: Byte = 0

    @JvmField val setterInterpreter: SetterManager

    val wildcardAddress = 255
    val settingsAddress = 33
    val levelAddress = 38
    val ledAddress = 42
    val valueAddress = 47

    /**
     * reset clears every bit of this set.
     */
    @JvmField var dirtyFlags = java.util.BitSet()
    /**
     * Sixteen bytes that reset zeroes; sendPayload forwards bytes 10, 11 and 12 as they are, so
     * they go out as zeros right after a reset.
     */
    @JvmField val sensorData = ByteArray(16)
    /**
     * sendLevelSetting sends this buffer whole, and parseStatusBits reads its byte 9 by absolute
     * index, so any buffer assigned here needs at least ten bytes or that read throws
     * IndexOutOfBoundsException.
     */
    @JvmField var frameBuffer: ByteBuffer = ByteBuffer.allocate(10)

    /**
     * The LED panel type byte of the last LED configuration reply (LedBaseView stores it); 0 until
     * one has arrived.
     */
    @JvmField var pendingFlag: Byte = 0

    init {
        this.setterInterpreter = setterDataInterpreter
        // The Disposable returned by subscribe is not stored, so this object keeps no handle to
        // end the subscription.
        this.setterInterpreter.statusSubject.subscribe(ActionHandler(4, this))
    }

    override fun requestEntries() {
        // Spreading an empty array adds nothing, so the payload is the single byte 6.
        super.sendRequest(Packet(connection, Command.POLECENIE_PRZESLIJ_DO_1W, 2, byteArrayOf(6, *arrayOf<Byte>().toByteArray())))
                .subscribe(PidFrameParser(this))
    }

    /**
     * Buffer.clear only sets position to 0 and limit to capacity and keeps the old bytes, so after
     * reset parseStatusBits still sees the previous byte 9.
     */
    override fun reset() {
        dirtyFlags.clear()
        for (i in sensorData.indices) {
            sensorData[i] = 0
        }
        (frameBuffer as Buffer).clear()
    }

    /**
     * Tells the subscribers that PidFrameParser stored new sensor data (or cleared it).
     */
    fun notifyDataChanged() {
        emitStatus(ParameterEvent.EVENT_NEW_DATA)
    }

    fun sendLevelSetting() {
        setterInterpreter.setValue(ConfigKey.NASTAWA_KONFIGURACJA_WSKAZNIKA_POZIOMU, frameBuffer)
    }

    fun unlockFastSwitch(value: Int) {
        // toByte keeps only the low 8 bits, so 255 goes out as -1 and 256 as 0; the empty observer
        // ignores the reply.
        super.sendRequest(Packet(connection, Command.POLECENIE_ODBLOKUJ_SZYBKIE_ZMIANY_WSKAZANIA, value.toByte()))
                .subscribe(object : BaseInterpreter.ResponseObserver() {
                    override fun onResponse(packet: Packet) {}
                })
    }

    fun getLedMode(): Int {
        val key = ConfigKey.NASTAWA_TYP_CENTRALKI_LED
        // Falls back to 2 when the setting is not enabled; otherwise the stored Byte is
        // sign-extended, so a stored 0xFF yields -1, not 255.
        return if (setterInterpreter.isEnabled(key)) (setterInterpreter.getValue(key) as Byte).toInt() else 2
    }

    fun parseStatusBits(): BitSet {
        // An absolute get(9) leaves the buffer position unchanged, so calling this does not
        // disturb relative reads or writes on frameBuffer.
        return ByteUtils.bytesToBitSetLsbFirst(byteArrayOf(frameBuffer.get(9)))
    }

    fun sendPayload(firstByte: Byte) {
        // Four-byte payload: firstByte, then sensorData[10], [11] and [12]; the reply is ignored.
        super.sendRequest(Packet(connection, Command.POLECENIE_PRZESLIJ_DO_1W, 2,
                byteArrayOf(firstByte, sensorData[10], sensorData[11], sensorData[12])))
                .subscribe(object : BaseInterpreter.ResponseObserver() {
                    override fun onResponse(packet: Packet) {}
                })
    }
}
