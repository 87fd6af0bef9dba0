/*
 * Static helpers that map small ordinals to R.string constants, 16-bit device codes and SVG unit,
 * element and aspect names, and that parse unit and gradient-spread names back into 1-based
 * ordinals. Other members are thin wrappers for filling maps, float arithmetic, showing popups and
 * null-guarded toString calls. The error tables cover ordinals 1 to 67 and the message tables
 * cover 1 to 37, the same numbers passed to ConstantTable.values. An error ordinal indexes both
 * getErrorStringRes and selectCode, and a message ordinal indexes both getMessageStringRes and
 * selectFlag. Out-of-range ordinals in those four switches raise NullPointerException, while the
 * name lookups return the text "null".
 */
package render;

import android.hardware.usb.UsbInterface;
import android.view.View;

import com.mirerio.stagfuel.R;

import android.widget.PopupWindow;

import svg.AttributeNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import util.ConstantTable;

import org.xml.sax.Attributes;

public final class Lookups {
    /**
     * Reads the local name of the attribute at index, resolves it through
     * AttributeNames.Attribute.fromName and returns Java's zero-based enum ordinal. Unlike the
     * 1-based ordinals elsewhere in this class, the first constant yields 0 here.
     */
    public static int ordinal(Attributes attrs, int index) {
        return AttributeNames.Attribute.fromName(attrs.getLocalName(index)).ordinal();
    }

    // Stores value under key and hands back result
    public static Integer put(int value, LinkedHashMap map, Integer key, int result) {
        // The map is raw, so value is boxed to Integer and stored without type checks. The
        // returned result has nothing to do with the map; for example, put(5, m, 2, 9) stores 2 ->
        // 5 and returns 9.
        map.put(key, value);
        return result;
    }

    public static String toString(String next, String attributeName, String value) {
        // The parts are joined in argument order with no separator, so ("a", "b", "c") gives
        // "abc". A null argument appears as the text "null" because that is how Java string
        // concatenation treats it.
        return next + attributeName + value;
    }

    /**
     * Stores four name -> value pairs in a raw map, with each int boxed. In the parameter list
     * each value comes before its name, and value1 even comes before the map, so a swapped
     * argument shifts a pair without any compile error.
     */
    public static void fillAttributes(final int value1, final HashMap map, final String name1, final int value2, final String name2, final int value3, final String name3, final int value4, final String name4) {
        // Pairs go in the order given, so when two names are equal the later value wins. For
        // example, name1 equal to name3 leaves value3 stored.
        map.put(name1, value1);
        map.put(name2, value2);
        map.put(name3, value3);
        map.put(name4, value4);
    }

    public static int[] getErrorOrdinals() {
        // The argument 67 equals the highest error ordinal handled by getErrorStringRes and
        // selectCode. Changing one without the others leaves ordinals that have no case.
        return ConstantTable.values(67);
    }

    public static int[] getMessageOrdinals() {
        // The argument 37 equals the highest message ordinal handled by getMessageStringRes and
        // selectFlag.
        return ConstantTable.values(37);
    }

