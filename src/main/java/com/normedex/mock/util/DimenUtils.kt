/*
 * Converts dp to pixels, rounded: 3 dp at density 2.75 is 8.25, and adding 0.5 then truncating
 * gives 8.
 */
package com.normedex.mock.util

import com.normedex.mock.app.MkApplication

object DimenUtils {

    fun dp2px(dp: Int): Int {
        val density = MkApplication.instance!!.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
