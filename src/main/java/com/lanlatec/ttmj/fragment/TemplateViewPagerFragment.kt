/*
 * Shows a horizontal banner list above a tab strip whose ViewPager2 holds one page per tag, and
 * reports tab selections for analytics. Tag and banner lists arrive through LiveData observed in
 * onResume. The tag observer rebuilds the pager and tabs and picks a starting tab from the
 * fragment argument. An EventBus ValueHolder event can later jump to a tag by id. The fields tags,
 * pendingTabIndex, defaultTabIndex, initialLoad and reported are shared across these callbacks and
 * decide which icon and report each tab change produces.
 */
package com.lanlatec.ttmj.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.renvozo.openad.data.MeituAdException
import com.renvozo.openad.data.callback.BannerAdListener
import com.renvozo.openad.data.core.banner.BannerAdData
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.adapter.HomeBannerAdapter
import com.lanlatec.ttmj.adapter.TagFragmentAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.analytics.lanlatec.entity.MEReportColumnEntity
import com.lanlatec.ttmj.base.BaseLayoutFragment
import com.lanlatec.ttmj.db.model.HomeBannerModel
import com.lanlatec.ttmj.db.model.TagModel
import com.lanlatec.ttmj.launcher.UrlRouter
import com.lanlatec.ttmj.livedata.EventHolder
import com.lanlatec.ttmj.livedata.NamedCode
import com.lanlatec.ttmj.livedata.ValueHolder
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.MultiStateView
import com.lanlatec.ttmj.view.tablayout.SlidingTabLayout2
import decoration.ItemOffsetHelper
import com.chad.library.adapter.base.listener.OnItemClickListener
import tab.HomeTabHost
import viewmodel.EventViewModel
import viewmodel.HomeBannerViewModel
import viewmodel.TagViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TemplateViewPagerFragment : BaseLayoutFragment(), OnItemClickListener, HomeTabHost {

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        @JvmStatic
        fun newInstance(mTabId: String?): Fragment {
            val fragment = TemplateViewPagerFragment()
            val args = Bundle()
            args.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), mTabId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * All three view models come from viewModels(), so they are scoped to this fragment and not
     * shared with the activity.
     */
    private val stateViewModel: EventViewModel by viewModels()
    private val tagViewModel: TagViewModel by viewModels()
    private val contentViewModel: HomeBannerViewModel by viewModels()
    private var multiStateView: MultiStateView? = null
    private var recyclerView: RecyclerView? = null
    private var bannerAdapter: HomeBannerAdapter? = null
    private var adBannerContainer: FrameLayout? = null
    private var tabLayout: SlidingTabLayout2? = null
    private var viewPager: ViewPager2? = null
    /**
     * Last tag list the observer accepted; onScrollToTag and reportTabColumn look tags up in it,
     * and it stays null until the first list arrives.
     */
    private var tags: List<TagModel>? = null
    /**
     * Set whenever a tab is chosen by argument or by event; once non-null, onTabSelect no longer
     * sends its one-time report.
     */
    private var pendingTabIndex: Int? = null
    /**
     * Index of the last tag with type 1; that tab's icon is swapped between checked and unchecked
     * drawables on every selection.
     */
    private var defaultTabIndex: Int? = null
    /**
     * reportTabColumn sends entry type 1 while this is true and 2 after; onTabReselect clears it.
     */
    private var initialLoad = true
    /**
     * Limits the report made from onTabSelect to once per fragment instance.
     */
    private var reported = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_template_viewpager
    }

    override fun loadData() {}

    override fun initView(view: View) {
        multiStateView = view.findViewById(R.id.multiStateView)

        // Retry posts a NamedCode with code 3 to EventHolder.callback, then asks the network layer
        // for both lists again.
        multiStateView?.getView(MultiStateView.ViewState.ERROR)?.let { errorView ->
            errorView.findViewById<View>(R.id.bt_retry)?.setOnClickListener {
                EventHolder.callback.postValue(NamedCode(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 3))
                loadData2()
            }
        }
        bannerAdapter = HomeBannerAdapter().apply { setOnItemClickListener(this@TemplateViewPagerFragment) }
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewHome).apply {
            adapter = bannerAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(SpacingItemDecoration())
        }
        adBannerContainer = view.findViewById(R.id.fl_ad_banner)
        tabLayout = view.findViewById(R.id.tabLayout)
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tags does not recreate their fragments.
        viewPager = view.findViewById<ViewPager2>(R.id.tabViewPager).apply { offscreenPageLimit = 3 }

        // Events whose name differs from the decoded key are ignored; code 1 shows the error view,
        // code 2 the empty view, and other codes change nothing, since the content state is set
        // only by the tag observer.
        stateViewModel.observeEvents().observe(this) { event ->
            if (StringDecoder.decode(byteArrayOf(), byteArrayOf()) != event.name) {
                return@observe
            }
            when (event.code) {
                1 -> multiStateView?.setViewState(MultiStateView.ViewState.ERROR)
                2 -> multiStateView?.setViewState(MultiStateView.ViewState.EMPTY)
            }
        }
        loadAd()
    }

    private fun loadData2() {
        HttpNetworkManager.getTagList(1, 100)
        HttpNetworkManager.loadHomeBanner(1, 100)
    }

    private fun loadAd() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadAd()
        }
    }

    override fun onResume() {
        super.onResume()

        tagViewModel.observeTags().observe(this) { newTags ->
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + newTags)
            // An equal list is skipped so the pager and tabs are not rebuilt. tags is stored
            // before the empty check, so an empty list still replaces the lookups used by
            // onScrollToTag while the old pages stay on screen.
            if (newTags == tags) {
                return@observe
            }
            tags = newTags
            if (newTags == null || newTags.isEmpty()) {
                return@observe
            }

            multiStateView?.setViewState(MultiStateView.ViewState.CONTENT)
            var targetIndex: Int? = null
            val tabTitles = ArrayList<String>()
            // After the loop defaultTabIndex holds the last type-1 index and targetIndex the last
            // tag whose id matches the argument. For example, ids 7, 9, 12 with argument "9" give
            // targetIndex 1; with no match it stays null and no switch is posted.
            newTags.forEachIndexed { index, model ->
                if (model.type == 1) {
                    defaultTabIndex = index
                }
                tabTitles.add(model.name)
                if (model.id.toString() == arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                    targetIndex = index
                }
            }
            // Titles are added in tag order, so tab positions and pager positions refer to the
            // same tag.
            viewPager?.adapter = TagFragmentAdapter(this, newTags)
            tabLayout?.setViewPager(viewPager, tabTitles.toTypedArray())
            tabLayout?.setOnTabSelectListener(this)

            // Banners are observed only after a non-empty tag list has arrived, so the banner row
            // fills only then.
            contentViewModel.observeHomeBanners().observe(this) { banners ->
                (bannerAdapter)?.setList(banners.toMutableList())
            }

            // pendingTabIndex is recorded before the switch so a later onTabSelect skips its
            // first-time report, and post delays the switch until the tab layout has handled the
            // new tabs.
            targetIndex?.let { index ->
                pendingTabIndex = index
                tabLayout?.post { tabLayout?.currentTab = index }
            }
        }
    }

    /**
     * Runs on the main thread. The event value is matched against each tag id's string form, and
     * the last match wins; nothing happens while tags is null or when no id matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollToTag(value: ValueHolder) {
        var targetIndex: Int? = null
        tags?.forEachIndexed { index, model ->
            if (model.id.toString() == value.getValue()) {
                targetIndex = index
            }
        }
        targetIndex?.let { index ->
            pendingTabIndex = index
            tabLayout?.post { tabLayout?.currentTab = index }
        }
    }

    /**
     * Replaces every child of the tab's container with a single icon that has a 6dp right margin;
     * returns quietly when the container is missing.
     */
    private fun addTabIcon(position: Int, @DrawableRes iconRes: Int) {
        val tabView = tabLayout?.getTabContainer(position) ?: return
        tabView.removeAllViews()
        ImageView(tabView.context).let { icon ->
            icon.setImageResource(iconRes)
            val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                rightMargin = DisplayUtils.dpToPxInt(6)
            }
            tabView.addView(icon, params)
        }
    }

    /**
     * The default tab's icon is rewritten on every selection: checked when it is the selected tab,
     * unchecked otherwise. For example, with defaultTabIndex 2, selecting tab 0 gives tab 2 the
     * unchecked icon.
     */
    override fun onTabSelect(position: Int) {
        defaultTabIndex?.let { defaultIndex ->
            if (position == defaultIndex) {
                addTabIcon(defaultIndex, R.drawable.icon_home_tab_magic_face_checked)
                MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            } else {
                addTabIcon(defaultIndex, R.drawable.icon_home_tab_magic_face_check)
            }
        }
        // Report the first selection once, unless a specific tab was requested
        if (pendingTabIndex == null && !reported) {
            reportTabColumn(position)
            reported = true
        }
    }

    override fun onTabUnselect(position: Int) {}

    override fun onTabReselect(position: Int) {
        if (initialLoad) {
            if (pendingTabIndex == null || position != pendingTabIndex) {
                initialLoad = false
            }
        }
        reportTabColumn(position)
        initialLoad = false
    }

    private class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * 5dp converted once per decoration; ItemOffsetHelper turns it into each banner item's
         * offsets.
         */
        private val spacing = DisplayUtils.dpToPxInt(5)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            ItemOffsetHelper.applyOffsets(spacing, outRect, view, parent)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        // Only HomeBannerModel items navigate, using the item's jump type and URL; other item
        // types are ignored.
        if (item is HomeBannerModel) {
            MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            UrlRouter.route(requireActivity(), item.jumpProtocolType, item.jumpProtocolUrl)
        }
    }

    /**
     * Does nothing when tags is null or the position is outside the list; otherwise it reports the
     * tag's id, its name and the entry type taken from initialLoad.
     */
    private fun reportTabColumn(position: Int) {
        val tags = tags ?: return // Exit if tags is null
        val model = tags.getOrNull(position) ?: return // Get model or exit if position is out of bounds

        val entity = MEReportColumnEntity().apply {
            column_id = model.id
            column_name = model.name
            column_entry_type = if (initialLoad) 1 else 2
        }
        LanlatecReport.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), entity)
    }

    private class BannerLoadListener(private val fragment: TemplateViewPagerFragment) : BannerAdListener {

        override fun onAdLoadFailed(exception: MeituAdException) {
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + exception.errorMessage)
        }

        override fun onSuccess(bannerAdData: BannerAdData) {
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // A successful load only attaches the interaction handler; the banner view is placed
            // when the ad reports it is shown.
            bannerAdData.setBannerInteractionListener(BannerInteractionHandler(fragment, bannerAdData))
        }

        private class BannerInteractionHandler(
            private val fragment: TemplateViewPagerFragment,
            private val bannerAdData: BannerAdData
        ) : BannerAdData.BannerInteractionListener {

            override fun onAdClick(banner: View) {
                Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }

            override fun onAdShow(banner: View) {
                Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                // If the fragment's container field is null, the banner is not shown.
                val adContainer = fragment.adBannerContainer ?: return
                // The container is cleared first so it holds only this banner before it is made
                // visible.
                adContainer.removeAllViews()
                adContainer.addView(banner)
                ViewUtils.setVisible(adContainer)
            }

            override fun onClose() {
                Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                fragment.adBannerContainer?.removeAllViews()
                fragment.adBannerContainer?.let { ViewUtils.setGone(it) }
                // The container is emptied and hidden before the ad data is destroyed, so no
                // destroyed banner view stays attached.
                bannerAdData.destroy()
            }
        }
    }
}
