package com.normedex.mock.util

// Null-safe: null counts as empty.
object StringUtils {

    fun isEmpty(text: CharSequence?): Boolean {
        return text == null || text.isEmpty()
    }

    fun isNotEmpty(text: CharSequence?): Boolean {
        return !isEmpty(text)
    }

    fun equals(a: CharSequence?, b: CharSequence?): Boolean {
        return a?.toString() == b?.toString()
    }

    /**
     * Compares version names part by part ("1.10.0" > "1.9.2"); a missing part counts as 0 and
     * null ranks below any version. Parts that are not numbers compare as text.
     */
    fun compare(version1: String?, version2: String?): Int {
        if (version1 == null || version2 == null) {
            return (if (version1 == null) 0 else 1) - (if (version2 == null) 0 else 1)
        }
        val parts1 = version1.split(".")
        val parts2 = version2.split(".")
        for (i in 0 until maxOf(parts1.size, parts2.size)) {
            val part1 = parts1.getOrElse(i) { "0" }
            val part2 = parts2.getOrElse(i) { "0" }
            val number1 = part1.toIntOrNull()
            val number2 = part2.toIntOrNull()
            val result = if (number1 != null && number2 != null) number1.compareTo(number2) else part1.compareTo(part2)
            if (result != 0) {
                return result
            }
        }
        return 0
    }
}
