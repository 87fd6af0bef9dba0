package preference

/**
 * A titled group of preferences, shown in the order they were added.
 */
class PreferenceCategory(val title: String) {
    val preferences = ArrayList<Preference>()

    fun addPreference(preference: Preference) {
        preferences.add(preference)
    }
}
