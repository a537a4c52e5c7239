@file:JvmName("AesGcmEncryptionKt")

package com.ub.security

import java.nio.ByteBuffer
import java.nio.charset.Charset

/**
 * The key is the decimal hashCode text in UTF-8, zero-padded to length. Hash 12345 gives "12345"
 * followed by 11 zero bytes. Equal hash codes give equal keys.
 */
fun Any.toSecretKey(length: Int = 16): ByteArray {
    val byteBuffer = ByteBuffer.allocate(length)
    val contentDigest = this.hashCode().toString().toByteArray(Charset.forName("UTF-8"))
    byteBuffer.put(contentDigest)
    return byteBuffer.array()
}
