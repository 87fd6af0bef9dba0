package preference

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One row of the settings list, found again by its key. The row view is built by createView and
 * kept, so setEnabled can change it later.
 */
abstract class Preference(val key: String) {
    var title: String? = null
    var summary: String? = null
    var enabled = true
        set(value) {
            field = value
            view?.let { applyEnabled(it) }
        }
    var view: View? = null

    fun createView(context: Context): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        row.setPadding(padding, padding, padding, padding)
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.text = title
        texts.addView(titleView)
        if (summary != null) {
            val summaryView = TextView(context)
            summaryView.text = summary
            texts.addView(summaryView)
        }
        row.addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bindRow(context, row)
        view = row
        applyEnabled(row)
        return row
    }

    /**
     * Adds the row's own widgets and click handling.
     */
    protected abstract fun bindRow(context: Context, row: LinearLayout)

    protected open fun applyEnabled(row: View) {
        row.isEnabled = enabled
        row.alpha = if (enabled) 1f else 0.5f
    }
}
