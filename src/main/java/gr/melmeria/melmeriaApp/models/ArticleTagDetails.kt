/*
 * Holds a title and link for an article reference; either may be missing from the JSON.
 */
package gr.melmeria.melmeriaApp.models

import android.text.Html
import com.google.gson.annotations.SerializedName

data class ArticleTagDetails(

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("url")
    val url: String? = null,

    ){

    val articleTitle: String get() {
        // Null or empty titles give an empty string, and any other title loses its markup.
        return if (title.isNullOrEmpty()) title ?: "" else Html.fromHtml(title).toString()
    }

}
