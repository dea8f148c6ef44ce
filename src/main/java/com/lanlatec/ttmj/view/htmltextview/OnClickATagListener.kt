package com.lanlatec.ttmj.view.htmltextview

import android.view.View

/** Called when a link (<a href>) of an HtmlTextView is clicked; true when the click is handled. */
fun interface OnClickATagListener {
    fun onClick(widget: View, spannedText: String?, href: String?): Boolean
}
