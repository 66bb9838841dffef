package gr.melmeria.melmeriaApp.util

import android.text.Html
import org.json.JSONException
import org.json.JSONObject

/**
 * All Json utils in here.
 */

object  JsonUtils
{
        @Throws(JSONException::class)
        fun getSecuredJSONString(dict: JSONObject?, mapname: String?): String? {
            if (dict == null) return null
            // Missing keys and JSON nulls both give null. Stored HTML is decoded, e.g. "&amp;"
            // gives "&".
            if (!dict.isNull(mapname)) {
                return Html.fromHtml(dict.getString(mapname ?: ""))
                    .toString()
            }
            return null
        }

}
