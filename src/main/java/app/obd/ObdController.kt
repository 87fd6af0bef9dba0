package app.obd

import app.bluetooth2.ByteUtils
import codec.BitsetIndex
import codec.PayloadFactory.ByteTriple
import app.decode.Command
import app.decode.ConfigKey
import app.decode.ObdPid
import app.device.ConnectionSource
import app.device.MarkerSource
import app.device.Packet
import app.events.ObdEvent
import app.fuel.ParamSession
import app.frame.CommandFrame
import app.obd.protocol.BaseInterpreter
import app.obd.protocol.ConnectRetryFunction
import app.obd.protocol.DeviceSubjects
import io.reactivex.Observable
import io.reactivex.functions.Function
import app.device.ModemLink
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import app.tasks.PlotWorkerTask
import app.timeout.RetryWithDelay
import com.mirerio.dte.ugic.NativeMethods
import java.util.BitSet
import java.util.concurrent.TimeUnit

class ObdController(markerSource: MarkerSource, connectionSource: ConnectionSource, subjects: DeviceSubjects,
    eventFlow: Scheduler, scheduler: Scheduler, val initInterpreter: app.obd.protocol.DeviceController,
    val setterDataInterpreter: app.obd.protocol.SetterManager, parameterDataInterpreter: ParamSession)
    : app.obd.ObdSession(markerSource, connectionSource, subjects, eventFlow, scheduler){

    var pollTask: ObdDataFrameHandler? = null
    var pidSetPending: Boolean = false

    // Bits checked by arePidsActive().
    var activePids: BitSet? = null

    // First OBD mode flag, updated from mode replies and set when a PID set is applied.
    var obdActive = false

    // Second OBD mode flag, updated from mode replies and set when a PID set is applied.
    var obdReady = false

    // Configuration mode: when true, PID sets are written via POLECENIE_TYMCZASOWY_KONFIG_OBD.
    val temporaryConfigMode = true

    /**
     * Both consumers run on the given scheduler, not on the interpreter's thread.
     */
    init {
        // Subscribe to various events for interpreters updates
        setterDataInterpreter.statusSubject.observeOn(scheduler).subscribe(ObdEventConsumer(this, 0))
        // Any nonzero kind selects the parameter branch of ObdEventConsumer.
        parameterDataInterpreter.statusSubject.observeOn(scheduler).subscribe(ObdEventConsumer(this, 1))
    }

    override fun requestEntries(){
        // Native params created here are released only by reset().
        devicePointer = NativeMethods.CreateTParams()

        // Request the temporary OBD config when the device supports that command
        if(initInterpreter.initialized) {
            val cmd = Command.POLECENIE_TYMCZASOWY_KONFIG_OBD
            val frame = CommandFrame(cmd.code.toInt())
            // The command is sent only if the device listed it among its supported commands.
            if (initInterpreter.supportedCommands[frame.value.toInt()]) {
                sendRequest(Packet(connection, cmd, 0x00.toByte())).subscribe(FirmwareCheckHandler(this))
            }
        }
    }

    // Destroy currently used parameters
    override fun reset() {
        // Setting the pointer to null afterwards keeps a second reset() from deleting the same
        // native params.
        devicePointer?.let { NativeMethods.DeleteTParams(it) }
        devicePointer = null
        // Stop
        pollTask?.let { it.dispose() }
    }

    // ==========================================================================
    // requestActivePids()
    // ==========================================================================
    // Send POLECENIE_WYSLIJ_DANE_OBD with subcommand 0x02 and an empty payload,
    // combined with a 1 s timer. The reply marks which PIDs are enabled, then the
    // polling loop is (re)started. Does nothing without an OBD config.
    fun requestActivePids() {
        if (!hasObdConfig()) return
        val req = Packet(connection, Command.POLECENIE_WYSLIJ_DANE_OBD, 0x02.toByte(), byteArrayOf( ))
        val request = sendRequest(req)
        val timer = Observable.timer(1000L, TimeUnit.MILLISECONDS, Schedulers.computation())
        request.retryWhen(RetryWithDelay()).delaySubscription(timer)
            .subscribe(object : BaseInterpreter.ResponseObserver() {
                override fun onResponse(response: Packet) {
                    val raw = response.payload

                    // Bitset of the enabled PIDs
                    val pidSet= ByteUtils.bytesToBitSetMsbFirst(raw)
                    // Update the enabled flag of every PID
                    for (rawPid in ObdPid.values()) {
                        pidValues[rawPid]?.run {
                            // The bit index is the PID code. PIDs absent from pidValues are
                            // skipped.
                            enabled = pidSet[rawPid.code.toInt()]
                        }
                    }

                    // All Pids reviewed, publish the event
                    emitStatus(ObdEvent.OBD_PIDS_ANALYZED)

                    // Start/restart polling loop, stored to reference for unsubscribe
                    pollTask?.dispose()
                    var pollingCall = ObdDataFrameHandler(this@ObdController)

                    val req = Packet(connection, Command.POLECENIE_WYSLIJ_DANE_OBD, 0x01.toByte())
                    @Suppress("UNCHECKED_CAST")
                    val protoObd = protocol.observeConnection().flatMap(ConnectRetryFunction(req, Command.POLECENIE_WYSLIJ_DANE_OBD.reply, 300) as Function<ModemLink, Observable<Packet>>)
                    protoObd.retryWhen(RetryWithDelay(PlotWorkerTask(3, this@ObdController))).subscribe(pollingCall)
                    // Stored only after subscribe, so reset() and the mode requests see the new
                    // loop.
                    pollTask = pollingCall
                }
            })
    }

    // ==========================================================================
    // hasObdConfig()
    // ==========================================================================
    // Returns true when the setters are loaded, bit 3 of the OBD configuration bytes
    // is set and the configured OBD value equals 2.
    // Guards requestActivePids() and OBD_AVAILABLE.
    fun hasObdConfig(): Boolean {
        if (!setterDataInterpreter.initialized) return false
        // The !! throws when the key is missing from settings. Null bytes count as no OBD config.
        val cfgValue = setterDataInterpreter.setters[ConfigKey.NASTAWA_KONFIGURACJA_OBD]!!.value ?: return false
        // Bit 3 is counted in the LSB-first bitset of the configuration bytes.
        val obdInstalled = ByteUtils.bytesToBitSetLsbFirst(cfgValue)[3]
        if (!obdInstalled) return false
        // Only the second value of the ByteTriple (the high nibble of the first byte; bit 3 above
        // is in the low nibble) is compared.
        val obdModeMatches = if (setterDataInterpreter.initialized) (setterDataInterpreter.getValue(ConfigKey.NASTAWA_KONFIGURACJA_OBD) as ByteTriple).second == 2.toByte() else false
        return obdModeMatches
    }

    // ==========================================================================
    // applyPidSet(BitsetIndex)
    // ==========================================================================
    // Marks the PIDs of the set as supported. When deviceInitialized is set, the set is
    // sent to the device, branching on temporaryConfigMode:
    //   true: POLECENIE_TYMCZASOWY_KONFIG_OBD with subcommand 0x02.
    //   false: POLECENIE_ODBIERZ_WARTOSC_NASTAWY for NASTAWA_OBD_PIDS_SET.
    // Both publish OBD_NEW_ACTIVE_PIDS on reply. Finally both mode flags are set
    // and OBD_MODE_CHANGED is published.
    fun applyPidSet(pidSet: BitsetIndex) {
        val bitSet = pidSet.bits

        // Assign pid info for each pid
        for (i in 0..bitSet.size()) {
            // Codes with no pidValues entry change nothing.
            val obdPid = ObdPid.BY_CODE[i.toByte()]
            pidValues[obdPid]?.run {
                supported = bitSet.get(i)
            }
        }

        // Without deviceInitialized nothing is sent and pidSetPending keeps its value, but the
        // supported flags are still updated above.
        if (initInterpreter.deviceInitialized) {
            // Get pid setting command for device
            if (temporaryConfigMode) {
                val tempCommand = ConfigKey.NASTAWA_OBD_PIDS_SET.codec.serialize(pidSet)
                val cmd = Command.POLECENIE_TYMCZASOWY_KONFIG_OBD
                val req = Packet(connection, cmd, 0x02.toByte(), tempCommand)
                sendRequest(req).subscribe(object : BaseInterpreter.ResponseObserver() { override fun onResponse(response: Packet) { emitStatus(ObdEvent.OBD_NEW_ACTIVE_PIDS) } })
            }else {
                val configKey = ConfigKey.NASTAWA_OBD_PIDS_SET
                // The subcommand byte is the id of the setting being written, and the payload uses
                // the same encoder as the temporary branch.
                val cfgPack = Packet(connection, Command.POLECENIE_ODBIERZ_WARTOSC_NASTAWY, configKey.id.value.toByte(), configKey.codec.serialize(pidSet))
                sendRequest(cfgPack).subscribe(object : BaseInterpreter.ResponseObserver() { override fun onResponse(response: Packet) { emitStatus(ObdEvent.OBD_NEW_ACTIVE_PIDS) } })
            }
            // Cleared once the request is issued, not when the reply arrives.
            pidSetPending = false
        }

        // Both flags are set whether or not a request was sent and before any reply arrives.
        obdActive = true
        obdReady = true
        // Inform active pids info obtained
        emitStatus(ObdEvent.OBD_MODE_CHANGED)
    }

    // Mode flags: [0] = obdActive, [1] = obdReady.
    fun getModeFlags(): BooleanArray = booleanArrayOf(obdActive, obdReady)

    // True only when bits 1 and 2 of activePids are both set.
    fun arePidsActive(): Boolean {
        val pids = activePids ?: return false
        // BitSet.get past its length returns false, so a short set counts as inactive.
        return pids[1] && pids[2]
    }

    // requestModeOn(): POLECENIE_WYSLIJ_DANE_OBD subcommand 0x00 with data byte 0x01.
    // requestModeOff(): POLECENIE_WYSLIJ_DANE_OBD subcommand 0x00 with data byte 0x02.
    // Both require an active pollTask.
    fun requestModeOn() {
        // Returns when pollTask is null (null != false) or already unsubscribed, so a mode request
        // goes out only while a polling loop is live.
        if (pollTask?.isDisposed != false) return
        val req = Packet(connection, Command.POLECENIE_WYSLIJ_DANE_OBD, 0x00.toByte(), byteArrayOf(0x01))
        sendRequest(req).subscribe(object : BaseInterpreter.ResponseObserver() {
            override fun onResponse(response: Packet) { applyModeFrame(response.payload) }
        })
    }

    fun requestModeOff() {
        if (pollTask?.isDisposed != false) return
        val req = Packet(connection, Command.POLECENIE_WYSLIJ_DANE_OBD, 0x00.toByte(), byteArrayOf(0x02))
        sendRequest(req).subscribe(object : BaseInterpreter.ResponseObserver() {
            override fun onResponse(response: Packet) { applyModeFrame(response.payload) }
        })
    }

    // applyModeFrame(): decodes a mode reply and updates state + event.
    // 0x01 → obdActive=true,  obdReady=true
    // 0x02 → obdActive=true,  obdReady=true
    // 0x81 → obdActive=false, obdReady=true
    // 0x82 → obdActive=true,  obdReady=false
    private fun applyModeFrame(payload: ByteArray) {
        // The payload must hold at least one byte. An unknown first byte leaves both flags
        // unchanged, but OBD_MODE_CHANGED is still published.
        when (payload[0]) {
            0x01.toByte() -> { obdActive = true;  obdReady = true  }
            // The "off" reply 0x02 leaves the same flags as 0x01.
            0x02.toByte() -> { obdActive = true;  obdReady = true  }
            0x81.toByte() -> { obdActive = false; obdReady = true  }
            0x82.toByte() -> { obdActive = true;  obdReady = false }
        }
        emitStatus(ObdEvent.OBD_MODE_CHANGED)
    }
}
