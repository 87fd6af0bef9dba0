/*
 * Shows either the bonded-device list or a message text on the Bluetooth screen, depending on
 * whether Bluetooth is on and whether the list's adapter is empty, and shows or removes the search
 * button to match. render calls refreshState, so every render reads the current state again. Child
 * views come through findCachedView, which stores each view it finds in viewCache by id. getPopup
 * builds a dialog presenter on its first call and reuses it after that.
 */
package com.mirerio.stagfuel.ui.controller.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.stagfuel.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.LinkedHashMap;

import app.bluetooth.BluetoothDialogPresenter;

import app.mvp.BaseView;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothView extends BaseView {
    /**
     * Null until getPopup first runs, and the same instance from then on.
     */
    private BluetoothDialogPresenter popup;
    /**
     * Maps a view id, boxed as an Integer, to the child view found for it; only lookups that found
     * a view are stored.
     */
    public final LinkedHashMap viewCache;

    public BluetoothView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
    }

    public final void refreshState() {
        // When enabled, the list shows unless its adapter reports empty; when disabled, the search
        // button is removed and the off message always shows.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ListView listView = (ListView) findCachedView(R.id.screen_bluetooth_list);
            boolean listEmpty = false;
            // listEmpty stays false when the list view or its adapter is missing, so a list with
            // no adapter is shown rather than the message. Example: an adapter holding zero items
            // gives isEmpty true, so the text appears and the list is hidden.
            if ((listView != null ? listView.getAdapter() : null) != null) {
                Boolean isEmpty = null;
                ListView listView1 = (ListView) findCachedView(R.id.screen_bluetooth_list);
                if (listView1 != null) {
                    Adapter adapter = listView1.getAdapter();
                    if (adapter != null) {
                        isEmpty = adapter.isEmpty();
                    }
                }
                // Throws if isEmpty is still null; this lookup returns the same cached view as the
                // first one, whose adapter was just checked.
                Intrinsics.checkNotNull(isEmpty);
                listEmpty = isEmpty;
            }
            if (listEmpty) {
                TextView textView = (TextView) findCachedView(R.id.screen_bluetooth_text);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.no_bonded_devices_please_search);
                }
                ListView listView2 = (ListView) findCachedView(R.id.screen_bluetooth_list);
                if (listView2 != null) {
                    // INVISIBLE rather than GONE keeps the list's layout space reserved.
                    listView2.setVisibility(View.INVISIBLE);
                }
            } else {
                TextView textView2 = (TextView) findCachedView(R.id.screen_bluetooth_text);
                if (textView2 != null) {
                    textView2.setVisibility(View.INVISIBLE);
                }
                ListView listView3 = (ListView) findCachedView(R.id.screen_bluetooth_list);
                if (listView3 != null) {
                    listView3.setVisibility(View.VISIBLE);
                }
                // The text is set even while hidden, so it already holds the no-devices message
                // when it is shown later.
                TextView textView3 = (TextView) findCachedView(R.id.screen_bluetooth_text);
                if (textView3 != null) {
                    textView3.setText(R.string.no_bonded_devices_please_search);
                }
            }
            FloatingActionButton floatingActionButton = (FloatingActionButton) findCachedView(R.id.bluetooth_screen_search_devices_button);
            if (floatingActionButton != null) {
                floatingActionButton.setVisibility(View.VISIBLE);
            }
        } else {
            FloatingActionButton floatingActionButton2 = (FloatingActionButton) findCachedView(R.id.bluetooth_screen_search_devices_button);
            if (floatingActionButton2 != null) {
                // GONE takes the button out of layout while Bluetooth is off; the enabled branch
                // makes it visible again.
                floatingActionButton2.setVisibility(View.GONE);
            }
            TextView textView4 = (TextView) findCachedView(R.id.screen_bluetooth_text);
            if (textView4 != null) {
                textView4.setVisibility(View.VISIBLE);
            }
            ListView listView4 = (ListView) findCachedView(R.id.screen_bluetooth_list);
            if (listView4 != null) {
                listView4.setVisibility(View.INVISIBLE);
            }
            TextView textView5 = (TextView) findCachedView(R.id.screen_bluetooth_text);
            if (textView5 != null) {
                textView5.setText(R.string.bt_off_message);
            }
        }
    }

    @Override
    public final void render() {
        refreshState();
    }

    /**
     * Creates the presenter from this view's context on the first call and returns that same
     * presenter on every later call.
     */
    public final BluetoothDialogPresenter getPopup() {
        if (this.popup == null) {
            this.popup = new BluetoothDialogPresenter(getContext());
        }
        BluetoothDialogPresenter bluetoothDialogPresenter = this.popup;
        Intrinsics.checkNotNull(bluetoothDialogPresenter);
        return bluetoothDialogPresenter;
    }

    /**
     * Checks viewCache first, then falls back to findViewById; a null result is not stored, so a
     * missing view is searched for again on each call.
     */
    public final View findCachedView(int id) {
        LinkedHashMap map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(Integer.valueOf(id), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
