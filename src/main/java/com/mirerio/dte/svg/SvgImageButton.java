/*
 * Draws an SVG picture, fetched by name from the application's SvgManagerProvider, as a bitmap
 * scaled to fit inside the view's padding while keeping the picture's aspect ratio. loadPicture
 * sets the picture and aspectRatio. onSizeChanged turns the padded area and that ratio into
 * bitmapWidth and bitmapHeight, then calls updateBitmap, which renders the picture into a new
 * bitmap and stores its centred offset in matrix; onDraw draws that bitmap through paint.
 * onMeasure shrinks wrap-content sizes to the same ratio unless fixedSize is set. Touch, enabled
 * state and setFilter all work by swapping the colour filter on the shared paint.
 */
package com.mirerio.dte.svg;


import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mirerio.stagfuel.R;

import provider.SvgManagerProvider;

public class SvgImageButton extends View{
    /**
     * Set in loadPicture and null until then.
     */
    public SvgManagerProvider svgManager;
    /**
     * Copied from the view's padding on each size change and read again by updateBitmap to offset
     * the bitmap.
     */
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public boolean fixedSize;
    /**
     * Picture width divided by height, so a value above 1 means a wide picture; measuring and
     * bitmap sizing both compare the view's ratio against it.
     */
    public float aspectRatio;
    /**
     * Size of the rendered bitmap, fitted in onSizeChanged; a value of zero or less makes
     * updateBitmap do nothing.
     */
    public int bitmapWidth;
    public int bitmapHeight;

    public Picture picture;
    public Bitmap bitmap;
    /**
     * Set by loadPicture and cleared by onDraw after it rebuilds the bitmap from the canvas size.
     */
    public boolean needsUpdate = false;
    /**
     * Holds only a translation, which every updateBitmap rewrites, so no new matrix is made per
     * draw.
     */
    public Matrix matrix;
    public Paint paint;
    /**
     * Color.alpha(0) is 0, a fully transparent colour, so with SRC_ATOP the default filter leaves
     * the picture unchanged.
     */
    public int filterColor = Color.alpha(0);
    public boolean visible;

    /**
     * Rebuilds the bitmap for a view of width by height and places it. On a bad size it returns
     * early, and the previous bitmap and matrix stay as they were.
     */
    public final void updateBitmap(int width, int height){
        if (width <= 0 || height <= 0 || bitmapWidth <= 0 || bitmapHeight <= 0) return;
        if (bitmap != null){
            // The old bitmap's memory is released before the field points at the new one.
            bitmap.recycle();
        }

        //draw picture on bitmap
        float bitmapX, bitmapY;
        bitmap = Bitmap.createBitmap(bitmapWidth,bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0,0,bitmapWidth,bitmapHeight);
        // drawPicture scales the picture into the rect, so the picture fills the bitmap whatever
        // its own size.
        canvas.drawPicture(picture,rect);

        //center bitmap
        bitmapX = (width / 2) - (bitmap.getWidth() / 2);
        // Example: a view 300 wide and a bitmap 200 wide give 150 - 100 = 50. The divisions are
        // integer, so odd sizes round down.
        bitmapY = (height / 2) - (bitmap.getHeight() / 2);
        // Unequal padding moves the bitmap by half the difference, to the inner area's centre. Left
        // 20 and right 0 moves it 10 to the right.
        bitmapX += (paddingLeft - paddingRight) / 2;
        bitmapY += (paddingTop - paddingBottom) / 2;
        // Clamping keeps the bitmap inside the view when padding pushes it past an edge; the left
        // and top clamps run first, so a bitmap wider than the view ends at a negative x.
        if (bitmapX < 0) bitmapX = 0;
        if (bitmapX + bitmap.getWidth() > width) bitmapX = width - bitmap.getWidth();
        if (bitmapY < 0) bitmapY = 0;
        if (bitmapY + bitmap.getHeight() > height) bitmapY = height - bitmap.getHeight();

        //set matrix to translate non-alloc
        matrix.setTranslate(bitmapX,bitmapY);

    }



    /**
     * Fetches the named picture and asks for a fresh layout and draw. Throws a RuntimeException
     * when the application object is not an SvgManagerProvider.
     */
    public final void loadPicture(Context context, String resourceName){
        //check manager provider
        Context appContext = context.getApplicationContext();
        if (appContext instanceof SvgManagerProvider) {
            svgManager = (SvgManagerProvider) appContext;
        } else {
            throw new RuntimeException("Application context must implement SvgManagerProvider!");
        }

        //load picture
        picture = svgManager.getSvgManager().getPicture(resourceName);
        // For a 200 by 100 picture the ratio is 2.0.
        aspectRatio = (float)picture.getWidth() / (float) picture.getHeight();
        needsUpdate = true;
        // After layout, the bitmap size is fitted to the new ratio and the view measured and
        // drawn again.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
        invalidate();

    }

