package disposable

import base.BaseCallback

interface ManagedDisposable: BaseCallback, Disposable {
    /**
     * Returns true if this resource has been disposed.
     * @return true if this resource has been disposed
     */
    override val isDisposed: Boolean
        get() = Defaults.isDisposedDelegate(this)

    object Defaults {
        fun isDisposedDelegate(target: ManagedDisposable): Boolean {
            return Disposable.Defaults.isManagerDisposed(target)
        }
    }
}
