/*
 * Categories endpoint body; Gson reads the JSON "categories" array into data.
 */
package gr.melmeria.melmeriaApp.models

import com.google.gson.annotations.SerializedName
import com.wellevik.models.BaseResponse

class CategoriesResponse(
    @SerializedName("categories")
    val data: List<CategoriesData>
) : BaseResponse() {}
