package support.util;

/**
 * Holds one value.
 */
public class Holder<T> {
    public T value;
}
