/*
 * Stand-in for android.arch.lifecycle.ViewModel (lifecycle-extensions is not served in a version
 * that resolves): a plain base class for data kept per activity by ViewModelProviders.
 */
package android.arch.lifecycle;

/**
 * No onCleared, unlike the library's ViewModel.
 */
public abstract class ViewModel {
}
