/*
 * Shows the personal-center screen: the user's phone, VIP state and expiry, coin entry, and a
 * pager of the user's works and collections. User data arrives through the view model's user
 * LiveData. updateUserInfo first derives the loggedIn, isVip and canBuyCoin flags, then redraws
 * the header and VIP or ordinary layout from them, so those flags must be set before either redraw
 * runs. Taps on the portrait, phone or VIP text go to login; the VIP and ordinary banners open
 * payment. onRestart reloads both fragments, and onResume asks the network layer to refresh user
 * info.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.fragment.CollectionFragment
import com.lanlatec.ttmj.fragment.MineWorkFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.LoginLauncher
import com.lanlatec.ttmj.launcher.PaymentLauncher
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.FontUtils
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.TimeFormatUtil
import com.lanlatec.app.util.TimeFormatter
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils.expandTouchArea
import com.lanlatec.app.util.ViewUtils.setGone
import com.lanlatec.app.util.ViewUtils.setInvisible
import com.lanlatec.app.util.ViewUtils.setVisible
import com.lanlatec.ttmj.view.CircleImageView
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import com.lanlatec.ttmj.view.tablayout.SlidingTabLayout2

class MineActivity : BaseActivity() {

    /**
     * Click and update handlers receive the activity as an explicit parameter instead of capturing
     * it, and onCreate wires each listener to one of them.
     */
    companion object Companion {

        @JvmField
        val PAGE_TAG: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val PREF_KEY = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Starts the screen with no extras through ActivityLauncher rather than calling
         * Context.startActivity directly.
         */
        fun start(context: Context) {
            val intent = Intent(context, MineActivity::class.java)
            ActivityLauncher.startActivity(context, intent)
        }

        @JvmStatic
        private fun onBackClick(mineActivity: MineActivity, view: View) {
            mineActivity.onBackPressed()
        }

        /**
         * Logs an event, then opens payment with the boolean argument true and payType 3; the
         * ordinary banner below uses payType 2 and leaves the boolean at its default.
         */
        @JvmStatic
        private fun onVipBgClick(mineActivity: MineActivity, view: View) {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            PaymentLauncher.goPaymentActivity(mineActivity, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), true, 3)
        }

        @JvmStatic
        private fun onOrdinaryBgClick(mineActivity: MineActivity, view: View) {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            PaymentLauncher.goPaymentActivity(mineActivity, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), payType = 2)
        }

        /**
         * For a null model all three flags become false and the coin text is set to null, which a
         * TextView shows as empty. For example, a model with an empty phone, isVip true and
         * vipDeadline 5000 gives loggedIn false and isVip true.
         */
        @JvmStatic
        private fun updateUserInfo(mineActivity: MineActivity, textView: TextView, userModel: UserModel?) {
            mineActivity.loggedIn = !userModel?.phone.isNullOrEmpty()
            // The deadline is only checked for being positive, not compared with the clock, so an
            // elapsed deadline still selects the VIP layout here.
            mineActivity.isVip = userModel != null && userModel.isVip && userModel.vipDeadline > 0L
            mineActivity.canBuyCoin = userModel?.userCanBuyCoin ?: false
            // Both redraws read the flags assigned just above; updateVipLayout in particular reads
            // canBuyCoin and loggedIn to decide the coin row.
            mineActivity.updatePhoneAndVip(mineActivity.loggedIn, userModel)
            mineActivity.updateVipLayout(mineActivity.isVip)
            textView.text = userModel?.coinNumber?.toString()
        }

        @JvmStatic
        private fun onSettingClick(mineActivity: MineActivity, view: View) {
            SettingActivity.start(mineActivity)
        }

        /**
         * Portrait, phone and VIP-state taps all end in goLogin, which does nothing once the user
         * is logged in.
         */
        @JvmStatic
        private fun onPortraitClick(mineActivity: MineActivity, view: View) {
            mineActivity.goLogin()
        }

        @JvmStatic
        private fun onPhoneClick(mineActivity: MineActivity, view: View) {
            mineActivity.goLogin()
        }

        @JvmStatic
        private fun onVipStateClick(mineActivity: MineActivity, view: View) {
            mineActivity.goLogin()
        }
    }

    /**
     * These three flags mirror the latest observed user model and stay false until the first
     * emission.
     */
    private var isVip = false

    private var canBuyCoin = false

    private var loggedIn = false

    private lateinit var vipGroup: Group

    private lateinit var ordinaryGroup: Group

    private lateinit var portraitView: CircleImageView

    private lateinit var phoneView: TextView

    private lateinit var vipStateView: TextView

    private lateinit var leftTimeIcon: View

    private lateinit var leftTimeView: TextView

    private lateinit var tabLayout: SlidingTabLayout2

    private lateinit var collectView: TextView

    private lateinit var viewPager: ViewPager2

    private lateinit var coinLayout: ViewGroup

    /**
     * Lazy, so each fragment is created on first access and the same instance is then reused by
     * the pager and by onRestart.
     */
    private val workFragment: MineWorkFragment by lazy {
        MineWorkFragment.createFragment()
    }

    private val collectionFragment: CollectionFragment by lazy {
        CollectionFragment.newInstance()
    }

    /**
     * Returns early when logged in. Otherwise it logs an event and requests login; on success it
     * shows a toast, starts HomeActivity, then starts a fresh MineActivity. This activity is not
     * finished here.
     */
    private fun goLogin() {
        if (loggedIn) {
            return
        }
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1)
        LoginLauncher.requestLogin(this, true) { success ->
            if (success) {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                HomeActivity.start(this, true)
                startActivity(Intent(this@MineActivity, MineActivity::class.java))
            }
        }
    }

    private fun startCoinActivity() {
        MineCoinActivity.start(this)
    }

    /**
     * VIP mode shows the VIP group, hides the ordinary group and coin row, and uses a 57 dp
     * portrait with a 14 dp phone margin. Otherwise it uses a 66 dp portrait with a 17 dp margin,
     * and the coin row appears only when canBuyCoin, loggedIn and a stored MMKV boolean are all
     * true.
     */
    private fun updateVipLayout(setIfVip: Boolean) {
        if (setIfVip) {
            setVisible(vipGroup)
            setGone(ordinaryGroup)
            setGone(coinLayout)
            portraitView.setImageResource(R.drawable.icon_personal_center_vip_portrait)
            // The params are reassigned rather than only mutated, so setLayoutParams triggers a
            // new layout pass with the new size.
            portraitView.layoutParams = portraitView.layoutParams.also {
                it.width = DisplayUtils.dpToPxInt(57)
                it.height = DisplayUtils.dpToPxInt(57)
            }
            // The margin is only adjusted when the phone view's params are margin params, as the
            // safe cast requires.
            phoneView.layoutParams = (phoneView.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                it.leftMargin = DisplayUtils.dpToPxInt(14)
            }
        } else {
            portraitView.setImageResource(R.drawable.icon_login_default_portrait)
            portraitView.layoutParams = portraitView.layoutParams.also {
                it.width = DisplayUtils.dpToPxInt(66)
                it.height = DisplayUtils.dpToPxInt(66)
            }
            phoneView.layoutParams = (phoneView.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                it.leftMargin = DisplayUtils.dpToPxInt(17)
            }
            setGone(vipGroup)
            setVisible(ordinaryGroup)
            if (canBuyCoin && loggedIn && MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                setVisible(coinLayout)
            } else {
                setGone(coinLayout)
            }
        }
    }

    /**
     * Logged-out or null users get placeholder texts in grey. A logged-in user without a positive
     * deadline also gets grey. A deadline already passed gets one text, and a future deadline gets
     * a prefix plus TimeFormatter's date; both of these are white.
     */
    private fun updatePhoneAndVip(isLoggedIn: Boolean, userModel: UserModel?) {
        if (!isLoggedIn || userModel == null) {
            phoneView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            vipStateView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            vipStateView.setTextColor(ContextCompat.getColor(this, R.color.color_9BA3C7))
        } else {
            phoneView.text = userModel.phone
            if (userModel.vipDeadline <= 0L) {
                vipStateView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                vipStateView.setTextColor(ContextCompat.getColor(this, R.color.color_9BA3C7))
            } else {
                // Example: with the deadline one hour ahead, the current time is not greater, so
                // the prefixed expiry date is shown.
                vipStateView.text = if (System.currentTimeMillis() > userModel.vipDeadline) {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                } else {
                    "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${TimeFormatter.formatDate(userModel.vipDeadline)}"
                }
                vipStateView.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            // The countdown row depends only on whether the deadline falls on today's calendar
            // date. A deadline earlier today that has already passed also shows the icon; a
            // non-positive deadline, which is 1970 or earlier, hides it.
            if (DateUtils.isToday(userModel.vipDeadline)) {
                setVisible(leftTimeIcon)
                leftTimeView.text = TimeFormatter.formatCountdown(userModel.vipDeadline, "", StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            } else {
                setGone(leftTimeIcon)
                leftTimeView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }
        }
    }

    override fun getPageId(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * Views are bound before the user observer is registered near the end, because updateUserInfo
     * writes to lateinit views and would throw if it ran before they were assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine)
        findViewById<View>(R.id.iv_back).also {
            it.setOnClickListener(View.OnClickListener { view ->
                onBackClick(this, view)
            })
            // Enlarges the hit area of the small back icon; the settings icon below gets the same
            // treatment.
            expandTouchArea(it, 10, 5)
        }
        findViewById<View>(R.id.iv_setting).also {
            it.setOnClickListener(View.OnClickListener { view ->
                onSettingClick(this, view)
            })
            expandTouchArea(it, 10, 5)
        }
        vipGroup = findViewById<Group>(R.id.group_vip)
        ordinaryGroup = findViewById<Group>(R.id.group_ordinary)
        portraitView = findViewById<CircleImageView>(R.id.iv_portrait).also {
            it.setOnClickListener(View.OnClickListener { view ->
                onPortraitClick(this, view)
            })
        }
        phoneView = findViewById<TextView>(R.id.tv_phone).also {
            it.setOnClickListener(View.OnClickListener { view ->
                onPhoneClick(this, view)
            })
        }
        vipStateView = findViewById<TextView>(R.id.tv_vip_state).also {
            it.setOnClickListener(View.OnClickListener { view ->
                onVipStateClick(this, view)
            })
        }
        leftTimeIcon = findViewById<View>(R.id.iv_left_time)
        leftTimeView = findViewById<TextView>(R.id.tv_left_time)
        findViewById<View>(R.id.view_vip_bg).setOnClickListener(View.OnClickListener { view ->
            onVipBgClick(this, view)
        })
        findViewById<View>(R.id.view_ordinary_bg).setOnClickListener(View.OnClickListener { view ->
            onOrdinaryBgClick(this, view)
        })
        // The fragment list is built once. A white package omits the works fragment, leaving a
        // single page. Setting the offscreen limit to the page count keeps every page alive, and
        // createFragment hands back the held instance instead of building a new one.
        viewPager = findViewById<ViewPager2>(R.id.tabViewPager).also { viewPager2 ->
            ArrayList<Fragment>().also {
                if (!UserDataManager.isWhitePackage) {
                    it.add(workFragment)
                }
                it.add(collectionFragment)
                viewPager2.setOffscreenPageLimit(it.size)
                viewPager2.setAdapter(object : FragmentStateAdapter(this@MineActivity) {
                    override fun createFragment(position: Int): Fragment {
                        return it.get(position)
                    }

                    override fun getItemCount(): Int {
                        return it.size
                    }
                })
            }
        }
        tabLayout = findViewById<SlidingTabLayout2>(R.id.tabLayout).also {
            it.setViewPager(viewPager, if (UserDataManager.isWhitePackage) emptyArray() else emptyArray())
            // In a white package the tab strip is made invisible and so still takes up its space.
            // The plain collect title below is shown there instead.
            if (UserDataManager.isWhitePackage) {
                setInvisible(it)
            } else {
                setVisible(it)
            }
        }
        collectView = findViewById<TextView>(R.id.tv_collect).also { textView ->
            if (UserDataManager.isWhitePackage) {
                setVisible(textView)
            } else {
                setGone(textView)
            }
        }
        coinLayout = findViewById<ViewGroup>(R.id.ll_coin).also {
            // Ignores repeated clicks within 800 ms
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Views that implement Checkable skip the time check and react to every click;
                    // others record the click time only when a click passes.
                    if (currentTimeMillis - it.getClickTime() > 800L || it is Checkable) {
                        it.setClickTime(currentTimeMillis)
                        startCoinActivity()
                    }
                }
            })
        }
        findViewById<TextView>(R.id.tv_coin).also { textView ->
            textView.typeface = FontUtils.loadTypeface(this@MineActivity, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // Observing with the activity as lifecycle owner delivers user updates only while the
            // screen is at least started and removes the observer on destroy.
            viewModel.observeUser().observe(this) { userModel ->
                updateUserInfo(this, textView, userModel)
            }
        }
        // Logged once per creation, unlike the page begin and end events paired in onResume and
        // onPause.
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /**
     * onRestart runs only when the screen returns from being stopped, not on first creation. Both
     * lists are reloaded so changes made on other screens appear.
     */
    override fun onRestart() {
        super.onRestart()
        workFragment.loadData()
        collectionFragment.loadData()
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // Requested on every resume, including the first, so returning from login, payment or
        // settings asks for current user data.
        HttpNetworkManager.refreshUserInfo()
    }
}
