package disposable

import com.allenliu.versionchecklib.v2.builder.BuilderManager

interface Disposable {
    /**
     * Returns true if this resource has been disposed.
     * @return true if this resource has been disposed
     */
    public val isDisposed: Boolean
        get() = Defaults.isManagerDisposed(this)

    object Defaults {
        fun isManagerDisposed(target: Disposable): Boolean {
            return BuilderManager.downloadBuilder == null
        }
    }
}
