/*
 * Supplies a Buffer holding a double array and an int array.
 */
package com.cyvivio.app.index.cache;

public interface BufferProvider {
    Buffer obtainBuffer();

    class Buffer {
        public double[] values;
        public int[] counts;
    }
}
