/*
 * Rewrites date strings into display forms. formatDate works on slash-separated dates.
 * formattedDate and reFormatDate read the date part of a "yyyy-MM-dd ..." value and put the day
 * first, separated by "∙" or "/" respectively. formattedHour keeps the time part.
 */
package gr.melmeria.melmeriaApp.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Common format functionality.
 */

object  FormatUtils
{
        fun formatDate(inputDate:String):String {
            // Trailing empty pieces are dropped, so "12/05/2020/" still yields three tokens and
            // gives "12∙05∙2020". Any other count returns the input unchanged.
            val tokens = inputDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tokens.size == 3) {
                return tokens[0]+"∙"+tokens[1]+"∙"+tokens[2]
            } else {
                return inputDate
            }

        }

        fun formattedHour(date: String):String{
            val parts = date.split(" ")
            if (parts.size > 1) {
                // Keeps the time up to its last colon, e.g. "2020-05-12 14:30:00" gives "14:30".
                // A date without a time gives "", and a time without a colon is kept whole.
                return parts[1].substringBeforeLast(":")
            }
            return  ""
        }

        fun formattedDate(date: String):String{
            val parts = date.split(" ")
            var formattedDate: String
            if (!parts.isEmpty()) {
                formattedDate = parts[0]
                // For example, "2020-05-12 14:30" gives "12∙05∙2020".
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val outputFormat = SimpleDateFormat("dd∙MM∙yyyy", Locale.US)
                try {
                    formattedDate = outputFormat.format(inputFormat.parse(formattedDate))
                } catch (e: ParseException) {
                    // When parsing fails, the unparsed date part, such as "12/05/2020", is
                    // returned as it is.
                    e.printStackTrace()
                }

                return formattedDate

            }
            return ""
        }

        fun reFormatDate(date: String):String{
            val parts = date.split(" ")
            var formattedDate: String
            if (!parts.isEmpty()) {
                formattedDate = parts[0]
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val outputFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                try {
                    // These are the same steps as formattedDate but with "/" separators, so
                    // "2020-05-12" gives "12/05/2020".
                    formattedDate = outputFormat.format(inputFormat.parse(formattedDate))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                return formattedDate

            }
            return ""
        }

}
