// Stand-in for TensorFlow Lite's org.tensorflow.lite.Interpreter (its natives are Android-only).
// The colorization model is not rebuilt: the interpreter is constructed from the mapped model
// buffer (its bytes are not read) and run() maps each input pixel, RGB floats in [0, 1] as
// ImageUtils.bitmapToByteBuffer writes them, to an output pixel of the same shape (RGB floats in
// [0, 1]): a fixed, deterministic colour tint of the pixel's grey level (cool shadows, warm
// highlights). Input and output may each be a ByteBuffer, a FloatBuffer or a (nested) float array
// such as float[1][height][width][3]; the output must hold exactly as many floats as the input.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Runs no model: run() never reads the model bytes. It turns each RGB float triple into a fixed
 * tint of that pixel's grey level, where TensorFlow Lite would run the loaded graph on the input
 * tensor.
 */
public final class Interpreter implements AutoCloseable {
    private final Options options;
    private boolean closed;

    public Interpreter(ByteBuffer model, Options options) {
        // Any non-null buffer is accepted here, including a heap buffer. TensorFlow Lite rejects a
        // model buffer that is neither a MappedByteBuffer nor a direct buffer in native byte
        // order.
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer should be a MappedByteBuffer or a direct ByteBuffer");
        }
        this.options = options != null ? options : new Options();
    }

    public void run(Object input, Object output) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        float[] in = read(input);
        if (in.length % 3 != 0) {
            throw new IllegalArgumentException("The input holds " + in.length + " floats, not whole RGB pixels");
        }
        float[] out = new float[in.length];
        for (int p = 0; p < in.length; p += 3) {
            float grey = 0.299f * in[p] + 0.587f * in[p + 1] + 0.114f * in[p + 2];
            out[p] = clamp(grey * 1.10f + 0.02f);
            out[p + 1] = clamp(grey);
            out[p + 2] = clamp(grey * 0.85f + 0.05f * (1.0f - grey));
        }
        int written = write(output, out, 0);
        if (written != out.length) {
            throw new IllegalArgumentException("Cannot copy from a TensorFlowLite tensor with " + out.length * 4
                    + " bytes to a Java output with " + written * 4 + " bytes.");
        }
    }

    /** Releases the interpreter; it cannot run afterwards. */
    @Override
    public void close() {
        closed = true;
    }

    private static float clamp(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    private static float[] read(Object input) {
        if (input instanceof ByteBuffer) {
            ByteBuffer bytes = ((ByteBuffer) input).duplicate();
            bytes.order(((ByteBuffer) input).order()).rewind();
            return read(bytes.asFloatBuffer());
        }
        if (input instanceof FloatBuffer) {
            FloatBuffer floats = ((FloatBuffer) input).duplicate();
            floats.rewind();
            float[] values = new float[floats.remaining()];
            floats.get(values);
            return values;
        }
        if (input instanceof float[]) {
            return ((float[]) input).clone();
        }
        if (input instanceof Object[]) {
            float[][] parts = new float[((Object[]) input).length][];
            int total = 0;
            for (int i = 0; i < parts.length; i++) {
                parts[i] = read(((Object[]) input)[i]);
                total += parts[i].length;
            }
            float[] values = new float[total];
            int at = 0;
            for (float[] part : parts) {
                System.arraycopy(part, 0, values, at, part.length);
                at += part.length;
            }
            return values;
        }
        throw new IllegalArgumentException("DataType error: cannot read input of type " + (input == null ? "null" : input.getClass().getName()));
    }

    /** Writes values from position at on; returns the number of floats the output holds. */
    private static int write(Object output, float[] values, int at) {
        if (output instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) output;
            bytes.rewind();
            int capacity = bytes.capacity() / 4;
            if (capacity == values.length - at) {
                bytes.duplicate().order(bytes.order()).asFloatBuffer().put(values, at, capacity);
                // As TFLite's copy into the buffer leaves it: read it after a rewind().
                bytes.position(capacity * 4);
            }
            return capacity;
        }
        if (output instanceof FloatBuffer) {
            FloatBuffer floats = (FloatBuffer) output;
            floats.rewind();
            int capacity = floats.capacity();
            if (capacity == values.length - at) {
                floats.put(values, at, capacity);
            }
            return capacity;
        }
        if (output instanceof float[]) {
            float[] floats = (float[]) output;
            System.arraycopy(values, at, floats, 0, Math.min(floats.length, Math.max(0, values.length - at)));
            return floats.length;
        }
        if (output instanceof Object[]) {
            int total = 0;
            for (Object part : (Object[]) output) {
                total += write(part, values, at + total);
            }
            return total;
        }
        throw new IllegalArgumentException("DataType error: cannot write output of type " + (output == null ? "null" : output.getClass().getName()));
    }

    public static class Options {
        private int numThreads = -1;

        public Options() {
        }

        /**
         * The thread count is stored but never read, so it changes nothing here, unlike TensorFlow
         * Lite, where it sets the number of threads used for inference.
         */
        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }
    }
}
