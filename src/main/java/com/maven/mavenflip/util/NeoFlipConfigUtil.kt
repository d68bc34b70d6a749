/*
 * Maps string resources that configure the build onto enums, so the rest of the app branches on
 * LabelType and LoginType rather than raw strings.
 */
package com.maven.mavenflip.util

import android.content.Context

import com.maven.mavenflip.R

class NeoFlipConfigUtil {
    enum class LabelType {
        ByDate,
        ByName
    }

    enum class LoginType {
        ByUserName,
        ByCPF,
        None
    }

    companion object {
        // CONFIG

        fun getLabelType(context: Context): LabelType {
            val rotuloType: String = context.getString(R.string.neoFlipNDRotuloTipo)
            // Only the exact value "DATA" gives ByDate; any other text falls back to ByName.
            return if (rotuloType == "DATA") LabelType.ByDate else LabelType.ByName
        }

        fun getLoginType(context: Context): LoginType {
            // Matching is exact and case-sensitive; values other than "USER" or "CPF" end at None.
            when (context.getString(R.string.neoFlipNDLoginTipo)) {
                "USER" -> return LoginType.ByUserName
                "CPF" -> return LoginType.ByCPF
            }

            return LoginType.None
        }

    }
}
