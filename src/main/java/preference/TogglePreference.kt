/*
 * Adds a CheckBox as the row's last child. The box's listener keeps checked in step and calls
 * onChange. A click on the row toggles the box, which runs that same listener.
 */
package preference

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout

/**
 * A row with a check box; each change of the box is passed to onChange.
 */
class TogglePreference(key: String, val onChange: (Boolean) -> Unit, var checked: Boolean) : Preference(key) {
    override fun bindRow(context: Context, row: LinearLayout) {
        val box = CheckBox(context)
        box.isChecked = checked
        // This runs for taps on the box and for row clicks alike; it is attached after isChecked
        // is set, so the starting value does not call onChange.
        box.setOnCheckedChangeListener { _, isChecked ->
            checked = isChecked
            onChange(isChecked)
        }
        row.addView(box)
        row.setOnClickListener {
            if (enabled) {
                box.toggle()
            }
        }
    }

    override fun applyEnabled(row: android.view.View) {
        // The box is the last child added in bindRow, and it is disabled along with the row, so it
        // cannot be tapped directly.
        super.applyEnabled(row)
        (row as LinearLayout).getChildAt(row.childCount - 1).isEnabled = enabled
    }
}
