package android.arch.lifecycle;

/**
 * Stand-in for android.arch.lifecycle:viewmodel 1.1.1, which support 28.0.0 needs and no registry
 * serves. Holds no view models: nothing in this app creates one.
 */
public class ViewModelStore {
    public final void clear() {
    }
}
