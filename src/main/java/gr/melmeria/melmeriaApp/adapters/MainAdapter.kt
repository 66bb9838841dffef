/*
 * Feeds a ListView with a mixed, ordered list of article rows and ready-made ad views, each
 * wrapped in an ItemContainer that getView reads by position. Public methods add, insert, remove
 * or clear entries and then call notifyDataSetChanged so the list redraws. For an article row,
 * getView picks a layout from the article's template number and builds a holder of its views. It
 * then hands the holder to bindArticle or bindTemplate21Article, which set title styling, images,
 * relative time, date and category and wire the click callbacks. Ad rows reuse their row view and
 * move the AdManagerAdView into it, detaching it from any earlier parent first.
 */
package gr.melmeria.melmeriaApp.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import gr.melmeria.melmeriaApp.R
import gr.melmeria.melmeriaApp.models.ArticleData
import gr.melmeria.melmeriaApp.models.ArticleTagDetails
import gr.melmeria.melmeriaApp.util.FormatUtils
import gr.melmeria.melmeriaApp.util.PaddingCenterBackgroundColorSpan
import gr.melmeria.melmeriaApp.util.PaddingStartBackgroundColorSpan
import gr.melmeria.melmeriaApp.utilities.GlobalConstants

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Blur radius for the title shadow. The shadow colour passed with it is transparent, and it is set
 * together with the padding on template 0 and 1 title rows.
 */
private const val ITEM_TITLE_SHADOW_RADIUS = 10f
/**
 * Padding in pixels, used both on all four sides of the title view and as the extra padding given
 * to the title's background colour span.
 */
private const val ITEM_TITLE_PADDING = 10

/**
 * Main adapter of articles list.
 */
