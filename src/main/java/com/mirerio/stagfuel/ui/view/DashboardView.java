/*
 * Draws a two-dial cluster from recorded Pictures: an rpm dial, an eco dial, an LED panel and a
 * check-engine lamp, each cached as a bitmap. onMeasure and onSizeChanged keep the dial at the
 * frame picture's aspect ratio, lay out the sub-rectangles and raise the measured flags. onDraw
 * rebuilds each cached bitmap whose flag is set, then clears the flag. setTachometer and
 * setEcodrive set GaugeNeedle targets. Each needle's animate step moves it with a spring and calls
 * invalidate, so successive redraws drive the motion until the needle settles. The engine-type
 * setting picks the eco dial face and hides the eco needle for type 2.
 */
package com.mirerio.stagfuel.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mirerio.stagfuel.application.MainApplication;

import dashboard.CachedPictureView;
import dashboard.LedBaseView;

import app.decode.ConfigKey;

import app.ui.DialogLongClickListener;

import app.handler.PictureCache;

import input.ClickDispatcher;
import input.TouchDispatcher;

import numbers.Rounding;

import app.obd.protocol.SetterManager;

import app.ui3.DashboardClearConsumer;

public class DashboardView extends View {
    public static final int DEFAULT_STATE = 0;
    public int touchX;
    public int touchY;
    public CheckEngineTouchListener checkEngineTouchListener;
    public SetterManager settings;
    public Picture framePicture;
    public Picture rpmDialPicture;
    public Picture ecoDialPicture;
    public Picture ecoValvetronicDialPicture;
    public Picture checkDefaultPicture;
    public Picture checkYellowPicture;
    public Picture checkRedPicture;
    public Picture checkBluePicture;
    public Picture currentCheckPicture;
    public Bitmap backgroundBitmap;
    public Paint bitmapPaint;
    public Matrix backgroundMatrix;
    public Bitmap checkEngineBitmap;
    /**
     * Lamp rectangle in view coordinates, so it already includes the offset that centres the dial.
     */
    public Rect checkEngineRect;
    public Rect rpmRect;
    public Rect ecoRect;
    public CachedPictureView ledView;
    public GaugeNeedle rpmNeedle;
    public GaugeNeedle ecoNeedle;
    /**
     * Dial size inside the padding at aspectRatio, set by onSizeChanged. onDraw relies on these
     * being set, because Bitmap.createBitmap rejects a zero width or height.
     */
    public int dialWidth;
    public int dialHeight;
    /**
     * Frame picture width divided by height, set once in setup. Measuring and layout both keep the
     * dial at this ratio.
     */
    public float aspectRatio;
    /**
     * Engine type the background was last built for. onDraw rebuilds the background whenever the
     * stored setting differs from this value.
     */
    public byte engineType = Byte.MAX_VALUE;
    /**
     * The three measured flags start true, so the first onDraw builds every cached bitmap.
     * onSizeChanged raises them again after each resize.
     */
    public boolean measuredDial = true;
    public boolean measuredLED = true;
    public boolean measuredCheck = true;
    public boolean touched = false;

    public interface CheckEngineTouchListener {
        void onCheckEngineTouched(DashboardView view);
    }

    public interface EcoDriveTouchListener {
    }

    /**
     * Converts a needle's value into a drawing rotation in degrees, and decides when value and
     * target are close enough to stop animating.
     */
    public interface GaugeMapper {
        boolean needsUpdate(float angle, float target);

        float angleFor(float value);
    }

    public interface LedTouchListener {
    }

    public interface TachometerTouchListener {
    }