    // String resource describing the error with the given ordinal
    public static int getErrorStringRes(int messageNo) {
        // Ordinals 1 to 67 each map to exactly one constant, in the same order as selectCode. For
        // example, 20 gives no_injection_pulse_1 here and code 1024 there.
        switch (messageNo) {
            case 1: return R.string.ugic_error_check_setters;
            case 2: return R.string.ugic_error_check_map;
            case 3: return R.string.ugic_error_rebooted_driver;
            case 4: return R.string.ugic_error_led_comms;
            case 5: return R.string.ugic_error_led_lost_comms;
            case 6: return R.string.ugic_error_no_reducer_temp_sensor;
            case 7: return R.string.ugic_error_no_gas_temp_sensor;
            case 8: return R.string.ugic_error_short_circuit_red_temp_sensor;
            case 9: return R.string.ugic_error_short_circuit_gas_temp_sensor;
            case 10: return R.string.ugic_error_high_internal_temp;
            case 11: return R.string.ugic_error_exhaust_gas_temp_sensor_failure;
            case 12: return R.string.ugic_error_exhaust_gas_high_temp;
            case 13: return R.string.ugic_error_no_manifold_pressure_sensor;
            case 14: return R.string.ugic_error_no_gas_pressure_sensor;
            case 15: return R.string.ugic_error_short_circuit_manifold_pressure_sensor;
            case 16: return R.string.ugic_error_short_circuit_pressure_sensor;
            case 17: return R.string.ugic_error_low_gas_pressure;
            case 18: return R.string.ugic_error_high_gas_pressure;
            case 19: return R.string.ugic_error_installation_leak_detected;
            case 20: return R.string.ugic_error_no_injection_pulse_1;
            case 21: return R.string.ugic_error_no_injection_pulse_2;
            case 22: return R.string.ugic_error_no_injection_pulse_3;
            case 23: return R.string.ugic_error_no_injection_pulse_4;
            case 24: return R.string.ugic_error_no_injection_pulse_5;
            case 25: return R.string.ugic_error_no_injection_pulse_6;
            case 26: return R.string.ugic_error_no_injection_pulse_7;
            case 27: return R.string.ugic_error_no_injection_pulse_8;
            case 28: return R.string.ugic_error_engine_knocking_failure;
            case 29: return R.string.ugic_error_engine_knocking_detected;
            case 30: return R.string.ugic_error_no_lambda_probe;
            case 31: return R.string.ugic_error_lambda_probe_short_circuit;
            case 32: return R.string.ugic_error_emulator_not_connected_1;
            case 33: return R.string.ugic_error_emulator_not_connected_2;
            case 34: return R.string.ugic_error_emulator_not_connected_3;
            case 35: return R.string.ugic_error_emulator_not_connected_4;
            case 36: return R.string.ugic_error_emulator_not_connected_5;
            case 37: return R.string.ugic_error_emulator_not_connected_6;
            case 38: return R.string.ugic_error_emulator_not_connected_7;
            case 39: return R.string.ugic_error_emulator_not_connected_8;
            case 40: return R.string.ugic_error_injector_failure_1;
            case 41: return R.string.ugic_error_injector_failure_2;
            case 42: return R.string.ugic_error_injector_failure_3;
            case 43: return R.string.ugic_error_injector_failure_4;
            case 44: return R.string.ugic_error_injector_failure_5;
            case 45: return R.string.ugic_error_injector_failure_6;
            case 46: return R.string.ugic_error_injector_failure_7;
            case 47: return R.string.ugic_error_injector_failure_8;
            case 48: return R.string.ugic_error_no_injector_1;
            case 49: return R.string.ugic_error_no_injector_2;
            case 50: return R.string.ugic_error_no_injector_3;
            case 51: return R.string.ugic_error_no_injector_4;
            case 52: return R.string.ugic_error_no_injector_5;
            case 53: return R.string.ugic_error_no_injector_6;
            case 54: return R.string.ugic_error_no_injector_7;
            case 55: return R.string.ugic_error_no_injector_8;
            case 56: return R.string.ugic_error_gas_injection_to_disabled_cylinder;
            case 57: return R.string.ugic_error_peripherials_failure;
            case 58: return R.string.ugic_error_injector_power_failure;
            case 59: return R.string.ugic_error_solenoid_valve_failure;
            case 60: return R.string.ugic_error_no_solenoid_valve;
            case 61: return R.string.ugic_error_low_power_voltage;
            case 62: return R.string.ugic_error_high_power_voltage;
            case 63: return R.string.ugic_error_aux12v;
            case 64: return R.string.ugic_error_wpg;
            case 65: return R.string.ugic_error_failure_gas_return_solenoid_valve_supply_circuit;
            case 66: return R.string.ugic_error_no_gas_return_solenoid_valve;
            case 67: return R.string.ugic_error_bus_failure;
            // throw null raises a NullPointerException, so any ordinal outside 1..67, including 0
            // and negatives, fails at this point rather than returning a default.
            default: throw null;
        }
    }

