package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (not served); see ViewModelStore. */
public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    /** The store's model of that class, made by the factory the first time. */
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Keyed by getName, so local and anonymous classes work; the library throws for them.
        ViewModel model = store.models.get(modelClass.getName());
        if (!modelClass.isInstance(model)) {
            model = factory.create(modelClass);
            store.models.put(modelClass.getName(), model);
        }
        return (T) model;
    }
}
