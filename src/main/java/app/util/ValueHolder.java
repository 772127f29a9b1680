package app.util;

/** A value set from another thread or callback. */
public class ValueHolder<T> {
    private volatile T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
