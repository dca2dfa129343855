/*
 * Runs the app's main screen: launch is gated behind a first-run login or a password screen, and
 * the screen then shows a vertical pager of home pages under a header of points, likes, name,
 * country and avatar. onCreate either starts the first-run login for result 995 or calls initViews
 * at once, and initViews creates the MainPageController, the pager and the header views that most
 * later methods dereference. handleIntent routes links and "aha.aim" intents from onCreate and
 * onNewIntent. actionReceiver handles app broadcasts while the active flag, set in
 * onResumeFragments and cleared in onPause, is on; companion callbacks update the chest button and
 * header.
 */
package live.alohanow

import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.melrabex.chatroulette.request.InviteRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.firebase.messaging.FirebaseMessaging
import com.velbetro.sayhi.AccountSession
import com.velbetro.sayhi.ChatHelper
import com.velbetro.sayhi.ChatManager
import com.velbetro.sayhi.ScreenPasswordActivity

import app.chatutil.SessionPrefs
import app.billing.ActivityNavigator
import app.billing.AppUtils
import app.billing.BillingManager
import app.billing.PermissionManager
import app.billing.PostLoginTask
import app.billing.RegistrationStore
import app.callbacks.CallbackAdapter
import app.callbacks2.ChatRowBinder
import app.callbacks2.RewardedAdLoader
import app.dialog2.Dialogs
import app.dialog2.NotEnoughPointsDialog
import app.dialog2.RewardsHintDialog
import app.effect.UserProfile
import app.ui.callbacks.AvatarLoader
import app.ui.callbacks.CallSettings
import app.ui.callbacks.LoginOrMainUpdateCallback
import app.ui.callbacks.OnCompleteTokenListener
import chatroom.join.ChatRoomJoinDialog
import common.customview.ChestButton
import common.customview.CustomAlertBuilder
import common.customview.NewMsgDrawable
import common.customview.PopupResultDialogBuilder
import common.utils.Alarm
import tracking.SessionTracker
import offsetscroll.VerticalViewPager
import home.MainPagerAdapter
import kotlin.math.max

class MainActivity : AppCompatActivity() {
    /**
     * The ChatManager singleton exists as soon as the activity object is constructed, before
     * onCreate.
     */
    init {
        ChatManager.getInstance()
    }

    /**
     * Assigned at the end of initViews, so it is uninitialized until the first-run login returns
     * or onCreate calls initViews directly.
     */
    lateinit var loader: RewardedAdLoader

    /**
     * Set only by onRewardedAdLoaded once a rewarded ad is ready; while true, the chest button is
     * hidden during pager drags and shown again when the drag ends or an activity returns with
     * request code 1.
     */
    private var rewardReady = false
    /**
     * Created in initViews; stays null while the first-run login is showing or after the password
     * redirect, which is why most callers use ?. and not !!.
     */
    private var homeController: MainPageController?=null

    private var pagerAdapter: MainPagerAdapter? = null
    @JvmField
    var pager: VerticalViewPager? = null
    private var pointsView: TextView? = null
    private var chestButton: ChestButton? = null
    /**
     * Built lazily in onPageSelected and reset to null after request code 1 is handled, so each
     * later page selection builds a fresh builder.
     */
    private var resultDialog: PopupResultDialogBuilder? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var countryView: TextView? = null
    private var likesView: TextView? = null
    /**
     * Starts 50 s in the past, so onResumeFragments can refresh SessionTracker about 10 s after
     * construction. For example, built at T, lastRefreshTime is T-50000; a resume at T+2000 gives
     * 52000, not above 60000, so no refresh; a resume at T+11000 gives 61000 and refreshes.
     */
    private var lastRefreshTime: Long = System.currentTimeMillis() - 50000

    /**
     * Cleared in onPause and set in onResumeFragments; gates key handling and several broadcast
     * toasts and dialogs.
     */
    private var active = true
    /**
     * Time of the last back press that showed the quit toast; 0 means no pending press, so the
     * first press is always far outside the 6 s window.
     */
    private var lastBackTime = 0L
    /**
     * lastRoutedId and lastRoutedTime remember the last "aha.aim" chat that was opened, so the
     * same user and timestamp delivered again (for example by onCreate and then onNewIntent) do
     * not open the chat twice.
     */
    private var lastRoutedId = ""
    private var lastRoutedTime = 0L
    private var deepLink: String? = null
    private var permissionHelper: PermissionManager? = null
    /**
     * Receives the reply of the ChatManager.sendChatMessage call made in initViews.
     */
    private val resultCallback = CallbackAdapter(this, 4)
    /**
     * Created in onCreate before initViews runs, so MainPagerAdapter receives it; it stays null
     * when onCreate redirects to the password screen.
     */
    private var session: CallSettings? = null

