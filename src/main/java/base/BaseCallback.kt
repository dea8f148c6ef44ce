package base

/**
 * A callback that can tell whether the resource behind it is already disposed
 * (the supertype of disposable.ManagedDisposable).
 */
interface BaseCallback {
    val isDisposed: Boolean
}
