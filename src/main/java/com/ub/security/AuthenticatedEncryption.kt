/*
 * Declares encrypt and decrypt over raw key bytes, with optional associated data also
 * authenticated.
 */
package com.ub.security

interface AuthenticatedEncryption {
    fun encrypt(bytesToEncrypt: ByteArray, keyToEncrypt: ByteArray, associatedData: ByteArray?): ByteArray

    fun decrypt(bytesToDecrypt: ByteArray, keyToDecrypt: ByteArray, associatedData: ByteArray?): ByteArray
}
