/*
 * Menu entry: a CategoriesData plus an optional type and url, both null by default.
 */
package gr.melmeria.melmeriaApp.models

data class CategoryMenu(val categoriesData: CategoriesData,
                        val type: String? = null,
                        val url: String? = null)
