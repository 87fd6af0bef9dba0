package app.main;

import dagger.android.AndroidInjector;

/**
 * Declares nothing of its own. All members come from AndroidInjector.Builder.
 */
public abstract class MainComponentBase extends AndroidInjector.Builder {

}
