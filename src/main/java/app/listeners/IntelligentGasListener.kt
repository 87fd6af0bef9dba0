/*
 * When the user picks an entry, the selected label is mapped to its key, and bit 0 of the
 * intelligent gas level bitset setting is rewritten through the presenter's setter interpreter.
 */
package app.listeners

import android.view.View
import android.widget.AdapterView
import app.decode.ConfigKey
import app.extensions.byKeyInMap
import codec.PayloadFactory

class IntelligentGasListener(val owner: WpgController.WpgPresenter) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // A null result here means the setting is left untouched.
        val isIoniz =
            owner.intelWpgLabels byKeyInMap owner.intelWpgAdapter?.getItem(position) as String?

        isIoniz?.also {
            // Key 0 switches the intelligent gas level on
            val isOn = it == 0

            // The current bitset is read back and only bit 0 changes, so its other bits keep their
            // values: key 0 sets it, any other key clears it.
            owner.setterDataInterpreter.setValue(
                ConfigKey.NASTAWA_INTELIGENTY_POZIOM_GAZU,
                (owner.setterDataInterpreter.getValue(
                    ConfigKey.NASTAWA_INTELIGENTY_POZIOM_GAZU
                ) as PayloadFactory.BitsetBytes).also { it.bits.set(0, isOn) }
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
