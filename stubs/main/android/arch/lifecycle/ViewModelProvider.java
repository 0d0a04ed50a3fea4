/*
 * Stand-in for android.arch.lifecycle.ViewModelProvider: hands out one ViewModel per class from
 * the store of the activity it was made for, creating it on first use.
 */
package android.arch.lifecycle;

import java.util.Map;

public class ViewModelProvider {
    private final Map<Class<?>, ViewModel> store;

    ViewModelProvider(Map<Class<?>, ViewModel> store) {
        this.store = store;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        ViewModel viewModel = store.get(modelClass);
        if (viewModel == null) {
            try {
                // Needs a no-argument constructor; the library passes AndroidViewModel the
                // Application.
                viewModel = modelClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
            store.put(modelClass, viewModel);
        }
        return modelClass.cast(viewModel);
    }
}
