/*
 * Bottom-sheet dialog fragment where the user picks a gift, a recipient and a count, then hands
 * them to the hosting chat room activity. A static LiveData cache of the gift catalogue is
 * requested in the background when empty, and it feeds a ViewPager2 of four-column grid pages. A
 * second LiveData, mapped from the room controller's user list, supplies the default recipient and
 * the rows of the recipient popup. Clicks arrive through small listener classes that call the
 * static handlers here; those handlers write the shared selection fields (gift key and in-page
 * position, user id, count) and refresh the views. Each popup has a shown flag that blocks a
 * second copy from opening until the flag is cleared.
 */
package app.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.billing.AppUtils;
import app.chatroom.RoomDataManager;
import app.reward.ActionClickListener2;
import app.reward.RewardAdHelper;
import app.reward.WatchVideoClickListener;
import app.chatutil.ServerUrls;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.ApiRequest;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import common.customview.PagerIndicatorWaterView;

import java.util.ArrayList;
import java.util.Locale;

import live.alohanow.chatroom.R;

import org.json.JSONArray;
import org.json.JSONException;

public class GiftDialog extends DialogFragment {

    private View tagview;
    private TextView nametv;
    private ImageView iconiv;
    private ViewPager2 vp;
    private TextView numtv;
    /**
     * Set true on each view creation so only the first user list delivered afterwards picks the
     * default recipient; later lists just refresh the popup.
     */
    private boolean needsRefresh;

    // 数量
    private boolean numPopwShown = false;
    /**
     * Static, so the gift catalogue outlives any one dialog and is shared by all of them; it stays
     * null until the first successful load posts a list.
     */
    final static private MutableLiveData<ArrayList<GiftUrls>> giftlist_cache = new MutableLiveData<>();

    private String selectedUserId = null;   // 默认选中的用户
    private int selectnum = 1;              // 默认选中的数量
    /**
     * Empty means no gift is chosen yet, which sendGift rejects with a toast.
     */
    private String selectedGiftKey = "";
    /**
     * Position of the chosen gift within its own page grid, not across pages.
     */
    private int curSelectItemPosi = -1;     // 记录当前Selected的position

    final static public  int INITIAL = 0;
    /**
     * Adapter of the most recently opened recipient popup; it is null until that popup is first
     * shown, and it is kept afterwards so new user lists still reach it.
     */
    private GiftUserAdapter gua = null;

    /**
     * Room member list mapped to GiftInfo records; it is built in onCreate and observed once the
     * view exists.
     */
    private LiveData<ArrayList<GiftInfo>> userLiveData ;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an empty cache triggers a fetch, so reopening the dialog reuses the catalogue from
        // earlier loads.
        if (giftlist_cache.getValue() == null) {
            // The catalogue refresh is handed to ServerUrls.workerPool rather than run on the main
            // thread.
            ServerUrls.workerPool.execute(new RefreshRunnable());
        }

        final ChatRoomController cc = ChatRoomController.getInstance(getActivity(), false);
        // Transformations.map rebuilds the GiftInfo list each time the controller's user list
        // changes, using MemberListBuilder with this dialog and controller.
        userLiveData= Transformations.map(cc.getUserListLiveData()
                , new MemberListBuilder(this, cc));
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_dialog_bottom, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Full-width window pinned to the bottom of the screen, with a height sized to its
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        final TextView tv_pointsor_diamonds = view.findViewById(R.id.tv_points);
        ((RewardAdHelper) RoomDataManager.getSessionProvider()).getClass();
        ChatManager contactManager = ChatManager.instance;
        // Shows the account's points cast to a whole number.
        tv_pointsor_diamonds.setText("" + (long) AccountSession.getPoints());

        LinearLayout userll = view.findViewById(R.id.people_ll);
        userll.setOnTouchListener(new TouchStateListener(this));
        userll.setOnClickListener(new PanelClickListener(this, userll));

