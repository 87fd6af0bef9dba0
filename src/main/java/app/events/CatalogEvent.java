/*
 * Fixed set of constants; no values or behaviour are attached.
 */
package app.events;

public enum CatalogEvent {
    UNSUPPORTED_BRAND,
    ENTRIES_OBTAINED,
    ENTRIES_REFRESHED
}
