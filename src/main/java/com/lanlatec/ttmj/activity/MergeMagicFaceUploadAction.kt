/*
 * Invoking this action asks Glide to load the upload URL as a drawable at original size, with a
 * transparent rounded placeholder, in a request tied to the activity.
 */
package com.lanlatec.ttmj.activity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lanlatec.ttmj.R

internal class MergeMagicFaceUploadAction(
    private val activity: MagicFaceSubmitActivity,
    private val uploadUrl: String
) : () -> Unit {
    override fun invoke() {
        loadUploadedImage()
    }

    private fun loadUploadedImage() {
        Glide.with(activity)
            .setDefaultRequestOptions(
                RequestOptions().frame(1000L * 1000).
                    placeholder(R.drawable.drawable_transparent_round_bg_small)
            )
            .asDrawable()
            .load(uploadUrl)
            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

    }
}
