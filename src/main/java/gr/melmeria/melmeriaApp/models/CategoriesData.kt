/*
 * Describes one category as Gson reads it. Every field is nullable, so a key that is absent from
 * the JSON leaves that field null. The order field is read from the key ordr.
 */
package gr.melmeria.melmeriaApp.models

import com.google.gson.annotations.SerializedName

class CategoriesData (

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("name_lowercase")
    val nameLowerCase: String? = null,

    @SerializedName("slug")
    val slug: String? = null,

    @SerializedName("parent")
    val parent: Int? = null,

    @SerializedName("color")
    val color: String? = null,

    @SerializedName("useInMenu")
    val useInMenu: Boolean? = null,

    @SerializedName("ordr")
    val order: Int? = null
)
