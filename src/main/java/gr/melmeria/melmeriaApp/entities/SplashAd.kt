/*
 * Reads splash ad settings from JSON at construction. Absent keys give false, null or -1, except
 * openInExternalBrowser, which defaults to true.
 */
package gr.melmeria.melmeriaApp.entities

import org.json.JSONObject

class SplashAd(json: JSONObject) {
    var isActive: Boolean = json.optBoolean("is_active")
    var fileName: String? = json.optString("file_name_prefix", null)
    var fileExtension: String? = json.optString("file_extension", null)
    var duration: Int = json.optInt("duration", -1)
    var openInExternalBrowser = json.optBoolean("open_in_external_browser", true)
    var url: String? = json.optString("url", null)
}
