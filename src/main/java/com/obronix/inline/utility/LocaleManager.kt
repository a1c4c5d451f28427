/*
 * Switches the app's resources to a language picked by display name. setNewLocale maps the name to
 * a language code, and any unmatched name falls back to "en". updateResources then sets that code
 * as the default locale and applies it to the context's resource configuration.
 */
package com.obronix.inline.utility

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

object LocaleManager {
    fun setNewLocale(c: Context, language: String) {
        val fixLanguage = when (language) {
            "English" -> "en"
            "Ng\u01b0\u1eddi vi\u1ec7t nam" -> "vi"
            "\u17a2\u1780\u17d2\u1781\u179a\u1780\u17d2\u179a\u1798\u1781\u17c1\u1798\u179a\u1797\u17b6\u179f\u17b6" -> "km"
            "\u7c21\u4e2d" -> "zh"
            else -> "en"
        }
        updateResources(c, fixLanguage)
    }

    private fun updateResources(context: Context, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val res = context.resources
        val configuration: Configuration = res.configuration
        val config = Configuration(configuration)
        config.locale = locale
        res.updateConfiguration(config, res.displayMetrics)
    }

}
