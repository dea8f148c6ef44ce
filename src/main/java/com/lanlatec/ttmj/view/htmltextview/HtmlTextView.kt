/*
 * Parses HTML with Html.fromHtml and swaps each URLSpan for a ClickableSpan over the same range
 * with the same flags, so a link tap goes first to the listener and falls back to the URLSpan's
 * own onClick when there is no listener or it returns false. The raw-resource overload reads the
 * whole resource as text and passes it to the string overload.
 */
package com.lanlatec.ttmj.view.htmltextview

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import androidx.annotation.RawRes
import androidx.appcompat.widget.AppCompatTextView

/** A TextView showing HTML (from a raw resource or a string) whose links go to an [OnClickATagListener]. */
class HtmlTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var onClickATagListener: OnClickATagListener? = null

    fun setOnClickATagListener(listener: OnClickATagListener?) {
        onClickATagListener = listener
    }

    fun setHtml(@RawRes resId: Int) {
        // Kotlin's bufferedReader decodes as UTF-8, and use closes the stream even if reading
        // fails.
        val html = resources.openRawResource(resId).bufferedReader().use { it.readText() }
        setHtml(html)
    }

    fun setHtml(html: String) {
        // Copied into a SpannableStringBuilder because the link spans are replaced in place.
        val spanned = SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY))
        for (span in spanned.getSpans(0, spanned.length, URLSpan::class.java)) {
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)
            val flags = spanned.getSpanFlags(span)
            // The link text is captured now, while the range is known, to be handed to the
            // listener as spannedText.
            val text = spanned.subSequence(start, end).toString()
            spanned.removeSpan(span)
            spanned.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val handled = onClickATagListener?.onClick(widget, text, span.url) ?: false
                    if (!handled) span.onClick(widget)
                }
            }, start, end, flags)
        }
        // LinkMovementMethod routes taps to the clickable spans; without it the links would render
        // but not respond.
        movementMethod = LinkMovementMethod.getInstance()
        text = spanned
    }
}
