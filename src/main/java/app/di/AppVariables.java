package app.di;

/**
 * The application-wide values the fuel screen receives from AppComponent (built by
 * AppStateFactory mode 1).
 */
public final class AppVariables {
}
