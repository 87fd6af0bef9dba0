package app.decode;

import java.nio.ByteBuffer;

import com.mirerio.stagfuel.R;

import app.device.ResponseDecoder;
import app.frame.CommandFrame;

import com.mirerio.stagfuel.R;

/**
 * The controller's parameters. The id (code) of each key is its position: bit i of the
 * supported-parameter bitmap (POLECENIE_WYSLIJ_WARTOSC_PARAMETRU, param 0) marks the i-th key,
 * and bit code.value of the subscription mask asks for it. Values arrive in code order, each in
 * size bytes, read by decoder (the ResponseDecoder read kinds; the system flags as a raw int).
 * Sampled keys keep a waveform for the plot.
 */
public enum PidKey {
    PID_WSPIERANE_PIDY(8, null, false, 0),
    PID_STAN_SYSTEMU(1, new ResponseDecoder(11), false, 0),
    PID_FLAGI_SYSTEMOWE_NEW(4, ByteBuffer::getInt, false, 0),
    PID_OBROTY_SILNIKA(2, new ResponseDecoder(9), false, 0),
    PID_CZAS_WTRYSKU_BENZYNY_1(2, new ResponseDecoder(12), true, 2, R.color.ColorPidInjB),
    PID_CZAS_WTRYSKU_GAZU_1(2, new ResponseDecoder(12), true, 2, R.color.ColorPidInjG),
    PID_LAMBDA_1(2, new ResponseDecoder(2), true, 2, R.color.ColorPidLambda1),
    PID_LAMBDA_1_WR(1, new ResponseDecoder(4), true, 1, R.color.ColorPidLambda1),
    PID_LAMBDA_2(2, new ResponseDecoder(6), true, 2, R.color.ColorPidLambda2),
    PID_LAMBDA_2_WR(1, new ResponseDecoder(4), true, 1, R.color.ColorPidLambda2),
    PID_LAMBDA_DIESEL(1, new ResponseDecoder(5), true, 2, R.color.ColorPidLambdaDiesel),
    PID_DAWKA_ON(2, new ResponseDecoder(12), true, 2, R.color.ColorPidDoseOn),
    PID_CISNIENIE_GAZU(2, new ResponseDecoder(14), true, 2, R.color.ColorPidGasP),
    PID_CISNIENIE_MAP(2, new ResponseDecoder(21), true, 2, R.color.ColorPidMap),
    PID_TEMPERATURA_SPALIN(2, new ResponseDecoder(10), true, 1, R.color.ColorPidExhaustT),
    PID_TEMPERATURA_GAZU(1, new ResponseDecoder(13), true, 1, R.color.ColorPidGasT),
    PID_TEMPERATURA_REDUKTORA(1, new ResponseDecoder(15), true, 1, R.color.ColorPidReducerT),
    PID_KNOCK_SENSOR(2, new ResponseDecoder(7), true, 2, R.color.ColorPidKnock),
    PID_NAPIECIE_ZASILANIA(2, new ResponseDecoder(8), true, 2, R.color.ColorPidVoltage),
    PID_WPG_WSKAZANIE(1, new ResponseDecoder(3), false, 0),
    PID_STATUS_IGL(1, new ResponseDecoder(11), false, 0),
    PID_STATUS_POLACZENIA_OBD(1, new ResponseDecoder(13), false, 0),
    PID_GC_TOTAL_TIME(4, new ResponseDecoder(16), false, 2),
    PID_GC_DAILY_TIME(4, new ResponseDecoder(17), false, 2),
    PID_GC_SINCE_REFUEL(4, new ResponseDecoder(18), false, 2),
    PID_GC_INST_TIME(4, new ResponseDecoder(19), false, 2);

    /** Bytes per element of a description's type nibble; the same table as the setters use. */
    public static final int[] SIZE_MULTIPLIERS = DataTypes.ELEMENT_SIZES;

    public final CommandFrame code;
    public final int size;
    public final ValueReader decoder;
    public final boolean sampled;
    /** Plotted sample = value * scale + offset. */
    public final float scale;
    public final float offset;
    /** Decimal places when the value is shown. */
    public final int decimals;
    /** Bit of an error's freeze-frame mask that carries this parameter. */
    public final Definition definition;
    /** Label and plot colour resources; keys that are not plotted draw in grey. */
    public final int labelRes;
    public final int colorRes;

    PidKey(int size, ValueReader decoder, boolean sampled, int decimals) {
        this(size, decoder, sampled, decimals, R.color.ColorGrey);
    }

    PidKey(int size, ValueReader decoder, boolean sampled, int decimals, int colorRes) {
        this.code = new CommandFrame(ordinal());
        this.size = size;
        this.decoder = decoder;
        this.sampled = sampled;
        this.scale = 1.0f;
        this.offset = 0.0f;
        this.decimals = decimals;
        this.definition = new Definition(ordinal());
        this.labelRes = labelOf(ordinal());
        this.colorRes = colorRes;
    }

    /** The label string of the key at the given position. */
    static int labelOf(int ordinal) {
        switch (ordinal) {
            case 0: return R.string.pid_wspierane_pidy;
            case 1: return R.string.pid_stan_systemu;
            case 2: return R.string.pid_flagi_systemowe_new;
            case 3: return R.string.pid_obroty_silnika;
            case 4: return R.string.pid_czas_wtrysku_benzyny_1;
            case 5: return R.string.pid_czas_wtrysku_gazu_1;
            case 6: return R.string.pid_lambda_1;
            case 7: return R.string.pid_lambda_1_wr;
            case 8: return R.string.pid_lambda_2;
            case 9: return R.string.pid_lambda_2_wr;
            case 10: return R.string.pid_lambda_diesel;
            case 11: return R.string.pid_dawka_on;
            case 12: return R.string.pid_cisnienie_gazu;
            case 13: return R.string.pid_cisnienie_map;
            case 14: return R.string.pid_temperatura_spalin;
            case 15: return R.string.pid_temperatura_gazu;
            case 16: return R.string.pid_temperatura_reduktora;
            case 17: return R.string.pid_knock_sensor;
            case 18: return R.string.pid_napiecie_zasilania;
            case 19: return R.string.pid_wpg_wskazanie;
            case 20: return R.string.pid_status_igl;
            case 21: return R.string.pid_status_polaczenia_obd;
            case 22: return R.string.pid_gc_total_time;
            case 23: return R.string.pid_gc_daily_time;
            case 24: return R.string.pid_gc_since_refuel;
            case 25: return R.string.pid_gc_inst_time;
            default: return 0;
        }
    }

    public static final class Definition {
        public final int index;

        public Definition(int index) {
            this.index = index;
        }
    }
}
