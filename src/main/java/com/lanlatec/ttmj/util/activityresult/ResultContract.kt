/*
 * Adapts a ready-made Intent to the AndroidX Activity Result API and packs the returned result
 * code and data Intent into one Bundle under two keys, which the fragment reads back.
 */
package com.lanlatec.ttmj.util.activityresult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import com.lanlatec.ttmj.StringDecoder

class ResultContract : ActivityResultContract<Intent, Bundle>() {
    override fun parseResult(resultCode: Int, intent: Intent?): Bundle {
      return bundleOf(
              StringDecoder.decode(byteArrayOf(),byteArrayOf()) to resultCode,
              StringDecoder.decode(byteArrayOf(),byteArrayOf()) to intent
      )
    }

    override fun createIntent(context: Context, intent: Intent): Intent {
      // The input is already the intent to launch, so it passes through unchanged.
      return intent
    }

  }
