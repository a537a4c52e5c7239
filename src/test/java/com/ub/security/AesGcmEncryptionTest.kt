/*
 * Tests AesGcmEncryption through the interface: key derivation via toSecretKey, the output layout,
 * round trips with and without associated data, and rejection of altered input.
 */
package com.ub.security

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import java.nio.ByteBuffer
import javax.crypto.AEADBadTagException

class AesGcmEncryptionTest {

    private val encryption: AuthenticatedEncryption = AesGcmEncryption()
    private val key = "owner".toSecretKey()
    private val data = "ten bytes!".toByteArray()

    @Test
    fun toSecretKeyPadsHashCodeText() {
        // An Int key becomes its decimal text zero-padded to 16 bytes; "Aa" and "BB" share a
        // String hash code, so they give the same key.
        assertArrayEquals("12345".toByteArray() + ByteArray(11), 12345.toSecretKey())
        assertArrayEquals("Aa".toSecretKey(), "BB".toSecretKey())
    }

    @Test
    fun encryptWritesIvLengthIvAndTaggedCipherWithFreshIv() {
        val first = encryption.encrypt(data, key, null)
        // 46 = 4-byte length prefix + 16-byte IV + 10 data bytes + 16-byte tag; a second
        // encryption must differ because the IV is fresh.
        assertEquals(46, first.size)
        assertEquals(16, ByteBuffer.wrap(first).int)
        assertFalse(first.contentEquals(encryption.encrypt(data, key, null)))
    }

    @Test
    fun decryptReturnsOriginalBytes() {
        val aad = "header".toByteArray()
        assertArrayEquals(data, encryption.decrypt(encryption.encrypt(data, key, aad), key, aad))
        assertArrayEquals(data, encryption.decrypt(encryption.encrypt(data, key, null), key, null))
    }

    @Test
    fun decryptRejectsWrongKeyDataOrIvLength() {
        val aad = "header".toByteArray()
        val encrypted = encryption.encrypt(data, key, aad)
        assertThrows(AEADBadTagException::class.java) { encryption.decrypt(encrypted, "other".toSecretKey(), aad) }
        assertThrows(AEADBadTagException::class.java) { encryption.decrypt(encrypted, key, "other".toByteArray()) }
        // Byte 30 is the first tag byte, since prefix and IV take 0..19 and ciphertext 20..29.
        val changed = encrypted.copyOf().also { it[30] = (it[30] + 1).toByte() }
        assertThrows(AEADBadTagException::class.java) { encryption.decrypt(changed, key, aad) }
        // Setting the low byte of the big-endian prefix declares a 12-byte IV, which decrypt must
        // reject with IllegalArgumentException.
        val badIv = encrypted.copyOf().also { it[3] = 12 }
        assertThrows(IllegalArgumentException::class.java) { encryption.decrypt(badIv, key, aad) }
    }
}
