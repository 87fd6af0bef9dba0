package preference

/**
 * The settings screen's categories; preferences are reached by key.
 */
class PreferenceManager {
    val categories = ArrayList<PreferenceCategory>()

    fun findPreference(key: String): Preference? {
        for (category in categories) {
            for (preference in category.preferences) {
                if (preference.key == key) {
                    return preference
                }
            }
        }
        return null
    }

    /**
     * Every preference with that key (each presenter adds its own categories) is changed.
     */
    fun setEnabled(key: String, enabled: Boolean) {
        for (category in categories) {
            for (preference in category.preferences) {
                if (preference.key == key) {
                    preference.enabled = enabled
                }
            }
        }
    }
}
