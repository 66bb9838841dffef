/*
 * Fetches article, category and configuration data from NetworkManager.api and exposes each result
 * to the UI through read-only LiveData. Each fetch method subscribes to one request, registers the
 * subscription in a single CompositeDisposable, and posts either the response or null into a
 * private MutableLiveData. Several fetch methods share the same target stream, so an observer of
 * categoryData or homeData sees whichever of those requests finished last. checkRefreshTimer works
 * apart from the streams and reads and writes a timestamp held in GlobalConstants.
 */
package gr.melmeria.melmeriaApp.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import gr.melmeria.melmeriaApp.Dispose
import gr.melmeria.melmeriaApp.models.ArticlesHomeResponse
import gr.melmeria.melmeriaApp.models.ArticlesResponse
import gr.melmeria.melmeriaApp.models.CategoriesResponse
import gr.melmeria.melmeriaApp.models.DynamicConfigurationResponse
import gr.melmeria.melmeriaApp.network.NetworkManager
import gr.melmeria.melmeriaApp.util.ioParams
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar
import kotlin.math.abs

/**
 * Overrides the disposable member required by Dispose with the composite declared below.
 */
class MainViewModel : ViewModel(), Dispose{
    /**
     * Collects every request subscription started here, so disposing it stops all in-flight
     * requests together.
     */
    override val disposable = CompositeDisposable()

    var observeLiveData = false
    /**
     * Each private MutableLiveData is written only inside this class with postValue, while its
     * public getter exposes it as read-only LiveData.
     */
    private val _homeData  = MutableLiveData<ArticlesResponse>()
    val homeData:LiveData<ArticlesResponse>
        get() = _homeData

    private val _titleData  = MutableLiveData<ArticlesResponse>()
    val titleData:LiveData<ArticlesResponse>
        get() = _titleData

    private val _categoryData  = MutableLiveData<ArticlesResponse>()
    val categoryData:LiveData<ArticlesResponse>
        get() = _categoryData

    private val _favoriteData  = MutableLiveData<ArticlesResponse>()
    val favoriteData:LiveData<ArticlesResponse>
        get() = _favoriteData

    private val _alertData  = MutableLiveData<ArticlesResponse>()
    val alertData:LiveData<ArticlesResponse>
        get() = _alertData

    private val _categoriesData = MutableLiveData<CategoriesResponse>()
    val categoriesData:LiveData<CategoriesResponse>
        get() = _categoriesData

    private val _dynamicConfigurationData = MutableLiveData<DynamicConfigurationResponse>()
    val dynamicConfigurationData:LiveData<DynamicConfigurationResponse>
        get() = _dynamicConfigurationData

    private val _newHomeData  = MutableLiveData<ArticlesHomeResponse>()
    val newHomeData:LiveData<ArticlesHomeResponse>
        get() = _newHomeData

    private val _popularData  = MutableLiveData<ArticlesResponse>()
    val popularData:LiveData<ArticlesResponse>
        get() = _popularData

    fun observeLiveData() {
        observeLiveData = true
    }

    /**
     * One request serves two streams: isTitle routes both the response and the failure null to
     * titleData, and otherwise to homeData.
     */
    fun getHomePageData(
        page: Int,
        pageSize: Int,
        previousPage: String?,
        tag: String?,
        screenWidth: String,
        articleId: String?,
        isTitle: Boolean
    ) {
        disposable.add(
            NetworkManager.api.getHomePage(page, pageSize, previousPage, tag, articleId, screenWidth = screenWidth).ioParams().subscribe({
                if(isTitle) {
                    _titleData.postValue(it)
                } else {
                    _homeData.postValue(it)
                }
            }, {
                // A failure posts null instead of keeping the previous value, so observers must
                // treat null as a failed load.
                if(isTitle) {
                    _titleData.postValue(null)
                } else {
                    _homeData.postValue(null)
                }
            })
        )
    }

    /**
     * Posts to categoryData, the stream shared with getNotificationsData, getPopularArticles,
     * getTrendingArticles and getSigns.
     */
    fun getCategoryData(
        page: Int,
        pageSize: Int,
        catType: String?,
        screenWidth: String,
        catId: String?
    ) {
        disposable.add(
            NetworkManager.api.getCategory(catId, page, pageSize, catType, screenWidth = screenWidth).ioParams().subscribe({
                _categoryData.postValue(it)
            }, {
                _categoryData.postValue(null)
            })
        )
    }