    // String resource describing the message with the given ordinal
    public static int getMessageStringRes(int messageNo) {
        // Ordinals 1 to 37 line up with selectFlag; for example, 31 gives low_gas_temp here and
        // 513 there. Any other value reaches throw null and raises NullPointerException.
        switch (messageNo) {
            case 1: return R.string.ugic_msg_message_for_developer;
            case 2: return R.string.ugic_msg_loop_gas_injector;
            case 3: return R.string.ugic_msg_loop_benzine_injector;
            case 4: return R.string.ugic_msg_no_ingition;
            case 5: return R.string.ugic_msg_ustable_ignition_signal;
            case 6: return R.string.ugic_msg_no_sync_cr;
            case 7: return R.string.ugic_msg_no_sync_cam1;
            case 8: return R.string.ugic_msg_no_sync_cam2;
            case 9: return R.string.ugic_msg_no_obd_parameters;
            case 10: return R.string.ugic_msg_no_rpm;
            case 11: return R.string.ugic_msg_no_petrol_inj_pulse_1;
            case 12: return R.string.ugic_msg_no_petrol_inj_pulse_2;
            case 13: return R.string.ugic_msg_no_petrol_inj_pulse_3;
            case 14: return R.string.ugic_msg_no_petrol_inj_pulse_4;
            case 15: return R.string.ugic_msg_no_petrol_inj_pulse_5;
            case 16: return R.string.ugic_msg_no_petrol_inj_pulse_6;
            case 17: return R.string.ugic_msg_no_petrol_inj_pulse_7;
            case 18: return R.string.ugic_msg_no_petrol_inj_pulse_8;
            case 19: return R.string.ugic_msg_blad_podlaczenia_emulatora_1;
            case 20: return R.string.ugic_msg_blad_podlaczenia_emulatora_2;
            case 21: return R.string.ugic_msg_blad_podlaczenia_emulatora_3;
            case 22: return R.string.ugic_msg_blad_podlaczenia_emulatora_4;
            case 23: return R.string.ugic_msg_blad_podlaczenia_emulatora_5;
            case 24: return R.string.ugic_msg_blad_podlaczenia_emulatora_6;
            case 25: return R.string.ugic_msg_blad_podlaczenia_emulatora_7;
            case 26: return R.string.ugic_msg_blad_podlaczenia_emulatora_8;
            case 27: return R.string.ugic_msg_zaklocenie_cr;
            case 28: return R.string.ugic_msg_engine_startup_lock__immo;
            case 29: return R.string.ugic_msg_engine_startup_lock__ext_pin;
            case 30: return R.string.ugic_msg_unstable_reducer_temp;
            case 31: return R.string.ugic_msg_low_gas_temp;
            case 32: return R.string.ugic_msg_low_red_temp;
            case 33: return R.string.ugic_msg_high_load;
            case 34: return R.string.ugic_msg_low_rpm;
            case 35: return R.string.ugic_msg_high_rpm;
            case 36: return R.string.ugic_msg_gas_lock_overview;
            case 37: return R.string.ugic_msg_new_setters;
            default: throw null;
        }
    }

    // Device code of the error with the given ordinal
    public static short selectCode(final int ordinal) {
        // Codes come in runs that share a high byte while the low byte counts up from 0 or 1:
        // 256-257, 512-518, 768-774, 1024-1043, 1792-1808, 2048-2057 and the lone 2305. For
        // example, ordinal 45 gives 1797, which is 0x0705. Ordinals 1 to 3 are negative because
        // the short is read as unsigned 16 bits: -32767 is 0x8001.
        switch (ordinal) {
            case 1: return -32767;
            case 2: return -32766;
            case 3: return -32765;
            case 4: return 256;
            case 5: return 257;
            case 6: return 512;
            case 7: return 513;
            case 8: return 514;
            case 9: return 515;
            case 10: return 516;
            case 11: return 517;
            case 12: return 518;
            case 13: return 768;
            case 14: return 769;
            case 15: return 770;
            case 16: return 771;
            case 17: return 772;
            case 18: return 773;
            case 19: return 774;
            case 20: return 1024;
            case 21: return 1025;
            case 22: return 1026;
            case 23: return 1027;
            case 24: return 1028;
            case 25: return 1029;
            case 26: return 1030;
            case 27: return 1031;
            case 28: return 1032;
            case 29: return 1033;
            case 30: return 1034;
            case 31: return 1035;
            case 32: return 1036;
            case 33: return 1037;
            case 34: return 1038;
            case 35: return 1039;
            case 36: return 1040;
            case 37: return 1041;
            case 38: return 1042;
            case 39: return 1043;
            case 40: return 1792;
            case 41: return 1793;
            case 42: return 1794;
            case 43: return 1795;
            case 44: return 1796;
            case 45: return 1797;
            case 46: return 1798;
            case 47: return 1799;
            case 48: return 1800;
            case 49: return 1801;
            case 50: return 1802;
            case 51: return 1803;
            case 52: return 1804;
            case 53: return 1805;
            case 54: return 1806;
            case 55: return 1807;
            case 56: return 1808;
            case 57: return 2048;
            case 58: return 2049;
            case 59: return 2050;
            case 60: return 2051;
            case 61: return 2052;
            case 62: return 2053;
            case 63: return 2054;
            case 64: return 2055;
            case 65: return 2056;
            case 66: return 2057;
            case 67: return 2305;
            default: throw null;
        }
    }

