package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:livedata 1.1.1 (not served); see LiveData. */
public class MutableLiveData<T> extends LiveData<T> {
    /**
     * This only stores the value and tells no observers, unlike the library's setValue.
     */
    public void setValue(T value) {
        this.value = value;
    }
}
