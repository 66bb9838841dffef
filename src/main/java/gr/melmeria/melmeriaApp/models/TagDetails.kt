/*
 * Tag model for Gson; the JSON key term_id maps to termId, while id and name keep their names.
 */
package gr.melmeria.melmeriaApp.models

import com.google.gson.annotations.SerializedName

data class TagDetails(
    @SerializedName("term_id")
    val termId: Long,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
