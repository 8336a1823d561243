/*
 * Maps language codes to UI languages with native-script labels.
 */
package com.solbenor.android.i18n

/** Supported UI languages. */
enum class AppLanguage(val code: String, val label: String) {
    EN("en", "English"),
    HI("hi", "हिंदी"),
    GU("gu", "ગુજરાતી");

    companion object {
        /**
         * A null or unknown code falls back to EN.
         */
        fun fromCode(code: String?): AppLanguage = entries.firstOrNull { it.code == code } ?: EN
    }
}
