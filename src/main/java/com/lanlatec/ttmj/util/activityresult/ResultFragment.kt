/*
 * Launches an Intent through ResultContract and hands the result code and data to one stored
 * callback. It also caches views by id. onCreate must run before startActivityForResult, because
 * the launcher is set there.
 */
package com.lanlatec.ttmj.util.activityresult

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.lanlatec.ttmj.StringDecoder

class ResultFragment : Fragment(){

  companion object{
    fun create(): ResultFragment {
      return ResultFragment()
    }
  }

  private lateinit var launcher: ActivityResultLauncher<Intent>
  private var callback:ActivityResultHelper.ResultCallback ?= null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registration happens in onCreate because AndroidX requires it before the fragment starts.
    launcher = registerForActivityResult(ResultContract()) { result ->
      val resultCode: Int = result.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf())) // RESULT_OK, RESULT_CANCELED,
      val data: Intent? = result.getParcelable(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
      callback?.onResult(resultCode, data)
    }
  }

  fun startActivityForResult(intent: Intent?, callback: ActivityResultHelper.ResultCallback) {
      // Only the latest callback is kept, so a second launch replaces the first caller's callback.
      this.callback = callback
    launcher.launch(intent)
  }

  private val views: MutableMap<Int,View> = LinkedHashMap()

  fun clearViews(){
    views.clear()
  }

 fun findViewCached(id:Int):View ?{
   // On a miss it falls back to findViewById and caches only non-null results. With no view, it
   // returns null.
   return views[id] ?: getView()?.findViewById<View>(id)?.also {
      views[id] = it
  }
 }

  /**
   * Cached views belong to the destroyed hierarchy, so the map is emptied.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }
}
