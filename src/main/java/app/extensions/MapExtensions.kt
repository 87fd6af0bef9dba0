package app.extensions

/**
 * The first key whose value equals [value], or null.
 */
infix fun <K, V> Map<K, V>.byKeyInMap(value: V?): K? = entries.firstOrNull { it.value == value }?.key