        nametv = view.findViewById(R.id.tvname_select);
        iconiv = view.findViewById(R.id.iv_select);
        tagview = view.findViewById(R.id.iv_tag);

        numtv = view.findViewById(R.id.numsend_select_tv);
        // The label starts at a count of 1 to match the default value of selectnum.
        numtv.setText(getString(R.string.multiply, 1));

        TextView sendtv = view.findViewById(R.id.tv_send);
        sendtv.setOnClickListener(new WatchVideoClickListener(this, 1));

        // Count choices offered in the popup; the popup's height grows by 40dp per entry.
        ArrayList<Integer> numlist = new ArrayList<>();
        numlist.add(1);
        numlist.add(7);
        numlist.add(17);
        numlist.add(77);
        numlist.add(777);

        numtv.setOnTouchListener(new TouchTrackListener(this));
        // Type 1 makes ChoiceClickListener open the count popup with this list.
        numtv.setOnClickListener(new ChoiceClickListener(1, this, numlist));

        vp = view.findViewById(R.id.vp2);
        vp.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Pages start empty; getItemCount stays 0 until updateData supplies pages.
        GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(getActivity());
        vp.setAdapter(pagerAdapter);

        final PagerIndicatorWaterView indicator = view.findViewById(R.id.vp_indicator);
        indicator.setIndicatorColor(0xFFCED1D7);
        indicator.setVisibility(View.GONE);// 关闭显示 ViewPager2 的指示器视图（如原生指示器的小点点）。
        // The observer is tied to the view lifecycle, so a destroyed view stops getting catalogue
        // updates, and an already cached list is delivered as soon as observing begins.
        giftlist_cache.observe(getViewLifecycleOwner(), new PageDataObserver(pagerAdapter, indicator));
        vp.registerOnPageChangeCallback(new PagerIndicatorSync(indicator));

        TextView getMore = view.findViewById(R.id.tv_get_more);
        getMore.setPaintFlags(getMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getMore.setOnClickListener(new ActionClickListener2(this, 1));

        // Reset before observing so the first user list picks a default recipient.
        needsRefresh = true;
        userLiveData.observe(getViewLifecycleOwner(), users -> onGiftsLoaded(GiftDialog.this, users));
    }

    //---------------------------------------  发送礼物 开始   --------------------------------------------------------------

