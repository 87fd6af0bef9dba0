/*
 * Turns a packed ARGB color int into four normalized floats and builds a GLES2 program that
 * transforms vPosition by the uMVPMatrix uniform and fills every fragment with the vColor uniform.
 * As with any GL call, the constructor needs a current GL context on the calling thread. The
 * opacity, state and vertexBuffer fields start at fixed defaults for later callers to change.
 */
package render;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

final public class ColorShaderProgram {
    public final float[] color;
    public final int program;
    public float opacity;
    public int state;
    public FloatBuffer vertexBuffer;

    public ColorShaderProgram(int color) {
        // Each channel is an int from 0 to 255, and dividing it by 255 maps it to 0..1. For
        // example, a red byte of 255 gives 1.0 and a red byte of 51 gives 0.2.
        float r = (float) Color.red(color) / 255.0f;
        float g = (float) Color.green(color) / 255.0f;
        float b = (float) Color.blue(color) / 255.0f;
        float a = (float) Color.alpha(color) / 255.0f;
        this.color = new float[4];
        this.color[0] = r;
        this.color[1] = g;
        this.color[2] = b;
        this.color[3] = a;
        // Both shaders are compiled and attached before glLinkProgram, because linking only sees
        // the shaders attached at that moment.
        this.program = GLES20.glCreateProgram();
        int vertexshader = GLES20.glCreateShader(35633);
        GLES20.glShaderSource(vertexshader, "uniform mat4 uMVPMatrix;attribute vec4 vPosition;void main() {    gl_Position = uMVPMatrix * vPosition;}");
        GLES20.glCompileShader(vertexshader);
        GLES20.glAttachShader(this.program, vertexshader);
        int fragmentShader = GLES20.glCreateShader(35632);
        GLES20.glShaderSource(fragmentShader, "precision mediump float;uniform vec4 vColor;void main() {    gl_FragColor = vColor;}");
        GLES20.glCompileShader(fragmentShader);
        GLES20.glAttachShader(this.program, fragmentShader);
        GLES20.glLinkProgram(this.program);
        // These defaults hold until a caller assigns new values. vertexBuffer stays null until
        // someone supplies vertex data.
        this.opacity = 1.0f;
        this.state = 0;
        this.vertexBuffer = null;
    }
}
