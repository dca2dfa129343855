/*
 * Builds and drives a smiley input panel that is inflated lazily below a chat input field and
 * offers built-in smileys, plugin animation stamps, recent stamps and GIF search. Grid clicks flow
 * through one activity-scoped SmileyViewModel: grids post a code with pick(), and the panel's
 * observer either inserts a smiley span into the EditText, sends a delete key or passes a stamp
 * tag to the activity as a TextListener. Tab changes take the same path: TabAdapter or other
 * callers set currentTab, and onTabSelected swaps the ViewPager2 adapter to a cached PageAdapter,
 * opens the GIF pager or starts the catalog activity. Installed tab ids and recent stamp names
 * live in companion LiveData shared by every view model instance, and they are persisted from a
 * background executor as comma-joined strings in SharedPreferences. The host must be a
 * FragmentActivity that implements TextListener, and togglePanel is the entry point that builds
 * the views on first use.
 */
package com.velbetro.sayhi.viewhelper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velbetro.sayhi.AccountSession

import common.customview.PagerIndicatorWaterView

import app.billing.ActivityNavigator
import app.billing.AnimationLoader
import app.billing.AnimationLoader.AnimFrame
import app.billing.AppUtils

import util.Pair2

import app.dialog2.SmileyManager

import callback.TextListener

import app.theme.ViewPagerUtils

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale

import kotlin.math.min

import live.alohanow.R

import app.callbacks.InitializationAdapter

import app.chatutil.SessionPrefs

import app.callbacks2.ListMapFunction

/**
 * Constructor arguments are fixed for the panel's lifetime. showTenor chooses between the tabbed
 * layout with GIF search and a plain smiley grid on a single tab, and it also gates whether stamp
 * picks (-2) are sent.
 */
