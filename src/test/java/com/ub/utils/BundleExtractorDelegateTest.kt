/*
 * Exercises the argument and extra delegates on a fragment and an activity, plus
 * extractFromBundle's type check and default.
 */
package com.ub.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class NameFragment : Fragment() {
    /**
     * Reads the "name" fragment argument, falling back to "guest".
     */
    var name: String by argument("name", "guest")
}

class IdActivity : Activity() {
    val id: Int? by extra("id")
}

@RunWith(RobolectricTestRunner::class)
class BundleExtractorDelegateTest {

    @Test
    fun argumentReadsFragmentArguments() {
        val fragment = NameFragment()
        // No arguments yet, so the default is returned; nothing was assigned, so the next read
        // sees arguments set later.
        assertEquals("guest", fragment.name)
        fragment.arguments = Bundle().apply { putString("name", "Ann") }
        assertEquals("Ann", fragment.name)
        // Assignment replaces the bundle lookup for all later reads.
        fragment.name = "Bob"
        assertEquals("Bob", fragment.name)
    }

    @Test
    fun extraReadsStartingIntent() {
        val intent = Intent().putExtra("id", 7)
        val activity = Robolectric.buildActivity(IdActivity::class.java, intent).setup().get()
        assertEquals(7, activity.id)
    }

    @Test
    fun extractFromBundleChecksTypeAndDefaultsMissingKey() {
        val bundle = Bundle().apply { putInt("count", 3) }
        // An Int stored under the key is rejected for a String request with this message.
        val error = assertThrows(ClassCastException::class.java) { extractFromBundle<String>(bundle, "count") }
        assertEquals("Property count has different class type.", error.message)
        assertEquals("none", extractFromBundle(bundle, "title", "none"))
    }
}
