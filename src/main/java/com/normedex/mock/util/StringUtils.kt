/*
 * Null-tolerant string checks, plus a version-name comparison that goes part by part as numbers.
 */
package com.normedex.mock.util

// Null-safe: null counts as empty.
object StringUtils {

    fun isEmpty(text: CharSequence?) = text == null || text.isEmpty()

    fun isNotEmpty(text: CharSequence?) = !isEmpty(text)

    /**
     * Compares contents, so a String and a StringBuilder holding the same text are equal, and two
     * nulls are equal.
     */
    fun equals(a: CharSequence?, b: CharSequence?) = a?.toString() == b?.toString()

    // Version names by number ("1.10" > "1.9"); null ranks lowest.
    fun compare(version1: String?, version2: String?): Int {
        if (version1 == null || version2 == null) {
            // Null ranks below any version: (null, "1") gives 0 - 1 = -1, and two nulls give 0.
            return (if (version1 == null) 0 else 1) - (if (version2 == null) 0 else 1)
        }
        // Non-numeric parts count as 0 and missing parts are padded with 0, so "1.0" equals "1"
        // and "1.a" equals "1.0".
        val parts1 = version1.split(".").map { it.toIntOrNull() ?: 0 }
        val parts2 = version2.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(parts1.size, parts2.size)) {
            val result = parts1.getOrElse(i) { 0 }.compareTo(parts2.getOrElse(i) { 0 })
            if (result != 0) {
                return result
            }
        }
        return 0
    }
}
