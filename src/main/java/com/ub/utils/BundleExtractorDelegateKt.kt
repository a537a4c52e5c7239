/*
 * Property delegates that read a typed value by key from Fragment arguments or Activity intent
 * extras. argument and extra each pass a lookup lambda to BundleExtractorDelegate, and
 * extractFromBundle does the lookup and the type check.
 */
@file:JvmName("BundleExtractorDelegateKt")

package com.ub.utils

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty

inline fun <reified T> argument(key: String, defaultValue: T? = null): ReadWriteProperty<Fragment, T> =
    BundleExtractorDelegate { thisRef: Fragment -> extractFromBundle(thisRef.arguments, key, defaultValue) }

inline fun <reified T> extra(key: String, defaultValue: T? = null): ReadWriteProperty<Activity, T> =
    BundleExtractorDelegate { thisRef: Activity -> extractFromBundle(thisRef.intent.extras, key, defaultValue) }

inline fun <reified T> extractFromBundle(bundle: Bundle?, key: String, defaultValue: T? = null): T {
    // A null bundle, a missing key or a stored null all fall back to defaultValue.
    val value: Any? = bundle?.get(key) ?: defaultValue
    // The reified check rejects a value of another type; for example, an Int stored under a key
    // read as String throws.
    if (value == null || value is T) return value as T
    throw ClassCastException("Property $key has different class type.")
}
