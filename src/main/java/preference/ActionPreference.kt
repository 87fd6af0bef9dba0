package preference

import android.content.Context
import android.widget.LinearLayout

/**
 * A row that runs its action when clicked (while enabled).
 */
class ActionPreference(key: String, val action: () -> Unit) : Preference(key) {
    override fun bindRow(context: Context, row: LinearLayout) {
        row.isClickable = true
        row.setOnClickListener {
            if (enabled) {
                action()
            }
        }
    }
}
