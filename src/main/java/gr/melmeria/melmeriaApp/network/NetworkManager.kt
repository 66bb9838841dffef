/*
 * Builds the same Retrofit setup as CMSNetworkManager, but for the mobile-app API. The base URL is
 * whatever GlobalConstants.localServerUrl returns when given the mobile-app address. The
 * ApiResource and EmptyResponse converter are created once on first access and shared by every
 * caller.
 */
package gr.melmeria.melmeriaApp.network

import gr.melmeria.melmeriaApp.models.EmptyResponse
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetworkManager {
    private const val TIMEOUT = 90
    private const val TAG: String = "NetworkManager"

    val api: ApiResource
    val errorConverter: Converter<ResponseBody, EmptyResponse>

    init {
        // this is the okhttp object which is used by retrofit
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)

        // Retrofit rejects a base URL that does not end in "/", so the value returned by
        // localServerUrl must keep the trailing slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(GlobalConstants.localServerUrl("https://www.news-site.example/api/mobileapp/3.0/"))
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        api = retrofit.create(ApiResource::class.java)

        // This reuses the same Retrofit instance, so error bodies decode with the same Gson setup
        // as success bodies.
        errorConverter = retrofit.responseBodyConverter(
            EmptyResponse::class.java,
            arrayOf<Annotation>()
        )
    }
}
