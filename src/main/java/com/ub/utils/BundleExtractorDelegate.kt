/*
 * Property delegate whose getter calls a function of the owner until the setter stores a value,
 * which then always wins.
 */
package com.ub.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Reads through the initializer on each access until a value is assigned; then returns that value. */
class BundleExtractorDelegate<R, T>(private val initializer: (R) -> T) : ReadWriteProperty<R, T> {

    /**
     * Sentinel, so an assigned null still counts as set.
     */
    private object NotSet

    private var value: Any? = NotSet

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T =
        if (value === NotSet) initializer(thisRef) else value as T

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        this.value = value
    }
}
