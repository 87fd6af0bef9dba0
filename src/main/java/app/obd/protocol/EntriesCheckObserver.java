/*
 * Collects the replies to the queued entry reads. When the queue completes, it checks the brand
 * byte of entry 14 against the interpreter's allowed brand ids and reports the outcome.
 */
package app.obd.protocol;

import app.device.Packet;
import app.events.CatalogEvent;

public final class EntriesCheckObserver extends BaseInterpreter.ResponseObserver {

    public final EntriesInterpreter interpreter;

    /**
     * Creates a new instance
     * of {@code EntriesCheckObserver}.
     */
    public EntriesCheckObserver(final EntriesInterpreter interpreter) {
        this.interpreter = interpreter;
    }

    /**
     * This is perceived as data transfer end
     */
    @Override
    public final void onComplete() {
        final EntriesInterpreter i = interpreter;
        boolean allowCommunication = true;

        // The first serialized byte of entry 14, its status field, is taken as the brand. A
        // missing entry 14 or a zero byte lets communication go on. The byte is sign-extended when
        // it is compared with each Integer, so 0x85 matches only -123.
        if (i.entries.entriesByIndex.get(14) != null) {
            if (EntriesInterpreter.Entry.toBytes(i.entries.entriesByIndex.get(14))[0] != 0x00) {
                allowCommunication = false;
                for (final Integer brand_id : interpreter.brandIds) {
                    if (EntriesInterpreter.Entry.toBytes(i.entries.entriesByIndex.get(14))[0]
                            == brand_id) {
                        allowCommunication = true;
                        break;
                    }
                }
            } else { //id 0x00 is a valid brand_id
                EntriesInterpreter.Entry.toBytes(i.entries.entriesByIndex.get(14))[0] = 0x01;
            }
        }

        CatalogEvent event = CatalogEvent.ENTRIES_OBTAINED;

        // A refused brand emits ENTRIES_OBTAINED and then UNSUPPORTED_BRAND, and markInitialized
        // is not called.
        if (!allowCommunication) {
            i.emitStatus(event);
            event = CatalogEvent.UNSUPPORTED_BRAND;
        } else {
            i.markInitialized();
        }

        i.emitStatus(event);
    }

    /**
     * params obtained as result of successful request should be handled here
     * @param inputData
     */
    @Override
    public final void onResponse(final Packet inputData) {
        final EntriesInterpreter.Entry entry = new EntriesInterpreter.Entry(inputData.getPayload());
        // Keyed by the reply's param, which for requestEntries is the entry index 0 to 14; a
        // repeated index replaces the earlier entry.
        interpreter.entries.entriesByIndex.put(inputData.getParam(), entry);
    }
}