    /** 处理请求 **/
    public static void loadGifts() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String selfuserid = RoomDataManager.getUserId();
        // The request carries the signed-in user's id and the device language code, for example
        // "en".
        final ApiRequest request = new GiftListRequest(selfuserid, language);
        // Only a result of 0 is read as success; any other value leaves the cache as it was.
        int rt = request.getJSONResult();
        if (rt == 0) {
            try {
                // The body's "d" array holds one gift key string per gift, and each one is parsed
                // into a GiftUrls.
                JSONArray jsonArray = request.response.getJSONArray("d");
                ArrayList<GiftUrls> list = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    GiftUrls giftUrls = new GiftUrls(jsonArray.getString(i));
                    list.add(giftUrls);
                }
                // postValue allows this to run on a worker thread; observers receive the list on
                // the main thread.
                giftlist_cache.postValue(list);
            } catch (JSONException e) {
                // A malformed body is only logged, so the cache keeps its previous value, and if
                // that value was null a later onCreate tries again.
                e.printStackTrace();
            }
        }
    }
    /** --------------------------  开始 礼物请求 内部类 ---------------------------**/
    private static final class GiftListRequest extends ApiRequest {
        public GiftListRequest(String c, String lan) {
            super(true, true);
            request.putString("c", c);//current userＩＤ
            request.putString("lan", lan);
        }

        @NonNull
        @Override
        protected final String getRequestURL() {
            return "https://chat.example/chatroom/giftlist";
        }
    }
    /** --------------------------  结束 礼物请求 内部类 ---------------------------**/

    /** 发送礼物 **/
    public static void sendGift(GiftDialog dialog) {
        // Checks run gift first, then recipient, so with neither chosen only the gift error toast
        // shows.
        final String giftkey = dialog.selectedGiftKey;
        if (TextUtils.isEmpty(giftkey)) {
            AppUtils.showShortToast(R.string.ch_error_please_select_gift, dialog.getActivity());
            return;
        }
        if (TextUtils.isEmpty(dialog.selectedUserId)) {
            AppUtils.showShortToast(R.string.ch_error_please_select_user, dialog.getActivity());
            return;
        }
        // Exactly one recipient is sent, wrapped in an array.
        String[] uids = new String[]{dialog.selectedUserId};
        // Outside a BaseChatRoomActivity host nothing is sent and this method leaves the dialog
        // open.
        if (dialog.getActivity() instanceof BaseChatRoomActivity) {
            final BaseChatRoomActivity cra = (BaseChatRoomActivity) dialog.getActivity();
            cra.applyChoiceAndDismiss(dialog, uids, giftkey, dialog.selectnum);
        }
    }

    //---------------------------------------  数量 开始 --------------------------------------------------------------

    /** 数量 Popupwindow **/
    public static void showNumPopup(GiftDialog dialog, ArrayList numlist) {
        // The shown flag stops repeated taps from stacking popups; it is cleared when a count is
        // picked (clearNumPopupShown) or by onNumPopupDismissed.
        if (dialog.numPopwShown) {
            return;
        }

        final FragmentActivity selfact = dialog.getActivity();
        // The count label is both the popup's anchor and the text updated when a count is chosen.
        final TextView anchor = dialog.numtv;

        View view = LayoutInflater.from(selfact).inflate(R.layout.gift_popupwindow_num, null);

        // The popup matches the count label's width.
        final int w = anchor.getWidth();
        // Height is 40dp per row plus 6dp, so the five default counts give 206dp before conversion
        // to pixels.
        final int h = AppUtils.dpToPx(selfact, (numlist).size() * 40 + 6);
        final PopupWindow popupWindow = new PopupWindow(view, w, h, false);
        popupWindow.setOutsideTouchable(true);

        RecyclerView numRV = view.findViewById(R.id.textNumRV);
        numRV.setLayoutManager(new LinearLayoutManager(selfact, RecyclerView.VERTICAL, false));
        // The adapter is an inner instance of this dialog so that its row clicks can write
        // selectnum and the label.
        final GiftNumAdapter gna = dialog.new GiftNumAdapter(numlist, popupWindow);
        numRV.setAdapter(gna);
        // Orientation 1 is DividerItemDecoration.VERTICAL, which matches the vertical list.
        DividerItemDecoration decor = new LastItemDecoration(selfact, 1);
        final Drawable divider = ContextCompat.getDrawable(selfact, R.drawable.gift_divider_custom);
        decor.setDrawable(divider);
        numRV.addItemDecoration(decor);

        // Drops down 5px below the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchor, 0, 5);
        // The flag is set only after showing, and the dismiss listener is attached last.
        dialog.numPopwShown = true;// show
        popupWindow.setOnDismissListener(new PopupDismissListener(dialog));
    }


    /** 用户Popupwindow **/
    public static void showPeoplePopup(GiftDialog dialog, LinearLayout panelll) {
        // Same guard as the count popup, but using peoplePopShown.
        if (dialog.peoplePopShown) {
            return;
        }
        final FragmentActivity selfact = dialog.getActivity();

        View view = LayoutInflater.from(selfact).inflate(R.layout.gift_popupwindow_people, null);

        // The popup takes the recipient panel's width and a fixed 250dp height, so long member
        // lists scroll inside it.
        final int w = panelll.getWidth();
        final int h = AppUtils.dpToPx(selfact, 250);
        final PopupWindow popupWindow = new PopupWindow(view, w, h, false);
        popupWindow.setOutsideTouchable(true);

        RecyclerView numRV = view.findViewById(R.id.textPicsRV);
        numRV.setLayoutManager(new LinearLayoutManager(selfact, RecyclerView.VERTICAL, false));

        // Each opening builds a fresh adapter and stores it in gua, replacing the previous one, so
        // onGiftsLoaded updates the list currently on screen.
        dialog.gua = dialog.new GiftUserAdapter(selfact, popupWindow);
        numRV.setAdapter(dialog.gua);

        popupWindow.showAsDropDown(panelll, 0, 5);
        dialog.peoplePopShown = true;// show
        popupWindow.setOnDismissListener(new PopupDismissDelayListener(dialog));
    }


    /**
     * Runs on each emission of the mapped user list: it forwards the list to the recipient popup's
     * adapter when gua exists, but changes the header only on the first emission after the view
     * was created.
     */
    public static void onGiftsLoaded(GiftDialog self, ArrayList<GiftInfo> users) {
        if (self.gua != null) {
            self.gua.updateList(users);
        }
        if (self.needsRefresh) {
            self.needsRefresh = false;
            // The default recipient is the first entry; a null or empty list leaves selectedUserId
            // unset, so sendGift asks the user to pick someone.
            if (users != null && users.size() > 0) {
                // 更新选中项
                self.nametv.setText(users.get(0).name);
                Glide.with(self)
                        .load(users.get(0).iconUrl)
                        .circleCrop()
                        .into(self.iconiv);
                self.selectedUserId = users.get(0).userId;

                // The tag marker shows only when the entry has a non-empty tag.
                if (!TextUtils.isEmpty(users.get(0).tag)) {
                    self.tagview.setVisibility(View.VISIBLE);
                } else {
                    self.tagview.setVisibility(View.GONE);
                }
            }else{
                self.tagview.setVisibility(View.GONE);
            }
        }
    }
    //---------------------------------------  数量 结束 --------------------------------------------------------------

    // -------------------------------------------------  GiftNumAdapter  界面显示,点击事件 开始 ---------------------------------------------------------------------
    /** --------------------------  开始 数量选择 内部类 ---------------------------**/
    final class GiftNumAdapter extends RecyclerView.Adapter {

        /**
         * Counts listed in the popup; this is the same list object built in onViewCreated.
         */
        private ArrayList<Integer> numlist;
        /**
         * The popup hosting this list, dismissed once a count is chosen.
         */
        private PopupWindow popupWindow;

        public GiftNumAdapter( ArrayList<Integer> mNumList, PopupWindow popupWindow) {
            this.numlist = mNumList;
            this.popupWindow = popupWindow;
        }

        @NonNull
        @Override
        public final NumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_numitem, parent, false);
            final NumViewHolder nvh = new NumViewHolder(view);
            nvh.numText = view.findViewById(R.id.numtv);
            // Type 0 routes the row click to onNumClick with this holder; the listener is set once
            // per holder and reused across rebinds, so the position is read at click time.
            nvh.itemView.setOnClickListener(new ChoiceClickListener(0, this, nvh));
            return nvh;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NumViewHolder nvh = (NumViewHolder) holder;
            // Rows follow list order, so the default list shows 1, 7, 17, 77 and 777 from top to
            // bottom.
            int num = numlist.get(position);
            nvh.numText.setText(getString(R.string.multiply, num));
        }


        @Override
        public final int getItemCount() {
            return numlist.size();
        }

        /**
         * Gives the static click handler access to the enclosing dialog.
         */
        private GiftDialog outer() {
            return GiftDialog.this;
        }

        final class NumViewHolder extends RecyclerView.ViewHolder {
            public NumViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            TextView numText;
        }

        public static void onNumClick(GiftNumAdapter gna, NumViewHolder nvh) {

            // getBindingAdapterPosition is negative (NO_POSITION) while the holder is unbound or
            // its position is pending, and such clicks are ignored.
            final int position = nvh.getBindingAdapterPosition();
            if (position >= 0) {
                final int num = gna.numlist.get(position);
                final GiftDialog c = gna.outer();
                c.numtv.setText(c.getString(R.string.multiply, num));
                // selectnum is the count sendGift passes on; tapping the 77 row sets both the
                // label and this field to 77.
                c.selectnum = num;
                gna.popupWindow.dismiss();// 取消
                // Clears the shown flag directly so the popup can be opened again.
                clearNumPopupShown(c);
            }
        }
    }
    /** --------------------------  结束 数量 内部类 ---------------------------**/

    //----------------------------------------User Adapter 开始 ------------------------------------------------------------
    // GiftUserAdapter : 用户
    final class GiftUserAdapter extends RecyclerView.Adapter {
        private final Context context;
        private ArrayList<GiftInfo> users;
        private PopupWindow popupWindow;
        public GiftUserAdapter(FragmentActivity activity, PopupWindow popupWindow) {
            // Starts from the list already in userLiveData, or from an empty list before any
            // emission, so getItemCount always has a list to count.
            ArrayList<GiftInfo> ul = userLiveData.getValue();
            if(ul== null){
                ul= new ArrayList<>();
            }
            this.users = ul;
            this.popupWindow = popupWindow;
            this.context = activity;
        }
        public final void updateList(ArrayList<GiftInfo> users) {
            // Replaces the list reference and redraws every row.
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return this.users.size();
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            GiftInfo user = this.users.get(position);
            Glide.with(context)
                    .load(user.iconUrl)
                    .circleCrop()
                    .into(userViewHolder.icon);
            // A row shows the tag marker only for a non-empty tag.
            if (!TextUtils.isEmpty(user.tag)) {
                ((UserViewHolder) holder).tag.setVisibility(View.VISIBLE);
            }else{
                ((UserViewHolder) holder).tag.setVisibility(View.GONE);
            }
            ((UserViewHolder) holder).nameText.setText(user.name);
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_select_user_item, parent, false);
            final UserViewHolder uvh = new UserViewHolder(view);
            uvh.icon= view.findViewById(R.id.iconiv);
            uvh.nameText = view.findViewById(R.id.nametv);
            uvh.tag = view.findViewById(R.id.tag);
            // One listener per holder; onUserClick resolves the row's current position when it is
            // tapped.
            uvh.itemView.setOnClickListener(new UserClickListener(this,uvh));
            return uvh;
        }

        private GiftDialog outer() {
            return GiftDialog.this;
        }

        final class UserViewHolder extends RecyclerView.ViewHolder {
            public UserViewHolder(View itemView) {
                super(itemView);
            }
            ImageView icon;
            TextView nameText;
            View tag;
        }
        public static void onUserClick(GiftUserAdapter gua, UserViewHolder holder) {
            // Clicks on holders with no bound position (negative) are ignored.
            final int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                // 点击的是：选择的人
                GiftInfo users = gua.users.get(position);
                final GiftDialog c = gua.outer();
                c.nametv.setText(users.name);
                Glide.with(gua.context).load(users.iconUrl).circleCrop().into(c.iconiv);
                if (!TextUtils.isEmpty(users.tag)){
                    c.tagview.setVisibility(View.VISIBLE);
                }else{
                    c.tagview.setVisibility(View.GONE);
                }
                gua.popupWindow.dismiss();// 取消

                c.selectedUserId = users.userId; // 保存已选择的用户

                // Clears the flag so the recipient popup can open again.
                clearPeoplePopupShown(c);
            }
        }
    }
    //----------------------------------------- User Adapter 结束 ------------------------------------------------------------

    /** -----------------------------------礼物适配器 开始 ---------------------------------------------- */
    public final class GiftPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Each inner list is one page's cells, and each cell is a String[] whose [0] is a gift key
         * and whose [1] is the text shown under the image.
         */
        private ArrayList<ArrayList<String[]>> pages = new ArrayList<>();// ArrayList<Page>
        private final Activity activity;

        GiftPagerAdapter(FragmentActivity a) {
            this.activity = a;
        }

        @Override
        public final int getItemCount() {
            return pages.size();
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // ViewPager2 页面绑定
            final ArrayList<String[]> item = pages.get(position);
            // Each page view is a RecyclerView created with its own GiftItemAdapter, so binding
            // only swaps that adapter's items.
            final RecyclerView rv = (RecyclerView) holder.itemView;
            ((GiftItemAdapter) rv.getAdapter()).setItems(item);
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewPager2 页面创建
            final Activity a = this.activity;
            // The root of R.layout.list must be a RecyclerView for this cast to succeed.
            RecyclerView rv = (RecyclerView) LayoutInflater.from(a).inflate(R.layout.list, parent, false);
            // Four gift cells per grid row.
            rv.setLayoutManager(new GridLayoutManager(a, 4));
            ArrayList<String[]> data = new ArrayList<>();
            // Starts empty; onBindViewHolder supplies the page's cells.
            rv.setAdapter(new GiftItemAdapter(a, data));
            return new PageViewHolder(rv);
        }

        public final void updateData(ArrayList<ArrayList<String[]>> pages) {
            // Swaps the whole page list and rebinds every page.
            this.pages = pages;
            notifyDataSetChanged();
        }
    }

    // 适配器
    public final class GiftItemAdapter extends RecyclerView.Adapter {

        private final Activity activity;
        /**
         * Cells of the page this grid currently shows; replaced when ViewPager2 rebinds the page
         * view to another page.
         */
        private ArrayList<String[]> items;

        GiftItemAdapter(Activity activity, ArrayList<String[]> data) {
            this.activity = activity;
            this.items = data;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final void setItems(ArrayList<String[]> items) {
            // Notifies even when the same list is passed again, so rebinding a page redraws the
            // selection highlight.
            if (this.items != items) {
                this.items = items;
            }
            notifyDataSetChanged();
        }


        /** -----------------------------------礼物适配器 开始 显示ViewHolder ---------------------------------------------- */
        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            final String[] item = items.get(position);
            // Index 1 is the text under the image; index 0 is the gift key used for the image URL
            // and for selection.
            holder.giftNumText.setText(item[1]);
            String giftKey = item[0];
            // set image
            Glide.with(this.activity).load(GiftUrls.getImageUrl(item[0])) // 从原始数据集中读取
                    .into(holder.giftImage);

            final GiftDialog c = GiftDialog.this;
            int curpos = c.curSelectItemPosi;
            String curgiftkey = c.selectedGiftKey;


            // Both checks are needed because positions restart on every page: if cell 2 on page 0
            // is selected, cell 2 on page 1 has the same position but a different key, so it stays
            // unhighlighted.
            if(curpos != -1 && position == curpos && curgiftkey.equals(giftKey)){
                // 选中：
                // 当前选中position = 当前显示在UI的position  && 当前选中giftkey = 当前显示在UI的giftkey

                holder.itemView.setBackgroundResource(R.drawable.gift_item_stroke_select);
            }else{
                holder.itemView.setBackgroundResource(R.drawable.gift_item_stroke);
            }
        }


        /**
         * -----------------------------------礼物适配器 开始 创建ViewHolder ----------------------------------------------
         */
        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(this.activity).inflate(R.layout.gift_itemview, null, false);

            ItemViewHolder itemHolder = new ItemViewHolder(view);
            itemHolder.giftNumText= view.findViewById(R.id.moneynum);
            itemHolder.giftImage = view.findViewById(R.id.gift_static);
            // One listener per holder; onItemClick resolves the position at click time.
            view.setOnClickListener(new ItemClickListener(this,itemHolder));

            return itemHolder;
        }

        private GiftDialog outer() {
            return GiftDialog.this;
        }

        // GiftItemAdapter.ItemViewHolder
        final class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
            }
            TextView giftNumText;
            ImageView giftImage;
        }
        public static void onItemClick(GiftItemAdapter adapter, GiftItemAdapter.ItemViewHolder holder) {
            // Clicks on a holder without a bound position are ignored.
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                // 点击的是：礼物
                final String giftKey = adapter.items.get(position)[0];
                final GiftDialog c= adapter.outer();
                c.selectedGiftKey = giftKey;
                c.curSelectItemPosi = position;// 选中的是：第几条数据
                // Refreshing the pager rebinds every page, and setItems then redraws each grid,
                // which moves the highlight off the previously selected cell on any page.
                c.vp.getAdapter().notifyDataSetChanged();// 刷新页
            }
        }
    }

    /**
     * One selectable recipient built from an array of user id, name, icon URL and an optional
     * fourth tag; an array with fewer than three entries throws ArrayIndexOutOfBoundsException.
     */
    final static class GiftInfo {
        public GiftInfo(String[] array) {
            userId= array[0];
            name= array[1];
            iconUrl= array[2];
            // A missing fourth entry leaves tag null, which hides the tag marker.
            if(array.length>=4) {
                tag = array[3];
            }else tag= null;
        }
        public final String userId;
        public final String name;
        public final String iconUrl;
        public final String tag;
    }

    /**
     * Resets the count popup's flag so the next tap can open it again.
     */
    public static void onNumPopupDismissed(GiftDialog dialog) {
        dialog.numPopwShown = false;
    }

    /**
     * Resets the recipient popup's flag in the same way.
     */
    public static void onPeoplePopupDismissed(GiftDialog dialog) {
        dialog.peoplePopShown = false;
    }

    /**
     * Called by onNumClick after a count is picked.
     */
    static void clearNumPopupShown(GiftDialog dialog) {
        dialog.numPopwShown = false;
    }

    /**
     * Called by onUserClick after a recipient is picked.
     */
    static void clearPeoplePopupShown(GiftDialog dialog) {
        dialog.peoplePopShown = false;
    }

    // Accessors for the dialog's listeners and adapters
    static void setSelectedUserId(GiftDialog dialog, String userId) {
        dialog.selectedUserId = userId;
    }

    static void setSelectedGiftKey(GiftDialog dialog, String giftKey) {
        dialog.selectedGiftKey = giftKey;
    }

    static boolean isNumPopupShown(GiftDialog dialog) {
        return dialog.numPopwShown;
    }

    static boolean isPeoplePopupShown(GiftDialog dialog) {
        return dialog.peoplePopShown;
    }

    static LiveData<ArrayList<GiftInfo>> getUserLiveData(GiftDialog dialog) {
        return dialog.userLiveData;
    }

    /**
     * Returns the in-page position, which is -1 when no gift is selected.
     */
    static int getSelectedPosition(GiftDialog dialog) {
        return dialog.curSelectItemPosi;
    }

    static String getSelectedGiftKey(GiftDialog dialog) {
        return dialog.selectedGiftKey;
    }

    static ImageView getIconView(GiftDialog dialog) {
        return dialog.iconiv;
    }

    static View getTagView(GiftDialog dialog) {
        return dialog.tagview;
    }

    static TextView getNameView(GiftDialog dialog) {
        return dialog.nametv;
    }

    static TextView getNumView(GiftDialog dialog) {
        return dialog.numtv;
    }

    static ViewPager2 getViewPager(GiftDialog dialog) {
        return dialog.vp;
    }

    static void setSelectNum(GiftDialog dialog, int num) {
        dialog.selectnum = num;
    }

    static void setSelectedPosition(GiftDialog dialog, int position) {
        dialog.curSelectItemPosi = position;
    }

    /**
     * Guards showPeoplePopup; it stays false until the recipient popup is shown.
     */
    private boolean peoplePopShown = false; // 默认人物选择框 cancel 状态

}
