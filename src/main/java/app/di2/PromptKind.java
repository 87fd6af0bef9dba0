/*
 * Enum with a single constant, GPS_QUESTION, emitted on stateSubject.
 */
package app.di2;

public enum PromptKind {

  GPS_QUESTION
}