    /**
     * Uses a different endpoint from getCategoryData and passes catId after the paging values, yet
     * its result lands in the same categoryData stream.
     */
    fun getNotificationsData(
        page: Int,
        pageSize: Int,
        catType: String?,
        screenWidth: String,
        catId: String?
    ) {
        disposable.add(
            NetworkManager.api.getNotifications(page, pageSize, catId, catType, screenWidth = screenWidth).ioParams().subscribe({
                _categoryData.postValue(it)
            }, {
                _categoryData.postValue(null)
            })
        )
    }

    /**
     * Shares homeData with the non-title branch of getHomePageData but sends no screenWidth
     * argument.
     */
    fun getTags(page: Int, pageSize: Int, previousPage: String?, tag: String?, articleId: String?) {
        disposable.add(
            NetworkManager.api.getTag(page, pageSize, previousPage, tag, articleId).ioParams().subscribe({
                _homeData.postValue(it)
            }, {
                _homeData.postValue(null)
            })
        )
    }

    /**
     * Loads through the getArticle endpoint and is the only method that writes favoriteData.
     */
    fun getFavorite(page: Int, pageSize: Int, previousPage: String?, tag: String?, articleId: String?) {
        disposable.add(
            NetworkManager.api.getArticle(page, pageSize, previousPage, tag, articleId).ioParams().subscribe({
                _favoriteData.postValue(it)
            }, {
                _favoriteData.postValue(null)
            })
        )
    }

    fun getNewsAlert(page: Int, pageSize: Int, previousPage: String?, tag: String?, articleId: String?) {
        disposable.add(
            NetworkManager.api.getNewsAlert(page, pageSize, previousPage, tag, articleId).ioParams().subscribe({
                _alertData.postValue(it)
            }, {
                _alertData.postValue(null)
            })
        )
    }

    fun getCategories() {
        disposable.add(
            NetworkManager.api.getCategories().ioParams().subscribe({
                _categoriesData.postValue(it)
            }, {
                _categoriesData.postValue(null)
            })
        )
    }

    /**
     * Takes no arguments; the request carries a fixed string literal.
     */
    fun getDynamicConfiguration() {
        disposable.add(
            NetworkManager.api.getDynamicConfiguration("5.0.5").ioParams().subscribe({
                _dynamicConfigurationData.postValue(it)
            }, {
                _dynamicConfigurationData.postValue(null)
            })
        )
    }

    fun getNewHomeArticles() {
        disposable.add(
            NetworkManager.api.getNewHomeData().ioParams().subscribe({
                _newHomeData.postValue(it)
            }, {
                _newHomeData.postValue(null)
            })
        )
    }

    /**
     * Writes its result to categoryData, replacing whatever list the other category-style loads
     * posted there.
     */
    fun getPopularArticles() {
        disposable.add(
            NetworkManager.api.getPopular().ioParams().subscribe({
                _categoryData.postValue(it)
            }, {
                _categoryData.postValue(null)
            })
        )
    }

    /**
     * pageSize is the only parameter, so no page offset is sent; the result goes to categoryData.
     */
    fun getTrendingArticles(pageSize: Int) {
        disposable.add(
            NetworkManager.api.getTrending(pageSize).ioParams().subscribe({
                _categoryData.postValue(it)
            }, {
                _categoryData.postValue(null)
            })
        )
    }

    // True when at least 10 minutes have passed on the home screen; stores the new refresh time
    fun checkRefreshTimer(date: Long, isHome: Boolean): Boolean {
        // Calendar.getInstance().time is the current moment, and its .time is epoch milliseconds,
        // the unit date must use.
        val currentDate = Calendar.getInstance().time
        // The absolute gap is compared with 600000 ms, so a stored time in the future also counts.
        // Example: date 650000 ms before now with isHome true returns true; 500000 ms before
        // returns false; with isHome false the result is always false.
        if (abs(currentDate.time - date) >= 600000 && isHome) {
            // The stored time is reset only on a true result, so a false check leaves
            // GlobalConstants.date unchanged.
            GlobalConstants.date = currentDate
            return true
        }
        return false
    }

    /**
     * Also writes categoryData, so its result replaces any list posted there by the other
     * category-style loads.
     */
    fun getSigns() {
        disposable.add(
            NetworkManager.api.getSigns().ioParams().subscribe({
                _categoryData.postValue(it)
            }, {
                _categoryData.postValue(null)
            })
        )
    }
}
