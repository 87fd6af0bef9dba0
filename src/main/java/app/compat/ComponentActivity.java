package app.compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.n_2;

import app.collection.KeyedMap;
import app.view.KeyEvents;

/**
 * Adds a lifecycle registry and routes key events through the decor view first.
 */
public class ComponentActivity extends Activity implements LifecycleOwner, KeyEvents.SuperDispatcher {
    public final LifecycleRegistry lifecycleRegistry;

    public ComponentActivity() {
        new KeyedMap<>();
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // The decor view gets the event first. KeyEvents.dispatch runs only when the view does not
        // consume it, with this activity as its super dispatcher.
        return (decorView != null && KeyEvents.dispatchToView(decorView, keyEvent)) || KeyEvents.dispatch(this, decorView, this, keyEvent);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // Shortcut events also try the decor view first, then fall back to the default handling.
        return (decorView != null && KeyEvents.dispatchToView(decorView, keyEvent)) || super.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return this.lifecycleRegistry;
    }

    @SuppressLint({"RestrictedApi"})
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        n_2.b(this);
    }

    @Override // android.app.Activity
    public void onSaveInstanceState(Bundle bundle) {
        // Runs before the superclass saves the bundle.
        this.lifecycleRegistry.e(Lifecycle.State.CREATED);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // Lets KeyEvents reach Activity's own dispatch without re-entering the override above.
        return super.dispatchKeyEvent(event);
    }
}
