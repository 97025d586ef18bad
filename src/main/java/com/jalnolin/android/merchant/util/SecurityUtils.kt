/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7 keys kept in the Android keystore under a
 * caller-chosen alias, and computes hex HMAC-SHA256 digests. A key must first be created with
 * generateKey. encryptString and decryptWithKeyAlias then fetch it through loadKey, and both
 * return null when the alias or the key is missing. Plaintext is encoded as UTF-16, a random IV is
 * prepended to the ciphertext, and those bytes travel as an ISO-8859-1 string that decryptBytes
 * splits apart again.
 */
package com.jalnolin.android.merchant.util

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.annotation.RequiresApi
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object SecurityUtils {
    private val TAG = SecurityUtils::class.java.simpleName
    /**
     * Read once from a throwaway cipher; for AES this is 16, the length of the IV and of each
     * padded block.
     */
    private val blockSize by lazy {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.blockSize
    }
    private val charset = Charsets.UTF_16

    /**
     * Encrypted bytes are carried in strings one byte per character, which keeps every byte; a
     * UTF-16 string would replace unpaired surrogates and corrupt the ciphertext.
     */
    private val cipherCharset = Charsets.ISO_8859_1

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    /**
     * Each byte becomes two lowercase digits, high nibble first: -1 is masked to 0xFF and gives
     * "ff", and 26 gives "1a".
     */
    private fun ByteArray.toHex(): String {
        val result = CharArray(size * 2)

        forEachIndexed { index, byte ->
            val unsignedValue = byte.toInt() and 0xFF
            result[index * 2] = HEX_DIGITS[unsignedValue ushr 4]
            result[index * 2 + 1] = HEX_DIGITS[unsignedValue and 0x0F]
        }

        return String(result)
    }

    private fun decryptBytes(bytes:ByteArray?, key: SecretKey): String? {
        if (bytes == null) {
            return null
        }
        if (bytes.isEmpty()) {
            return ""
        }

        // Splits at blockSize, so a 32-byte input gives a 16-byte IV and 16 bytes of ciphertext;
        // an input shorter than one block makes copyOfRange throw.
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // The first block holds the IV, the rest is the ciphertext
        val encryptedBytes = bytes.copyOfRange(blockSize, bytes.size)
        val iv = bytes.copyOfRange(0, blockSize)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        // doFinal removes the PKCS7 padding; a wrong key or altered bytes typically fail here with
        // a BadPaddingException.
        val decryptedText = cipher.doFinal(encryptedBytes)
        return String(decryptedText, charset)
    }

    private fun encryptBytes(text: String?, key: SecretKey): ByteArray? {
        if (text == null) {
            return null
        }
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // A fresh random IV on each call makes the same text encrypt differently each time.
        val iv = ByteArray(blockSize).also { iv ->
            SecureRandom().nextBytes(iv)
        }
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        // Example: "hello" encodes to 12 UTF-16 bytes (a 2-byte byte-order mark plus 10), is
        // padded to 16, and with the IV gives 32 bytes; an empty string still yields one padding
        // block, so 32 bytes too.
        val encryptedBytes: ByteArray = cipher.doFinal(text.toByteArray(charset))
        // The random IV is prepended to the ciphertext
        return iv + encryptedBytes
    }

    private fun loadKey(alias: String): SecretKey? {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // An AndroidKeyStore instance must be loaded, with no parameter, before entries can be
        // read.
        keyStore.load(null)
        val keyEntry = keyStore.getEntry(alias, null) ?: return null
        // Throws ClassCastException if the alias holds a non-secret entry such as a key pair.
        return (keyEntry as KeyStore.SecretKeyEntry).secretKey
    }


    private fun randomLetters(): String {
        val allowedChars = (('A'..'Z') + ('a'..'z'))
        return (1..16)
            .map { allowedChars.random() }
            .joinToString("")
    }

    fun randomizeSeed(seed: String): String {
        // randomLetters adds 16 characters, so plainText is never shorter than 16 and subList(0,
        // 16) always fits.
        val plainText = seed + randomLetters()
        val list = plainText.toMutableList()
        list.shuffle()

        return list.subList(0, 16).toString()
    }

    /**
     * Null text gives null, and empty text gives "" without using the key.
     */
    fun decryptWithKeyAlias(text: String?, alias: String?): String? {
        alias?.let { keyAlias ->
            val key = loadKey(alias = keyAlias)
            key?.let { encryptionKey ->
                return decryptBytes(text?.toByteArray(cipherCharset), encryptionKey)

            }
        }
        return null
    }

    fun deleteKey(alias: String?) {
        alias?.let { keyAlias ->
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            try {
                keyStore.deleteEntry(keyAlias)
            } catch (e: KeyStoreException) {
                Log.d(TAG, "Could not delete key from keystore with alias $keyAlias")
                e.printStackTrace()
            }
        }
    }

    // Encrypts the text with the key stored under the alias
    fun encryptString(text: String?, alias: String?): String? {
        alias?.let { keyAlias ->
            val key = loadKey(alias = keyAlias)
            key?.let { encryptionKey ->
                return encryptBytes(text, encryptionKey)?.let {  bytes ->
                    String(bytes, cipherCharset)
                }
            }
        }
        return null
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun generateKey(alias: String): SecretKey {
        // Randomized encryption is turned off because encryptBytes supplies its own IV, which the
        // keystore otherwise rejects in encrypt mode.
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setUserAuthenticationRequired(false)
            .setRandomizedEncryptionRequired(false)
            .build()
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(keyGenParameterSpec)
        return keyGenerator.generateKey()
    }

    /**
     * Both the secret and the data are encoded with Kotlin's default UTF-8; any failure is logged
     * and returned as null.
     */
    fun hmacSha256(secret: String, data: String): String? {
        return try {
            val mac = Mac.getInstance("HmacSHA256").apply {
                init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
            }

            val hash = mac.doFinal(data.toByteArray())
            return hash.toHex()
        } catch (e: Exception) {
            Log.e(TAG, "Error calculating hash: ${e.message}", e)
            null
        }
    }
}
