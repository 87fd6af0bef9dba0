/*
 * Metric backed by a sample ring buffer that exposes its contents as x, y, z vertex triples for
 * plotting. addSample writes under a fair read-write lock, getSize counts buffered samples under
 * the read lock, and getValues rebuilds a shared vertex array under the write lock. When an
 * overlay buffer is set, it receives a zero for every sample and supplies the x coordinates.
 */
package waveform;

import app.model.Metric;
import app.signal.SampleRingBuffer;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ScopeWaveform extends Metric {
    public float[] vertices;
    /**
     * Fair, so waiting threads acquire the lock roughly in arrival order.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    public volatile SampleRingBuffer overlay = null;
    public volatile SampleRingBuffer samples = new SampleRingBuffer();

    @Override
    public final int getSize() {
        lock.readLock().lock();
        try {
            SampleRingBuffer samples = this.samples;
            int writeIndex = samples.writeIndex;
            int readIndex = samples.readIndex;
            int bufferLength = samples.buffer.length;

            // Wrapped case: length 100, read 90 and write 10 give 10 + 10 = 20 samples.
            if (writeIndex < readIndex) {
                return (bufferLength - readIndex) + writeIndex;
            } else if (writeIndex == readIndex) {
                return samples.full ? bufferLength : 0;
            } else {
                return writeIndex - readIndex;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public final float[] getValues() {

        // The write lock, because the shared vertices array is written here.
        lock.writeLock().lock();
        try {
            // getSize takes the read lock while the write lock is held. This works because the
            // holder of the write lock may also take the read lock.
            int size = getSize();

            // Reused while the size stays the same, so the next call overwrites the array already
            // returned.
            if (vertices == null || vertices.length != size * 3) {
                vertices = new float[size * 3];
            }
            int index = 0;
            int coordIndex = 0;
            while (index < size) {
                float x;
                if (overlay != null) {
                    SampleRingBuffer source = overlay;
                    x = source.buffer[(source.readIndex + index) % source.buffer.length];
                } else {
                    // Without an overlay, x is the sample's position, so two samples s0 and s1
                    // give 0, s0, 0, 1, s1, 0.
                    x = index;
                }
                vertices[coordIndex] = x;
                SampleRingBuffer current = samples;
                vertices[coordIndex + 1] = current.buffer[(current.readIndex + index) % current.buffer.length];
                vertices[coordIndex + 2] = 0;
                index++;
                coordIndex += 3;
            }
            return vertices;
        } finally {
            lock.writeLock().unlock();
        }
    }


    public ScopeWaveform(String name) {
        super(name);
    }

    /**
     * Adds the sample.
     *
     * @param sample the sample
     */
    public final void addSample(float sample) {
        lock.writeLock().lock();
        try {
            if (overlay != null) {
                overlay.addSample(0.f);
            }
            samples.addSample(sample);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