    // Device code of the message with the given ordinal
    public static short selectFlag(final int ordinal) {
        // Ordinals 1 to 30 return themselves. Ordinals 31 to 36 jump to 513-518 (0x0201-0x0206),
        // and 37 gives 1025 (0x0401). For example, 33 gives 515. Any other value throws
        // NullPointerException through throw null.
        switch (ordinal) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            case 8: return 8;
            case 9: return 9;
            case 10: return 10;
            case 11: return 11;
            case 12: return 12;
            case 13: return 13;
            case 14: return 14;
            case 15: return 15;
            case 16: return 16;
            case 17: return 17;
            case 18: return 18;
            case 19: return 19;
            case 20: return 20;
            case 21: return 21;
            case 22: return 22;
            case 23: return 23;
            case 24: return 24;
            case 25: return 25;
            case 26: return 26;
            case 27: return 27;
            case 28: return 28;
            case 29: return 29;
            case 30: return 30;
            case 31: return 513;
            case 32: return 514;
            case 33: return 515;
            case 34: return 516;
            case 35: return 517;
            case 36: return 518;
            case 37: return 1025;
            default: throw null;
        }
    }

    public static String getElementName(int elementTag){
        // Unknown tags, including 0, return the four-letter string "null" rather than a null
        // reference, so a null check by the caller will not catch them.
        if(elementTag==1){
            return "Document";
        }else
        if(elementTag==2){
            return "RenderOptions";
        }else
            return "null";
    }

    public static String getUnitName(int unit){
        // Uses the same 1-to-9 numbering as parseUnit, so getUnitName(parseUnit("cm")) gives back
        // "cm". Values outside 1..9 return the string "null".
        if(unit==1){
            return "px";
        }else
        if(unit==2){
            return "em";
        }else
        if(unit==3){
            return "ex";
        }else
        if(unit==4){
            return "in";
        }else
        if(unit==5){
            return "cm";
        }else
        if(unit==6){
            return "mm";
        }else
        if(unit==7){
            return "pt";
        }else
        if(unit==8){
            return "pc";
        }else
        if(unit==9){
            return "percent";
        }else
            return "null";
    }

    public static String getAspectModeName(int code){
        // 1 gives "meet" and 2 gives "slice". Every other code, 0 included, gives the string
        // "null".
        if(code==1){
            return "meet";
        }else
        if(code==2){
            return "slice";
        }else
            return "null";
    }

    public static Float getPerc(float value, float perc, float scale){
        // Computes (value * perc) / scale and boxes it as a Float. For example, (200, 50, 100)
        // gives 100. A scale of 0 follows float rules and gives Infinity or NaN rather than
        // throwing.
        return (value * perc) / scale;
    }

    public static float multiplyDivide(float value, float mul, float div){
        // Same formula as getPerc, but it returns a primitive. Evaluation runs left to right,
        // multiplying before dividing, so (3, 4, 2) gives 12 / 2 = 6.
        return value * mul / div;
    }

    // toString() is called only when the value is present; its result is discarded
    public static void toStringIfNotNull(UsbInterface usbInterface){
        if(usbInterface!=null){
            usbInterface.toString();
        }
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int xoff, int yoff, int gravity){
        // Forwards the anchor, offsets and gravity unchanged to the four-argument
        // PopupWindow.showAsDropDown.
        popup.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Java overload resolution picks the UsbInterface, EGLContext or EGLDisplay variant when the
     * argument's static type matches one of them, and any other reference lands here. All four
     * variants behave the same way.
     */
    public static void toStringIfNotNull(Object value){
        if(value!=null){
            value.toString();
        }
    }

    public static void toStringIfNotNull(EGLContext context){
        // The toString result is discarded, and the null check keeps a missing context from
        // throwing.
        if(context!=null){
            context.toString();
        }
    }

    public static void toStringIfNotNull(EGLDisplay display){
        // Same pattern for a display: nothing happens on null, and otherwise toString runs and its
        // result is dropped.
        if(display!=null){
            display.toString();
        }
    }

    // Ordinal (1-based) of the gradient spread with the given name
    public static int parseGradientSpread(String name){
        // An explicit null check gives a NullPointerException with its own message before any
        // equals call runs.
        if(name==null){
            throw new NullPointerException("Name is null");
        }
        // Matching uses equals, so it is case-sensitive: "Pad" or " pad" fall through to the
        // IllegalArgumentException. The returned values 1, 2 and 3 follow the order pad, reflect,
        // repeat.
        if(name.equals("pad")){
            return 1;
        }else
        if(name.equals("reflect")){
            return 2;
        }else
        if(name.equals("repeat")){
            return 3;
        }else
            throw new IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.GradientSpread.".concat(name));
    }

    // Ordinal (1-based) of the unit with the given name
    public static int parseUnit(String name){
        // A null name is rejected with the same explicit message that parseGradientSpread uses.
        if(name==null){
            throw new NullPointerException("Name is null");
        }
        // Only these exact lowercase names are accepted, returning 1 for px up to 9 for percent.
        // The symbol "%" is not accepted and throws IllegalArgumentException with the name
        // appended to the message.
        if(name.equals("px")){
            return 1;
        }else
        if(name.equals("em")){
            return 2;
        }else
        if(name.equals("ex")){
            return 3;
        }else
        if(name.equals("in")){
            return 4;
        }else
        if(name.equals("cm")){
            return 5;
        }else
        if(name.equals("mm")){
            return 6;
        }else
        if(name.equals("pt")){
            return 7;
        }else
        if(name.equals("pc")){
            return 8;
        }else
        if(name.equals("percent")){
            return 9;
        }else
            throw new IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.Unit.".concat(name));
    }
}
