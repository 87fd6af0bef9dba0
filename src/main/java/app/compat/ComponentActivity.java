/*
 * Base activity that owns a LifecycleRegistry for LifecycleOwner and routes key events through the
 * androidx KeyEventDispatcher. onCreate injects ReportFragment, which reports lifecycle events to
 * the registry, and onSaveInstanceState lowers the registry to CREATED before the platform saves
 * state. Key events reach the decor view first, and superDispatchKeyEvent gives the dispatcher a
 * way back to Activity's own handling.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import androidx.collection.SimpleArrayMap;
import androidx.core.view.KeyEventDispatcher;

public class ComponentActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
    public final LifecycleRegistry lifecycleRegistry;

    public ComponentActivity() {
        new SimpleArrayMap<>();
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // The decor view gets the event first. KeyEventDispatcher.dispatchKeyEvent runs only when the view does not
        // consume it, with this activity as its super dispatcher.
        return (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, keyEvent)) || KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, keyEvent);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // Shortcut events follow the same decor-view-first rule but fall back directly to
        // Activity's handling rather than through KeyEventDispatcher.
        return (decorView != null && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, keyEvent)) || super.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return this.lifecycleRegistry;
    }

    @SuppressLint({"RestrictedApi"})
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ReportFragment.injectIfNeededIn(this);
    }

    @Override // android.app.Activity
    public void onSaveInstanceState(Bundle bundle) {
        // Observers are moved down to CREATED before super saves state, so they receive pause and
        // stop events first if they were further along.
        this.lifecycleRegistry.markState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // Lets KeyEventDispatcher reach Activity's own dispatch without re-entering the override above.
        return super.dispatchKeyEvent(event);
    }
}
