/*
 * Custom Android view that shows one of 24 recorded pictures for an LED indicator and keeps that
 * choice in step with device parameters. The constructor loads a picture set, subscribes to two
 * app-wide status streams and calls refreshState. refreshState maps the system-state parameter
 * onto a state code, picture indices and, for some states, a toggling ticker. Ticker ticks and
 * requestLedConfig replies both return on the main thread and change the picture through
 * setLedState, which invalidates the view. onDraw then rasterises the current picture into a
 * centred bitmap, scaled according to the picture set loaded.
 */
package dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.View;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;

import app.decode.Command;
import app.decode.PidKey;
import app.device.MarkerSource;
import app.device.Packet;
import app.device.link.LevelIndicatorController;
import app.feedback.TooltipHelper;
import app.fuel.EmptyDataListener;
import app.fuel.ParamSession;
import app.handler.PictureCache;
import app.obd.protocol.BaseInterpreter;

import input.ClickDispatcher;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public class LedBaseView extends View {
    public static final int STATE_OFF = 0;
    public Disposable subscription;
    /**
     * State code set by refreshState to 1, 0 or 2, depending on which group the system-state value
     * falls in.
     */
    public int state;
    /**
     * mode, secondary and phase are the three indices into pictures. setLedState compares against
     * them, so an unchanged triple keeps the current picture.
     */
    public int mode = STATE_OFF;
    public int secondary = STATE_OFF;
    public int phase = STATE_OFF;
    public Picture currentPicture;
    /**
     * Indexed [mode][secondary][phase], so mode and secondary must be 0 or 1 and phase 0 to 5.
     * Each loader fills all 24 slots.
     */
    public final Picture[][][] pictures = new Picture[2][2][6];
    /**
     * Rebuilt on every draw; the previous bitmap is recycled first.
     */
    public Bitmap cachedBitmap;
    /**
     * scaleX sets the drawn side as a fraction of the canvas's shorter edge, and scaleY sets the
     * width as a fraction of that side. The loaders set scaleX to 1.0 or 0.9 and scaleY to 1.0.
     */
    public float scaleX=1f;
    public float scaleY=1f;
    public ParamSession pidRepository;
    public Disposable protocolAdapter;
    /**
     * The constructor's subscriptions to the app-wide streams, disposed by the owner of the view.
     */
    public final CompositeDisposable streams = new CompositeDisposable();
    public TooltipHelper messenger;
    public Vibrator vibrator;
    public OnLongClickListener longClickListener;



    public LedBaseView(Context context) {
        super(context);

        // The parameter session must exist before the refreshState call at the end of the
        // constructor, which reads from it.
        this.pidRepository = ((MainApplication)context.getApplicationContext()).getApplicationComponent().paramSessionProvider.get();
        this.messenger = ((MainApplication)context.getApplicationContext()).getApplicationComponent().tooltipHelperProvider.get();

        PictureCache loadHandler = ((MainApplication)context
                .getApplicationContext()).getApplicationComponent().pictureCacheProvider.get();
        byte gpIndex = ((MainApplication)context
                .getApplicationContext()).getApplicationComponent().levelIndicatorProvider.get().pendingFlag;
        // A pending flag of 0 selects the default set, and currentPicture is set here because
        // loadDefaultPictures leaves it alone. Any other flag goes through loadPictures, which
        // chooses the set by address and reselects the picture itself.
        if(gpIndex==0) {
            loadDefaultPictures(loadHandler);
            this.currentPicture = pictures[0][0][5];
        } else {
            loadPictures(context, gpIndex);
        }

        // The cast lets this constructor succeed only for a CachedPictureView instance. Handler
        // mode 0 consumes device-status events and mode 1 consumes parameter-status events.
        streams.add(((MainApplication)getContext().getApplicationContext()).getApplicationComponent().
                deviceControllerProvider.get().statusSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PowerStateHandler((CachedPictureView) this,context,0)));

        streams.add(pidRepository.statusSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PowerStateHandler((CachedPictureView) this,context,1)));

        // setButtonListener supplies the vibrator that toggleGasFuel uses. refreshState runs last
        // because setLedState reads the pictures loaded above.
        setButtonListener(context);
        refreshState();

    }



        /**
         * Swaps the picture only when one of the three indices differs, but always invalidates, so
         * repeated calls still redraw. Out-of-range arguments throw
         * ArrayIndexOutOfBoundsException.
         */
        public void setLedState(int mode, int sHidden, int phase) {
            if(this.mode != mode || this.secondary != sHidden || this.phase != phase){
                this.mode = mode;
                this.secondary = sHidden;
                this.phase = phase;
                this.currentPicture = pictures[mode][sHidden][phase];
            }
            invalidate();
        }

        /**
         * Acts only when the device controller reports it is initialised. It then vibrates for 100
         * ms and sends POLECENIE_PRZELACZ_GAZ_BENZYNA with a zero argument, discarding the reply
         * through EmptyDataListener. Otherwise it shows the no-connection message.
         */
        public final void toggleGasFuel() {
            if(((MainApplication)getContext().getApplicationContext())
                    .getApplicationComponent().deviceControllerProvider.get().deviceInitialized) {
                vibrator.vibrate(100);
                pidRepository.sendRequest(new Packet(pidRepository
                        .connection, Command.POLECENIE_PRZELACZ_GAZ_BENZYNA,
	                        (byte) 0)).subscribe(new EmptyDataListener());

            }
            else
                messenger.showMessage( getResources().getString(R.string.plot_no_connection_text));
        }

        /**
         * Any previous ticker is disposed first so only one runs at a time. Ticks are produced on
         * the computation scheduler, sampled at the same interval, and handed to the main thread, where
         * ModeChangeHandler in mode 1 flips the secondary row. A negative interval is clamped to
         * 0.
         */
        public final void startPolling(long interval) {
            if(subscription!=null){
                subscription.dispose();
            }
            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = Schedulers.computation();
            ModeChangeHandler handler = new ModeChangeHandler(this,1);
            Disposable observer = Observable.interval(interval, unit, scheduler)
                    .sample(interval, unit, scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(handler);
            // Kept outside streams so refreshState can stop just the ticker when a non-toggling
            // state arrives.
            subscription = observer;
        }

        /**
         * Maps the PID_STAN_SYSTEMU value onto four groups and uses PID_WPG_WSKAZANIE as the phase
         * index, so that value must be 0 to 5 where it is used. Values in no group, such as 14,
         * leave the state, picture and ticker as they were.
         */
        public void refreshState(){
            int gpIndex = pidRepository.paramValue(PidKey.PID_STAN_SYSTEMU).intValue();
            int settingsIndex = pidRepository.paramValue(PidKey.PID_WPG_WSKAZANIE).intValue();

            // State 1: the ticker stops and the fixed picture [0][0][5] is shown, whatever the
            // phase parameter says.
            if (0 == gpIndex || 1 == gpIndex || 7 == gpIndex || 12 == gpIndex || 13 == gpIndex ) {
                this.state = 1;
                if(subscription!=null) subscription.dispose();
                setLedState(0, 0, 5);
            } else if (3 == gpIndex || 4 == gpIndex || 5 == gpIndex || 8 == gpIndex) {
                this.state = 0;
                setLedState(0, this.secondary, settingsIndex);
                startPolling(750);
            } else if (2 == gpIndex) {
                this.state = 0;
                setLedState(1, this.secondary, settingsIndex);
                startPolling(200);
            } else if (6 == gpIndex || 9 == gpIndex || 10 == gpIndex || 11 == gpIndex) {
                this.state = 2;
                if(subscription!=null) subscription.dispose();
                setLedState(0, 1, settingsIndex);
            }
        }

        /**
         * Sends a request frame through the level indicator controller and handles the reply on
         * the main thread. Replies with at least seven payload bytes set the pending flag from
         * index 6 and reload pictures; shorter replies are ignored. Bytes are signed, so a raw 200
         * reaches loadPictures as -56.
         */
        public final void requestLedConfig(Context context) {
            final LevelIndicatorController settings = ((MainApplication)getContext().getApplicationContext()).getApplicationComponent()
                    .levelIndicatorProvider.get();
            if (settings != null) {
                MarkerSource marker = settings.connection;
                Intrinsics.checkNotNullExpressionValue(marker, "ssIDHolder");
                byte[] data = ArraysKt.toByteArray(new Byte[0]);
                // frame type byte followed by the (empty) data
                byte[] payload = new byte[data.length + 1];
                System.arraycopy(data, 0, payload, 1, data.length);
                payload[0] = 125;
                Packet frame = new Packet(marker, Command.POLECENIE_PRZESLIJ_DO_1W,
                        (byte) 2, payload);
                Observable<Packet> returnValue = settings.sendRequest(frame);
                Intrinsics.checkNotNullExpressionValue(returnValue, "write(FrameOneWire.getFr\u2026f<Byte>().toByteArray()))");
                returnValue.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseInterpreter.ResponseObserver(){

                    @Override
                    public final void onResponse(Packet inputFrame) {

                        ByteBuffer bb = ByteBuffer.wrap(inputFrame.getPayload());
                        Intrinsics.checkNotNullExpressionValue(bb, "wrap(bytes)");
                        if (inputFrame.getPayload().length > 6){
                            byte wildcardAddress = inputFrame.getPayload()[4];
                            byte ledAddress = inputFrame.getPayload()[5];
                            byte pendingFlag = inputFrame.getPayload()[6];

                            // Stored on the controller, whose pendingFlag the constructor reads to
                            // choose its first picture set.
                            settings.pendingFlag = pendingFlag;
                            loadPictures(context, pendingFlag);
                        }
                    }

                    @Override
                    public final void onError(Throwable e) {
                        super.onError(e);
                    }
                });
            }
        }

    /**
     * Chooses the picture set by comparing gpIndex with the controller's addresses, and both
     * non-default sets need getWildcardAddress to be 255. A getLedAddress match wins first and
     * loads led600 at full scale. A value from getLevelAddress to getValueAddress loads led500 at
     * 0.9, and anything else falls back to led400. Example: wildcard 255, LED address 3 and range
     * 5 to 9 give led600 for 3, led500 for 7 and the default for 4.
     */
    public final void loadPictures(Context context, int gpIndex) {
        PictureCache loadHandler = ((MainApplication)context.getApplicationContext()).getApplicationComponent().pictureCacheProvider.get();
        LevelIndicatorController settings = ((MainApplication)getContext().getApplicationContext()).getApplicationComponent().
                levelIndicatorProvider.get();

        if (settings.getWildcardAddress() == 255 && settings.getLedAddress()==gpIndex) {
            this.pictures[0][0][0] = loadHandler.getPicture("led600_no_error_p_rez");
            this.pictures[0][0][1] = loadHandler.getPicture("led600_no_error_p_i");
            this.pictures[0][0][2] = loadHandler.getPicture("led600_no_error_p_ii");
            this.pictures[0][0][3] = loadHandler.getPicture("led600_no_error_p_iii");
            this.pictures[0][0][4] = loadHandler.getPicture("led600_no_error_p_iiii");
            this.pictures[0][0][5] = loadHandler.getPicture("led600_no_error_p_off");

            this.pictures[0][1][0] = loadHandler.getPicture("led600_no_error_p_ac_rez");
            this.pictures[0][1][1] = loadHandler.getPicture("led600_no_error_p_ac_i");
            this.pictures[0][1][2] = loadHandler.getPicture("led600_no_error_p_ac_ii");
            this.pictures[0][1][3] = loadHandler.getPicture("led600_no_error_p_ac_iii");
            this.pictures[0][1][4] = loadHandler.getPicture("led600_no_error_p_ac_iiii");
            this.pictures[0][1][5] = loadHandler.getPicture("led600_no_error_p_ac");

            this.pictures[1][0][0] = loadHandler.getPicture("led600_error_p_rez_e");
            this.pictures[1][0][1] = loadHandler.getPicture("led600_error_p_i_e");
            this.pictures[1][0][2] = loadHandler.getPicture("led600_error_p_ii_e");
            this.pictures[1][0][3] = loadHandler.getPicture("led600_error_p_iii_e");
            this.pictures[1][0][4] = loadHandler.getPicture("led600_error_p_iiii_e");
            this.pictures[1][0][5] = loadHandler.getPicture("led600_error_p_off_e");

            this.pictures[1][1][0] = loadHandler.getPicture("led600_error_p_ac_rez_e");
            this.pictures[1][1][1] = loadHandler.getPicture("led600_error_p_ac_i_e");
            this.pictures[1][1][2] = loadHandler.getPicture("led600_error_p_ac_ii_e");
            this.pictures[1][1][3] = loadHandler.getPicture("led600_error_p_ac_iii_e");
            this.pictures[1][1][4] = loadHandler.getPicture("led600_error_p_ac_iiii_e");
            this.pictures[1][1][5] = loadHandler.getPicture("led600_error_p_ac_e");

            scaleX=1.f;
            scaleY=1.f;
        }
        else if ((settings.getWildcardAddress() == 255 && settings.getLevelAddress()<=gpIndex && gpIndex<=settings.getValueAddress())) {
            this.pictures[0][0][0] = loadHandler.getPicture("led500_no_error_p_rez");
            this.pictures[0][0][1] = loadHandler.getPicture("led500_no_error_p_i");
            this.pictures[0][0][2] = loadHandler.getPicture("led500_no_error_p_ii");
            this.pictures[0][0][3] = loadHandler.getPicture("led500_no_error_p_iii");
            this.pictures[0][0][4] = loadHandler.getPicture("led500_no_error_p_iiii");
            this.pictures[0][0][5] = loadHandler.getPicture("led500_no_error_p_off");

            this.pictures[0][1][0] = loadHandler.getPicture("led500_no_error_p_ac_rez");
            this.pictures[0][1][1] = loadHandler.getPicture("led500_no_error_p_ac_i");
            this.pictures[0][1][2] = loadHandler.getPicture("led500_no_error_p_ac_ii");
            this.pictures[0][1][3] = loadHandler.getPicture("led500_no_error_p_ac_iii");
            this.pictures[0][1][4] = loadHandler.getPicture("led500_no_error_p_ac_iiii");
            this.pictures[0][1][5] = loadHandler.getPicture("led500_no_error_p_ac");

            this.pictures[1][0][0] = loadHandler.getPicture("led500_error_p_rez_e");
            this.pictures[1][0][1] = loadHandler.getPicture("led500_error_p_i_e");
            this.pictures[1][0][2] = loadHandler.getPicture("led500_error_p_ii_e");
            this.pictures[1][0][3] = loadHandler.getPicture("led500_error_p_iii_e");
            this.pictures[1][0][4] = loadHandler.getPicture("led500_error_p_iiii_e");
            this.pictures[1][0][5] = loadHandler.getPicture("led500_error_p_off_e");

            this.pictures[1][1][0] = loadHandler.getPicture("led500_error_p_ac_rez_e");
            this.pictures[1][1][1] = loadHandler.getPicture("led500_error_p_ac_i_e");
            this.pictures[1][1][2] = loadHandler.getPicture("led500_error_p_ac_ii_e");
            this.pictures[1][1][3] = loadHandler.getPicture("led500_error_p_ac_iii_e");
            this.pictures[1][1][4] = loadHandler.getPicture("led500_error_p_ac_iiii_e");
            this.pictures[1][1][5] = loadHandler.getPicture("led500_error_p_ac_e");

            scaleX=0.9f;
            scaleY=1.f;

        }
        else if (settings.getWildcardAddress() == 255 && settings.getSettingsAddress() == gpIndex) {
            loadDefaultPictures(loadHandler);
        }
        else{
            loadDefaultPictures(loadHandler);
        }
        // Re-read because the array entries at the current indices were just replaced.
        this.currentPicture = pictures[mode][secondary][phase];
        invalidate();
        // Flips secondary between 0 and 1 through setLedState. Because an index changes, this also
        // swaps in a picture from the new set and redraws.
        if(this.secondary == 0)
            setLedState(mode, 1, this.phase);
        else if(this.secondary == 1)
            setLedState(mode, 0, this.phase);
    }

    /**
     * Fills all 24 slots from the led400 names and sets the scale to 0.9 by 1.0. It does not touch
     * currentPicture, so callers choose the picture afterwards.
     */
    public final void loadDefaultPictures( PictureCache loadHandler) {
        this.pictures[0][0][0] = loadHandler.getPicture("led400_no_error_p_rez");
        this.pictures[0][0][1] = loadHandler.getPicture("led400_no_error_p_i");
        this.pictures[0][0][2] = loadHandler.getPicture("led400_no_error_p_ii");
        this.pictures[0][0][3]= loadHandler.getPicture("led400_no_error_p_iii");
        this.pictures[0][0][4] = loadHandler.getPicture("led400_no_error_p_iiii");
        this.pictures[0][0][5] = loadHandler.getPicture("led400_no_error_p_off");

        this.pictures[0][1][0] = loadHandler.getPicture("led400_no_error_p_ac_rez");
        this.pictures[0][1][1] = loadHandler.getPicture("led400_no_error_p_ac_i");
        this.pictures[0][1][2] = loadHandler.getPicture("led400_no_error_p_ac_ii");
        this.pictures[0][1][3] = loadHandler.getPicture("led400_no_error_p_ac_iii");
        this.pictures[0][1][4] = loadHandler.getPicture("led400_no_error_p_ac_iiii");
        this.pictures[0][1][5] = loadHandler.getPicture("led400_no_error_p_ac");

        this.pictures[1][0][0] = loadHandler.getPicture("led400_error_p_rez_e");
        this.pictures[1][0][1] = loadHandler.getPicture("led400_error_p_i_e");
        this.pictures[1][0][2] = loadHandler.getPicture("led400_error_p_ii_e");
        this.pictures[1][0][3] = loadHandler.getPicture("led400_error_p_iii_e");
        this.pictures[1][0][4] = loadHandler.getPicture("led400_error_p_iiii_e");
        this.pictures[1][0][5] = loadHandler.getPicture("led400_error_p_off_e");

        this.pictures[1][1][0] = loadHandler.getPicture("led400_error_p_ac_rez_e");
        this.pictures[1][1][1] = loadHandler.getPicture("led400_error_p_ac_i_e");
        this.pictures[1][1][2] = loadHandler.getPicture("led400_error_p_ac_ii_e");
        this.pictures[1][1][3] = loadHandler.getPicture("led400_error_p_ac_iii_e");
        this.pictures[1][1][4] = loadHandler.getPicture("led400_error_p_ac_iiii_e");
        this.pictures[1][1][5] = loadHandler.getPicture("led400_error_p_ac_e");

        scaleX=0.9f;
        scaleY=1.f;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Uses the scale belonging to the most recently loaded picture set.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawPictureToCanvas(canvas, scaleX, scaleY);
    }

    /**
     * Always measures a square. Each side takes the spec size unless the spec is unspecified, in
     * which case getPreferredSize gives 300, and the smaller side wins. Example: width exactly 400
     * with height unspecified gives 300 by 300.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int chosenWidth;
        int chosenHeight;

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            chosenWidth = widthSize;
        } else {
            chosenWidth = getPreferredSize();
        }

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            chosenHeight = heightSize;
        } else {
            chosenHeight = getPreferredSize();
        }

        int chosenDimension = Math.min(chosenWidth, chosenHeight);

        setMeasuredDimension(chosenDimension, chosenDimension);
    }

    public void setLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    private int getPreferredSize() {
        return 300;
    }

    /**
     * Looks up the vibrator before any click can reach toggleGasFuel, then installs a
     * ClickDispatcher bound to this view.
     */
    private void setButtonListener(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        setOnClickListener(new ClickDispatcher(6, this));
    }


    /**
     * Rasterises currentPicture into a fresh bitmap and centres it on the canvas. The side is the
     * shorter canvas edge times scaleX, and the width is that side times scaleY. On a 300 by 400
     * canvas at 0.9 and 1.0 this gives 270 by 270 drawn at 15, 65. save and restore leave the
     * caller's canvas transform unchanged.
     */
    public final void drawPictureToCanvas(Canvas canvas,float scaleX,float scaleY) {

        canvas.save();

        if (this.cachedBitmap != null) {
            this.cachedBitmap.recycle();
        }
        float scalar = Math.min(canvas.getWidth(), canvas.getHeight()) * scaleX;
        int scaledWidth =(int)(scaleY * scalar);
        int scaledHeight =(int) scalar;
        this.cachedBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(this.cachedBitmap);

        bitmapCanvas.drawPicture(this.currentPicture, new Rect(0, 0, scaledWidth, scaledHeight));
        // Integer halves, so odd sizes round down first: a canvas 301 wide with a 270 bitmap gives
        // 150 - 135 = 15.
        float offsetX = (float) ((canvas.getWidth() / 2) - (this.cachedBitmap.getWidth() / 2));
        float offsetY = (float) ((canvas.getHeight() / 2) - (this.cachedBitmap.getHeight() / 2));



        canvas.rotate(0, getWidth() * 0.5f, getHeight() * 0.5f);

        canvas.drawBitmap(this.cachedBitmap, offsetX, offsetY, null);
        canvas.restore();
    }
}
