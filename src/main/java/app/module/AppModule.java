package app.module;

/**
 * The application module of AppComponent. Its bindings are built by the factories in app.di
 * (ExecutorFactory, ContextFactory, AppStateFactory, ViewModelFactory), which take this
 * instance only to check that the module is present.
 */
public final class AppModule {
}
