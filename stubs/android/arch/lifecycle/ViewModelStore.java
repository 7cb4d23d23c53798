package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for android.arch.lifecycle:viewmodel 1.1.1, which support 28.0.0 needs and no registry
 * serves: keeps the view models (the support loaders' own) of a fragment or activity.
 */
public class ViewModelStore {
    final Map<String, ViewModel> models = new HashMap<>();

    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
