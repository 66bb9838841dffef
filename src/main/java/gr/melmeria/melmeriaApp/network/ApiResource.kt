/*
 * Declares the backend's GET endpoints as Retrofit methods, and NetworkManager and
 * CMSNetworkManager each build an implementation against their own base URL. Each relative path
 * resolves under that URL. Every call returns a cold RxJava Single that sends the request on
 * subscription, emits the Gson-decoded body on a 2xx reply, and emits an HttpException otherwise.
 * Nullable @Query arguments passed as null are left out of the URL.
 */
package gr.melmeria.melmeriaApp.network

import gr.melmeria.melmeriaApp.models.ArticlesHomeResponse
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.models.CategoriesResponse
import gr.melmeria.melmeriaApp.models.DynamicConfigurationResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit definitions of the backend endpoints.
 */

interface ApiResource {

    /**
     * Paged articles; the page size goes out as posts_per_page and articleId under the key ids.
     */
    @GET("articles")
    fun getArticle(
        @Query("page") page: Int,
        @Query("posts_per_page") pageSize: Int,
        @Query("previousPageLastId") previousPage: String?,
        @Query("tag") tag: String?,
        @Query("ids") articleId: String?
    ): Single<ArticlesResponse>

    @GET("categories")
    fun getCategories(
    ): Single<CategoriesResponse>

    /**
     * A null catId cannot fill the {catID} path segment, so Retrofit throws instead of sending;
     * omitting appVersion sends 5.0.5.
     */
    @GET("categories/{catID}")
    fun getCategory(
        @Path("catID") catId: String?,
        @Query("page") page: Int,
        @Query("posts_per_page") pageSize: Int,
        @Query("type") catType: String?,
        @Query("app_version") appVersion: String? = "5.0.5",
        @Query("screen_width") screenWidth: String?
    ): Single<ArticlesResponse>

    /**
     * The version becomes a path segment; for example, version "5" requests android/5/config.json
     * under the base URL.
     */
    @GET("android/{version}/config.json")
    fun getDynamicConfiguration(
        @Path("version") version: String?
    ): Single<DynamicConfigurationResponse>

    /**
     * Unlike getArticle, the page size is sent as postsPerPage and the article id as articleID.
     */
    @GET("homepage")
    fun getHomePage(
        @Query("page") page: Int,
        @Query("postsPerPage") pageSize: Int,
        @Query("previousPageLastId") previousPage: String?,
        @Query("tag") tag: String?,
        @Query("articleID") articleId: String?,
        @Query("app_version") appVersion: String? = "5.0.5",
        @Query("screen_width") screenWidth: String?
    ): Single<ArticlesResponse>

    @GET("home-page-mobile-app")
    fun getNewHomeData(
    ): Single<ArticlesHomeResponse>

    @GET("newsalert")
    fun getNewsAlert(
        @Query("page") page: Int,
        @Query("posts_per_page") pageSize: Int,
        @Query("previousPageLastId") previousPage: String?,
        @Query("tag") tag: String?,
        @Query("articleID") articleId: String?
    ): Single<ArticlesResponse>

    /**
     * The category id travels as the catID query key here, not as a path segment as in
     * getCategory.
     */
    @GET("notifications")
    fun getNotifications(
        @Query("page") page: Int,
        @Query("posts_per_page") pageSize: Int,
        @Query("catID") catId: String?,
        @Query("type") catType: String?,
        @Query("app_version") appVersion: String? = "5.0.5",
        @Query("screen_width") screenWidth: String?
    ): Single<ArticlesResponse>

    @GET("popular")
    fun getPopular(
    ): Single<ArticlesResponse>

    @GET("zwdia")
    fun getSigns(
    ): Single<ArticlesResponse>

    /**
     * Uses the same query keys as getHomePage, without app version and screen width.
     */
    @GET("tag")
    fun getTag(
        @Query("page") page: Int,
        @Query("postsPerPage") pageSize: Int,
        @Query("previousPageLastId") previousPage: String?,
        @Query("tag") tag: String?,
        @Query("articleID") articleId: String?
    ): Single<ArticlesResponse>

    /**
     * Only a page size is sent, with no page or previousPageLastId.
     */
    @GET("trending")
    fun getTrending(
        @Query("posts_per_page") pageSize: Int
    ): Single<ArticlesResponse>

}
