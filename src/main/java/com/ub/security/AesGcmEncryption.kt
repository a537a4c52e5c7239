/*
 * AES-GCM authenticated encryption that packs a length-prefixed random IV in front of the cipher
 * output, so decrypt can recover the IV from the same array. encrypt draws a new 16-byte IV from
 * the injected SecureRandom for every call, adds optional associated data and writes the length,
 * IV and ciphertext into one buffer. decrypt reads the length back, rejects any value but 16, and
 * runs the cipher with the same tag size. Both methods build a new Cipher per call, from the given
 * provider when one is set.
 */
package com.ub.security

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.Size
import java.nio.ByteBuffer
import java.security.Provider
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@RequiresApi(Build.VERSION_CODES.KITKAT)
class AesGcmEncryption(
    private val secureRandom: SecureRandom = SecureRandom(),
    private val provider: Provider? = null
) : AuthenticatedEncryption {

    /** Encrypt data and return encrypted data with iv parts.
     *
     * Output array bytes layout:
     * ```
     * <--- 4 bytes ----><--- x bytes ---><--- N bytes --->
     * +-----------------+---------------+----------------+
     * | iv length bytes | iv bytes      | cipher bytes   |
     * +-----------------+---------------+----------------+
     * ```
     */
    override fun encrypt(bytesToEncrypt: ByteArray, @Size(16L) keyToEncrypt: ByteArray, associatedData: ByteArray?): ByteArray {
        val cipher = provider?.let { Cipher.getInstance(ALGORITHM, it) } ?: Cipher.getInstance(ALGORITHM)

        val ivBytes = ByteArray(IV_SIZE)
        secureRandom.nextBytes(ivBytes)

        // KEY_LENGTH_MEDIUM (128) is the GCM authentication tag length in bits, so doFinal appends
        // a 16-byte tag to the ciphertext.
        val gcmSpec = GCMParameterSpec(KEY_LENGTH_MEDIUM, ivBytes)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyToEncrypt, "AES"), gcmSpec)

        // Decryption must pass the same associated data, or null in both calls, or the tag check
        // fails.
        if (associatedData != null) {
            cipher.updateAAD(associatedData)
        }

        val encryptedBytes = cipher.doFinal(bytesToEncrypt)
        // For a 10-byte input, encryptedBytes is 10 + 16 tag bytes, so the buffer is 4 + 16 + 26 =
        // 46 bytes.
        val byteBuffer = ByteBuffer.allocate(Int.SIZE_BYTES + ivBytes.size + encryptedBytes.size)
        // ByteBuffer writes big-endian by default, matching the read in decrypt.
        byteBuffer.putInt(ivBytes.size)
        byteBuffer.put(ivBytes)
        byteBuffer.put(encryptedBytes)
        return byteBuffer.array()
    }

    /**
     * Decrypt data with provided keyToDecrypt. Beforehand should be fetched
     * iv from provided bytesToDecrypt input parameter.
     */
    override fun decrypt(bytesToDecrypt: ByteArray, @Size(16L) keyToDecrypt: ByteArray, associatedData: ByteArray?): ByteArray {
        val byteBuffer = ByteBuffer.wrap(bytesToDecrypt)
        // Reads the first 4 bytes as a big-endian int; input shorter than 4 bytes throws
        // BufferUnderflowException.
        val ivLength = byteBuffer.int
        if (ivLength != IV_SIZE) {
            throw IllegalArgumentException("Invalid iv length. Expect $IV_SIZE, actual $ivLength")
        }

        val iv = ByteArray(ivLength)
        byteBuffer.get(iv)
        // Everything after the IV is ciphertext plus the 16-byte tag that doFinal verifies.
        val cipherBytes = ByteArray(byteBuffer.remaining())
        byteBuffer.get(cipherBytes)

        val cipher = provider?.let { Cipher.getInstance(ALGORITHM, it) } ?: Cipher.getInstance(ALGORITHM)
        val gcmSpec = GCMParameterSpec(KEY_LENGTH_MEDIUM, iv)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyToDecrypt, "AES"), gcmSpec)

        if (associatedData != null) {
            cipher.updateAAD(associatedData)
        }

        // A wrong key, IV, associated data or altered bytes make doFinal throw AEADBadTagException
        // instead of returning data.
        return cipher.doFinal(cipherBytes)
    }

    companion object {
        private const val ALGORITHM = "AES/GCM/NoPadding"
        private const val IV_SIZE = 16
        const val KEY_LENGTH_MEDIUM = 128
    }
}
