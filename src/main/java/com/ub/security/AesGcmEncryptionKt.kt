/*
 * Fills a zeroed byte array with the UTF-8 digits of the receiver's hashCode; for example, 12345
 * gives five digit bytes followed by eleven zeros.
 */
@file:JvmName("AesGcmEncryptionKt")

package com.ub.security

import java.nio.ByteBuffer

fun Any.toSecretKey(length: Int = 16): ByteArray {
    val byteBuffer = ByteBuffer.allocate(length)
    val hashCodeBytes = hashCode().toString().toByteArray(Charsets.UTF_8)
    byteBuffer.put(hashCodeBytes)
    return byteBuffer.array()
}
