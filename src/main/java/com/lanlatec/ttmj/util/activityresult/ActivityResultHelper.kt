package com.lanlatec.ttmj.util.activityresult

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.StringDecoder

class ActivityResultHelper private constructor(activity: FragmentActivity) {

  private var fragment:ResultFragment? = null

  companion object Companion2 {
    private val FRAGMENT_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    fun from(fragment: Fragment): ActivityResultHelper {
      val activity = fragment.requireActivity()
      return from(activity)
    }

    fun from(activity: FragmentActivity): ActivityResultHelper {
      return ActivityResultHelper(activity)
    }

  }

  init {
    fragment = getOrCreateFragment(activity)
  }

  /**
   *获取当前 fragment实例
   */
  private fun findFragment(activity: FragmentActivity):ResultFragment?{
    return activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as ResultFragment?
  }

  /**
   * Returns the existing [ResultFragment] of the activity, or adds a new one.
   */
  private fun getOrCreateFragment(activity: FragmentActivity): ResultFragment? {
    // try to find an existing fragment
    var rfrag = findFragment(activity)
    // if none was found, create a new one
    if (rfrag == null) {
      rfrag = ResultFragment.create()
      try {
        val fragmentManager = activity.supportFragmentManager
        // add the fragment in a new transaction
        fragmentManager.beginTransaction()
          .add(rfrag, FRAGMENT_TAG).commitAllowingStateLoss()
        fragmentManager.executePendingTransactions() // ensure the fragment is available
      } catch (exception: Exception) {
        Logger.errorWithThrowable(FRAGMENT_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()), exception);
      }
    }
    return rfrag
  }

  /**
   * Launch the passed in `intent` by using the
   * [ResultFragment]
   */
  fun startActivityForResult(intent: Intent?, callback: ResultCallback) {
    fragment?.startActivityForResult(intent, callback)
  }

  interface ResultCallback {
    fun onResult(resultCode: Int, data: Intent?)
  }

}