class MainAdapter(
    private var mContext: Context,
    articlesList: List<ArticleData>,
    private var mImageLoader: ImageLoader,
    private var imageOptions: DisplayImageOptions?,
    private var myIsTablet: Boolean,
    private var catType: String?,
    private var onItemClick: (ArticleData) -> Unit,
    private var onItemTagClick: (ArticleTagDetails) -> Unit
): BaseAdapter() {

    // Item types
    enum class ItemType {
        /**
         * The ordinal of each entry is the view type reported to the list, so the entries must
         * keep a stable order and their number must match getViewTypeCount.
         */
        ARTICLE,
        AD;

        /**
         * Used by the articles getter to leave out ad entries.
         */
        companion object {
            fun isArticle(type: ItemType) = type == ARTICLE
        }
    }

    // Items container
    class ItemContainer {
        // Base constructor
        constructor(itemType: ItemType, item1: Any) {
            // The main item is an ArticleData for ARTICLE entries or an AdManagerAdView for AD
            // entries, and the adapter casts it back according to type.
            type = itemType
            item = item1
        }

        // Constructor with 3 items
        constructor(itemType: ItemType, item1: Any, item2: Any?, item3: Any?) : this(itemType, item1) {
            // The extra slots are only returned by getItems; nothing else in this class reads
            // them.
            mItem2 = item2
            mItem3 = item3
        }

        // Type of the item
        val type: ItemType
        // First item
        var item: Any? = null
            /**
             * Set only by the constructors, so an entry's content never changes after it is placed
             * in the list.
             */
            private set
        // Second item (Optional)
        private var mItem2: Any? = null
        // Third item (Optional)
        private var mItem3: Any? = null

        // All the items of the container
        fun getItems(): List<Any?> {
            // Always returns three slots in order, with null where an optional item was not given,
            // so callers must expect nulls.
            return mutableListOf(item, mItem2, mItem3)
        }
    }

    // Article view holder
    class ArticleViewHolder {
        /**
         * Holds the views of one article row; createArticle fills it right after inflation and
         * bindArticle reads it.
         */
        var title: TextView? = null
        var subtitle: TextView? = null
        var image: ImageView? = null
        var imageThumb: ImageView? = null
        var date: TextView? = null
        var update_image: ImageView? = null
        var hour: TextView? = null
        var commentsCount: TextView? = null
        var category: TextView? = null
        var root: View? = null
        var relatedRecyclerView: RecyclerView? = null
        var relevant_news_title: TextView? = null
        var relevant_news_background: LinearLayout? = null
    }

    // Ad view holder
    class AdViewHolder {
        /**
         * The row's root view itself, which receives the ad view on each bind.
         */
        var adContainer: LinearLayout? = null
    }

    // Implementation of ImageLoadingListener interface
    class InternalImageLoadingListener(private val mImage: ImageView) : ImageLoadingListener {
        /**
         * Clears the target first so a row never shows an older bitmap while the new image loads.
         */
        override fun onLoadingStarted(imageUri: String, view: View) {
            mImage.setImageDrawable(null)
        }

        /**
         * On failure or cancellation the view stays empty, as cleared by onLoadingStarted.
         */
        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {}

        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
            // Set the actual image
            mImage.setImageBitmap(loadedImage)
        }

        override fun onLoadingCancelled(imageUri: String, view: View) {}
    }

    // Template 21 view holder
    class Template21ViewHolder() {
        /**
         * The only view template 21 rows need: a horizontal list of the article's extra links.
         */
        var horizontalRecyclerView: RecyclerView? = null
    }

    // Properties
    private var mItems: MutableList<ItemContainer>
    /**
     * Formats today's date as dd/MM/yyyy so it can be compared with an article's day.
     */
    private val dateFormatter: SimpleDateFormat
    /**
     * Parses a day and a clock time joined by a space, in the form dd/MM/yyyy HH:mm, to measure
     * how long ago an article was published or updated.
     */
    private val dateTimeParser: SimpleDateFormat

    /**
     * mItems must exist before addArticles runs, because that method appends to it and notifies
     * the list.
     */
    init {
        mItems = ArrayList()
        dateFormatter = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        dateTimeParser = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
        addArticles(articlesList)
    }

    /**
     * Two view types, one for each ItemType, so the list only hands back a recycled view of the
     * same type.
     */
    override fun getViewTypeCount(): Int {
        return ItemType.values().size
    }

    /**
     * Returns the ordinal, which lies between 0 and getViewTypeCount minus one, as BaseAdapter
     * requires.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    override fun getCount(): Int {
        return mItems.size
    }

    override fun getItem(position: Int): ItemContainer {
        return mItems[position]
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed and do not identify an
     * article.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        var viewHolder: Any
        var adHolder: AdViewHolder
        val item: ItemContainer = getItem(position)
        // Article rows always inflate a new view and holder and ignore convertView, since the
        // layout varies with each article's template. Ad rows reuse convertView because all ads
        // share one layout.
        when (item.type) {
            MainAdapter.ItemType.ARTICLE -> {
                val currentArticle:ArticleData = item.item as ArticleData
                    // Template 21 rows use their own holder and binder; every other template goes
                    // through getTemplateDesign and bindArticle.
                    if (currentArticle.template == 21) {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_template21, parent, false)
                        viewHolder = createTemplate21Article(convertView)
                    } else {
                        convertView = LayoutInflater.from(mContext).inflate(getTemplateDesign(currentArticle), parent, false)
                        viewHolder = createArticle(convertView)
                    }
                    convertView.tag = viewHolder
                    if (currentArticle.template == 21) {
                        bindTemplate21Article(viewHolder as Template21ViewHolder,currentArticle.extraLinks,currentArticle.textColor)
                        // The colour must be a string Color.parseColor accepts, such as #RRGGBB;
                        // an invalid value makes it throw IllegalArgumentException.
                        if (currentArticle.color != null && currentArticle.color.isNotEmpty()) {
                            convertView.setBackgroundColor(Color.parseColor(currentArticle.color))
                        }
                    } else {
                        bindArticle(viewHolder as ArticleViewHolder, currentArticle)
                    }
            }
            MainAdapter.ItemType.AD -> {
                // Because of the view type reporting above, convertView is only non-null here when
                // the list recycles an earlier ad row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_ad, parent, false)
                    adHolder = createAd(convertView)
                    convertView.tag = adHolder
                } else {
                    adHolder = convertView.tag as AdViewHolder
                }
                bindAd(adHolder, item.item as AdManagerAdView)
            }
            else -> throw IllegalStateException("Unsupported item type: " + item.type)
        }
        // Fallback view in case no branch produced one.
        return if (convertView != null) convertView else View(mContext)
    }

    /**
     * Maps a template number to a layout. 0 gives list_item, or list_item_sign when the article is
     * in the zodiac category. 1, 2, 3, 15, 20 and 21 each have their own layout, and any other
     * number gives list_item. The article must be non-null or the !! throws.
     */
    private fun getTemplateDesign(currentArticle: ArticleData?): Int {
        var itemType = R.layout.list_item
        if (currentArticle!!.template == 0) {
            if (GlobalConstants.CatID.ZODIACS.catID.toString() == currentArticle.catId.toString()) itemType =
                R.layout.list_item_sign
        } else if (currentArticle.template == 1) {
            itemType = R.layout.list_item_template1
        } else if (currentArticle.template == 2) {
            itemType = R.layout.list_item_template2
        } else if (currentArticle.template == 3) {
            itemType = R.layout.list_item_template3
        } else if (currentArticle.template == 20) {
            itemType = R.layout.list_item_template20
        } else if (currentArticle.template == 21) {
            itemType = R.layout.list_item_template21
        } else if (currentArticle.template == 15) {
            itemType = R.layout.list_item_template_15
        }
        return itemType
    }

    /**
     * Looks up every view that any article layout might have. Ids absent from the inflated layout
     * leave their field null, which is why bindArticle uses safe calls throughout.
     */
    private fun createArticle(root: View): ArticleViewHolder {
        val viewHolder = ArticleViewHolder()
        viewHolder.title = root.findViewById(R.id.textTitle)
        viewHolder.image = root.findViewById(R.id.imageView)
        viewHolder.date = root.findViewById(R.id.textDate)
        viewHolder.hour = root.findViewById(R.id.textHour)
        viewHolder.category = root.findViewById(R.id.textCat)
        viewHolder.imageThumb = root.findViewById(R.id.imageViewThumb)
        viewHolder.root = root
        viewHolder.relatedRecyclerView = root.findViewById(R.id.related_recycler_view)
        viewHolder.relevant_news_title = root.findViewById(R.id.relevant_news_title)
        viewHolder.update_image = root.findViewById(R.id.update_image)
        viewHolder.relevant_news_background = root.findViewById(R.id.relevant_news_background)
        return viewHolder
    }

    @SuppressLint("CutPasteId")
    private fun createTemplate21Article(root: View): Template21ViewHolder {
        val viewHolder: Template21ViewHolder = Template21ViewHolder()
        // If the layout lacks tags_recycler_view, the field stays null and binding sets nothing.
        viewHolder.horizontalRecyclerView = root.findViewById<RecyclerView>(R.id.tags_recycler_view)
        return viewHolder
    }

    private fun createAd(root: View): AdViewHolder {
        val viewHolder = AdViewHolder()
        // The ad layout's root must be a LinearLayout or this cast throws ClassCastException.
        viewHolder.adContainer = root as LinearLayout
        return viewHolder
    }

    /**
     * Styles one article row in stages: title by template, the template 1 date, row colour, image
     * loading, relative time and date, then category. Later stages can overwrite what earlier ones
     * set; for example, the time stage can hide the date view that template 1 filled.
     */
    @SuppressLint("CutPasteId")
    private fun bindArticle(viewHolder: ArticleViewHolder, article: ArticleData ) {
        //Set Title
        if (article.title != null && article.template == 1 && GlobalConstants.CatID.ZODIACS.catID.toString() != article.catId.toString()) {
            // Template 1 rows outside the zodiac category get a padded title with a grey centred
            // background span, and both the image and the title open the article through
            // onItemClick.
            viewHolder.title?.setShadowLayer(ITEM_TITLE_SHADOW_RADIUS, 0F, 0F, Color.TRANSPARENT)
            viewHolder.title?.setPadding(ITEM_TITLE_PADDING, ITEM_TITLE_PADDING, ITEM_TITLE_PADDING, ITEM_TITLE_PADDING)
            val string = SpannableString(article.articleTitle)
            string.setSpan(PaddingCenterBackgroundColorSpan(mContext.resources.getColor(R.color.grey), ITEM_TITLE_PADDING),0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            viewHolder.title?.text = string
            viewHolder.image?.setOnClickListener { onItemClick(article) }
            viewHolder.title?.setOnClickListener { onItemClick(article) }
            // With related articles, a vertical list of them is shown under the title, and tag
            // clicks from it go to onItemTagClick. On phones a white span is added over the same
            // title text and the related block turns grey; tablets keep the grey title span.
            if (article.related != null && article.related.size > 0) {
                val relatedAdapter: RelatedAdapter
                if (!myIsTablet) {
                    string.setSpan(PaddingCenterBackgroundColorSpan(mContext.resources.getColor(R.color.white_color), ITEM_TITLE_PADDING),0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    viewHolder.title?.text = string
                    viewHolder.relevant_news_background?.setBackgroundColor(mContext.resources.getColor(R.color.grey))
                }
                val manager: RecyclerView.LayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                viewHolder.relatedRecyclerView?.layoutManager = manager
                viewHolder.relatedRecyclerView?.setHasFixedSize(true)
                relatedAdapter = RelatedAdapter(article.related,{onItemTagClick(it)})
                viewHolder.relatedRecyclerView?.adapter = relatedAdapter
                viewHolder.relevant_news_title?.visibility = View.VISIBLE
            } else {
                // Without related articles, the heading is hidden and the related block is painted
                // white.
                viewHolder.relevant_news_title?.visibility = View.GONE
                viewHolder.relevant_news_background?.setBackgroundColor(mContext.resources.getColor(R.color.white_color))
            }
        } else if (article.title != null && article.template == 0 && GlobalConstants.CatID.ZODIACS.catID.toString() != article.catId.toString()) {
            // Template 0 rows outside the zodiac category use a span that pads only the start of
            // the grey background.
            viewHolder.title?.setShadowLayer(ITEM_TITLE_SHADOW_RADIUS, 0F, 0F, Color.TRANSPARENT)
            viewHolder.title?.setPadding(ITEM_TITLE_PADDING, ITEM_TITLE_PADDING, ITEM_TITLE_PADDING, ITEM_TITLE_PADDING)
            val string = SpannableString(article.articleTitle)
            string.setSpan(PaddingStartBackgroundColorSpan(mContext.resources.getColor(R.color.grey), ITEM_TITLE_PADDING), 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            viewHolder.title?.text = string
        } else if (article.title != null && GlobalConstants.CatID.ZODIACS.catID.toString() == article.catId.toString() ||
            article.template == 15 ||
            article.template == 3 ||
            article.template == 20 ||
            article.template == 2) {
            // Reached for zodiac articles with a title, and for templates 15, 3, 20 and 2 even
            // when title is null. The plain title is set first, and templates 15 and 2 then
            // restyle it.
            viewHolder.title?.text = article.articleTitle
            when(article.template){
                15 -> {
                    if(article.textContainerColor != null){
                        // Template 15 colours come from textContainerColor and textColor, and each
                        // is applied only when present.
                        viewHolder.title?.setBackgroundColor(Color.parseColor(article.textContainerColor))
                    }
                    if(article.textColor != null){
                        viewHolder.title?.setTextColor(Color.parseColor(article.textColor))
                    }
                }
                2 -> {
                    // Template 2 renders titleHtml as HTML when it is present and falls back to
                    // title otherwise; the overload taking flags exists only from Android N.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        viewHolder.title?.text = Html.fromHtml(if(article.titleHtml == null) article.title else article.titleHtml, Html.FROM_HTML_MODE_COMPACT)
                    else
                        viewHolder.title?.text = Html.fromHtml(if(article.titleHtml == null) article.title else article.titleHtml)
                }
            }

        }

        //Set date
        if (article.date != null && article.template == 1) {
            // The condition checks article.date, but the text is built from publishDate.
            var date = FormatUtils.formattedDate(article.publishDate)
            // Template 1 shows the date and hour of publishDate through the formatted_date_placeholder
            // string.
            viewHolder.date?.text = mContext.getString(R.string.formatted_date_placeholder, date, FormatUtils.formattedHour(article.publishDate))
        }



        when(article.template){
            20 -> {

            }
            21 ->{

            }
        }

        // A non-empty colour string paints the whole row, after any template-specific title
        // colours were set above.
        if(article.color != null && article.color.isNotEmpty()){
            viewHolder.root?.setBackgroundColor(Color.parseColor(article.color))
        }
        //Set Image
        if (article.imageThumb != null && article.template == 2 || article.template == 20 || article.template == 21) {

            // Because && binds before ||, this branch runs for template 2 with a non-null
            // imageThumb and for every template 20 or 21 article. A non-blank thumbnail goes
            // through ImageLoader, and the large image goes through Glide.
            viewHolder.imageThumb?.let { imageThumb ->
                if (article.imageThumb?.isNotBlank() == true) {
                    this.mImageLoader.displayImage(article.imageThumb, imageThumb, imageOptions, InternalImageLoadingListener(imageThumb))
                }
            }


            // Templates 2 and 20 take the title colour from textColor and titleColor respectively,
            // each only when present.
            article.template?.let {
                when(it){
                    2 -> {
                        if(article.textColor != null){
                            viewHolder.title?.setTextColor(Color.parseColor(article.textColor))
                        }
                    }
                    20 -> {
                        if(article.titleColor != null){
                            viewHolder.title?.setTextColor(Color.parseColor(article.titleColor))
                        }
                    }
                    21 -> {

                    }
                }
            }

            viewHolder.image?.let {
                // Glide loads imageLarge into the main image view, centre-cropped to the target
                // size.
                Glide.with(mContext).load(article.imageLarge).apply(RequestOptions().transform(object : BitmapTransformation() {
                    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
                        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
                    }

                    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
                })).into(it)
            }

        } else {
            // All other rows load imageThumb into the main image view through ImageLoader; the
            // listener clears the view first.
            viewHolder.image?.let {
                this.mImageLoader.displayImage(article.imageThumb, viewHolder.image, imageOptions, InternalImageLoadingListener(it))
            }
        }

        //Hour
        if (viewHolder.date != null && (!article.catName.contains("ΣΥΝΤΑΓΕΣ") || article.template != 3)) {
            // This stage runs when the row has a date view and skips only template 3 articles
            // whose catName contains "ΣΥΝΤΑΓΕΣ". showDate marks the cases where the full date may
            // be shown next to the time.
            var showDate = false
            val dateCur = dateFormatter.format(Date())

            if (GlobalConstants.CatID.ZODIACS.catID.toString() == article.catId.toString()) {
                // An empty result from reFormatDate hides the hour view instead of showing blank
                // text.
                val hour = FormatUtils.reFormatDate( article.publishDate )
                if (!TextUtils.isEmpty(hour)) {
                    viewHolder.hour?.text = hour
                    viewHolder.hour?.visibility = View.VISIBLE
                } else viewHolder.hour?.visibility = View.GONE
                // Zodiac rows show only the reformatted publishDate in the hour view and never the
                // date.
                viewHolder.date?.visibility = View.GONE
            } else {
                // Template 0 articles with a modification date are timed from updateDate and show
                // the update marker. All others are timed from publishDate.
                if( article.dateModified != null && article.template == 0 ) {
                    // The update marker is shown for every template 0 article with a dateModified,
                    // even when the time below cannot be computed.
                    viewHolder.update_image?.visibility = View.VISIBLE
                    if ( article.date != null && viewHolder.hour != null ) {
                        try {
                            // The parse needs reFormatDate and formattedHour to produce text
                            // matching dd/MM/yyyy HH:mm. Any exception goes to the catch, which
                            // shows the plain hour and allows the date to appear.
                            val dateOfCreation = dateTimeParser.parse(FormatUtils.reFormatDate(article.updateDate) + " " + FormatUtils.formattedHour(article.updateDate))
                            val curDate = Calendar.getInstance().time
                            // Elapsed milliseconds since the update. A time in the future gives a
                            // negative diff, which falls into the first branch.
                            val diff = curDate.time - dateOfCreation.time
                            //Date difference less than 1 minute
                            if (diff < TimeUnit.MINUTES.toMillis(1L)) {
                                // Under one minute shows "Τώρα". The margins are zeroed here and
                                // in the other relative cases, which needs the hour view to sit in
                                // a RelativeLayout or the cast throws.
                                viewHolder.hour?.text = "Τώρα"
                                val params = viewHolder.hour?.layoutParams as RelativeLayout.LayoutParams
                                params.setMargins(0, 0, 0, 0)
                                viewHolder.hour?.layoutParams = params
                            //Date difference less than 1 hour
                            } else if (diff < TimeUnit.HOURS.toMillis(1L)) {
                                // Whole minutes: 25 minutes is 1,500,000 ms, and dividing by 60000
                                // gives 25, shown as "25λ πριν".
                                viewHolder.hour?.text = ((diff / 60000 % 60).toInt()).toString() + "λ πριν"
                                val params = viewHolder.hour?.layoutParams as RelativeLayout.LayoutParams
                                params.setMargins(0, 0, 0, 0)
                                viewHolder.hour?.layoutParams = params
                            //Date difference more than 3 hour
                            } else if (diff > TimeUnit.HOURS.toMillis(3L)) {
                                // Over three hours shows the clock time instead, leaves the
                                // margins as they are, and lets the date appear if the day differs
                                // from today.
                                showDate = true
                                viewHolder.hour?.text = FormatUtils.formattedHour(article.updateDate)
                            //Fallback
                            } else {
                                // Between one and three hours it shows whole hours: 2.5 hours is
                                // 9,000,000 ms, and dividing by 3,600,000 gives 2, shown as "2ω
                                // πριν". Exactly three hours also lands here, as "3ω πριν".
                                viewHolder.hour?.text = ((diff / (1000 * 60 * 60) % 24).toInt()).toString() + "ω πριν"
                                val params = viewHolder.hour?.layoutParams as RelativeLayout.LayoutParams
                                params.setMargins(0, 0, 0, 0)
                                viewHolder.hour?.layoutParams = params
                            }
                        } catch ( e: Exception) {
                            e.printStackTrace()
                            showDate = true
                            viewHolder.hour?.text = FormatUtils.formattedHour(article.updateDate)
                        }
                        viewHolder.hour?.visibility = View.VISIBLE
                    } else {
                        // Reached when article.date is null or the hour view is missing; the date
                        // view is hidden only if the hour view exists.
                        if ( viewHolder.hour != null ) {
                            viewHolder.date?.visibility = View.GONE
                        }
                    }
                    //If the date is different than today then we have to show it
                    if( showDate && article.date != null && !FormatUtils.reFormatDate(article.publishDate).equals(dateCur,true)) {
                        // publishDate's day, as dd/MM/yyyy, is compared as text, ignoring case, with
                        // today's date formatted the same way. The date shows only when they
                        // differ and showDate was set.
                        viewHolder.date?.text = FormatUtils.formattedDate(article.publishDate)
                        viewHolder.date?.visibility = View.VISIBLE
                    } else {
                        if (viewHolder.hour != null) {
                            viewHolder.date?.visibility = View.GONE
                        }
                    }
                } else {
                    // All other articles hide the update marker and apply the same timing rules to
                    // publishDate.
                    viewHolder.update_image?.visibility = View.GONE
                    if ( article.date != null && viewHolder.hour != null ) {
                        try {
                            // Same parse and thresholds as the update branch; for example, a diff
                            // of 45 minutes shows "45λ πριν" and one of 5 hours shows the clock
                            // time.
                            val dateOfCreation = dateTimeParser.parse(FormatUtils.reFormatDate(article.publishDate) + " " + FormatUtils.formattedHour(article.publishDate))
                            val curDate = Calendar.getInstance().time
                            val diff = curDate.time - dateOfCreation.time
                            //Date difference less than 1 minute
                            if ( diff < TimeUnit.MINUTES.toMillis(1L) ){
                                viewHolder.hour?.text = "Τώρα"
                                val params = viewHolder.hour?.layoutParams as RelativeLayout.LayoutParams
                                params.setMargins(0,0,0,0)
                                viewHolder.hour?.layoutParams = params
                            //Date difference less than 1 hour
                            } else if ( diff < TimeUnit.HOURS.toMillis(1L) ){
                                viewHolder.hour?.text = ((diff / 60000 % 60).toInt()).toString() + "λ πριν"
                                val params = viewHolder.hour?.layoutParams as RelativeLayout.LayoutParams
                                params.setMargins(0,0,0,0)
                                viewHolder.hour?.layoutParams = params
                            //Date difference more than 3 hour
                            } else if ( diff > TimeUnit.HOURS.toMillis(3) ){
                                showDate = true
                                viewHolder.hour?.text = FormatUtils.formattedHour( article.publishDate )
                            //Fallback
                            } else {
                                viewHolder.hour?.text = ( ( diff / ( 1000 * 60 * 60 ) % 24 ).toInt()).toString() + "ω πριν"
                                val params = viewHolder.hour?.layoutParams as RelativeLayout.LayoutParams
                                params.setMargins(0,0,0,0)
                                viewHolder.hour?.layoutParams = params
                            }
                        } catch ( e: Exception) {
                            e.printStackTrace()
                            showDate = true
                            viewHolder.hour?.text = FormatUtils.formattedHour( article.publishDate )
                        }
                        viewHolder.hour?.visibility = View.VISIBLE
                    } else {
                        if(viewHolder.hour != null ) {
                            viewHolder.date?.visibility = View.GONE
                        }
                    }
                    //If the date is different than today then we have to show it
                    if( showDate && !FormatUtils.reFormatDate(article.publishDate).equals(dateCur,true)) {
                        viewHolder.date?.text = FormatUtils.formattedDate( article.publishDate )
                        viewHolder.date?.visibility = View.VISIBLE
                    } else {
                        if( viewHolder.hour != null ) {
                            viewHolder.date?.visibility = View.GONE
                        }
                    }
                }


            }
        }

        //Category
        if (article.catName != null && viewHolder.category != null && catType != null) {
            // Shown only when the adapter has a catType, catName is non-null and the row has a
            // category view; the text itself comes from categoryName.
            viewHolder.category?.text = article.categoryName
            viewHolder.category?.visibility = View.VISIBLE
        } else {
            viewHolder.category?.visibility = View.GONE
        }

    }


    /**
     * Each bind builds a new horizontal LinearLayoutManager and a new HorizontalAdapter over the
     * extra links, passes textColor for their text, and forwards tag clicks to onItemTagClick. A
     * null list is passed to the adapter as is.
     */
    private fun bindTemplate21Article(viewHolder: Template21ViewHolder, tagsDetails: List<ArticleTagDetails>?, textColor: String?) {
        val horizontalAdapter: HorizontalAdapter
        val horizontalLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        viewHolder.horizontalRecyclerView?.layoutManager = horizontalLayoutManager
        viewHolder.horizontalRecyclerView?.setHasFixedSize(true)
        horizontalAdapter = HorizontalAdapter(tagsDetails,{onItemTagClick(it)} , textColor)
        viewHolder.horizontalRecyclerView?.adapter = horizontalAdapter
    }


    private fun bindAd(viewHolder: AdViewHolder, adView: AdManagerAdView) {
        // Clear any view left in the ad container
        val adContainer = viewHolder.adContainer as ViewGroup
        // Any earlier ad is removed, so the container holds only the ad being bound.
        if ( adContainer.childCount > 0 ) {
            adContainer.removeAllViews()
        }
        // If the ad view has already got a parent, remove the view from it
        if ( adView.parent != null ) {
            // A View may have only one parent, so addView would throw IllegalStateException if the
            // ad were still attached to the row that showed it before.
            val parent: ViewGroup = adView.parent as ViewGroup
            parent.removeView(adView)
        }
        // Now the container can add that view
        adContainer.addView(adView)

    }

    /**
     * Appends articles in the given order after all existing items, including ads, and refreshes
     * the list once at the end.
     */
    fun addArticles(articles: List<ArticleData>) {
        var i = 0
        val len = articles.size
        while (i < len) {
            val item = ItemContainer(ItemType.ARTICLE, articles[i])
            mItems.add(item);
            i++
        }
        notifyDataSetChanged()
    }
    
    /**
     * Finds the first article with the same id and skips ads. The loop stops right after removing
     * it, so len, fixed before the loop, is never used on the shrunken list. If nothing matches,
     * the list is left as is but still refreshed.
     */
    fun removeArticle( article: ArticleData ){
        var i = 0
        val len = mItems.size

        while( i < len ){
            val item = mItems[i]
            if(item.type != ItemType.AD) {
                if( (item.item as ArticleData).id == article.id ) {
                    mItems.removeAt(i)
                    break
                }
            }
            i++
        }

        notifyDataSetChanged()
    }

    /**
     * position must be between 0 and the current size or add throws IndexOutOfBoundsException, and
     * a null adView throws at the cast. Items at and after position shift down by one.
     */
    fun addAd(position: Int, adView: AdManagerAdView?) {
        mItems.add(position, ItemContainer(ItemType.AD, adView as AdManagerAdView))
        notifyDataSetChanged()
    }

    /**
     * Returns null for ad rows; a position outside the list throws IndexOutOfBoundsException.
     */
    fun getArticleAt(position: Int): ArticleData? {
        val item = mItems[position]
        return if (item.type === ItemType.AD) null else item.item as ArticleData
    }

    /**
     * Builds a new list on each read, in display order, with ads left out.
     */
    val articles: List<ArticleData> get() {
        val articles: MutableList<ArticleData> = ArrayList()
        for (container in mItems) {
            if (ItemType.isArticle(container.type)) {
                articles.add(container.item as ArticleData)
            }
        }
        return articles
    }

    /**
     * Builds a new list of ad views on each read, in display order.
     */
    val ads: List<AdManagerAdView> get() {
        val ads: MutableList<AdManagerAdView> = ArrayList()
        for (container in mItems) {
            if (container.type === ItemType.AD) {
                ads.add(container.item as AdManagerAdView)
            }
        }
        return ads
    }

    /**
     * Drops articles and ads alike, then refreshes the list.
     */
    fun clear() {
        mItems.clear()
        notifyDataSetChanged()
    }

}
