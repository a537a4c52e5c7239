/*
 * Robolectric tests for spannableBuilder and clickableSpan: joined text and per-part span ranges,
 * and a clickable span that runs its action and draws in the link color with optional underline.
 */
package com.ub.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BeautySpanTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun spannableBuilderJoinsPartsAndSpansEachOwnPart() {
        // Styles 1, 2 and 3 are bold, italic and bold-italic; only span identity matters for the
        // range checks.
        val bold = StyleSpan(1)
        val italic = StyleSpan(2)
        val boldItalic = StyleSpan(3)
        val text = context.spannableBuilder {
            append("Press ", bold)
            // The resource resolves to "OK" under Robolectric, so both spans must cover 6..8.
            append(android.R.string.ok, italic, boldItalic)
        }
        assertEquals("Press OK", text.toString())
        assertEquals(listOf(0, 6), listOf(text.getSpanStart(bold), text.getSpanEnd(bold)))
        for (span in listOf(italic, boldItalic)) assertEquals(listOf(6, 8), listOf(text.getSpanStart(span), text.getSpanEnd(span)))
    }

    @Test
    fun clickableSpanRunsActionAndSetsUnderlineFlag() {
        for (underline in listOf(true, false)) {
            var clicks = 0
            val text = context.spannableBuilder { append("link", clickableSpan(underline) { clicks++ }) }
            val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
            span.onClick(android.view.View(context))
            assertEquals(1, clicks)
            // The paint color starts unset, so matching linkColor afterwards shows updateDrawState
            // copied it.
            val paint = TextPaint().apply { linkColor = 0xFF0000FF.toInt() }
            span.updateDrawState(paint)
            assertEquals(0xFF0000FF.toInt(), paint.color)
            assertTrue(paint.isUnderlineText == underline)
        }
    }
}
