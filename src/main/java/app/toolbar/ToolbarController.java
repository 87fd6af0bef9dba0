package app.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mirerio.stagfuel.R;

import java.util.concurrent.ConcurrentLinkedQueue;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.subjects.PublishSubject;
import kotlin.Pair;

/**
 * The activity's toolbar menu as the screens see it: which items show, the connect button's text
 * and state, and the clicks. MainActivity inflates the menu and applies the stored states in
 * onCreateOptionsMenu, and passes each click to the emitters queued under the item's id.
 */
public final class ToolbarController implements ToolbarOwner {

    public final Context context;
    public AppCompatActivity activity;
    /** The activity's support action bar. */
    public ActionBar subscription;
    public Menu menu;
    public final SparseArray<ConcurrentLinkedQueue<Pair<ObservableEmitter<Integer>, Integer>>> queues = new SparseArray<>();
    public final SparseBooleanArray enabledStates = new SparseBooleanArray();
    public final SparseArray<CharSequence> titles = new SparseArray<>();
    public final SparseArray<Drawable> icons = new SparseArray<>();
    public final PublishSubject<ToolbarEvent> events = PublishSubject.create();
    /** The same subject as events. */
    public final PublishSubject<ToolbarEvent> clickSubject = events;
    /** The ids of the items shown; the USB item shows only while a USB device is attached. */
    public int[] visibleItems = new int[0];
    public boolean usbConnected;

    public ToolbarController(Context context) {
        this.context = context;
        // The USB item asks for a connection over the attached device.
        menuClicks(R.id.action_usb).subscribe(id -> events.onNext(ToolbarEvent.RECONNECT_REQUEST));
    }

    public final int[] getVisibleActions() {
        return visibleItems;
    }

    public final void setVisibleActions(int[] ids) {
        visibleItems = ids;
    }

    /** Shows the stored item set: rebuilds the menu. */
    public final void updateMenu() {
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public final void invalidate() {
        updateMenu();
    }

    /** Applies the visible set to the inflated menu. */
    public final void updateMenuItems() {
        Menu menu = this.menu;
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();
            boolean visible = false;
            for (int v : visibleItems) {
                if (v == id) {
                    visible = true;
                }
            }
            if (id == R.id.action_usb) {
                visible = usbConnected;
            }
            item.setVisible(visible);
        }
    }

    public final void showOnly(int id) {
        visibleItems = new int[]{id};
        updateMenu();
    }

    public final void selectItem(int id) {
        showOnly(id);
    }

    /** Mode 1 hides every item. */
    @Override
    public final void setMode(int mode) {
        if (mode == 1) {
            visibleItems = new int[0];
        }
        updateMenu();
    }

    public final void setVisibility(int mode) {
        setMode(mode);
    }

    public final void setButtonText(int resId) {
        CharSequence title = context.getString(resId);
        titles.put(R.id.action_connect, title);
        MenuItem item = menu != null ? menu.findItem(R.id.action_connect) : null;
        if (item != null) {
            item.setTitle(title);
        }
    }

    public final void setButtonEnabled(boolean enabled) {
        enabledStates.put(R.id.action_connect, enabled);
        MenuItem item = menu != null ? menu.findItem(R.id.action_connect) : null;
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    @Override
    public final void setActionsEnabled(boolean enabled) {
        // The connect retry calls this on the link's thread; the menu is touched on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> setButtonEnabled(enabled));
            return;
        }
        setButtonEnabled(enabled);
    }

    /** Whether a USB device is ready at start. */
    public final void enable(boolean usbReady) {
        setUsbConnected(usbReady);
    }

    public final void setUsbConnected(boolean connected) {
        usbConnected = connected;
        updateMenuItems();
    }

    /** Emits the id of each click on one of the given items until disposed. */
    public final Observable<Integer> menuClicks(int... ids) {
        return Observable.create(emitter -> {
            Pair<ObservableEmitter<Integer>, Integer>[] entries = new Pair[ids.length];
            for (int i = 0; i < ids.length; i++) {
                ConcurrentLinkedQueue<Pair<ObservableEmitter<Integer>, Integer>> queue = queues.get(ids[i]);
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<>();
                    queues.put(ids[i], queue);
                }
                entries[i] = new Pair<>(emitter, ids[i]);
                queue.add(entries[i]);
            }
            emitter.setCancellable(() -> {
                for (Pair<ObservableEmitter<Integer>, Integer> entry : entries) {
                    ConcurrentLinkedQueue<Pair<ObservableEmitter<Integer>, Integer>> queue = queues.get(entry.getSecond());
                    if (queue != null) {
                        queue.remove(entry);
                    }
                }
            });
        });
    }

    public final Observable<Integer> actionClicks(int... ids) {
        return menuClicks(ids);
    }
}
