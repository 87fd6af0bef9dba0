/*
 * Picks an EGL configuration for a GLSurfaceView with 8-bit RGBA, a 16-bit depth buffer, no
 * stencil and OpenGL ES 2 rendering. It tries three attribute lists in falling order of quality:
 * four-sample multisampling, then a coverage-sampling variant, then no multisampling. Each attempt
 * first only counts the matches, and the list in use at the end is queried a second time to fetch
 * the actual configs. The config returned is the first one whose red size reads back as 8. The
 * configCount field is shared scratch space for both the match counts and the attribute reads.
 */
package render;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    public int[] configCount;

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // A fresh one-element array is made on each call. Its single slot is rewritten by every
        // eglChooseConfig and eglGetConfigAttrib call below.
        configCount = new int[1];
        // first try with MSAA
        int[] configSpec = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE
        };
        // Passing a null config array with size 0 only counts the matches into configCount[0]. No
        // configs are returned yet.
        egl.eglChooseConfig(display, configSpec, null, 0, configCount);
        if (configCount[0] <= 0) {
            // then NVIDIA coverage sampling (EGL_COVERAGE_BUFFERS_NV, EGL_COVERAGE_SAMPLES_NV)
            configSpec = new int[]{
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    0x30E0, 1,
                    0x30E1, 4,
                    EGL10.EGL_NONE
            };
            egl.eglChooseConfig(display, configSpec, null, 0, configCount);
            if (configCount[0] <= 0) {
                // finally without multisampling
                configSpec = new int[]{
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                egl.eglChooseConfig(display, configSpec, null, 0, configCount);
            }
        }
        // The array is sized from the count of the last list tried. If even the plain fallback
        // matched nothing, the array is empty, the loop is skipped and the method returns null.
        EGLConfig[] configs = new EGLConfig[configCount[0]];
        // This second call fills the array using the same configSpec whose count sized it.
        egl.eglChooseConfig(display, configSpec, configs, configs.length, configCount);
        int index = -1;
        // eglGetConfigAttrib writes the red size into configCount[0], overwriting the earlier
        // count, and a false return is treated as 0. For example, configs with red sizes 5, 8, 8
        // stop the search at index 1.
        for (int i = 0; i < configs.length; i++)
            if ((egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, configCount)? configCount[0]: 0) == 8) {
                index = i;
                break;
            }
        if (index == -1)
            Log.w("GDC11", "Did not find same config, using first");
        // This check comes after the search because the search loop does nothing on an empty
        // array. Without it, configs[0] below would throw.
        if (configs.length <= 0)
            return null;
        // When no config reported red size 8, index is still -1, so the first config is used
        // instead.
        return configs[index == -1 ? 0 : index];
    }
}
