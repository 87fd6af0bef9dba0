/*
 * Holds the latest 100 float samples in a circular array. Once full, each add moves readIndex past
 * the oldest sample before overwriting it, and full is true whenever writeIndex reaches readIndex.
 */
package app.signal;

public final class SampleRingBuffer {
    public transient int writeIndex = 0;
    public transient int readIndex = 0;
    public transient boolean full = false;
    public final transient float[] buffer = new float[100];

    public final void addSample(float sample) {
        if (this.full) {
            this.readIndex = (this.readIndex + 1) % this.buffer.length;
        }
        this.buffer[this.writeIndex] = sample;
        this.writeIndex = (this.writeIndex + 1) % this.buffer.length;
        this.full = this.readIndex == this.writeIndex;
    }
}
