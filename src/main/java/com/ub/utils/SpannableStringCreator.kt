/*
 * Collects text pieces with their spans, then builds one SpannableString in which each span covers
 * only its own piece; the string-resource overload resolves the text through the context first.
 */
package com.ub.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import androidx.annotation.StringRes

class SpannableStringCreator(private val context: Context) {

    private val parts = ArrayList<Pair<CharSequence, Array<out Any>>>()

    fun append(text: CharSequence, vararg spans: Any) {
        parts.add(text to spans)
    }

    fun append(@StringRes textRes: Int, vararg spans: Any) = append(context.getString(textRes), *spans)

    /** Joins the parts; each span covers exactly the text it was appended with. */
    fun toSpannableString(): SpannableString {
        val result = SpannableString(parts.joinToString("") { it.first })
        // Running offset: for parts "Press " and "OK", spans get 0..6 and 6..8.
        var start = 0
        for ((text, spans) in parts) {
            spans.forEach { result.setSpan(it, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            start += text.length
        }
        return result
    }
}
