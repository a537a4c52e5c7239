/*
 * Builds styled text: spannableBuilder runs a configuration block on a context-bound
 * SpannableStringCreator and returns its result, and clickableSpan turns a lambda into a click
 * span with selectable underlining.
 */
@file:JvmName("BeautySpanKt")

package com.ub.utils

import android.content.Context
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

fun Context.spannableBuilder(builder: SpannableStringCreator.() -> Unit): SpannableString =
    SpannableStringCreator(this).apply(builder).toSpannableString()

fun clickableSpan(isNeedUnderline: Boolean, action: () -> Unit): ClickableSpan = object : ClickableSpan() {
    override fun onClick(view: View) = action.invoke()
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after the super call, so this flag replaces the underline setting that the base span
        // applies.
        ds.isUnderlineText = isNeedUnderline
    }
}
