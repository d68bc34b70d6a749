/*
 * Converts between Date values and fixed text patterns, all using the Brazilian Portuguese locale
 * so month and weekday names come out in Portuguese. Each call builds its own SimpleDateFormat, so
 * no formatter instance is shared between calls.
 */
package com.maven.mavenflip.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUtil {
    companion object {
        fun getDate(dateFormatted: String): Date? {
            // Expects day/month/year separated by slashes; text that does not match makes parse
            // throw ParseException.
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
            return sdf.parse(dateFormatted)
        }

        fun formatCoverDate(date: Date): String {
            val formatt = SimpleDateFormat("EEEE dd/MM/yyyy", Locale("pt", "BR"))
            val dateStr = formatt.format(date)
            // Upper-cases only the first character of the weekday name, so "sábado" becomes
            // "Sábado" while the rest of the text is unchanged.
            val day = dateStr.substring(0, 1).uppercase(Locale.ROOT)
            val weekDay = dateStr.substring(1, dateStr.length)

            return day + weekDay
        }

        fun formatDefault(date: Date): String {
            val formatt = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
            return formatt.format(date)
        }

        fun formatServiceDefault(date: Date): String {
            // Same fields as formatDefault, run together with no separators.
            val formatt = SimpleDateFormat("ddMMyyyy", Locale("pt", "BR"))
            return formatt.format(date)
        }

        fun formatServiceArticle(date: Date): String {
            // Year first, then month and day, joined by hyphens.
            val formatt = SimpleDateFormat("yyyy-MM-dd", Locale("pt", "BR"))
            return formatt.format(date)
        }

        fun formatFullDate(date: Date): String {
            val ptBR = Locale("pt", "BR")
            // Uses the locale's long date style rather than a fixed pattern.
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG, ptBR)
            return dateFormat.format(date)
        }

        fun formatMonthExtendedYear(date: Date): String {
            // Full month name, a slash and the year.
            val formatt = SimpleDateFormat("MMMM/yyyy", Locale("pt", "BR"))
            return formatt.format(date)
        }
    }
}
