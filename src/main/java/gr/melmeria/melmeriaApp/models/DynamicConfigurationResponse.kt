/*
 * Gson model of the config.json that getDynamicConfiguration fetches for each app version; every
 * field reads the JSON key of the same name.
 */
package gr.melmeria.melmeriaApp.models

import com.google.gson.annotations.SerializedName
import com.wellevik.models.BaseResponse

class DynamicConfigurationResponse(
    @SerializedName("mode")
    val mode: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("cpt")
    val cpt: String,
    @SerializedName("adtop")
    val adtop: Int,
    @SerializedName("adbottom")
    val adbottom: Int
) : BaseResponse() {}