    public DashboardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setup(Context context) {
        // Both dependencies come from the application component, so the context's application must
        // be a MainApplication or these casts throw ClassCastException.
        PictureCache repository = ((MainApplication) context.getApplicationContext()).getAppComponent().pictureCacheProvider.get();
        this.settings = ((MainApplication) context.getApplicationContext()).getAppComponent().setterManagerProvider.get();
        this.backgroundMatrix = new Matrix();
        (this.bitmapPaint = new Paint()).setFilterBitmap(true);
        setSoundEffectsEnabled(false);
        (this.ledView = new CachedPictureView(context)).setOnDrawListener(new DashboardClearConsumer(this, 0));
        this.framePicture = repository.getPicture("zegary_ramki");
        this.rpmDialPicture = repository.getPicture("rpm_cyferblat");
        this.ecoDialPicture = repository.getPicture("ecodrive_cyferblat");
        this.ecoValvetronicDialPicture = repository.getPicture("ecodrive_cyferblat_valvetronic");
        this.checkDefaultPicture = repository.getPicture("check_default");
        this.checkYellowPicture = repository.getPicture("check_yellow");
        this.checkBluePicture = repository.getPicture("check_blue");
        this.checkRedPicture = repository.getPicture("check_red");
        this.currentCheckPicture = this.checkDefaultPicture;
        // Both needles share the same needle picture. Only the mapper differs, which gives the eco
        // needle a finer scale and a tighter settling threshold.
        this.rpmNeedle = new GaugeNeedle(repository.getPicture("rpm_hand"), new CoarseGaugeMapper());
        this.ecoNeedle = new GaugeNeedle(repository.getPicture("rpm_hand"), new FineGaugeMapper());
        this.aspectRatio = (float) this.framePicture.getWidth() / this.framePicture.getHeight();
        setOnClickListener(new ClickDispatcher(5, this));
        setOnLongClickListener(new DialogLongClickListener(2, this));
        setOnTouchListener(new TouchDispatcher(1, this));
    }

