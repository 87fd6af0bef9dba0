/*
 * List adapter for the device dialog. Every change to the list notifies observers at once, so the
 * dialog redraws without callers doing it themselves. getView inflates a device row, reads the
 * theme colors into shared fields, and shows the name (or a placeholder), then either the address
 * or the pairing text. It also attaches a click listener carrying the row's address and highlights
 * the row at selectedPosition. The activity is held only weakly, and rows cannot be drawn once it
 * is gone.
 */
package app.bluetooth;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirerio.stagfuel.R;

import app.ui.DialogActionListener;

import java.lang.ref.WeakReference;
import java.util.Collection;

public final class DeviceListAdapter extends ArrayAdapter<BluetoothDeviceItem> {
    public AddressCallback listener;
    public int selectedPosition;
    public final Typeface typeface;
    public int nameColor, addressColor, selectedBackground, pairingNameColor, pairingAddressColor;
    /**
     * With a weak reference the adapter does not keep the activity alive. Once the activity is
     * collected, getView hands back convertView unchanged, which may be null.
     */
    public final WeakReference<Activity> activityRef;

    public DeviceListAdapter(final AddressCallback listener, final Activity activity,
                      final int resource) {
        // The base adapter gets the application context, while inflation uses the activity held in
        // activityRef.
        super(activity.getApplicationContext(), resource);
        activityRef = new WeakReference<>(activity);
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Lato-Regular.ttf");
        this.listener = listener;
    }

    @Override
    public final void remove(final BluetoothDeviceItem device) {
        super.remove(device);
        notifyDataSetChanged();
    }

    @Override
    public final void add(final BluetoothDeviceItem device) {
        super.add(device);
        notifyDataSetChanged();
    }

    @Override
    public final void addAll(final Collection<? extends BluetoothDeviceItem> devices) {
        super.addAll(devices);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose address matches, ignoring case. An unknown address leaves
     * the list unchanged, and the loop stops right after the removal, so shifted indexes are never
     * read.
     */
    public final void removeDeviceByAddress(final String address) {
        final int size = getCount();
        for(int i = 0; i < size; i++) {
            final BluetoothDeviceItem item = getItem(i);
            if(item != null && address.equalsIgnoreCase(item.address)) {
                super.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public final void updatePairing(final String address, final boolean pairing) {
        final int size = getCount();
        for(int i = 0; i < size; i++) {
            final BluetoothDeviceItem item = getItem(i);
            if(item != null && address.equalsIgnoreCase(item.address)) {
                // The item is changed in place, and the notify redraws its row with the pairing
                // colors and text.
                item.pairing = pairing;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public final void clear() {
        super.clear();
        notifyDataSetChanged();
    }

    @Override
    public final View getView(final int position, final View convertView,
                              final ViewGroup parent) {
        final Activity activity = activityRef.get();
        if(activity == null) {
            return convertView;
        }

        View view = convertView;
        if(view == null) {
            view = View.inflate(activity, R.layout.item_bluetooth_device, null);
            // Colors are read only when a new row is inflated and are stored in fields shared by
            // all rows, so recycled rows reuse the last values read.
            final TypedArray attr = view.getContext()
                    .obtainStyledAttributes(R.styleable.DeviceItemStyle);
            nameColor = attr.getColor(4, 0);
            addressColor = attr.getColor(1, 0);
            selectedBackground = attr.getColor(2, 0);
            pairingNameColor = attr.getColor(3, 0);
            pairingAddressColor = attr.getColor(0, 0);
            attr.recycle();
        }

        final TextView nameText = view.findViewById(R.id.device_name_text);
        final TextView addressText = view.findViewById(R.id.device_address_text);
        final BluetoothDeviceItem item = getItem(position);
        if(item == null) {
            return view;
        }

        final String name = item.name;
        final String address = item.address;
        // A null or empty name, such as the empty name stored when permission is denied, shows
        // "EMPTY NAME".
        nameText.setText(name == null || name.isEmpty() ? "EMPTY NAME" : name);
        nameText.setTypeface(typeface);
        // A pairing row shows the pairing string in place of the address, in its own colors.
        if(item.pairing) {
            nameText.setTextColor(pairingNameColor);
            addressText.setTextColor(pairingAddressColor);
            addressText.setText(R.string.bt_pairing);
        } else {
            nameText.setTextColor(nameColor);
            addressText.setTextColor(addressColor);
            addressText.setText(address);
        }

        // A new listener is bound each time a row is drawn, so a recycled view always carries its
        // current item's address.
        view.setOnClickListener(new DialogActionListener(2, this, address));
        // Only the row whose position equals selectedPosition gets the highlight; -1 highlights
        // none.
        view.setBackgroundColor(selectedPosition == position
                ? selectedBackground : Color.TRANSPARENT);
        // The tag records the position the view was last bound to.
        view.setTag(position);
        return view;
    }

    /**
     * Receives the address of a device the user picks from the list.
     */
    public interface AddressCallback {
        void onAddressSelected(final String address);
    }
}