class SmileyPanel(
    private val activity: FragmentActivity,
    private val inputField: EditText,
    private val bottomContainer: ViewGroup,
    private val showTenor: Boolean
) {
    /**
     * Stays null until the first togglePanel call runs initView; isPanelVisible and hidePanel rely
     * on that null check.
     */
    private var panelView: View? = null
    private var smileyPager: ViewPager2? = null
    private var pagerIndicator: PagerIndicatorWaterView? = null
    private var smileyList: RecyclerView? = null
    private var smileyDivider: View? = null
    /**
     * Created together with the GIF pager adapter the first time the GIF panel opens. It is
     * attached only while GIF tabs are shown, and its attached state tells onTabSelected whether
     * the GIF view has to be torn down.
     */
    private var tabMediator: TabLayoutMediator? = null

    private var tenorPagerAdapter: TenorGifHelper.GifPagerAdapter? = null
    /**
     * Last tab shown that was neither g nor a. It is used to return there after a GIF is picked or
     * the GIF back button is pressed, and it is re-applied each time the panel opens.
     */
    private var currentTab: String? = null
    /**
     * One PageAdapter per tab id, so each tab's LiveData observer is registered only once and its
     * pages survive switching between tabs.
     */
    private val pageAdapters = HashMap<String, PageAdapter>()
    /**
     * True when togglePanel hid the soft keyboard on opening, so that closing the panel shows the
     * keyboard again.
     */
    private var restoreKeyboard = false
    /**
     * Read only by initView when it builds TabAdapter, so disableAddTab has an effect only if it
     * is called before the first togglePanel.
     */
    private var hideAddTab = false
    /**
     * Inflates the panel into bottomContainer at a fixed 210 dp height and wires every observer.
     * togglePanel calls it once, guarded by the panelView null check.
     */
    private fun initView() {
        val inflater = activity.layoutInflater
        val panel = inflater.inflate(R.layout.include_smiley2, bottomContainer, false)
        panelView = panel

        // Set height
        val height = AppUtils.dpToPx(activity, 210)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        bottomContainer.addView(panel, layoutParams)

        // Pager
        smileyPager = panel.findViewById(R.id.pager)
        smileyPager!!.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        ViewPagerUtils.configure(smileyPager!!)

        // Pager Indicator
        pagerIndicator = panel.findViewById(R.id.vp_indicator)
        if (AppUtils.isDarkMode(activity)) {
            pagerIndicator!!.setIndicatorColor(Color.WHITE)
        }

        val smileyViewModel = SmileyViewModel.getInstance(activity)

        smileyList = panel.findViewById(R.id.smiley_list)
        smileyDivider = panel.findViewById(R.id.smiley_divider)

        // Tabbed mode puts a horizontal tab strip above the pager, fed by the installed-tab
        // LiveData, and adds the GIF search views.
        if (showTenor) {
            smileyViewModel.setCurrentTab("e")
            smileyList!!.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            val divider = DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL)

            // mutate() gives this decoration its own drawable state, so the tint does not spread
            // to other users of the same divider drawable.
            val dividerDrawable = divider.drawable!!.mutate()
            val color = ContextCompat.getColor(activity, R.color.bkg_smiley_divider)
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            dividerDrawable.colorFilter = colorFilter
            divider.setDrawable(dividerDrawable)
            smileyList!!.addItemDecoration(divider)

            val tabAdapter = TabAdapter(activity, hideAddTab)
            smileyList!!.adapter = tabAdapter

            // tabItems is the companion-level list that loadPrefs fills on the executor. This
            // observer therefore fires once preferences are read and again after each addInstalled
            // or saveInstalledList.
            SmileyViewModel.tabItems.observe(activity) { tabs ->
                onTabListChanged(smileyViewModel, tabAdapter, tabs)
            }

            // Every tab change arrives here, whether it comes from TabAdapter clicks, addToRecent,
            // insertIcon or the GIF paths.
            smileyViewModel.currentTab.observe(activity) { tab ->
                onTabSelected(tabAdapter, tab)
            }

            val tenorViewModel = ViewModelProvider(activity).get(
                TenorGifHelper.GifPickViewModel::class.java
            )
            // Clears any GIF left from an earlier panel in this activity before observing, because
            // LiveData hands its current value to a new observer; the empty string is ignored
            // below.
            tenorViewModel.pickedGif.setValue("")
            tenorViewModel.pickedGif.observe(activity) { gifUrl: String? ->
                if (!TextUtils.isEmpty(gifUrl)) {
                    // GIFs from the own host are sent by their path, others by their full URL
                    val tag = if (gifUrl!!.startsWith("http://gifs.cdn-000000000000.example/gif/")) "G://" + gifUrl.substring(41) else "T://$gifUrl"
                    (activity as TextListener).onBubbleText(tag)
                    // Leaving GIF mode detaches the tab mediator but leaves the GIF adapter on the
                    // pager. Setting currentTab again runs onTabSelected, which puts the saved
                    // tab's pages back.
                    setGifPanelVisible(false)
                    smileyViewModel.currentTab.value = currentTab
                }
            }

            val gifBackButton = panel.findViewById<View>(R.id.bt_gif_back)!!
            gifBackButton.setOnClickListener(DispatchClickListener(1, this, smileyViewModel))

            val gifSearchBox = panel.findViewById<EditText>(R.id.et_gif_search)!!
            // Makes the keyboard offer a search action, which onEditorAction handles.
            gifSearchBox.imeOptions = EditorInfo.IME_ACTION_SEARCH
            gifSearchBox.setOnEditorActionListener { textView, actionId, _ ->
                onEditorAction(textView, actionId)
            }
            gifSearchBox.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // Every edit runs a search through the activity-scoped SearchViewModel, blank text
                // included. Only a non-blank query moves the pager back to its first GIF tab so
                // that the results are visible.
                override fun afterTextChanged(editable: Editable) {
                    val viewModel = TenorGifHelper.SearchViewModel.getInstance(activity)
                    val query = editable.toString()
                    viewModel.search(query)
                    if (query.trim { it <= ' ' }.isNotEmpty()) {
                        smileyPager!!.setCurrentItem(0, false)
                    }
                }
            })
        } else {
            // Plain mode has no tab strip and no GIF views. The built-in smileys are shown
            // directly, and no observer is registered on the tab LiveData.
            smileyList!!.visibility = View.GONE
            smileyDivider!!.visibility = View.GONE
            currentTab = "e"
            showTab(smileyPager!!, "e")
            val tenorLayout = panel.findViewById<View>(R.id.tenor_bottom)!!
            tenorLayout.visibility = View.GONE
            smileyPager!!.setBackgroundColor(ContextCompat.getColor(activity, R.color.bkg_chat_content))
        }

        // Resets the shared pick event to -3, a code that onSmileyPicked ignores, so the value
        // replayed to the new observer cannot re-insert a smiley picked in an earlier panel.
        smileyViewModel.pick(-3, "")
        smileyViewModel.pickEvent.observe(activity) { pick ->
            onSmileyPicked(pick)
        }
        // Feeds the scroll position and fraction to the indicator so that it moves with the pager.
        smileyPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, offsetPercent: Float, offsetPixels: Int) {
                pagerIndicator!!.setPagerCompat(position, offsetPercent)
            }
        })
    }

    /**
     * Looks up or builds the PageAdapter for a tab and puts it on the pager. A new adapter for r
     * subscribes to the recent list and one for a plugin id subscribes to that plugin's frames; e
     * fills its pages in its own constructor, and a and g get no data here. A plugin tab has zero
     * pages until its data arrives, which is why updatePage refreshes the indicator again.
     */
    private fun showTab(pager: ViewPager2, tabId: String) {
        var adapter = pageAdapters[tabId]
        if (adapter == null) {
            adapter = PageAdapter(activity, tabId, showTenor)
            if (TextUtils.equals(tabId, "r")) {
                val recentAdapter = adapter
                SmileyViewModel.getInstance(activity).recentSmileys
                    .observe(activity) { items -> updatePage(recentAdapter, items) }
            } else if (Arrays.asList("e", "r", "a", "g").contains(tabId)) {
                // no_op
            } else {
                val pluginAdapter = adapter
                SmileyViewModel.getInstance(activity).getPluginItems(tabId)
                    .observe(activity) { items -> updatePage(pluginAdapter, items) }
            }
            pageAdapters[tabId] = adapter
        }
        pager.adapter = adapter
        updateIndicator()
    }

    /**
     * Observer target for recent and plugin LiveData. The indicator is refreshed from whatever
     * adapter is currently on the pager, which need not be the one updated here.
     */
    fun updatePage(adapter: PageAdapter, items: ArrayList<AnimFrame>) {
        adapter.setItems(items)
        updateIndicator()
    }

    /**
     * Shows the indicator only for two or more pages. For example, the built-in tab has 4 pages,
     * so the indicator is shown with a count of 4, while a plugin with 8 frames fits on one page
     * and the indicator is hidden.
     */
    private fun updateIndicator() {
        val hasAdapter = smileyPager?.adapter != null
        if (hasAdapter) {
            val total = smileyPager!!.adapter!!.itemCount
            if (total <= 1) {
                pagerIndicator!!.visibility = View.GONE
            } else {
                pagerIndicator!!.visibility = View.VISIBLE
                pagerIndicator!!.setPagerCount(total)
            }
        } else {
            pagerIndicator!!.visibility = View.GONE
        }
    }

    /**
     * Ignores tab changes while the panel is hidden; togglePanel sets currentTab again on open, so
     * the pending tab is applied then. g opens the GIF pager, and a starts the catalog activity
     * with request code 1514 without touching the currentTab field. Any other id becomes the
     * current tab.
     */
    private fun onTabSelected(adapter: TabAdapter, tab: String?) {
        if (isPanelVisible && !TextUtils.isEmpty(tab)) {
            if (TextUtils.equals(tab, "g")) {
                setGifPanelVisible(true)
            } else if (TextUtils.equals(tab, "a")) {
                val intent = Intent(activity, ExploreAnimListActivity::class.java)
                intent.putExtra("live.aha.dt", true)
                activity.startActivityForResult(intent, 1514)
                ActivityNavigator.applyBackTransition(activity)
            } else {
                // The GIF view is torn down only when GIF tabs were showing, that is, when the
                // mediator is attached, before the page adapter replaces the GIF adapter.
                if (tabMediator != null && tabMediator!!.isAttached) {
                    setGifPanelVisible(false)
                }
                currentTab = tab
                showTab(smileyPager!!, tab!!)
                // Marks the tab so that TabAdapter disables its button.
                adapter.setSelectedTab(tab)
            }
        }
    }

    /**
     * Falls back to the built-in tab when the current tab is neither built in nor still in the
     * installed list, for example after a plugin id is dropped from the saved list. A null
     * currentTab also fails both checks and selects e.
     */
    fun onTabListChanged(viewModel: SmileyViewModel, adapter: TabAdapter, tabs: ArrayList<String>) {
        if (!Arrays.asList("r", "e", "g", "a").contains(currentTab) && !tabs.contains(currentTab)) {
            viewModel.setCurrentTab("e")
        }
        adapter.setTabs(tabs)
    }

    /**
     * The search key on the GIF box returns the pager to the first GIF tab and consumes the
     * action; the search itself already runs on every edit.
     */
    fun onEditorAction(textView: TextView?, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            smileyPager!!.setCurrentItem(0, false)
            return true
        }
        return false
    }

    /**
     * Treats the text after the last dot as a plugin tab id, so a value ending in .cats gives
     * cats. That id is prepended to the installed list on the executor and selected at once. Input
     * without a dot does nothing.
     */
    fun insertIcon(gifUrl: String) {
        val lastDot = gifUrl.lastIndexOf(".")
        if (lastDot >= 0) {
            val substring: String = gifUrl.substring(lastDot + 1)
            val viewModel = SmileyViewModel.getInstance(activity)
            AccountSession.executor.execute { SmileyViewModel.addInstalled(viewModel, substring) }
            viewModel.setCurrentTab(substring)
        }
    }

    fun onSmileyPicked(pick: Pair2<Int, String?>?) {
        val code = pick?.first ?: return
        val codeInt = code

        if (codeInt >= 0) {
            val manager = SmileyManager.getInstance(activity.application)
            val smiley = manager.getSmileyText(code)
            val builder = manager.toSpannable(smiley)
            val start = inputField.selectionStart
            val end = inputField.selectionEnd
            // Replacing the range from selectionStart to selectionEnd both inserts at the cursor
            // and overwrites a selection; for example, with abc and selection 1 to 2, the b is
            // replaced by the smiley.
            inputField.editableText.replace(start, end, builder)
        } else if (codeInt == -1) {
            // Dispatching a DEL key-down through the activity deletes one character, as if the key
            // had been typed.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        } else if (codeInt == -2 && showTenor) {
            val tag = "W://STAMP_" + pick.second
            // Closes the panel after sending only while SessionPrefs.isActive() holds.
            if (SessionPrefs.isActive() && isPanelVisible) {
                hidePanel()
            }
            (activity as TextListener).onBubbleText(tag)
        }
    }

    fun hidePanel() {
        if (panelView != null) {
            panelView!!.visibility = View.GONE
        }
    }

    /**
     * False before initView has run.
     */
    val isPanelVisible: Boolean
        get() = panelView != null && panelView!!.visibility == View.VISIBLE

    fun disableAddTab() {
        hideAddTab = true
    }

    /**
     * Leaves GIF mode and selects the last tab again, which restores its pages through
     * onTabSelected.
     */
    fun onGifBackClicked(viewModel: SmileyViewModel) {
        setGifPanelVisible(false)
        viewModel.setCurrentTab(currentTab)
    }

    /**
     * Switches the pager between GIF tabs and smiley pages. Opening builds the GIF adapter and
     * mediator once, hosting the GIF fragments in the child manager of the fragment found in
     * android.R.id.content, so the activity needs such a fragment. Closing only detaches the
     * mediator and restores visibilities; the caller has to set a tab so that the GIF adapter is
     * replaced.
     */
    fun setGifPanelVisible(show: Boolean) {
        val tenorLayout = panelView!!.findViewById<View>(R.id.tenor_bottom)!!
        if (show) {
            tenorLayout.visibility = View.VISIBLE
            if (tenorPagerAdapter == null) {
                val fragment =
                    activity.supportFragmentManager.findFragmentById(android.R.id.content)
                tenorPagerAdapter = TenorGifHelper.GifPagerAdapter(fragment!!.childFragmentManager, fragment.lifecycle)
                val tabLayout = tenorLayout.findViewById<TabLayout>(R.id.gif_tablayout)!!
                tabLayout.setSelectedTabIndicatorColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorPrimary
                    )
                )
                tabMediator =
                    TabLayoutMediator(tabLayout, smileyPager!!, InitializationAdapter(5))
            }
            smileyPager!!.adapter = tenorPagerAdapter
            // TabLayoutMediator.attach needs the pager's adapter to be set already, which fixes
            // this order; the isAttached check avoids a second attach, which the mediator rejects.
            if (!tabMediator!!.isAttached) {
                tabMediator!!.attach()
            }
            smileyList!!.visibility = View.GONE
            smileyDivider!!.visibility = View.GONE
            // The indicator is hidden because the GIF tab layout takes its place.
            pagerIndicator!!.visibility = View.GONE
        } else {
            if (tabMediator != null) {
                tabMediator!!.detach()
            }
            tenorLayout.visibility = View.GONE
            smileyList!!.visibility = View.VISIBLE
            smileyDivider!!.visibility = View.VISIBLE
        }
    }

    /**
     * Opens or closes the panel, building it first when needed. Opening hides the keyboard and
     * remembers whether it was up, and closing shows it again in that case. Any exception,
     * including one from view setup, is only printed.
     */
    fun togglePanel() {
        try {
            if (panelView == null) {
                initView()
            }

            if (panelView!!.visibility == View.GONE) {
                restoreKeyboard = AppUtils.hideKeyboard(activity, inputField)
                panelView!!.visibility = View.VISIBLE
                // Setting the tab again now that the panel is visible lets onTabSelected, which
                // skips hidden panels, show the saved tab.
                if (!TextUtils.isEmpty(currentTab)) {
                    SmileyViewModel.getInstance(activity).setCurrentTab(currentTab)
                }
            } else {
                panelView!!.visibility = View.GONE
                if (restoreKeyboard) {
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                        inputField,
                        0
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Activity-scoped state for the panel. It holds pick events and the current tab as main-thread
     * LiveData, plugin frame lists cached per tab, and the SharedPreferences handle that loadPrefs
     * sets on the executor after construction. Each persisting companion function returns without
     * effect while prefs is still null.
     */
    class SmileyViewModel(application: Application) : AndroidViewModel(application) {
        private var prefs: SharedPreferences? = null
        /**
         * One LiveData per plugin tab, so repeated showTab calls share a single load.
         */
        private val pluginItemsCache: HashMap<String, MutableLiveData<ArrayList<AnimFrame>>> = HashMap()
        /**
         * Frames per plugin package, filled lazily by loadRecentItems to resolve recent names. A
         * null entry is stored when getFrames returns null.
         */
        private val pluginItems: HashMap<String, List<AnimFrame>?> = HashMap()

        init {
            // Preferences load off the main thread, so prefs stays null until loadPrefs has run.
            AccountSession.executor.execute { loadPrefs(this) }
        }

        private val pickData: MutableLiveData<Pair2<Int, String?>> = MutableLiveData()
        private val currentTabData: MutableLiveData<String> = MutableLiveData()

        /**
         * Synchronized with the cache removal in loadPluginItems. The first request for a tab
         * creates its LiveData and starts loading on the executor, and later requests get the same
         * object. When loading finds nothing, the entry is dropped, so the next request for that
         * tab tries again.
         */
        @Synchronized
        fun getPluginItems(tabId: String): LiveData<ArrayList<AnimFrame>> {
            if (pluginItemsCache.containsKey(tabId)) {
                return pluginItemsCache[tabId]!!
            } else {
                val data = MutableLiveData<ArrayList<AnimFrame>>()
                pluginItemsCache[tabId] = data
                AccountSession.executor.execute { loadPluginItems(this, tabId, data) }
                return data
            }
        }

        /**
         * Each read builds a new switchMap over the shared recent list, mapping each name list
         * through ListMapFunction; showTab reads it once per recent adapter.
         */
        val recentSmileys: LiveData<ArrayList<AnimFrame>>
            get() = recentList.switchMap(
                ListMapFunction(this)
            )
        val pickEvent: MutableLiveData<Pair2<Int, String?>>
            get() = pickData

        /**
         * Uses setValue, so callers must be on the main thread. The latest pick stays as the value
         * and is handed to any new observer.
         */
        fun pick(code: Int, data: String?) {
            pickData.value = Pair2(code, data)
        }

        val currentTab: MutableLiveData<String>
            get() = currentTabData

        /**
         * Main thread only. Setting the same id again still notifies observers, and the panel
         * relies on this to re-apply a tab.
         */
        fun setCurrentTab(tabId: String?) {
            currentTabData.value = tabId
        }

        companion object {
            // Installed plugin tabs, stored under "sm"
            private val installedTabs: MutableLiveData<ArrayList<String>> = MutableLiveData()

            // Recently used stamps, stored under "recnt"
            private val recentList: MutableLiveData<ArrayList<String>> = MutableLiveData()

            /**
             * Returns the single instance per activity through the Android view model factory, so
             * the panel, grids and tabs of one activity share pick and tab state.
             */
            @JvmStatic
            fun getInstance(activity: FragmentActivity): SmileyViewModel {
                val app = activity.application
                return ViewModelProvider(
                    activity,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(app)
                ).get(
                    SmileyViewModel::class.java
                )
            }

            @JvmStatic
            val tabItems: MutableLiveData<ArrayList<String>>
                get() = installedTabs

            /**
             * Runs on the executor. It posts the frames for the plugin package built from the tab
             * id; when none are found, it removes the cache entry under the view model's lock so
             * that getPluginItems retries, and this LiveData gets no value from here.
             */
            @JvmStatic
            fun loadPluginItems(
                viewModel: SmileyViewModel,
                tabId: String,
                data: MutableLiveData<ArrayList<AnimFrame>>
            ) {
                val list = AnimationLoader.getFrames(
                    viewModel.getApplication<Application>(),
                    "com.renlevik.plugin.$tabId"
                )
                if (list != null) {
                    data.postValue(ArrayList(list))
                } else {
                    synchronized(viewModel) { viewModel.pluginItemsCache.remove(tabId) }
                }
            }

            /**
             * Runs once on the executor after construction and opens the preference file. It keeps
             * only installed tab ids whose plugin package is still installed, and only recent
             * names whose part before the first underscore names an installed package. Both lists
             * are posted even when empty, so observers receive a first value.
             */
            private fun loadPrefs(viewModel: SmileyViewModel) {
                val prefs = viewModel.getApplication<Application>()
                    .getSharedPreferences("smIEs", Context.MODE_PRIVATE)
                viewModel.prefs = prefs
                val installed = prefs.getString("sm", "")
                if (TextUtils.isEmpty(installed)) {
                    installedTabs.postValue(ArrayList())
                } else {
                    val list = ArrayList<String>()
                    // Splitting cats,dogs, on commas gives cats, dogs and a trailing empty string;
                    // dropLastWhile removes only the empty strings at the end.
                    for (s in installed!!.split(",").dropLastWhile { it.isEmpty() }) {
                        if (AnimationLoader.isInstalled("com.renlevik.plugin.$s")) {
                            list.add(s)
                        }
                    }
                    installedTabs.postValue(list)
                }
                val recent = viewModel.prefs!!.getString("recnt", "")
                if (TextUtils.isEmpty(recent)) {
                    recentList.postValue(ArrayList())
                } else {
                    val list = ArrayList<String>()
                    for (s in recent!!.split(",").dropLastWhile { it.isEmpty() }) {
                        val index = s.indexOf("_")
                        // index > 0 rejects names with no underscore and names that start with
                        // one; for example, cats_12 checks the cats package.
                        if (index > 0 && AnimationLoader.isInstalled("com.renlevik.plugin." + s.substring(0, index))) {
                            list.add(s)
                        }
                    }
                    recentList.postValue(list)
                }
            }

            /**
             * Turns recent names into frames while keeping recent order. Each name's prefix
             * selects a plugin's frame list, which is loaded once and cached in pluginItems, and
             * the frame whose name equals the whole recent name is added. Names whose package has
             * no frames are skipped. The result is posted, so this can run off the main thread.
             */
            @JvmStatic
            fun loadRecentItems(
                viewModel: SmileyViewModel,
                list: ArrayList<String>,
                data: MutableLiveData<ArrayList<AnimFrame>>
            ) {
                val result = ArrayList<AnimFrame>(list.size)
                for (s in list) {
                    val index = s.indexOf("_")
                    if (index > 0) {
                        val pkg = "com.renlevik.plugin." + s.substring(0, index)
                        val cache = viewModel.pluginItems
                        var items = cache[pkg]
                        if (items == null && AnimationLoader.isInstalled(pkg)) {
                            items = AnimationLoader.getFrames(viewModel.getApplication<Application>(), pkg)
                            cache[pkg] = items
                        }
                        if (items != null) {
                            for (item in items) {
                                if (TextUtils.equals(s, item.name)) {
                                    result.add(item)
                                }
                            }
                        }
                    }
                }
                data.postValue(result)
            }

            /**
             * Prepends the new tab id and persists the comma-joined list. It does nothing until
             * both prefs and the installed list have loaded.
             */
            @JvmStatic
            fun addInstalled(viewModel: SmileyViewModel, tabId: String) {
                if (viewModel.prefs != null) {
                    val list = installedTabs.value
                    if (list != null) {
                        val updated = ArrayList<String>()
                        updated.add(tabId)
                        updated.addAll(list)
                        val joined = TextUtils.join(",", updated.toTypedArray())
                        viewModel.prefs!!.edit().putString("sm", joined).apply()
                        installedTabs.postValue(updated)
                    }
                }
            }

            /**
             * Moves a name to the front of the recent list, dropping its earlier copy, and
             * persists the result. The size check admits older names while the list holds 50 or
             * fewer, so at most 51 names are kept. Names without a valid prefix, or whose package
             * is not installed, are ignored.
             */
            @JvmStatic
            fun addRecent(viewModel: SmileyViewModel, name: String) {
                if (viewModel.prefs != null) {
                    val index = name.indexOf("_")
                    if (index > 0 && AnimationLoader.isInstalled("com.renlevik.plugin." + name.substring(0, index))) {
                        val list = recentList.value
                        if (list != null) {
                            val updated = ArrayList<String>(50)
                            updated.add(name)
                            for (s in list) {
                                if (!TextUtils.equals(name, s) && updated.size <= 50) {
                                    updated.add(s)
                                }
                            }
                            val joined = TextUtils.join(",", updated.toTypedArray())
                            viewModel.prefs!!.edit().putString("recnt", joined).apply()
                            recentList.postValue(updated)
                        }
                    }
                }
            }

            /**
             * Replaces the installed tab list with the given order, saving only after the initial
             * list has loaded. A copy is posted, so later changes to the argument do not reach
             * observers.
             */
            @JvmStatic
            fun saveInstalledList(viewModel: SmileyViewModel, list: ArrayList<String>) {
                if (viewModel.prefs != null) {
                    if (installedTabs.value != null) {
                        val joined = TextUtils.join(",", list.toTypedArray())
                        viewModel.prefs!!.edit().putString("sm", joined).apply()
                        installedTabs.postValue(ArrayList(list))
                    }
                }
            }

            /**
             * Removes every entry equal to name and persists the rest; the recent tab's switchMap
             * then receives the new list.
             */
            @JvmStatic
            fun removeRecent(viewModel: SmileyViewModel, name: String) {
                if (viewModel.prefs != null) {
                    val list = recentList.value
                    if (list != null) {
                        val updated = ArrayList<String>(list.size)
                        for (s in list) {
                            if (!TextUtils.equals(s, name)) {
                                updated.add(s)
                            }
                        }
                        val joined = TextUtils.join(",", updated.toTypedArray())
                        viewModel.prefs!!.edit().putString("recnt", joined).apply()
                        recentList.postValue(updated)
                    }
                }
            }
        }
    }

    /**
     * Each pager page is a bare RecyclerView whose adapter is swapped on every bind.
     */
    class PageViewHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(
        recyclerView
    )

    /**
     * Pager adapter for one tab, where each page is a grid backed by its own SmileyGridAdapter.
     * The built-in tab gets 4 pages of 27 smileys in its constructor, while recent and plugin tabs
     * start empty and get their pages from setItems.
     */
    class PageAdapter(
        private val activity: FragmentActivity,
        private val tabKey: String,
        showTenor: Boolean
    ) :
        RecyclerView.Adapter<PageViewHolder>() {
        private val pages = ArrayList<SmileyGridAdapter>()
        /**
         * One helper is shared by every page of this tab and receives the touches from grids
         * outside the recent tab.
         */
        private val metrics: SmileyPopupHelper = SmileyPopupHelper(
            activity,
            activity.findViewById<ViewGroup>(R.id.layout_total),
            AppUtils.dpToPx(activity, 60),
            AppUtils.dpToPx(activity, 68)
        )

        init {
            if (TextUtils.equals(tabKey, "e")) {
                var index = 0
                // Walks the 108 built-in smileys in steps of 27, giving pages that start at 0, 27,
                // 54 and 81. Each page holds 27 smileys plus the delete cell, so 28 cells fill
                // four rows of seven.
                while (index < 108) {
                    val length = min(27, 108 - index)
                    pages.add(SmileyGridAdapter(activity, metrics, index, length, showTenor))
                    index += 27
                }
            } else if (TextUtils.equals(tabKey, "r")) {
                // no_op
            }
        }

        /**
         * Rebuilds the pages at 10 frames each; for example, 23 frames give pages starting at 0,
         * 10 and 20 with 10, 10 and 3 items. Every page shares the same list, and the recent and
         * plugin observers call this.
         */
        fun setItems(items: ArrayList<AnimFrame>) {
            pages.clear()
            var index = 0
            while (index < items.size) {
                val length = min(10, items.size - index)
                pages.add(
                    SmileyGridAdapter(
                        activity,
                        items,
                        metrics,
                        TextUtils.equals("r", tabKey),
                        index,
                        length
                    )
                )
                index += 10
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return pages.size
        }

        /**
         * Binding only swaps the grid adapter, so a recycled page RecyclerView shows whichever
         * page it is bound to.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            holder.recyclerView.adapter = pages[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val recyclerView = RecyclerView(activity, null)
            recyclerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Seven columns for the built-in smileys and five for animation stamps.
            if (TextUtils.equals(tabKey, "e")) {
                recyclerView.layoutManager = GridLayoutManager(activity, 7)
            } else {
                recyclerView.layoutManager = GridLayoutManager(activity, 5)
            }
            return PageViewHolder(recyclerView)
        }
    }

    /**
     * Uses the item view itself when the layout root is an ImageView, and otherwise its
     * android.R.id.icon child.
     */
    internal class SmileyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val image: ImageView = if (itemView is ImageView) itemView else itemView.findViewById(
            android.R.id.icon
        )!!
    }

    /**
     * Grid for one page, in one of two modes. Range mode shows the built-in smileys from range[0]
     * up to but excluding range[1], plus a delete cell. List mode shows the frames from range[0]
     * up to but excluding range[1] of a shared AnimFrame list.
     */
    internal class SmileyGridAdapter : RecyclerView.Adapter<SmileyViewHolder> {
        val activity: FragmentActivity
        private val viewModel: SmileyViewModel
        val usesRange: Boolean
        private val range: IntArray
        private val itemsList: ArrayList<AnimFrame>?
        private val metrics: SmileyPopupHelper
        val showPadding: Boolean
        /**
         * Caches one SmileyDrawable per position, so a cell keeps the same object and any
         * animation it started.
         */
        private val itemCache = SparseArray<SmileyDrawable>(20)
        private val isRecentTab: Boolean

        constructor(
            fragmentActivity: FragmentActivity,
            smileyPopupHelper: SmileyPopupHelper,
            startIndex: Int,
            length: Int,
            showPadding: Boolean
        ) {
            activity = fragmentActivity
            metrics = smileyPopupHelper
            usesRange = true
            this.showPadding = showPadding
            range = intArrayOf(startIndex, startIndex + length)
            itemsList = null
            viewModel = SmileyViewModel.getInstance(fragmentActivity)
            isRecentTab = false
        }

        constructor(
            fragmentActivity: FragmentActivity,
            list: ArrayList<AnimFrame>,
            smileyPopupHelper: SmileyPopupHelper,
            isRecentTab: Boolean,
            startIndex: Int,
            length: Int
        ) {
            activity = fragmentActivity
            metrics = smileyPopupHelper
            usesRange = false
            range = intArrayOf(startIndex, startIndex + length)
            itemsList = list
            viewModel = SmileyViewModel.getInstance(fragmentActivity)
            this.showPadding = true
            this.isRecentTab = isRecentTab
        }

        // The built-in smiley grid has an extra delete button as its last item
        override fun getItemCount(): Int {
            // For example, range 27 to 54 gives 28 cells, the last being delete, and a list range
            // of 20 to 23 gives 3.
            return if (usesRange) (range[1] - range[0] + 1) else (range[1] - range[0])
        }

        /**
         * Creates and caches a cell's item on first use. In range mode the last cell is the delete
         * icon, and any other position p maps to smiley range[0] + p, so p = 3 on the page
         * starting at 54 gives smiley 57. In list mode the item wraps frame range[0] + p.
         */
        fun getItem(position: Int): SmileyDrawable {
            var item = itemCache[position]
            if (item == null) {
                if (usesRange) {
                    if (position == itemCount - 1) {
                        val drawable = ContextCompat.getDrawable(activity, R.drawable.remove)
                        item = SmileyDrawable(drawable)
                    } else {
                        val drawable: Drawable? = ContextCompat.getDrawable(activity, SmileyManager.smileyDrawables[range[0] + position])
                        item = SmileyDrawable(drawable)
                    }
                } else {
                    val index = range[0] + position
                    item = SmileyDrawable(itemsList!![index])
                }
                itemCache.put(position, item)
            }
            return item
        }

        // 1: add to recent, 2: remove from recent, 3: send
        fun onPopupAction(item: SmileyDrawable, action: Int) {
            // Needs a list-mode item, since getAnimInfo expects frame data. Action 3 posts the
            // frame name as a -2 pick, which onSmileyPicked sends as a stamp.
            val name = item.getAnimInfo().name
            if (action == 1) {
                // addToRecent also switches the panel to the recent tab.
                addToRecent(activity, name)
            } else if (action == 2) {
                val vm = SmileyViewModel.getInstance(activity)
                if (!TextUtils.isEmpty(name)) {
                    AccountSession.executor.execute { SmileyViewModel.removeRecent(vm, name) }
                }
            } else if (action == 3) {
                SmileyViewModel.getInstance(activity).pick(-2, name)
            }
        }

        /**
         * Picks the item layout by mode and attaches gesture handling: a long-press popup on the
         * recent tab and touch forwarding elsewhere. A click listener is set in both cases.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmileyViewHolder {
            val act = activity
            val view: View
            if (usesRange) {
                view = act.layoutInflater.inflate(R.layout.include_smiley_grid_item_smiley, parent, false)
                if (showPadding) {
                    val padding = AppUtils.dpToPx(act, 3)
                    view.setPadding(padding, padding, padding, padding)
                }
            } else {
                view = act.layoutInflater.inflate(R.layout.include_smiley_grid_item_anim, parent, false)
            }
            val holder = SmileyViewHolder(view)
            if (isRecentTab) {
                view.setOnLongClickListener { clickedView ->
                    val position = holder.bindingAdapterPosition
                    // bindingAdapterPosition is -1 while the holder is unbound or its position is
                    // pending, hence the check.
                    if (position >= 0) {
                        val item = getItem(position)
                        val forwarder = UpdateForwarder(this, item)
                        val popupView = activity.layoutInflater.inflate(R.layout.include_smiley_popup, null, false)
                        val popupWindow =
                            PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        popupWindow.isOutsideTouchable = true

                        val addButton = popupView.findViewById<View>(R.id.add)!!
                        addButton.setOnClickListener(PopupUpdateOneListener(forwarder, item, popupWindow))

                        val removeButton = popupView.findViewById<View>(R.id.remove)!!
                        removeButton.setOnClickListener(PopupUpdateTwoListener(forwarder, item, popupWindow))

                        val imageView = popupView.findViewById<ImageView>(android.R.id.icon)!!
                        item.showAnimated(imageView)
                        imageView.setOnClickListener(PopupUpdateThreeListener(forwarder, item, popupWindow))

                        // Dismissing the popup clears the image and frees the animation that
                        // showAnimated started.
                        popupWindow.setOnDismissListener { item.release(imageView) }

                        // WRAP_CONTENT becomes an UNSPECIFIED spec (mode 0), so the view is
                        // measured at its natural size before it is shown; the offsets below need
                        // that size.
                        val widthSpec: Int = if (popupWindow.width == ViewGroup.LayoutParams.WRAP_CONTENT) 0 else View.MeasureSpec.EXACTLY
                        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                            View.MeasureSpec.getSize(popupWindow.width),
                            widthSpec
                        )
                        val heightSpec: Int = if (popupWindow.height == ViewGroup.LayoutParams.WRAP_CONTENT) 0 else View.MeasureSpec.EXACTLY
                        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                            View.MeasureSpec.getSize(popupWindow.height),
                            heightSpec
                        )
                        popupView.measure(widthMeasureSpec, heightMeasureSpec)

                        // Center the popup horizontally above the pressed item
                        val xOffset = -(popupView.measuredWidth - clickedView.width) / 2
                        // showAsDropDown places the popup below the anchor, and moving it up by
                        // the anchor height plus the popup height puts its bottom at the anchor's
                        // top. For example, a 200x120 popup on a 60x60 cell gets offsets -70 and
                        // -180.
                        val yOffset = -(clickedView.height + popupView.measuredHeight)
                        popupWindow.showAsDropDown(clickedView, xOffset, yOffset, Gravity.LEFT)
                        true
                    } else {
                        false
                    }
                }
            } else {
                // Returning true consumes the touch for the view, leaving the gesture to
                // handleTouch, which gets a ShowErrorRunnable built for this adapter as its
                // callback.
                view.setOnTouchListener { touchedView, event ->
                    val position = holder.bindingAdapterPosition
                    if (position < 0) {
                        false
                    } else {
                        val item = getItem(position)
                        val animationCallback =
                            ShowErrorRunnable(this@SmileyGridAdapter)
                        metrics.handleTouch(touchedView, event, item, animationCallback)
                        true
                    }
                }
            }
            view.setOnClickListener(DispatchClickListener(0, this, holder))
            return holder
        }

        /**
         * Icons load on bind: static drawables are set directly, and frames go through Glide.
         */
        override fun onBindViewHolder(holder: SmileyViewHolder, position: Int) {
            val item = getItem(position)
            item.loadIcon(activity, holder.image)
        }

        companion object {
            /**
             * Turns a clicked cell into a pick. Range mode sends -1 for the delete cell, or
             * range[0] + position for a smiley, and list mode sends -2 with the frame's name.
             */
            @JvmStatic
            fun onItemClick(adapter: SmileyGridAdapter, holder: SmileyViewHolder) {
                val position = holder.bindingAdapterPosition
                if (position >= 0) {
                    if (adapter.usesRange) {
                        if (position == adapter.itemCount - 1) {
                            adapter.viewModel.pick(-1, "")
                        } else {
                            val code = adapter.range[0] + position
                            adapter.viewModel.pick(code, "")
                        }
                    } else {
                        val index = adapter.range[0] + position
                        val info = adapter.itemsList!![index]
                        adapter.viewModel.pick(-2, info.name)
                    }
                }
            }
        }
    }

    /**
     * Wraps either a static drawable or an AnimFrame; animated playback is built on demand and
     * freed on release.
     */
    internal class SmileyDrawable {
        private var staticDrawable: Drawable? = null
        /**
         * Set by release and cleared by showAnimated. It is checked on the main thread when
         * decoding finishes, so a dismissed popup does not start an animation.
         */
        private var released = false
        private var animInfo: AnimFrame? = null

        private var animation: AnimationDrawable? = null

        constructor(drawable: Drawable?) {
            staticDrawable = drawable
        }

        constructor(item: AnimFrame) {
            animInfo = item
        }

        fun loadIcon(activity: FragmentActivity, imageView: ImageView) {
            if (staticDrawable != null) {
                imageView.setImageDrawable(staticDrawable)
            } else if (animInfo != null) {
                // Loads the file named after the frame from the app's private files directory.
                Glide.with(activity)
                    .load(activity.getFileStreamPath(animInfo!!.name))
                    .into(imageView)
            }
        }

        /**
         * Decodes the frames on the executor, and each call builds a new AnimationDrawable.
         */
        fun showAnimated(imageView: ImageView) {
            if (staticDrawable != null) {
                imageView.setImageDrawable(staticDrawable)
            } else if (animInfo != null) {
                released = false
                AccountSession.executor.execute(Runnable { startAnimation(this, imageView) })
            }
        }

        /**
         * Setting released makes a decode that is still running discard its result. Frames are
         * recycled only below Android O.
         */
        fun release(imageView: ImageView) {
            imageView.setImageDrawable(null)
            released = true
            if (animation != null) {
                recycleFrames(animation!!)
            }
        }

        /**
         * Throws for items built from a static drawable.
         */
        fun getAnimInfo(): AnimFrame {
            return animInfo!!
        }

        companion object {
            // Decodes the frames off the main thread, then starts the animation unless released meanwhile
            @JvmStatic
            private fun startAnimation(item: SmileyDrawable, imageView: ImageView) {
                val context = imageView.context
                val animDrawable = AnimationDrawable()
                // Decodes each frame file fully into its own bitmap and pairs it with the frame's
                // delay from delays.
                for (index in 0 until item.getAnimInfo().frameCount) {
                    val frame = BitmapFactory.decodeFile(item.getAnimInfo().getFrameFile(index).absolutePath)
                    animDrawable.addFrame(BitmapDrawable(context.resources, frame), item.getAnimInfo().delays[index])
                }
                // Loops until it is stopped.
                animDrawable.isOneShot = false

                // post runs on the main thread, where release also sets released, so the check and
                // the start cannot interleave with release.
                imageView.post {
                    if (item.released) {
                        recycleFrames(animDrawable)
                    } else {
                        item.animation = animDrawable
                        imageView.setImageDrawable(item.animation)
                        item.animation!!.start()
                    }
                }
            }

            /**
             * On API levels below O this recycles each frame's bitmap; on O and later the loop
             * does nothing.
             */
            @JvmStatic
            private fun recycleFrames(animDrawable: AnimationDrawable) {
                for (index in 0 until animDrawable.numberOfFrames) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        val frame = animDrawable.getFrame(index) as BitmapDrawable
                        if (frame.bitmap != null) {
                            frame.bitmap.recycle()
                        }
                    }
                }
            }
        }
    }

    /**
     * Tab strip contents are e, g and r first, then the installed plugin ids in saved order, then
     * a unless it is disabled. Each tab is an image button, and the selected one is disabled.
     */
    class TabAdapter(private val activity: FragmentActivity, hideAddTab: Boolean) :
        RecyclerView.Adapter<TabViewHolder>() {
        private var tabs = ArrayList<String>()
        private var selectedTab: String? = null
        private val showAddTab = !hideAddTab

        init {
            tabs.add("e")
            tabs.add("g")
            tabs.add("r")
            if (showAddTab) {
                tabs.add("a")
            }
        }

        override fun getItemCount(): Int {
            return tabs.size
        }

        /**
         * Redraws every tab, so the previously selected one is enabled again.
         */
        fun setSelectedTab(tabId: String?) {
            selectedTab = tabId
            notifyDataSetChanged()
        }

        fun setTabs(items: List<String>) {
            val newTabs = ArrayList<String>()
            newTabs.add("e")
            newTabs.add("g")
            newTabs.add("r")
            newTabs.addAll(items)
            if (showAddTab) {
                newTabs.add("a")
            }
            this.tabs = newTabs
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val imgButton = ImageButton(activity)
            imgButton.layoutParams = ViewGroup.LayoutParams(AppUtils.dpToPx(activity, 55), ViewGroup.LayoutParams.MATCH_PARENT)
            imgButton.setBackgroundResource(R.drawable.chat_smiley_tab)

            val padding = AppUtils.dpToPx(activity, 5)
            imgButton.setPadding(padding, padding, padding, padding)
            imgButton.scaleType = ImageView.ScaleType.FIT_CENTER
            val viewHolder = TabViewHolder(imgButton)
            imgButton.setOnClickListener(ItemClickListener(this, viewHolder, 0))
            return viewHolder
        }

        companion object {
            /**
             * A click only sets the view model's current tab; the panel's observer does the
             * switching.
             */
            @JvmStatic
            fun onItemClick(adapter: TabAdapter, holder: TabViewHolder) {
                val position = holder.bindingAdapterPosition
                if (position >= 0) {
                    SmileyViewModel.getInstance(adapter.activity).setCurrentTab(adapter.tabs[position])
                }
            }
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            val tab = tabs[position]
            if (TextUtils.equals(tab, "e")) {
                holder.button.setImageResource(R.drawable.bt_smiley)
            } else if (TextUtils.equals(tab, "r")) {
                holder.button.setImageResource(R.drawable.like_full)
            } else if (TextUtils.equals(tab, "a")) {
                holder.button.setImageResource(R.drawable.widget_icon_plus)
            } else if (TextUtils.equals(tab, "g")) {
                holder.button.setImageResource(R.drawable.gif_tab_icon)
            } else {
                // Plugin ids found in AnimCatalog.displayNames use the matching lowerNames entry
                // for the banner image; other ids are used as they are, lower-cased with the
                // default locale.
                val allTabs: List<String> =
                    Arrays.asList(*ExploreAnimListActivity.AnimCatalog.displayNames)
                val index = allTabs.indexOf(tab)
                val tabName = if (index >= 0) ExploreAnimListActivity.AnimCatalog.lowerNames[index] else tab
                Glide.with(activity)
                    .load("https://banners.cdn.example/banner/" + tabName.lowercase(Locale.getDefault()) + ".png")
                    .into(holder.button)
            }
            // Only the selected tab is disabled; all the others stay clickable.
            holder.button.isEnabled = !TextUtils.equals(tab, selectedTab)
        }
    }

    class TabViewHolder(val button: ImageButton) :
        RecyclerView.ViewHolder(button)

    companion object {
        @JvmStatic
        fun addToRecent(activity: Activity, smileyCode: String) {
            var sc = smileyCode
            if (sc.startsWith("W://STAMP_")) {
                sc = sc.substring(10)
            }
            if (activity is FragmentActivity) {
                val vm = SmileyViewModel.getInstance(activity)
                val name = sc
                AccountSession.executor.execute { SmileyViewModel.addRecent(vm, name) }
                vm.setCurrentTab("r")
            }
        }
    }
}
