/*
 * Declares the install step for MainApplication and the builder that assembles an AppComponent
 * from the application and a RefWatcher.
 */
package app.di;

import com.squareup.leakcanary.RefWatcher;

import com.mirerio.stagfuel.application.MainApplication;

public interface ApplicationInstaller {
	void install(MainApplication application);

	interface InstallerFactory {
		AppComponent.AppComponentBuilder withApplication(MainApplication app);

		AppComponent.AppComponentBuilder withModule(RefWatcher mod);

		AppComponent build();
	}
}
