/*
 * Stand-in for android.arch.lifecycle.ViewModelProviders: each activity gets its own store of
 * ViewModels, kept while that activity lives.
 */
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {
    /**
     * Unlike the library, a recreated activity gets new ViewModels.
     */
    private static final Map<FragmentActivity, Map<Class<?>, ViewModel>> stores = new WeakHashMap<>();

    public static ViewModelProvider of(FragmentActivity activity) {
        Map<Class<?>, ViewModel> store = stores.get(activity);
        if (store == null) {
            store = new HashMap<>();
            stores.put(activity, store);
        }
        return new ViewModelProvider(store);
    }
}
