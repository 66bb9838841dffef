/*
 * Models one article as Gson reads it from JSON, with the keys given by the SerializedName
 * annotations. The constructor fields hold the raw values. The computed properties turn the
 * HTML-bearing title and category name into plain text, and turn the publish and update
 * timestamps, stored as seconds, into formatted date strings.
 */
package gr.melmeria.melmeriaApp.models

import android.text.Html
import android.text.format.DateFormat
import com.google.gson.annotations.SerializedName
import java.util.Calendar

data class ArticleData (

    @SerializedName("id")
    val id: Long,

    @SerializedName("catid")
    val catId: Int? = null,

    @SerializedName("categoryName")
    val catName: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("pubDate")
    val date: Int? = null,

    @SerializedName("updDate")
    val dateModified: Int? = null,

    @SerializedName("url")
    val articleUrl: String,

    @SerializedName("featImageThumb")
    val imageThumb: String,

    @SerializedName("featImage")
    val imageLarge: String,

    @SerializedName("tags")
    val tags: List<TagDetails>,

    @SerializedName("template")
    val template: Int,

    @SerializedName("backgroundColor")
    val color: String? = null,

    @SerializedName("related")
    val related: List<ArticleTagDetails>? = null,

    @SerializedName("textColor")
    val textColor: String? = null,

    @SerializedName("titleColor")
    val titleColor: String? = null,

    @SerializedName("textContainerColor")
    val textContainerColor: String? = null,

    @SerializedName("titleUrl")
    val titleUrl: String? = null,

    @SerializedName("extraLinks")
    val extraLinks: List<ArticleTagDetails>? = null,

    @SerializedName("titleHTML")
    val titleHtml: String? = null,

    ){

    val articleTitle: String get() {
        // Html.fromHtml strips tags and decodes entities, so "A &amp; B" becomes "A & B"; an empty
        // title is returned untouched.
        return if (title.isNotEmpty()) Html.fromHtml(title).toString(); else title
    }

    val publishDate: String get() {

        if (this.date != null) {
            val c = Calendar.getInstance()
            // The value is in seconds since the epoch, so it is widened to Long before
            // multiplying, because 2,000,000,000 * 1000 would overflow an Int. The formatted time
            // uses the device's default time zone.
            c.setTimeInMillis(this.date.toLong() * 1000)
            return DateFormat.format("yyyy-MM-dd HH:mm:ss", c).toString()
        }

        // A missing date yields the literal "0", not null.
        return "0"
    }

    val updateDate: String get() {

        if (this.dateModified != null) {
            val c = Calendar.getInstance()
            // Same seconds-to-millis conversion as publishDate.
            c.setTimeInMillis(this.dateModified.toLong() * 1000)
            return DateFormat.format("yyyy-MM-dd HH:mm:ss", c).toString()
        }

        return "0"
    }

    val categoryName: String get() {
        // Applies the same HTML-to-text conversion as articleTitle to the category name.
        return if (catName.isNotEmpty()) Html.fromHtml(catName).toString(); else catName
    }

}
