/*
 * Lays a row of equal boxes and a full-size EditText in one frame; the EditText takes the digits
 * but draws them transparent, without background or cursor, and each text change is copied
 * character by character into the boxes. A complete code is reported each time the text is at full
 * length, while loss of completeness is reported once after a completion, through the wasComplete
 * flag. clearCode empties the EditText, which takes the same path.
 */
package com.lanlatec.ttmj.view.verifycode

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A verification-code field: one box per digit over an invisible EditText that takes the input.
 * Its listener hears when all boxes are filled and when the code becomes incomplete again.
 */
class VerificationCodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Told when the code is complete or no longer complete (the app names the pair two ways). */
    interface InputListener {
        /**
         * A listener can implement either name of each pair: the Complete and Incomplete defaults
         * forward to Filled and Cleared, which do nothing by default.
         */
        fun onCodeComplete(code: String?) = onCodeFilled(code)
        fun onCodeIncomplete() = onCodeCleared()
        fun onCodeFilled(code: String?) {}
        fun onCodeCleared() {}
    }

    /**
     * Fixed at 6; it sets both the number of boxes and the LengthFilter, so the two stay in step.
     */
    private val length = DEFAULT_LENGTH
    private val boxes = LinearLayout(context)
    private var listener: InputListener? = null
    private var wasComplete = false

    val editText: EditText = EditText(context)

    val code: String get() = editText.text.toString()

    init {
        boxes.orientation = LinearLayout.HORIZONTAL
        repeat(length) {
            boxes.addView(TextView(context).apply { gravity = Gravity.CENTER },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        addView(boxes, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        editText.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // Capping the text at the box count makes completion mean exactly this length.
            filters = arrayOf(InputFilter.LengthFilter(length))
            setTextColor(Color.TRANSPARENT)
            background = null
            isCursorVisible = false
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = onCodeChanged(s?.toString().orEmpty())
            })
        }
        // Added after the boxes, so it lies on top and receives the touches.
        addView(editText, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setOnInputListener(listener: InputListener?) {
        this.listener = listener
    }

    fun clearCode() {
        editText.setText("")
    }

    private fun onCodeChanged(text: String) {
        // Boxes past the text's end are emptied, e.g. text 123 fills three boxes and blanks the
        // other three.
        for (i in 0 until length) {
            (boxes.getChildAt(i) as TextView).text = text.getOrNull(i)?.toString().orEmpty()
        }
        val complete = text.length == length
        // Reported on every change that leaves the text at full length, even when it was already
        // complete.
        if (complete) {
            wasComplete = true
            listener?.onCodeComplete(text)
        } else if (wasComplete) {
            wasComplete = false
            listener?.onCodeIncomplete()
        }
    }

    companion object {
        private const val DEFAULT_LENGTH = 6
    }
}
