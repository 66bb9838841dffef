/*
 * Pairs an article title with a thumbnail and gives the title as plain text.
 */
package gr.melmeria.melmeriaApp.models

import android.text.Html

data class ArticleHeaderData(
    val title: String,
    val imageThumb: String
)
{
    fun getArticleHeaderTitle(): String {
        return if (title.isNotEmpty()) Html.fromHtml(title).toString(); else title
    }
}