    /**
     * Handles the results of activities started from here and from the home page. Codes 995, 1003,
     * 1000 and 155 are resolved here, and every other code goes to
     * MainPageController.handleActivityResult before super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 995 is the first-run login started in onCreate or by broadcast error 126; views are only
        // built once it returns RESULT_OK, and result code 1 closes the app.
        if (requestCode == 995) {
            if (resultCode == RESULT_OK) {
                // A non-empty "referer" string in the "rxs" preferences is sent with InviteRequest
                // on the background executor, keeping network work off the main thread.
                val sp = getSharedPreferences("rxs", 0)
                val refg = sp.getString("referer", "")
                if (refg.isNullOrEmpty().not()) {
                    AccountSession.executor.execute {
                        InviteRequest.sendInvite(this, refg)
                    }
                }
                if (data != null && data.hasExtra("live.aha.dt")) {
                    data.hasExtra("live.aha.dt2")
                }
                // Builds the main layout now that login has succeeded; onCreate skipped initViews
                // on first run.
                initViews()

            } else if (resultCode == 1) {
                finish()
            }
        } else if (requestCode == 1003) {
            // Any result other than RESULT_OK for 1003 closes the activity before views are
            // rebuilt.
            if (resultCode != RESULT_OK) {
                finish()
                return
            }
            initViews()
        } else if (requestCode == 1000) {
            // For 1000, result 1 logs out and closes the screen, 168 re-syncs the home
            // controller's settings before refreshing the header, and any other result only
            // refreshes the header.
            if (resultCode == 1) {
                ChatManager.getInstance()
                try {
                    // A logout failure is only logged, so finish still runs.
                    AccountSession.getInstance(this).logout()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                finish()
            } else if (resultCode == 168) {
                homeController!!.syncSettings()
                refreshHeader()
            } else {
                refreshHeader()
            }
        } else if (requestCode == 155) {
            if (resultCode == 1) {
                // Result 1 for request 155 closes this screen with the shared-element exit, and
                // overridePendingTransition(0, 0) suppresses the default window animation.
                finishAfterTransition()
                overridePendingTransition(0, 0)
            }
        } else {
            // Every other request code first stops the logo animation on the visible page.
            pagerAdapter?.currentPageView?.let { view ->
                ActivityNavigator.hideLogoAnim(this, view)
            }
            if (requestCode == 1) {
                // Request 1 shows the summary from MatchFlipActivity's static counters only when
                // at least one flip happened; with flipCount 0 no dialog appears.
                resultDialog?.let { result ->
                    if (MatchFlipActivity.flipCount > 0) {
                        result.showResultDialog(
                            MatchFlipActivity.flipCount,
                            MatchFlipActivity.matchCount,
                            MatchFlipActivity.giftScore
                        )
                    }
                }
                resultDialog=null
                // The chest button is shown again here, because a rewarded ad that became ready is
                // not lost when the activity returns.
                if (rewardReady) {
                    chestButton?.show()
                }
                resultDialog=null
            }
            // 交给主页去处理
            homeController?.let {
                // Returning true means the home controller consumed the result, so super is
                // skipped.
                if (it.handleActivityResult(requestCode, resultCode)) {
                    return
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Orders startup as orientation, SDK and alarm setup, password gate, settings, push token,
     * then either first-run login or the main views, then intent routing, billing and the
     * notification-permission hint.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced on every Android version except 8.0 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        AccountSession.getInstance(this)

        // Facebook SDK start-up, cancelling notification 15212 and alarm scheduling share one try,
        // so a failure in any of them is logged and skips the rest of the block without stopping
        // onCreate.
        try {
            SessionPrefs.resetMode()
            FacebookSdk.sdkInitialize(applicationContext)
            AppEventsLogger.activateApp(application, null)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(15212)

            Alarm()
            Alarm.schedule(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The "live.aha.dt8" extra lets this launch skip the password screen only right after the
        // password screen unlocked. Both are used up here, so each unlock opens the app once.
        val intent = intent
        if (intent != null
            && intent.hasExtra("live.aha.dt8") && ScreenPasswordActivity.unlocked
        ) {
            // Clearing both the flag and the extra means a later recreation with the same intent
            // asks for the password again.
            ScreenPasswordActivity.unlocked = false
            intent.removeExtra("live.aha.dt8")
        } else if (
            SessionPrefs.getPassword(this).isNullOrEmpty().not()
        ) {
            // 需要密码解锁
            val pwd = Intent(this, ScreenPasswordActivity::class.java)
            // Extras such as links and chat targets are copied onto the password intent, so they
            // survive the detour; finish then ends this instance and return skips the rest of
            // onCreate.
            if (intent != null) pwd.putExtras(intent)
            finish()
            startActivity(pwd)
            return
        }

        session = CallSettings(this, true)


        try {
            // OnCompleteTokenListener receives the Firebase Messaging token; any exception from
            // obtaining the instance is swallowed.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(OnCompleteTokenListener(this))
        } catch (e: Exception) {
            e.message
        }

        val isF = SessionPrefs.isFirstRun(this)

        // On first run initViews is deferred until FirstTimeLoginActivity returns with result 995.
        if (SessionPrefs.isFirstRun(this) ) {
            val intent2 = Intent(this, FirstTimeLoginActivity::class.java)

            startActivityForResult(intent2, 995)
        } else{initViews()
                try {
                    if (
                        !ChatHelper.isVipActive(this)
                    ) {

                        Tracking.initAds(this,AdSdkInitCallback(this))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }




        //check incoming intent
        handleIntent(intent)

        // The PermissionManager must exist before onRequestPermissionsResult is called, or results
        // fall through to super.
        permissionHelper = PermissionManager(this)
        BillingManager.getInstance(this)

        // 显示通知权限提示
        if (getSharedPreferences("rxs", 0).getBoolean("notify_perm" + SessionPrefs.getHiNo(this), true)
            && Build.VERSION.SDK_INT >= 33
            && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0
        ) {
            Dialogs.NotificationHintFragment().show(supportFragmentManager, "hint_notify_dlg")
        }
    }
    /**
     * Inflates the main layout and wires the pager, header views and rewarded-ad loader; it is
     * called once per successful entry, from onCreate or from the 995 or 1003 results, and every
     * !! on views elsewhere depends on it having run.
     */
    private fun initViews() {
        setContentView(R.layout.activity_main)
        homeController =MainPageController(this)

        pager = findViewById(R.id.vp)
        pagerAdapter = MainPagerAdapter(
            this,
            pager!!,
            session
        )
        // Copied into companion statics so code without a reference to this activity can read the
        // page layout.
        pageOffsets = pagerAdapter!!.pageOffsets
        pageExtent = pagerAdapter!!.pageExtent
        pager!!.adapter = pagerAdapter!!
        val hintMarginBottom =
            resources.getDimensionPixelSize(R.dimen.loading_hint_margin)
        val tabVisibleHeight =
            resources.getDimensionPixelSize(R.dimen.main_tab_visible_height)
        // Hides the tab bar, header and chest button while the user drags the pager, and restores
        // them once scrolling stops on the first page.
        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Makes the restore branch run once per drag; without it every idle or settling state
            // on page 0 would call setTabBarVisible again.
            private var wasDragging = false
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 拖动时隐藏tab bar和顶部toolbar

                    homeController!!.setTabBarVisible(
                        pagerAdapter!!.pageOffsets[0], false
                    )
                    homeController!!.setHeaderVisible(false)
                    if (rewardReady && chestButton != null) {
                        chestButton!!.hide()
                    }
                    wasDragging = true
                } else {
                    // Any state other than dragging (settling or idle) restores the chrome, but
                    // only when the pager rests on item 0 after a drag.
                    if (pager!!.currentItem == 0 && wasDragging) {
                        // 出现顶部toolbar 和tab bar
                        homeController!!.setTabBarVisible(
                            ContextCompat.getColor(
                                this@MainActivity,
                                R.color.colorPrimary
                            ), true
                        )
                        homeController!!.setHeaderVisible(true)
                        if (rewardReady && chestButton != null) {
                            chestButton!!.show()
                        }
                        wasDragging = false
                    }
                }
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Only while scrolling away from page 0, the loading hint's bottom margin follows
                // the logo animation view. Example: offset 100 px, tab height 56, logo top 300,
                // hint margin 20 gives -124, clamped by max to 20; offset 400 gives 176.
                if (position == 0) {
                    val pageView = pagerAdapter!!.currentPageView
                    if (pageView != null) {
                        val logoAnimView = pageView.findViewById<View>(R.id.logo_anim_view)
                        if (logoAnimView != null) {
                            val bottomMargin =
                                positionOffsetPixels + tabVisibleHeight - logoAnimView.top + hintMarginBottom
                            homeController!!.setBottomMargin(max(bottomMargin, hintMarginBottom))
                        }
                    } else {
                        // With no page view available the margin falls back to the plain hint
                        // margin.
                        homeController!!.setBottomMargin(hintMarginBottom)
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                if (resultDialog == null) {
                    resultDialog = PopupResultDialogBuilder(this@MainActivity)
                }
            }
        })
        pointsView = findViewById(R.id.tv_points)
        // Points text and chest button share the home controller as click listener, which tells
        // them apart by view.
        pointsView!!.setOnClickListener(homeController)

        chestButton = findViewById<ChestButton>(R.id.iv_chest)
        chestButton!!.setOnClickListener(homeController)
        avatarView = findViewById(R.id.iv_avatar)
        nameView = findViewById(R.id.tv_name)
        countryView = findViewById(R.id.tv_country)
        likesView = findViewById(R.id.tv_likes)
        val cm = ChatManager.getInstance()
        // Passes the stored last-launch value, the "fW" and "fU" strings from "rxs" and the
        // registration id to ChatManager.sendChatMessage, with resultCallback as the callback for
        // its reply.
        ChatManager.sendChatMessage(
            this,
            SessionPrefs.getLastAppLaunch(this),
            getSharedPreferences("rxs", 0).getString("fW", ""),
            getSharedPreferences("rxs", 0).getString("fU", ""),
            RegistrationStore.getRegistrationId(this),
            null,
            resultCallback,
            null,
            0,
            null,
            null,
            null,
            null,
            null,
            null
        )
        AvatarLoader().loadAvatar(this, avatarView, true)
        // Created after the views exist, because its loaded callback reaches chestButton through
        // onRewardedAdLoaded.
        loader=RewardedAdLoader(
            this,0,
            LoginOrMainUpdateCallback(
                this,1
            ))
    }

    /**
     * Routes an incoming intent: a recognised link opens a profile or a chat room, and an
     * "aha.aim" action opens a chat. All failures, including malformed numbers, are caught and
     * logged. Nothing is routed on first run.
     */
    private fun handleIntent(intent: Intent?) {
        try {
            if (SessionPrefs.isFirstRun(this)) return
            //check incoming link
            if (intent == null) {

                deepLink = null
            } else {
                val uri1 = intent.data
                // An empty data URI counts as no link.
                deepLink = if (uri1 == null || uri1.toString().isEmpty()) null else uri1.toString()
                if (deepLink != null) {
                    if (deepLink!!.startsWith("http://www.chatapp.example/f") || deepLink!!.startsWith(
                            "https://www.chatapp.example/f"
                        )
                    ) {
                        // The first web prefix is only acted on when the link has a query; its "i"
                        // parameter is the user number of the profile to open.
                        if (deepLink!!.indexOf("=") == -1) return
                        val uri2 =
                            Uri.parse(deepLink)
                        //clear intent  to prevent redo
                        intent.data = null
                        val userNo =
                            uri2.getQueryParameter("i")
                        if (userNo != null && !userNo.isEmpty()) ActivityNavigator.openUserProfile(
                            this, 88,
                            userNo
                        )
                    } else if (deepLink!!
                            .startsWith("http://app.chatapp.example/c")
                        || deepLink!!
                            .startsWith("https://app.chatapp.example/c")
                    ) {
                        // For the chat-room prefix the text after the last slash is the channel
                        // id, which ChatRoomJoinDialog.launch receives; a missing target activity
                        // shows the update toast.
                        var lastSep =
                            deepLink!!.lastIndexOf("/")
                        if (lastSep != -1) {
                            val channeId =
                                deepLink!!.substring(lastSep + 1)
                            try {
                                ChatRoomJoinDialog.launch(this, channeId)

                            } catch (error: ActivityNotFoundException) {
                                AppUtils.showShortToast(
                                    R.string.please_update_to_latest_version,
                                    this
                                )
                                error.printStackTrace()
                            } catch (error: Exception) {
                                error.printStackTrace()
                            }
                            return
                        }
                    } else if (deepLink!!
                            .startsWith("http://app.chatapp.example/i")
                        || deepLink!!
                            .startsWith("https://app.chatapp.example/i")
                    ) {
                        // A trailing slash is removed first, so a path ending in 12345/ still
                        // yields 12345 as the last segment; only numeric ids open a profile, and
                        // other values fall through to the extra and action checks.
                        if (deepLink!!.endsWith("/")) deepLink =
                            deepLink!!.substring(
                                0,
                                deepLink!!.length - 1
                            )

                        var lastSep =
                            deepLink!!.lastIndexOf("/")
                        val i =
                            deepLink!!.substring(lastSep + 1)
                        if (AppUtils.isNumeric(i)) {
                            ActivityNavigator.openUserProfile(
                                this,
                                88,
                                i
                            )
                            return
                        }
                    } else if (deepLink!!
                            .startsWith("chatapp://starapp.example/p")
                    ) {
                        // The custom-scheme prefix is parsed the same way: trailing slash trimmed,
                        // last segment kept, profile opened only when it is numeric.
                        if (deepLink!!.endsWith("/")) deepLink =
                            deepLink!!.substring(
                                0,
                                deepLink!!.length - 1
                            )

                        var lastSep =
                            deepLink!!.lastIndexOf("/")
                        val i =
                            deepLink!!.substring(lastSep + 1)
                        if (AppUtils.isNumeric(i)) {
                            ActivityNavigator.openUserProfile(
                                this,
                                88,
                                i
                            )
                            return
                        }
                    }
                }

                if (intent.hasExtra("live.aha.dt5")) {

                    val msgBody = intent.getStringExtra("live.aha.dt5")
                    // Removing the extra stops a later pass of handleIntent over the same intent
                    // from seeing it.
                    intent.removeExtra("live.aha.dt5")
                    val recipient = intent.getStringExtra("live.aha.dt6")
                }

                // Intents without an action end here.
                val action = intent.action ?: return
                if (action == "aha.aim") {
                    val categories = intent.categories
                    // Each category is tried until one splits on "_%_" into exactly four parts:
                    // user number, name, colour int and timestamp, for example "42_%_X_%_3_%_900".
                    // The first such category opens a chat and ends the loop.
                    for (aim in categories) {
                        val parts: Array<String> =
                            aim.split("_%_").dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (parts.size == 4) {
                            val userNo = parts[0]
                            val name = parts[1]
                            val clr = parts[2].toInt()
                            val ts = parts[3].toLong()
                            // The same user with the same timestamp as the last routed chat stops
                            // the loop without opening anything.
                            if (userNo == lastRoutedId && lastRoutedTime == ts) break
                            lastRoutedId = userNo
                            lastRoutedTime = ts
                            // An unknown user is built from the category's name and colour, except
                            // user number "10003", which AppUtils.getMessageCenterAccount
                            // supplies.
                            var u = AccountSession.getUser(this, userNo)
                            if (u == null) {
                                u = if ("10003" == userNo) {
                                    AppUtils.getMessageCenterAccount(this)
                                } else {
                                    UserProfile(userNo, name, clr)
                                }
                            }
                            ActivityNavigator.openChat(this, u)

                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * While inactive, keys are neither handled nor passed to super. Otherwise menu and volume keys
     * are consumed, and back walks through panel, page and quit steps before exiting.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!active) return false

        var cleared = false
        when (keyCode) {
            // Marking the menu key as consumed keeps super from handling it.
            KeyEvent.KEYCODE_MENU -> cleared = true
            KeyEvent.KEYCODE_BACK -> {
                val hc = homeController
                if (hc == null) return super.onKeyDown(keyCode, event)
                // With the bottom panel expanded, back first scrolls the current list to the top,
                // and only when it is already there collapses the panel.
                if (hc.isPanelExpanded) { // 折叠底部面板
                    if (hc.scrollCurrentListToTop()) {
                        cleared = true
                    } else {
                        hc.collapsePanel()
                        cleared = true
                    }
                } else if (pagerAdapter != null
                    && pager!!.currentItem
                    == 1
                    && pagerAdapter!!.currentPageView != null
                ) {
                    // On page 1 with a visible page, back stops the logo animation and hands the
                    // home controller the same (1, 1) pair that a returning activity would.
                    ActivityNavigator.hideLogoAnim(
                        this, pagerAdapter!!.currentPageView!!
                    )
                    homeController?.let {
                        it.handleActivityResult(1, 1)
                        cleared = true
                    }
                }
                if (!cleared) {
                    // second back press within 6 seconds quits
                    val now = System.currentTimeMillis()
                    // Example: a press at 10000 ms stores 10000 and shows the toast; a press at
                    // 14000 ms is 4000 ms later, under 6000, so it logs out and finishes; a press
                    // at 17000 ms would be 7000 ms later and just show the toast again.
                    if (now - lastBackTime < 6000) {
                        lastBackTime = 0L
                        val cm = ChatManager.getInstance()
                        try {
                            AccountSession.getInstance(this).logout()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        finish()
                        cleared = true
                    } else {
                        lastBackTime = now
                        AppUtils.showShortToast(R.string.press_again_to_quit, this)
                        cleared = true
                    }
                }
            }

            KeyEvent.KEYCODE_VOLUME_UP -> {
                val am = getSystemService(AUDIO_SERVICE) as AudioManager
                // Volume keys always change the music stream with the system volume UI, whatever
                // stream is playing.
                am.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
                cleared = true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val am = getSystemService(AUDIO_SERVICE) as AudioManager
                am.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
                cleared = true
            }
        }
        // Keys not consumed above, such as other keys, go to the default handling.
        return if (cleared) true else super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Key releases while inactive are dropped, matching onKeyDown.
        if (!active) return false
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onPause() {
        active = false
        try {
            // Unregistering fails when the receiver was never registered, for example if
            // onResumeFragments has not run yet; that exception is ignored on purpose so onPause
            // still completes.
            unregisterReceiver(actionReceiver)
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {

        // The PermissionManager gets the first chance at the result; super runs only if it is
        // absent or returns false.
        if (permissionHelper == null
            || !permissionHelper!!.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        ) {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }


    /**
     * Resumes the screen: the active flag turns on, the home controller is notified on the
     * executor, the broadcast receiver is registered, and the points, unread-likes marker and VIP
     * badge are refreshed.
     */
    override fun onResumeFragments() {
        active = true
        super.onResumeFragments()
        val hc = homeController
        if (hc != null) {
            AccountSession.executor.execute(
                NotifyRunnable(hc, 2)
            )
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; registration happens on
        // every resume because onPause always unregisters.
        ContextCompat.registerReceiver(this, actionReceiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        try {
            if (pointsView != null && AccountSession.isLoggedIn()) {
                var cm = ChatManager.getInstance()
                pointsView!!.text =AccountSession.getPoints().toString()
            }

            val sp = getSharedPreferences("rxs", MODE_PRIVATE)
            // The unread-likes marker follows only whether the "lZu" key exists in "rxs", not its
            // value.
            if (
                sp.contains("lZu")
            ) {
                val iv = findViewById<ImageView>(R.id.iv_unread_likes)
                if (iv != null) {
                    val drawable = NewMsgDrawable.obtain(this, -1)
                    iv.setImageDrawable(drawable)
                }
            } else {
                val iv = findViewById<ImageView>(R.id.iv_unread_likes)
                iv?.setImageDrawable(null)
            }
            if (ChatHelper.isVipValid(ChatHelper.getVipExpire())) {
                nameView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.z_diamond_normal,
                    0, 0, 0
                )
            } else {
                nameView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, 0, 0
                )
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }

        // The periodic refresh skips the first run and VIP users and runs at most once per 60 s of
        // resumes.
        if (SessionPrefs.isFirstRun(this).not() &&
            !ChatHelper.isVipActive(this) &&
            System.currentTimeMillis() - lastRefreshTime > 60000
        ) {
            // 首次启动时不从此处调用
            lastRefreshTime = System.currentTimeMillis()
            SessionTracker.refresh(this)

        }

    }

    /**
     * The "live.aha.dt5" and "live.aha.dt6" extras are taken off the launch intent here, so later
     * reads of the same intent no longer see them.
     */
    override fun onStart() {
        super.onStart()
        val intent = intent
        try {
            if (intent != null && intent.hasExtra("live.aha.dt5")) {
                val msgBody = intent.getStringExtra("live.aha.dt5")
                intent.removeExtra("live.aha.dt5")
                val recepient = intent.getStringExtra("live.aha.dt6")
                intent.removeExtra("live.aha.dt6")
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * A getter, so every access builds a new filter with the seven actions actionReceiver is
     * registered for.
     */
    private val receiverFilter: IntentFilter
        get() {
            val i = IntentFilter()
            i.addAction("live.aha.emsg")
            i.addAction("aha.lacd")
            i.addAction("live.aha.nmsg")
            i.addAction("aha.avtard")
            i.addAction("aha.asdnm")
            i.addAction("aha.nlks")
            i.addAction("aha.sdr")
            return i
        }

    /**
     * Dispatches app broadcasts by action. Error broadcasts carry a code in "live.aha.dt" and an
     * optional message in "live.aha.dt2"; several branches do nothing while the activity is
     * inactive.
     */
    private val actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                val act: String = try {
                    // A broadcast without an action is logged and dropped.
                    intent.action!!
                } catch (error: Exception) {
                    error.printStackTrace()
                    return
                }
                try {
                    if (act == "live.aha.nmsg") {
                        // A new-message broadcast has the home controller notified on the
                        // executor, the same work onResumeFragments schedules.
                        val cc = controllerOf(this@MainActivity)
                        if (cc != null) {
                            AccountSession.executor.execute(
                                NotifyRunnable(
                                    cc,
                                    2
                                )
                            )
                        }
                    } else if (act == "live.aha.emsg") {
                        val err = intent.getIntExtra("live.aha.dt", -1)
                        // -1 is the default when no code was sent; such broadcasts skip the code
                        // table and show the "live.aha.dt2" message or "error".
                        if (err != -1) {
                            when (err) {
                                126 -> {
                                    val i = Intent(
                                        this@MainActivity,
                                        FirstTimeLoginActivity::class.java
                                    )
                                    // Code 126 restarts the first-run login, whose 995 result
                                    // rebuilds the views.
                                    startActivityForResult(i, 995)
                                }

                                192 -> {
                                    if (active) AppUtils.showShortToast(
                                        R.string.error_action_too_fast,
                                        this@MainActivity
                                    )
                                }

                                103 -> {}
                                128 -> {
                                    if (active) AppUtils.showShortToast(
                                        R.string.error_try_later,
                                        this@MainActivity
                                    )
                                }

                                // Code 404 shows the update toast, opens the market page and
                                // closes the screen.
                                404 -> {
                                    AppUtils.showShortToast(
                                        R.string.please_update_to_latest_version,
                                        this@MainActivity
                                    )
                                    ChatHelper.openMarketPage(this@MainActivity)
                                    finish()
                                }

                                // Code 405 shows a dialog that cannot be cancelled; its OK button
                                // opens an email carrying the account's HiNo as reference and then
                                // finishes the activity.
                                405 -> CustomAlertBuilder(this@MainActivity, 1)
                                    .setTitle(R.string.account_banned)
                                    .setMessage(
                                        getString(
                                            R.string.sys_msg_account_suspended,
                                            "reinstate@support.example"
                                        )
                                    )
                                    .setPositiveButton(R.string.ok) { _, _ ->
                                        AppUtils.sendEmail(
                                            this@MainActivity,
                                            "Ref:" + SessionPrefs.getHiNo(this@MainActivity),
                                            getString(R.string.error_empty_reason),
                                            "reinstate@support.example"
                                        )
                                        finish()
                                    }
                                    .setCancelable(false)
                                    .show()

                                120 -> {
                                    if (active) NotEnoughPointsDialog(this@MainActivity).show()
                                }

                                122 -> {
                                    val msg = intent.getStringExtra("live.aha.dt2")
                                    if (msg != null && msg.isNotEmpty()) AppUtils.showShortToast(
                                        this@MainActivity,
                                        msg
                                    )
                                }

                                102 -> {
                                    if (active) {
                                        AppUtils.showLongToast(
                                            this@MainActivity,
                                            getString(R.string.error_no_user_found)
                                        )
                                    }
                                }

                                // Code 407 shows the server text and closes the screen, even when
                                // the activity is not active.
                                407 -> {
                                    AppUtils.showLongToast(
                                        this@MainActivity,
                                        intent.getStringExtra("live.aha.dt2")
                                    )
                                    finish()
                                }

                                else -> {
                                    // Unknown codes show the server text if present, otherwise
                                    // "code:" followed by the number, for example "code:500".
                                    if (!active) return
                                    val msg = intent.getStringExtra("live.aha.dt2")
                                    if (msg != null) AppUtils.showLongToast(
                                        this@MainActivity,
                                        msg
                                    ) else {
                                        AppUtils.showLongToast(
                                            this@MainActivity,
                                            "code:$err"
                                        )
                                    }
                                }
                            }
                            // Every coded error ends here, so the generic message below runs only
                            // for broadcasts without a code.
                            return
                        }
                        if (!active) return
                        val msg = intent.getStringExtra("live.aha.dt2")
                        if (msg != null) AppUtils.showLongToast(this@MainActivity, msg) else {
                            AppUtils.showLongToast(
                                this@MainActivity,
                                "error"
                            )
                        }
                    } else if (act == "aha.avtard") {
                        //update my avatar
                        if (avatarView != null) AvatarLoader().loadAvatar(this@MainActivity, avatarView, true)
                    } else if (act == "aha.asdnm") {
                        val data = intent.getStringExtra("live.aha.dt")
                        AppUtils.showLongToast(this@MainActivity, data)
                    } else if (act == "aha.nlks") {
                        // showlikes
                        showUnreadLikes(this@MainActivity)
                    }else if (act == "aha.lacd") {
                        //update rewards view
                        refreshHeaderNow(this@MainActivity)
                        val sp = getSharedPreferences("rxs", 0)
                        // The rewards hint shows only when SessionPrefs.getGender returns 1 and no
                        // "rReward" int is stored in "rxs"; the header is refreshed first either
                        // way.
                        if (SessionPrefs.getGender(this@MainActivity) == 1 &&
                            sp.getInt("rReward",-1) == -1
                        ) {

                            RewardsHintDialog(this@MainActivity).show()
                        }
                    }
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
        }

    /**
     * Exposes the home controller to other classes; it is null until initViews has run.
     */
    fun getHomeController(): MainPageController? {
        return homeController
    }

    /**
     * The effect panel covers the header controls, so FilterPanel hides them while it is shown.
     */
    fun setControlsVisible(visible: Boolean) {
        homeController?.setHeaderVisible(visible)
    }

    /**
     * Shows or hides the hand and arrow hint together; the arrow is required whenever the hand
     * exists, and any exception is only logged.
     */
    fun setHandHintVisible(show: Boolean) {
        try {
            val hand = findViewById<View>(R.id.iv_hand)
            if (hand != null) {
                val arr = findViewById<View>(R.id.iv_arrow)
                if (show) {
                    hand.visibility =View.VISIBLE
                    arr!!.visibility = View.VISIBLE
                } else {
                    hand.visibility = View.INVISIBLE
                    arr!!.visibility = View.INVISIBLE
                    // Hiding also stops the hand's running animation; showing does not start one.
                    hand.clearAnimation()
                }
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Refills the header from AccountSession and ChatHelper and makes the chat room visible. It
     * runs in one try, so a null header view (before initViews) stops the remaining updates and is
     * only logged.
     */
    private fun refreshHeader() {
        try {
            AvatarLoader.updatePointsTextView(pointsView)
            likesView!!.text = AccountSession.zoneCount.toString()
            likesView!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_likes, 0, 0, 0)
            nameView!!.text =AccountSession.nickname
            if (ChatHelper.isVipValid(ChatHelper.getVipExpire())) {
                nameView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.z_diamond_normal,
                    0, 0, 0
                )
            } else {
                nameView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, 0, 0
                )
            }
            val c =AccountSession.channel

            // The country icon is only rebound for a non-empty channel, so an empty channel leaves
            // the previous icon in place.
            if (c != null && !c.isEmpty()) {
                ChatRowBinder.bindStickerIcon(this, countryView, (c), true, true)
            }
            AvatarLoader().loadAvatar(this, avatarView, true)
            homeController?.setChatroomVisible(true)
        } catch (error: java.lang.Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Shows the same unread-likes marker that onResumeFragments sets when "lZu" exists.
     */
    private fun showUnreadLikes(a: Activity) {
        val iv = a.findViewById<ImageView>(R.id.iv_unread_likes)
        if (iv != null) {
            val drawable = NewMsgDrawable.obtain(a, -1)
            iv.setImageDrawable(drawable)
        }
    }

    private fun refreshHeaderNow(a: MainActivity) {
        a.refreshHeader()
    }

    private fun controllerOf(a: MainActivity): MainPageController? {
        return a.homeController
    }

    companion object {
        /**
         * Set in initViews from the pager adapter; reading it before any MainActivity has built
         * its views throws.
         */
        lateinit var pageOffsets: IntArray
        @JvmField
        var pageExtent = 0

        // result of the presence request: 0 means success
        @JvmStatic
        fun onPresenceResult(activity: MainActivity, code: Int) {
            // Non-zero codes are ignored. Success is handled on the UI thread because the callback
            // may arrive on a worker thread and the steps touch views.
            if (code == 0) {
                activity.runOnUiThread {
                    try {
                        PostLoginTask(activity).start()
                        activity.refreshHeader()
                        activity.homeController?.setChatroomVisible(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // a rewarded ad finished loading: show the chest button
        @JvmStatic
        fun onRewardedAdLoaded(activity: MainActivity, code: Int, ad: Any?) {
            // Each of the three ad types shows the chest button and sets rewardReady; other
            // objects or a non-zero code are ignored. If the views are not built yet, the !!
            // throws before rewardReady is set, so the flag stays false.
            if (code == 0 && ad != null) {
                try {
                    if (ad is RewardedAd) {
                        activity.chestButton!!.show()
                        activity.rewardReady = true
                    } else if (ad is RewardedInterstitialAd) {
                        activity.chestButton!!.show()
                        activity.rewardReady = true
                    } else if (ad is PAGRewardedAd) {
                        activity.chestButton!!.show()
                        activity.rewardReady = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
