/* Stand-in for libUgicLib (the native OBD decoder that com.mirerio.dte.ugic.NativeMethods declares): decodes the controller's OBD data frames (records [pid, length, data...]) into standard OBD-II PID descriptions and values. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENTRIES 16

typedef struct {
    int pid;
    int length;
    unsigned char data[8];
    double value;
} Entry;

typedef struct {
    int count;
    Entry entries[MAX_ENTRIES];
} TParams;

typedef struct {
    int pid;
    const char *description;
    int decimals;
} PidInfo;

static const PidInfo PIDS[] = {
    {0x04, "Calculated engine load [%]", 1},
    {0x05, "Engine coolant temperature [\xc2\xb0" "C]", 0},
    {0x06, "Short term fuel trim bank 1 [%]", 1},
    {0x07, "Long term fuel trim bank 1 [%]", 1},
    {0x08, "Short term fuel trim bank 2 [%]", 1},
    {0x09, "Long term fuel trim bank 2 [%]", 1},
    {0x0A, "Fuel pressure [kPa]", 0},
    {0x0B, "Intake manifold absolute pressure [kPa]", 0},
    {0x0C, "Engine speed [rpm]", 0},
    {0x0D, "Vehicle speed [km/h]", 0},
    {0x0E, "Timing advance [\xc2\xb0]", 1},
    {0x0F, "Intake air temperature [\xc2\xb0" "C]", 0},
    {0x10, "MAF air flow rate [g/s]", 2},
    {0x11, "Throttle position [%]", 1},
    {0x1F, "Run time since engine start [s]", 0},
    {0x21, "Distance traveled with MIL on [km]", 0},
    {0x2F, "Fuel tank level input [%]", 1},
    {0x31, "Distance traveled since codes cleared [km]", 0},
    {0x33, "Absolute barometric pressure [kPa]", 0},
    {0x42, "Control module voltage [V]", 2},
    {0x43, "Absolute load value [%]", 1},
    {0x45, "Relative throttle position [%]", 1},
    {0x46, "Ambient air temperature [\xc2\xb0" "C]", 0},
    {0x5C, "Engine oil temperature [\xc2\xb0" "C]", 0},
    {0x5E, "Engine fuel rate [L/h]", 2},
};

static const PidInfo *pid_info(int pid) {
    for (size_t i = 0; i < sizeof(PIDS) / sizeof(PIDS[0]); i++) {
        if (PIDS[i].pid == pid) return &PIDS[i];
    }
    return NULL;
}

/* The standard OBD-II formulas (SAE J1979 mode 01), A and B the first two data bytes. */
static double decode(int pid, const unsigned char *d, int len) {
    double a = len > 0 ? d[0] : 0, b = len > 1 ? d[1] : 0;
    switch (pid) {
        case 0x04: case 0x11: case 0x2F: case 0x45: return a * 100.0 / 255.0;
        case 0x05: case 0x0F: case 0x46: case 0x5C: return a - 40.0;
        case 0x06: case 0x07: case 0x08: case 0x09: return a * 100.0 / 128.0 - 100.0;
        case 0x0A: return a * 3.0;
        case 0x0B: case 0x0D: case 0x33: return a;
        case 0x0C: return (a * 256.0 + b) / 4.0;
        case 0x0E: return a / 2.0 - 64.0;
        case 0x10: return (a * 256.0 + b) / 100.0;
        case 0x1F: case 0x21: case 0x31: return a * 256.0 + b;
        case 0x42: return (a * 256.0 + b) / 1000.0;
        case 0x43: return (a * 256.0 + b) * 100.0 / 255.0;
        case 0x5E: return (a * 256.0 + b) / 20.0;
        default: {
            double v = 0;
            for (int i = 0; i < len && i < 4; i++) v = v * 256.0 + d[i];
            return v;
        }
    }
}

static TParams *params(jlong tparam) { return (TParams *) (intptr_t) tparam; }

static const Entry *entry(jint idx, jlong tparam) {
    TParams *p = params(tparam);
    if (p == NULL || idx < 0 || idx >= p->count) return NULL;
    return &p->entries[idx];
}

