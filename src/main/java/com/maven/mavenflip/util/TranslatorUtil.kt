/*
 * Wraps ML Kit on-device translation from Portuguese into English or Spanish, chosen by the device
 * locale. Callers can check isTranslatorNeeded, call downloadIfNeeded to fetch the model on Wi-Fi,
 * then call translate. The companion flag ready records a successful download for the life of the
 * process. Every operation builds its own Translator client and closes it once its task completes.
 * A separate SharedPreferences file named "language" holds one boolean flag per language key.
 */
package com.maven.mavenflip.util

import android.content.Context
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import java.util.Locale

class TranslatorUtil {

    companion object {

        fun isTranslatorNeeded() = Locale.getDefault().language.let {
            // Locales whose language starts with "pt" already read the Portuguese source text, so
            // no translation is needed.
            !it.startsWith("pt")
        }

        /**
         * Set only after a successful model download. translate does not consult it.
         */
        var ready = false

        fun translate(text: String, callback: (String?) -> Unit) {

            val translator = getTranslator()
            // Success and failure both reach the callback, with null meaning failure. The client
            // is closed in the completion listener, which fires after either outcome.
            translator.translate(text).addOnSuccessListener {
                callback(it)
            }.addOnFailureListener {
                callback(null)
            }.addOnCompleteListener {
                translator.close()
            }
        }

        fun downloadIfNeeded(callback: (Boolean) -> Unit) {

            if (!ready) {
                val conditions =
                    DownloadConditions.Builder().requireWifi().build()

                val translator = getTranslator()
                translator.downloadModelIfNeeded(conditions).addOnSuccessListener {
                    ready = true
                    callback(true)
                }.addOnFailureListener {
                    callback(false)
                    println("Translator error -> ${it.message}")
                }.addOnCompleteListener {
                    translator.close()
                }
            } else {
                // Skips the download check once an earlier call in this process has succeeded.
                callback(true)
            }
        }

        private fun getTranslator(): Translator {


            val language = Locale.getDefault().language.let {
                // Any locale starting with "en" gets English. Every other locale, for example
                // "fr", falls back to Spanish.
                if (it.startsWith("en")) {
                    TranslateLanguage.ENGLISH
                } else {
                    TranslateLanguage.SPANISH
                }
            }

            val options = TranslatorOptions.Builder()
                .setSourceLanguage(TranslateLanguage.PORTUGUESE)
                .setTargetLanguage(language)
                .build()


            return Translation.getClient(options)
        }

        fun savePermission(context: Context, language: String) {
            // Only ever writes true, so a saved permission stays set until the preferences are
            // cleared.
            context.getSharedPreferences("language", Context.MODE_PRIVATE).edit()
                .putBoolean(language, true).apply()
        }

        /**
         * Returns false for any language key that was never saved.
         */
        fun hasPermission(context: Context, language: String) =
            context.getSharedPreferences("language", Context.MODE_PRIVATE)
                .getBoolean(language, false)
    }
}
