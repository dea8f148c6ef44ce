/*
 * Switches which fragment is visible in a single container and tracks the shown one in
 * currentFragment. showFragment hides or removes the previous fragment and shows or adds the new
 * one in one transaction. removeAllFragments removes every fragment the manager holds.
 */
package com.lanlatec.app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentSwitcher(private val fragmentManager: FragmentManager, private val containerId: Int) {

    var currentFragment: Fragment? = null
        private set

    fun removeAllFragments() {
        for (fragment in fragmentManager.fragments) {
            if (fragment == null) {
                continue
            }
            // Each fragment gets its own transaction. commitAllowingStateLoss allows the commit
            // after state is saved, but the change may then be lost on restore.
            fragmentManager
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
        }
    }

    fun showFragment(fragment: Fragment?, remove: Boolean = false) {
        // Passing null, or the fragment that is already current, does nothing. Hiding keeps the
        // old fragment added, while remove=true drops it.
        if (fragment != null && fragment != currentFragment) {
            val transaction = fragmentManager.beginTransaction()
            if (currentFragment != null) {
                if (remove) {
                    transaction.remove(currentFragment!!)
                } else {
                    transaction.hide(currentFragment!!)
                }
            }
            if (fragment.isAdded) {
                transaction.show(fragment)
            } else {
                transaction.add(containerId, fragment)
            }
            transaction.commitAllowingStateLoss()
            this.currentFragment = fragment
        }
    }

}