JNIEXPORT jlong JNICALL Java_com_mirerio_dte_ugic_NativeMethods_CreateTParams(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(TParams));
}

JNIEXPORT void JNICALL Java_com_mirerio_dte_ugic_NativeMethods_DeleteTParams(JNIEnv *env, jclass cls, jlong tparam) {
    free(params(tparam));
}

/* Returns 0 when the whole frame parsed into entries, -1 otherwise (the entries are then left as they were). */
JNIEXPORT jint JNICALL Java_com_mirerio_dte_ugic_NativeMethods_LoadFrame(JNIEnv *env, jclass cls, jbyteArray frame, jlong tparam) {
    TParams *p = params(tparam);
    if (p == NULL || frame == NULL) return -1;
    jsize len = (*env)->GetArrayLength(env, frame);
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    if (bytes == NULL) return -1;
    TParams parsed;
    memset(&parsed, 0, sizeof(parsed));
    int pos = 0, ok = 1;
    while (pos < len) {
        if (pos + 2 > len || parsed.count >= MAX_ENTRIES) { ok = 0; break; }
        int pid = (unsigned char) bytes[pos];
        int dlen = (unsigned char) bytes[pos + 1];
        if (dlen > 8 || pos + 2 + dlen > len) { ok = 0; break; }
        Entry *e = &parsed.entries[parsed.count++];
        e->pid = pid;
        e->length = dlen;
        memcpy(e->data, bytes + pos + 2, dlen);
        e->value = decode(pid, e->data, dlen);
        pos += 2 + dlen;
    }
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
    if (!ok) return -1;
    *p = parsed;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mirerio_dte_ugic_NativeMethods_GetCount(JNIEnv *env, jclass cls, jlong tparam) {
    TParams *p = params(tparam);
    return p == NULL ? 0 : p->count;
}

/* The PID code, then its data bytes, as space-separated hex ("0C 27 10"). */
JNIEXPORT jstring JNICALL Java_com_mirerio_dte_ugic_NativeMethods_GetPidHex(JNIEnv *env, jclass cls, jint idx, jlong tparam) {
    const Entry *e = entry(idx, tparam);
    char buf[3 * 9 + 1] = "";
    if (e != NULL) {
        int n = sprintf(buf, "%02X", e->pid);
        for (int i = 0; i < e->length; i++) n += sprintf(buf + n, " %02X", e->data[i]);
    }
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_mirerio_dte_ugic_NativeMethods_GetDescription(JNIEnv *env, jclass cls, jint idx, jlong tparam) {
    const Entry *e = entry(idx, tparam);
    char buf[64] = "";
    if (e != NULL) {
        const PidInfo *info = pid_info(e->pid);
        if (info != NULL) snprintf(buf, sizeof(buf), "%s", info->description);
        else snprintf(buf, sizeof(buf), "PID %02X", e->pid);
    }
    return (*env)->NewStringUTF(env, buf);
}

/* The decoded value as text ("2500"); the unit is in the description's brackets. */
JNIEXPORT jstring JNICALL Java_com_mirerio_dte_ugic_NativeMethods_GetValue(JNIEnv *env, jclass cls, jint idx, jlong tparam) {
    const Entry *e = entry(idx, tparam);
    char buf[64] = "";
    if (e != NULL) {
        const PidInfo *info = pid_info(e->pid);
        if (info != NULL) snprintf(buf, sizeof(buf), "%.*f", info->decimals, e->value);
        else snprintf(buf, sizeof(buf), "%.0f", e->value);
    }
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jdouble JNICALL Java_com_mirerio_dte_ugic_NativeMethods_GetValueDouble(JNIEnv *env, jclass cls, jint idx, jlong tparam) {
    const Entry *e = entry(idx, tparam);
    return e == NULL ? 0.0 : e->value;
}

JNIEXPORT jdouble JNICALL Java_com_mirerio_dte_ugic_NativeMethods_GetValueDoubleForOsc(JNIEnv *env, jclass cls, jint idx, jlong tparam) {
    const Entry *e = entry(idx, tparam);
    return e == NULL ? 0.0 : e->value;
}
