/*
 * Wraps the list of articles read from the response's articles key.
 */
package gr.melmeria.melmeriaApp.models

import com.google.gson.annotations.SerializedName
import com.wellevik.models.BaseResponse

class ArticlesHomeResponse(
    @SerializedName("articles") val data: List<ArticleData>
): BaseResponse()
