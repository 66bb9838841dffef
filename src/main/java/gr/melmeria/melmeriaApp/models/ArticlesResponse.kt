/*
 * Carries one page of articles together with the total record count, the current page number and
 * the page count, which together allow paging through results.
 */
package gr.melmeria.melmeriaApp.models

import com.google.gson.annotations.SerializedName
import com.wellevik.models.BaseResponse

class ArticlesResponse(
    @SerializedName("articles") val data: List<ArticleData>,
    @SerializedName("totalRecords") val totalArticles: Int,
    @SerializedName("currentPage") val page: Int,
    @SerializedName("totalPages") val totalPages: Int
): BaseResponse()
