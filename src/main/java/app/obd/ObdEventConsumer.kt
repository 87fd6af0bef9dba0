package app.obd

import io.reactivex.functions.Consumer
import codec.BitsetIndex
import app.decode.ConfigKey
import app.events.ObdEvent
import app.events.ParameterEvent
import app.events.SetterEvent

// Handles interpreter events for an ObdController.
// kind 0: setter events (EVENT_SETTERS_ANALYZED requests the active PIDs,
//         publishes OBD_AVAILABLE and applies a pending PID set).
// other kinds: parameter events (the first ParameterEvent passes the values
//         of all updated PIDs on to their info).
class ObdEventConsumer(
        val owner: ObdController,
        val kind: Int
    ) : Consumer<Any> {
        override fun accept(value: Any) {
            val controller = owner
            when (kind) {
                0 -> {
                    val setterEvent = value as SetterEvent
                    if (setterEvent == SetterEvent.EVENT_SETTERS_ANALYZED) {
                        // Request supported PIDs
                        controller.requestActivePids()
                        // Checked after requestActivePids, which itself returns early without an
                        // OBD config.
                        if (controller.hasObdConfig()) {
                            controller.emitStatus(ObdEvent.OBD_AVAILABLE)
                        }
                        // Apply pending pid set
                        if (controller.pidSetPending) {
                            // Get the stored PID set
                            val bitSetIndex = controller.setterDataInterpreter.getValue(ConfigKey.NASTAWA_OBD_PIDS_SET) as BitsetIndex
                            controller.applyPidSet(bitSetIndex)
                            // Cleared even when applyPidSet sent nothing, so a stored set is
                            // applied at most once per pending request.
                            controller.pidSetPending = false
                        }
                    }
                }
                else -> {
                    val parameterEvent = value as ParameterEvent
                    // Only the first declared ParameterEvent constant triggers the transfer. All
                    // other events are ignored.
                    if (parameterEvent == ParameterEvent.values()[0]) {

                        // Collect the PIDs marked as updated
                        val pidsData = controller.pidValues

                        // filter builds a separate map, so changes to pidValues during the loop do
                        // not alter which PIDs are visited.
                        val updatedPids = pidsData.filter { it.value.updated }
                        // transfer numeric value
                        for ((pid, pidData) in updatedPids) {
                            val obdPidData = controller.pidValues[pid]
                            obdPidData?.run {
                                info?.addSample(pidData.numericValue.toFloat())
                            }
                        }
                    }
                }
            }
        }
    }