    @Override // android.view.View
    public final boolean performClick() {
        return super.performClick();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // Two saves. The first restore follows the background and the second follows the needles,
        // so the LED panel and the lamp are drawn on the canvas as it was on entry.
        canvas.save();
        canvas.save();
        // Rebuilds the background on the first frame, after a resize, or when the engine-type
        // setting changes. The setting is read as a Byte on every frame.
        if (this.measuredDial || this.engineType != ((Byte) this.settings.getValue(ConfigKey.NASTAWA_TYP_SILNIKA)).byteValue()) {
            this.engineType = (Byte) this.settings.getValue(ConfigKey.NASTAWA_TYP_SILNIKA);
            this.backgroundBitmap = Bitmap.createBitmap(this.dialWidth, this.dialHeight, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(this.backgroundBitmap);
            // The frame fills the whole bitmap, while each dial face is drawn into its own
            // rectangle in dial coordinates.
            backgroundCanvas.drawPicture(this.framePicture, new Rect(0, 0, this.dialWidth, this.dialHeight));
            backgroundCanvas.drawPicture(this.rpmDialPicture, this.rpmRect);
            // engine type 2 gets the Valvetronic eco dial
            backgroundCanvas.drawPicture(2 == this.engineType ? this.ecoValvetronicDialPicture : this.ecoDialPicture, this.ecoRect);
            // Centres the background with integer halves. For example, a 1000-wide canvas and an
            // 800-wide dial give left = 500 - 400 = 100.
            float left = canvas.getWidth() / 2 - this.backgroundBitmap.getWidth() / 2;
            float top = canvas.getHeight() / 2 - this.backgroundBitmap.getHeight() / 2;
            this.backgroundMatrix.setTranslate(left, top);
        }
        canvas.drawBitmap(this.backgroundBitmap, this.backgroundMatrix, this.bitmapPaint);
        canvas.restore();
        // The needles compute their centring offset from backgroundBitmap, so it must already
        // exist when they draw.
        this.rpmNeedle.draw(canvas, this.rpmRect);
        // The eco needle is not drawn for engine type 2, which uses the Valvetronic face. It is
        // still animated below.
        if (((Byte) this.settings.getValue(ConfigKey.NASTAWA_TYP_SILNIKA)).byteValue() != 2) {
            this.ecoNeedle.draw(canvas, this.ecoRect);
        }
        GaugeNeedle gaugeNeedle = this.rpmNeedle;
        // A needle advances one step per frame only while it is away from its target. animate
        // calls invalidate, which schedules the next onDraw and so continues the motion.
        if (gaugeNeedle.mapper.needsUpdate(gaugeNeedle.angle, gaugeNeedle.targetAngle)) {
            this.rpmNeedle.animate();
        }
        GaugeNeedle gaugeNeedle2 = this.ecoNeedle;
        if (gaugeNeedle2.mapper.needsUpdate(gaugeNeedle2.angle, gaugeNeedle2.targetAngle)) {
            this.ecoNeedle.animate();
        }
        // Cleared only after both needles have drawn, because GaugeNeedle.draw rebuilds its bitmap
        // while this is true.
        this.measuredDial = false;
        canvas.restore();
        // renderBitmap is called only on the first draw after a resize. Other frames draw whatever
        // getBitmap returns, at the LED rectangle's corner.
        if (this.measuredLED) {
            Bitmap ledBitmap = this.ledView.renderBitmap();
            Rect rect = this.ledView.getRect();
            canvas.drawBitmap(ledBitmap, rect.left, rect.top, null);
            this.measuredLED = false;
        } else {
            Bitmap ledBitmap = this.ledView.getBitmap();
            Rect ledRect = this.ledView.getRect();
            canvas.drawBitmap(ledBitmap, ledRect.left, ledRect.top, null);
        }
        // After a resize the lamp bitmap is rebuilt at the lamp rectangle's width and height, and
        // the previous bitmap is recycled first.
        if (this.measuredCheck) {
            canvas.save();
            Bitmap oldCheckBitmap = this.checkEngineBitmap;
            if (oldCheckBitmap != null) {
                oldCheckBitmap.recycle();
            }
            this.checkEngineBitmap = Bitmap.createBitmap(this.checkEngineRect.right - this.checkEngineRect.left, this.checkEngineRect.bottom - this.checkEngineRect.top, Bitmap.Config.ARGB_8888);
            new Canvas(this.checkEngineBitmap).drawPicture(this.currentCheckPicture, new Rect(0, 0, this.checkEngineRect.right - this.checkEngineRect.left, this.checkEngineRect.bottom - this.checkEngineRect.top));
            canvas.restore();
            this.measuredCheck = false;
        }
        // Drawn on every frame, so the lamp bitmap must have been built by an earlier flagged
        // frame.
        canvas.drawBitmap(this.checkEngineBitmap, this.checkEngineRect.left, this.checkEngineRect.top, null);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST and 0 is UNSPECIFIED. Only in those modes is
        // the size fitted to the frame's aspect ratio. When both modes are EXACTLY, the size set
        // by super.onMeasure stands.
        if (widthMode == Integer.MIN_VALUE || widthMode == 0 || heightMode == Integer.MIN_VALUE || heightMode == 0) {
            float width = widthSize;
            float height = heightSize;
            float sizeRatio = width / height;
            float ratio = this.aspectRatio;
            // Too wide for the ratio. With ratio 2 and 1000x400, fitHeight is 500, which exceeds
            // 400, so the width becomes 800 and the height stays 400.
            if (sizeRatio > ratio) {
                int fitHeight = (int) (width / ratio);
                if (fitHeight > heightSize) {
                    widthSize = (int) (height * ratio);
                } else {
                    heightSize = fitHeight;
                }
            } else if (sizeRatio < ratio) {
                int fitWidth = (int) (height * ratio);
                if (fitWidth > widthSize) {
                    heightSize = (int) (width / ratio);
                } else {
                    widthSize = fitWidth;
                }
            }
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        Rect rect = new Rect(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom);
        float rectRatio = (float) rect.width() / rect.height();
        float ratio = this.aspectRatio;
        // For example, ratio 2 in a 1000x400 padded area first gives a height of 500, which does
        // not fit, so the dial becomes 800x400.
        if (rectRatio > ratio) {
            this.dialWidth = rect.width();
            this.dialHeight = (int) (rect.width() / this.aspectRatio);
            if (this.dialHeight > rect.height()) {
                this.dialHeight = rect.height();
                this.dialWidth = (int) (rect.height() * this.aspectRatio);
            }
        } else if (rectRatio < ratio) {
            this.dialHeight = rect.height();
            this.dialWidth = (int) (rect.height() * this.aspectRatio);
            if (this.dialWidth > rect.width()) {
                this.dialWidth = rect.width();
                this.dialHeight = (int) (rect.width() / this.aspectRatio);
            }
        } else {
            this.dialHeight = rect.height();
            this.dialWidth = rect.width();
        }
        this.measuredDial = true;
        this.measuredLED = true;
        this.measuredCheck = true;
        // Only the eco needle's bitmap is dropped here. Both needles rebuild on the next draw
        // anyway, because measuredDial is now true.
        this.ecoNeedle.bitmap = null;
        // LED and check-engine areas are placed relative to the centred dial
        this.ledView.setRect(new Rect(
                (int) (Rounding.roundHalfAway(this.dialWidth * 0.03f) + ((getWidth() - this.dialWidth) / 2)),
                (int) (Rounding.roundHalfAway(this.dialHeight * 0.375f) + ((getHeight() - this.dialHeight) / 2)),
                (int) (Rounding.roundHalfAway(this.dialWidth * 0.262f) + ((getWidth() - this.dialWidth) / 2)),
                (int) (Rounding.roundHalfAway(this.dialHeight * 0.885f) + ((getHeight() - this.dialHeight) / 2))));
        // With an 800x400 dial in a 1000x400 view the offset is 100, so the lamp spans x = 152 +
        // 100 = 252 to 236 + 100 = 336.
        this.checkEngineRect = new Rect(
                (int) (Rounding.roundHalfAway(this.dialWidth * 0.19f) + ((getWidth() - this.dialWidth) / 2)),
                (int) (Rounding.roundHalfAway(this.dialHeight * 0.087f) + ((getHeight() - this.dialHeight) / 2)),
                (int) (Rounding.roundHalfAway(this.dialWidth * 0.295f) + ((getWidth() - this.dialWidth) / 2)),
                (int) (Rounding.roundHalfAway(this.dialHeight * 0.327f) + ((getHeight() - this.dialHeight) / 2)));
        // Unlike the LED and lamp rectangles, rpmRect and ecoRect carry no centring offset. The
        // dial faces are drawn into backgroundBitmap, and the needles add the offset themselves.
        int rpmLeft = (int) Rounding.roundHalfAway(this.dialWidth * 0.739f);
        int rpmTop = (int) Rounding.roundHalfAway(this.dialHeight * 0.375f);
        int rpmRight = (int) Rounding.roundHalfAway(this.dialWidth * 0.969f);
        int rpmBottom = (int) Rounding.roundHalfAway(this.dialHeight * 0.885f);
        this.rpmRect = new Rect(rpmLeft, rpmTop, rpmRight, rpmBottom);
        // The eco area is a square 84% of the dial height, centred on the dial, then nudged: left
        // times 0.995, right times 1.005 and bottom times 1.01. An 800x400 dial gives size 336 and
        // the rectangle 230,32 to 570,371 after the int casts.
        int ecoSize = (int) Rounding.roundHalfAway(this.dialHeight * 0.84f);
        int centerX = this.dialWidth / 2;
        int halfSize = ecoSize / 2;
        int centerY = this.dialHeight / 2;
        this.ecoRect = new Rect((int) ((centerX - halfSize) * 0.995f), centerY - halfSize, (int) ((centerX + halfSize) * 1.005f), (int) ((centerY + halfSize) * 1.01f));
    }

    public LedBaseView getLEDView() {
        return this.ledView;
    }

    public void setCheckEngineOnTouchListener(CheckEngineTouchListener checkEngineTouchListener) {
        this.checkEngineTouchListener = checkEngineTouchListener;
    }

    public void setEcoDriveOnTouchListener(EcoDriveTouchListener ecoDriveTouchListener) {
    }

    /**
     * GaugeNeedle.setTarget clamps the value to 0..80. The eco mapper then caps the drawn angle at
     * an input of 1.35.
     */
    public void setEcodrive(float value) {
        this.ecoNeedle.setTarget(value);
    }

    public void setLEDOnTouchListener(LedTouchListener ledTouchListener) {
    }

    public void setTachometer(float value) {
        this.rpmNeedle.setTarget(value);
    }

    public void setTachometerOnTouchListener(TachometerTouchListener tachometerTouchListener) {
    }

    /**
     * Animated needle. angle and targetAngle are in mapper input units, not degrees, and are
     * turned into degrees only when drawing. A lastFrameTime of -1 means no frame time has been
     * recorded yet.
     */
    public final class GaugeNeedle {
        public Bitmap bitmap = null;
        public boolean started = false;
        public float angle = 0.0f;
        public float targetAngle = 0.0f;
        public float velocity = 0.0f;
        public float acceleration = 0.0f;
        public long lastFrameTime = -1L;
        public final Matrix matrix = new Matrix();
        public final Paint paint = new Paint();
        public final GaugeMapper mapper;
        public final Picture picture;

        public GaugeNeedle(Picture picture, GaugeMapper mapper) {
            this.paint.setFilterBitmap(true);
            this.mapper = mapper;
            this.picture = picture;
            setTarget(0.0f);
        }

        /**
         * The needle bitmap is a square as wide as rect and is rebuilt while measuredDial is
         * true, or built on the first draw after that when it is still missing.
         */
        public final void draw(Canvas canvas, Rect rect) {
            float rotation = this.mapper.angleFor(this.angle);
            DashboardView view = DashboardView.this;
            if (view.measuredDial || this.bitmap == null) {
                int size = rect.right - rect.left;
                this.bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas needleCanvas = new Canvas(this.bitmap);
                needleCanvas.drawPicture(this.picture, new Rect(0, 0, size, size));
            }
            canvas.save();
            int offsetX = canvas.getWidth() / 2 - view.backgroundBitmap.getWidth() / 2;
            int offsetY = canvas.getHeight() / 2 - view.backgroundBitmap.getHeight() / 2;
            // Rotates about the rectangle's centre moved into canvas coordinates. For example, an
            // rpmRect from 591 to 775 with an offset of 100 pivots at x = 683 + 100 = 783.
            canvas.rotate(rotation, (rect.right + rect.left) / 2 + offsetX, (rect.bottom + rect.top) / 2 + offsetY);
            this.matrix.setTranslate(offsetX + rect.left, offsetY + rect.top);
            Bitmap needleBitmap = this.bitmap;
            if (needleBitmap != null) {
                canvas.drawBitmap(needleBitmap, this.matrix, this.paint);
            }
            canvas.restore();
        }

        /**
         * Takes one explicit Euler step. The angle advances by the velocity from before the step,
         * then the velocity grows by acceleration times elapsed seconds. The acceleration is 40
         * times the remaining distance, or zero once the speed reaches 90 units per second.
         */
        public final void animate() {
            if (!this.mapper.needsUpdate(this.angle, this.targetAngle)) {
                return;
            }
            long previousFrameTime = this.lastFrameTime;
            long currentTimeMillis = System.currentTimeMillis();
            // The first call after a reset only records the time and recurses once. The recursive
            // call therefore takes a step with an elapsed time of about zero.
            if (previousFrameTime != -1L) {
                float elapsed = (currentTimeMillis - this.lastFrameTime) / 1000.0f;
                float signum = Math.signum(this.velocity);
                // spring towards the target until the needle is moving fast
                if (Math.abs(this.velocity) < 90.0f) {
                    this.acceleration = (this.targetAngle - this.angle) * 40.0f;
                } else {
                    this.acceleration = 0.0f;
                }
                float oldVelocity = this.velocity;
                float newAngle = this.angle = oldVelocity * elapsed + this.angle;
                this.velocity = this.acceleration * elapsed + oldVelocity;
                // signum comes from the velocity before this step. The needle snaps when the
                // remaining distance in its direction of travel falls below 0.01, overshoot
                // included. For example, target 50 and angle 50.2 while moving up gives -0.2 <
                // 0.01, so it snaps to 50. When starting from rest, signum is 0 and 0 < 0 is
                // false, so it never snaps on that step.
                if ((this.targetAngle - newAngle) * signum < signum * 0.01f) {
                    this.angle = this.targetAngle;
                    this.velocity = 0.0f;
                    this.acceleration = 0.0f;
                    this.lastFrameTime = -1L;
                } else {
                    this.lastFrameTime = System.currentTimeMillis();
                }
                DashboardView.this.invalidate();
            } else {
                this.lastFrameTime = currentTimeMillis;
                animate();
            }
        }

        /**
         * Clamps the target to 0..80. A moving needle keeps its speed if the new target lies ahead
         * in its direction of travel. Otherwise motion restarts from rest toward the new target.
         */
        public final void setTarget(float target) {
            if (target < 0.0f) {
                target = 0.0f;
            } else if (target > 80.0f) {
                target = 80.0f;
            }
            // If the needle already sits at its old target, leftover velocity and acceleration are
            // cleared before deciding anything else.
            if (!this.mapper.needsUpdate(this.angle, this.targetAngle)) {
                this.velocity = 0.0f;
                this.acceleration = 0.0f;
            }
            // On the very first call the target is set and one step is taken before the general
            // path below runs.
            if (!this.started) {
                this.started = true;
                this.lastFrameTime = -1L;
                this.targetAngle = target;
                animate();
            }
            float currentVelocity = this.velocity;
            // From rest the time stamp is cleared, so the next animate starts a fresh integration
            // instead of using a stale gap as elapsed time.
            if (currentVelocity == 0.0f) {
                this.velocity = 0.0f;
                this.acceleration = 0.0f;
                this.lastFrameTime = -1L;
            } else {
                if (currentVelocity == 0.0f) {
                    return;
                }
                // Moving up: a target at or above the current angle only replaces targetAngle. The
                // running animation picks it up on the next frame without a new animate call.
                if (currentVelocity > 0.0f) {
                    if (this.angle <= target) {
                        this.targetAngle = target;
                        return;
                    }
                    if (!(target < this.angle)) {
                        return;
                    }
                } else {
                    if (!(currentVelocity < 0.0f)) {
                        return;
                    }
                    if (this.angle >= target) {
                        this.targetAngle = target;
                        return;
                    }
                    if (!(target > this.angle)) {
                        return;
                    }
                }
                // target lies behind the current direction of movement
                this.velocity = 0.0f;
                this.acceleration = 0.0f;
            }
            this.targetAngle = target;
            animate();
        }
    }
}