    @SuppressWarnings("unused")
    public SvgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE,null);

        //instantiates
        matrix = new Matrix();
        paint = new Paint();
        paint.setFilterBitmap(true);

        //grab custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SvgImageButton,0,0);
        // Indexes follow the order of the R.styleable.SvgImageButton styleable array: 0 fixedSize, 1
        // resource name, 2 visible.
        visible = a.getBoolean(2,true);
        fixedSize = a.getBoolean(0,false);
        String resourceName = a.getString(1);
        a.recycle();
        // Because the picture loads here, the XML constructor needs an application context that
        // implements SvgManagerProvider.
        loadPicture(context,resourceName);
    }

    @SuppressWarnings("unused")
    public SvgImageButton(Context context) {
        // This constructor leaves picture unset until loadPicture is called.
        super(context);
        matrix = new Matrix();
        paint = new Paint();
        paint.setFilterBitmap(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A hidden button still takes its measured space in layout but draws nothing.
        if (!visible) return;
        if (needsUpdate){
            // Uses the canvas size here rather than getWidth and getHeight.
            updateBitmap(canvas.getWidth(),canvas.getHeight());
            needsUpdate = false;
        }
        // No bitmap is made when the padding leaves no room for it.
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap,matrix,paint);
    }

    @SuppressWarnings("Duplicates")
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // fixedSize keeps the size computed by super.onMeasure.
        if (fixedSize) return;

        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED
        || heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED){

            int finalWidth = widthSize;
            int finalHeight = heightSize;

            float viewAspectRatio = (float) widthSize / (float)heightSize;
            // Example: 200 by 100 offered with aspectRatio 1 gives a view ratio of 2 > 1, so
            // height becomes 200. That is over 100, so height is capped to 100 and width becomes
            // 100, giving 100 by 100. Equal ratios keep the offered size.
            boolean divideBaseOnWidth = viewAspectRatio > aspectRatio;

            if (divideBaseOnWidth){
                finalHeight = (int) ((float)widthSize / (float) aspectRatio);
                if (finalHeight > heightSize){
                    finalHeight = heightSize;
                    finalWidth = (int) ((float)heightSize * (float)aspectRatio);
                }
            } else if (viewAspectRatio < aspectRatio){
                finalWidth = (int) ((float)heightSize * (float)aspectRatio);
                if (finalWidth > widthSize){
                    finalWidth = widthSize;
                    finalHeight = (int) ((float)widthSize/ (float)aspectRatio);
                }
            }
            setMeasuredDimension(finalWidth,finalHeight);
        }


    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        Rect drawableRect = new Rect(paddingLeft,paddingTop,w - paddingRight, h - paddingBottom);

        //get bitmap dims
        float viewAspectRatio = (float)drawableRect.width() / (float)drawableRect.height();


        // Example: a 300 by 100 area with ratio 2 has an area ratio of 3 > 2. Width 300 gives
        // height 150, which is over 100, so height becomes 100 and width 200.
        if (viewAspectRatio > aspectRatio){
            //fit height
            bitmapWidth = drawableRect.width();
            bitmapHeight = (int) ((float)drawableRect.width() / aspectRatio);
            if (bitmapHeight > drawableRect.height()){
                bitmapHeight = drawableRect.height();
                bitmapWidth = (int) ((float)drawableRect.height() * aspectRatio);
            }
        } else if (viewAspectRatio < aspectRatio){
            //fit width
            bitmapHeight = drawableRect.height();
            bitmapWidth  = (int) ((float)drawableRect.height() * aspectRatio);
            if (bitmapWidth > drawableRect.width()){
                bitmapWidth = drawableRect.width();
                bitmapHeight = (int) ((float)drawableRect.width() / aspectRatio);
            }
        } else{
            //same aspect
            bitmapHeight = drawableRect.height();
            bitmapWidth = drawableRect.width();
        }
        updateBitmap(w,h);
    }

    @SuppressWarnings("DuplicatedCode")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        //respond to touches if clickable
        if (isClickable()){
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if(isEnabled()){
                        // Half-transparent white over the picture's opaque pixels only, since
                        // SRC_ATOP keeps the picture's alpha.
                        paint.setColorFilter(new PorterDuffColorFilter(Color.argb(128,255,255,255), PorterDuff.Mode.SRC_ATOP));
                        invalidate();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isEnabled()){
                        paint.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP));
                        invalidate();
                    }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled){
            paint.setColorFilter(new PorterDuffColorFilter(filterColor,PorterDuff.Mode.SRC_ATOP));
        } else {
            paint.setColorFilter(new PorterDuffColorFilter(Color.argb(128,0,0,0),PorterDuff.Mode.SRC_ATOP));
        }


    }

    /**
     * While the view is disabled the colour is only stored; it is applied on the next enable or
     * touch release.
     */
    public void setFilter(int color){
        filterColor = color;
        if (isEnabled()){
            paint.setColorFilter(new PorterDuffColorFilter(filterColor,PorterDuff.Mode.SRC_ATOP));
        }
        invalidate();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }
}
