/*
 * Enum with no constants, so no ErrorTypes value can exist.
 */
package app.error;

public enum ErrorTypes {
	;
}
