package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (not served); see ViewModelStore. */
public abstract class ViewModel {
    protected void onCleared() {
    }
}
