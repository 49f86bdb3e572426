/*
 * Helpers that format a number with separators and show a short toast.
 */
package com.jalroza.medicalworldbuyer.util

import android.content.Context
import android.widget.Toast
import java.text.NumberFormat
import java.util.Locale

/**
 * The whole number with thousands separators, e.g. 12500 -> "12,500".
 */
fun decimalSeparator(number: Number): String {
    // Locale.US keeps commas as separators whatever the device's locale.
    return NumberFormat.getNumberInstance(Locale.US).format(number)
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
