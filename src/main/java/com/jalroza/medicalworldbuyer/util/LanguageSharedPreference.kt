package com.jalroza.medicalworldbuyer.util

import android.content.Context

/**
 * The app's language flags ("unicode", "zawgyi", "english"), kept in the SharedPreferences file NAME.
 */
class LanguageSharedPreference(context: Context) {
    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getValueBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    companion object {
        const val NAME = "language"
    }
}
