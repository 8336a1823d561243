package com.solbenor.android.i18n

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import com.solbenor.android.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Interface text is translated via a small catalog keyed by the English
 * source string. Unmapped strings fall back to English.
 */
@Singleton
class I18n @Inject constructor(
    @ApplicationContext private val context: Context,
    private val json: Json,
) {
    private val prefs = context.getSharedPreferences("mk_language_prefs", Context.MODE_PRIVATE)
    private val _language = MutableStateFlow(AppLanguage.fromCode(prefs.getString(KEY, "en")))
    val language: StateFlow<AppLanguage> = _language

    /** en -> catalog, loaded lazily from res/raw/i18n. */
    private val tables: Map<AppLanguage, Map<String, String>> by lazy {
        val root = context.resources.openRawResource(R.raw.i18n)
            .bufferedReader().use { json.parseToJsonElement(it.readText()).jsonObject }
        fun table(code: String): Map<String, String> =
            root[code]?.jsonObject?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()
        mapOf(AppLanguage.HI to table("hi"), AppLanguage.GU to table("gu"))
    }

    fun setLanguage(lang: AppLanguage) {
        _language.value = lang
        prefs.edit().putString(KEY, lang.code).apply()
    }

    fun translate(english: String, params: Map<String, Any> = emptyMap()): String {
        val base = if (_language.value == AppLanguage.EN) {
            english
        } else {
            tables[_language.value]?.get(english) ?: english
        }
        var out = base
        params.forEach { (k, v) -> out = out.replace("{$k}", v.toString()) }
        return out
    }

    private companion object {
        const val KEY = "mk_language"
    }
}

/** Provided where I18n is needed; null when not provided. */
val LocalI18n = compositionLocalOf<I18n?> { null }

/**
 * Translate [english] for the current UI language.
 *
 * Reads [I18n.language] so callers recompose when the language changes.
 */
@Composable
fun t(english: String, vararg params: Pair<String, Any>): String {
    val i18n = LocalI18n.current ?: return params.fold(english) { acc, (k, v) ->
        acc.replace("{$k}", v.toString())
    }
    // Subscribe so the caller recomposes after setLanguage.
    i18n.language.collectAsState().value
    return i18n.translate(english, params.toMap())
}
