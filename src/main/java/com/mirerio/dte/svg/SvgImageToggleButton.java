/*
 * Toggle variant of the SVG button that switches between an unchecked picture, loaded by the
 * parent constructor, and a checked picture named by an XML attribute. performClick flips checked,
 * swaps the picture and rebuilds the bitmap. When a listener is set, it then hands the click to
 * the settings listener of the listener's owner, together with one of the fuel view's cached
 * buttons chosen by index. setChecked does the same swap and then runs View.performClick, which
 * calls the registered click listener; setCheckedSilently only swaps.
 */
package com.mirerio.dte.svg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.util.AttributeSet;


import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.main.fuel.FuelView;

import app.fuel2.FuelController;
import app.fuel2.FuelToggleListener;

import listener.IndexedClickListener;

@SuppressWarnings("unused")
public final class SvgImageToggleButton extends SvgImageButton {
    @SuppressWarnings("unused")
    public static final int DEFAULT_VALUE;
    public Picture checkedPicture;
    public Picture uncheckedPicture;
    public CheckedChangeListener checkedChangeListener;
    public boolean checked = false;
    public String contentDescription;
    public String checkedDescription;

    static {
        DEFAULT_VALUE = 0;
    }

    @SuppressWarnings("unused")
    public SvgImageToggleButton(Context context, AttributeSet attrs) {
        // Runs after the parent constructor, so picture and svgManager are already set here.
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SvgImageToggleButton,0,0);
        // Attribute indexes: 0 checked, 1 content description, 2 checked description, 3 checked
        // picture name.
        String cPicture = a.getString(3);
        contentDescription = a.getString(1);
        checkedDescription = a.getString(2);
        checkedPicture = svgManager.getSvgManager().getPicture(cPicture);
        uncheckedPicture = picture;
        checked = a.getBoolean(0,false);
        a.recycle();
    }

    @SuppressWarnings("DuplicatedCode")
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean performClick() {
        checked = !checked;
        updatePicture();
        CheckedChangeListener listener = this.checkedChangeListener;
        if (listener != null){
            //forward the click to the fuel view button the listener stands for
            FuelToggleListener toggleListener = (FuelToggleListener) listener;
            int buttonIndex = toggleListener.idx;
            FuelView fuelView = toggleListener.view;
            FuelController.FuelPresenter holder = toggleListener.owner;
            // Index 0 is current, 1 average, 2 total, 3 refuel; any other value falls through to
            // the daily button.
            switch (buttonIndex) {
                case 0: {
                    SvgImageToggleButton button = (SvgImageToggleButton) fuelView.findCachedView(R.id.currentButton);
                    holder.getSettingsListener().onClick(button);
                    break;
                }
                case 1: {
                    SvgImageToggleButton button = (SvgImageToggleButton) fuelView.findCachedView(R.id.averageButton);
                    holder.getSettingsListener().onClick(button);
                    break;
                }
                case 2: {
                    SvgImageToggleButton button = (SvgImageToggleButton) fuelView.findCachedView(R.id.totalButton);
                    holder.getSettingsListener().onClick(button);
                    break;
                }
                case 3: {
                    SvgImageToggleButton button = (SvgImageToggleButton) fuelView.findCachedView(R.id.refuelButton);
                    holder.getSettingsListener().onClick(button);
                    break;
                }
                default: {
                    SvgImageToggleButton button = (SvgImageToggleButton) fuelView.findCachedView(R.id.dailyButton);
                    holder.getSettingsListener().onClick(button);
                    break;
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * The click listener is always an IndexedClickListener built with 1, whatever listener is
     * passed.
     */
    public void setOnCheckedChangeListener(CheckedChangeListener listener){
        this.setOnClickListener(new IndexedClickListener(1));
        this.checkedChangeListener = listener;
    }

    public void setContentDescription(String description){
        contentDescription = description;
    }

    public void setContentDescriptionChecked(String description){
        checkedDescription = description;
    }

    @SuppressLint("GetContentDescriptionOverride")
    @Override
    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentDescriptionChecked(){
        return checkedDescription;
    }

    public final void updatePicture(){
        // updateBitmap keeps the bitmap size from the last onSizeChanged; aspectRatio is not
        // recomputed for the swapped picture.
        picture = checked ? checkedPicture : uncheckedPicture;
        updateBitmap(getWidth(),getHeight());
    }

    public void setChecked(boolean checked){
        // Setting the current value again does nothing, so no click is fired.
        if (this.checked == checked) return;
        this.checked = checked;
        updatePicture();
        // Calls View's performClick, not this class's override, so the state is not toggled a
        // second time.
        super.performClick();
    }

    public void setCheckedSilently(boolean checked){
        if (this.checked == checked) return;
        this.checked = checked;
        updatePicture();
    }

    /**
     * Has no methods; performClick casts instances to FuelToggleListener.
     */
    public interface CheckedChangeListener{
    }
}
