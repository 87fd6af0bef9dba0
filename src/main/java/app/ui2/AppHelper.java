package app.ui2;

/**
 * The helper that AppFragment creates with itself. Nothing in the app reads a member of it; the
 * fragment only holds it for its own lifetime.
 */
public final class AppHelper {
}
