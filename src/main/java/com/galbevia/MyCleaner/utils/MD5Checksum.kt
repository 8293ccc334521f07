/*
 * Computes the MD5 digest of a stream's full contents as a 32-character lowercase hex string,
 * reading 4 KB at a time. The stream is read to its end but not closed here. Any exception is
 * printed, and an empty string is returned in place of a hash.
 */
package com.galbevia.MyCleaner.utils

import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

object MD5Checksum {

    private val hexDigits = "0123456789abcdef".toCharArray()

    @Throws(IOException::class)
    fun md5(`is`: InputStream): String {
        return try {
            val buffer = ByteArray(4096)
            val digest = MessageDigest.getInstance("MD5")
            var numRead: Int
            while (`is`.read(buffer).also { numRead = it } != -1) {
                digest.update(buffer, 0, numRead)
            }
            val md5Bytes = digest.digest()
            val hexValue = StringBuilder(32)
            for (b in md5Bytes) {
                // Each byte becomes two hex digits, high nibble first: byte 0xA5 gives 'a' then
                // '5'. Masking with 0x0f removes the sign extension of negative bytes.
                hexValue.append(hexDigits[(b.toInt() shr 4) and 0x0f])
                hexValue.append(hexDigits[b.toInt() and 0x0f])
            }
            hexValue.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
