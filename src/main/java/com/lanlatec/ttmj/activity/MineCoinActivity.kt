/*
 * Shows the user's coin balance above two tabbed pages of the same fragment type, with a rule link
 * and a back button. onCreate wires everything: the ViewPager2 gets a fixed list of two fragments,
 * the tab layout is attached to it, and the balance TextView is rebound each time the view model's
 * user data emits. The rule text and rule icon each get a debounced click listener. Both listeners
 * route through the companion's onRuleClick to openRulePage, which chooses the web address to open
 * from the current environment.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.fragment.MineCoinFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.WebNavigator
import com.lanlatec.app.util.EnvConstants
import com.lanlatec.app.util.FontUtils
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import com.lanlatec.ttmj.view.tablayout.SlidingTabLayout2

class MineCoinActivity : BaseActivity() {

    /**
     * Holds views by id for findViewCached; missing views are never stored, so a failed lookup is
     * tried again next time.
     */
    val viewCache15: MutableMap<Int, View?> = mutableMapOf()
    override fun clearViewCache() {
        viewCache15.clear()
    }

    /**
     * Looks the id up with findViewById only on a cache miss; later calls for a found view return
     * the cached instance.
     */
    override fun findViewCached(id: Int): View? {
        var view = viewCache15[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache15[id] = view
            }
        }
        return view
    }

    override fun getPageId() = ""

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: SlidingTabLayout2

    // Ignores repeated clicks within [interval] ms, except on checkable views.
    private class RuleTextClickListener(
        private val view: View,
        private val interval: Long,
        private val activity: MineCoinActivity
    ) : View.OnClickListener {
        /**
         * Debounces using the click time stored on the constructor's view, not v. With interval
         * 800, clicks at 1000 and 1500 give a 500 ms gap, so the second is ignored and the time
         * stays 1000. A click at 1900 then passes with 900 > 800. Checkable views skip the check.
         */
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = view.getClickTime()
            if (currentTime - lastClickTime > interval || view is Checkable) {
                view.setClickTime(currentTime)
                onRuleClick(activity)
            }
        }
    }

    // Ignores repeated clicks within [interval] ms, except on checkable views.
    private class RuleIconClickListener(
        private val view: View,
        private val interval: Long,
        private val activity: MineCoinActivity
    ) : View.OnClickListener {
        /**
         * Same rule as the text listener, but it reads and writes the click time of the icon view
         * it was built with.
         */
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = view.getClickTime()
            if (currentTime - lastClickTime > interval || view is Checkable) {
                view.setClickTime(currentTime)
                onRuleClick(activity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_coin)
        val backButton = findViewById<View>(R.id.iv_back)
        backButton.setOnClickListener { onBackClicked(this, it) }
        ViewUtils.expandTouchArea(backButton, 10, 5)
        viewPager = findViewById(R.id.tabViewPager)
        // Swiping is turned off.
        viewPager.isUserInputEnabled = false

        // Both fragments are built once here, and the adapter returns these same instances instead
        // of making new ones.
        val fragments = mutableListOf<Fragment>()
        fragments.add(MineCoinFragment.newInstance(0))
        fragments.add(MineCoinFragment.newInstance(1))
        viewPager.run {
            // With a limit equal to the page count (2), both pages stay attached when the tab
            // changes.
            offscreenPageLimit = fragments.size
            adapter = object : FragmentStateAdapter(this@MineCoinActivity) {
                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getItemCount(): Int {
                    return fragments.size
                }
            }
        }
        tabLayout = findViewById(R.id.tabLayout)
        tabLayout.setViewPager(viewPager, emptyArray())
        val coinView = findViewById<TextView>(R.id.tv_coin)
        coinView.typeface = FontUtils.loadTypeface(this, StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        val ruleText = findViewById<View>(R.id.tv_rule)
        // The rule text ignores repeat taps within 800 ms and also gets an enlarged touch area.
        // The rule icon below uses the same interval.
        ruleText.setOnClickListener(RuleTextClickListener(ruleText, 800, this))
        ViewUtils.expandTouchArea(ruleText, 20, 20)
        val ruleIcon = findViewById<View>(R.id.iv_rule)
        ruleIcon.setOnClickListener(RuleIconClickListener(ruleIcon, 800, this))
        // Observing with the activity as owner ties updates to its lifecycle, and each emitted
        // user refreshes the balance.
        viewModel.observeUser().observe(this) {
            bindCoinNumber(coinView, it)
        }
    }

    companion object {
        private val label: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        /**
         * If the model or its coinNumber is null, the text is set to null and the view shows
         * nothing.
         */
        private fun bindCoinNumber(view: TextView, model: UserModel?) {
            view.text = model?.coinNumber?.toString()
        }

        private fun onRuleClick(activity: MineCoinActivity) {
            activity.openRulePage()
        }

        private fun onBackClicked(activity: MineCoinActivity, view: View) {
            activity.onBackPressed()
        }

        /**
         * Builds an explicit intent for this screen and hands it to ActivityLauncher, so callers
         * only need a Context.
         */
        fun start(context: Context) {
            val intent = Intent(context, MineCoinActivity::class.java)
            ActivityLauncher.startActivity(context, intent)
        }
    }

    private fun openRulePage() {
        // Only an exact match of EnvConstants.currentEnv picks the first address; any other value,
        // including null, picks the second.
        val url = if (EnvConstants.currentEnv == StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        } else {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        WebNavigator.openWebPage(this, url)
    }
}
