package android.arch.lifecycle;

/**
 * Stand-in for android.arch.lifecycle:livedata 1.1.1 (not served): keeps the value that the
 * support Fragment sets for its view lifecycle owner; nothing here observes it.
 */
public abstract class LiveData<T> {
    T value;

    public T getValue() {
        return value;
    }
}
