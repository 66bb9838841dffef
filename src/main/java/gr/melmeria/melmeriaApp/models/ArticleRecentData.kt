/*
 * Holds an article id and date, both kept as plain strings.
 */
package gr.melmeria.melmeriaApp.models

data class ArticleRecentData(
     val id: String,
     val date: String
)
