/*
 * Fixed set of constants; no values or behaviour are attached.
 */
package app.events;

public enum InterpreterCommand {
    INTERPRETER_STATUS_CHANGED,
    GET_DEFAULTS,
    DESTROY
}
