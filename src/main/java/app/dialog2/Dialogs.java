/*
 * Groups the app's small dialogs: a notification-permission hint fragment, a buddy picker
 * fragment, and static helpers that open the points shop, the region picker and the match-language
 * picker. The buddy picker loads users on a worker thread and posts them through LiveData.
 * BuddyListObserver then hands them to BuddyAdapter, whose rows send a request and open a chat.
 * The region and language pickers build their display lists here, show a CustomAlertBuilderList
 * dialog and leave the pick itself to RegionPickListener and LanguagePickListener.
 * resolveRegionKey maps a localized region label back to its resource key name.
 */
package app.dialog2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;
import com.velbetro.sayhi.points.BuyPointsActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.chatutil.ServerUrls;
import app.chatutil.MessageTextUtils;
import app.chatutil.SessionPrefs;
import app.effect.UserProfile;
import app.social.ui.FlagLanguageAdapter;
import app.theme.ThemeHelper;

import common.customview.CustomAlertBuilderList;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.MyViewHolder;

import provider.BlockContract;
import provider.ContactContract;

import java.util.ArrayList;
import java.util.Locale;

import live.alohanow.MainActivity;
import live.alohanow.R;

/**
 * Holds no state of its own; everything is reached through static methods or the nested fragments.
 */
public final class Dialogs {
    /**
     * Frameless, transparent dialog whose button asks for the POST_NOTIFICATIONS permission
     * through an Activity Result launcher.
     */
    public static class NotificationHintFragment extends DialogFragment {

        private ActivityResultLauncher<String> permissionLauncher;
        public static final int DEFAULT_INDEX = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // STYLE_NO_FRAME with a transparent theme leaves only the inflated layout visible.
            setStyle(STYLE_NO_FRAME, R.style.Theme_Transparent);
            // The launcher has to be registered here, during creation, because the Activity Result
            // API rejects registration once the fragment has started; the outcome is delivered to
            // PermissionResultCallback.
            this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this)
            );
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Dims what lies behind the dialog to 65 percent; getDialog() is non-null only while
            // the fragment is shown as a dialog, which this line requires.
            AppUtils.setDialogDim(getDialog(), 0.65F);
            // Color 0 is fully transparent ARGB, so content shows through the status bar.
            getDialog().getWindow().setStatusBarColor(0);
            return inflater.inflate(R.layout.dialog_notification_hint, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The hint's button1 hands the tap to DialogClickListener with code 1.
            view.findViewById(android.R.id.button1).setOnClickListener(new DialogClickListener(this, 1));
        }



        /**
         * Starts the permission request, writes the per-account flag, then closes the hint; the
         * grant or denial arrives later in PermissionResultCallback. The fragment must still be
         * attached here, because getActivity() supplies the preferences context.
         */
        public static void allowNotifications(NotificationHintFragment self) {

            self.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            // 현재 계정의 notify_perm 플래그를 false로 저장
            Context context = self.getActivity();
            // The key is per account: with hi number "123" the flag is stored as "notify_perm123"
            // in the "rxs" preferences.
            String hi = SessionPrefs.getHiNo(context);

            context.getSharedPreferences("rxs", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("notify_perm" + hi, false).apply();

            // 처리가 끝났으므로 다이얼로그 닫기
            self.dismiss();
        }
    }




    /**
     * Shows users drawn from the contact table and the block table. Tapping one sends a request
     * tagged with the "d" argument, opens the chat with that user and closes the picker.
     */
    public static class BuddyPickerFragment extends DialogFragment {

        /**
         * Caches one row's avatar and name views; it rides in MyViewHolder.vh so binding skips
         * findViewById.
         */
        private static final class BuddyViewHolder {
            public final ImageView avatar;
            public final TextView name;

            public BuddyViewHolder(View v) {
                avatar = v.findViewById(android.R.id.icon);
                name = v.findViewById(android.R.id.text1);
            }
        }




        /**
         * Feeds buddies to the RecyclerView; its list starts empty, so the picker shows no rows
         * until setBuddies swaps in a loaded list.
         */
        static class BuddyAdapter extends RecyclerView.Adapter<MyViewHolder> {
            private final BuddyPickerFragment fragment;
            private final FragmentActivity activity;
            private final LayoutInflater inflater;
            private ArrayList<UserProfile> buddies = new ArrayList<>();

            public BuddyAdapter(BuddyPickerFragment fragment) {
                this.fragment = fragment;
                // The activity is captured once; the adapter is built in onViewCreated, while the
                // fragment is attached, so it is non-null then.
                this.activity = fragment.getActivity();
                this.inflater = LayoutInflater.from(this.activity);
                // Stable ids come from getItemId, which returns the row position.
                setHasStableIds(true);
            }

            @NonNull
            @Override
            public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                   int viewType) {
                View view = inflater.inflate(R.layout.sub_select_item, parent, false);
                BuddyViewHolder vh = new BuddyViewHolder(view);
                MyViewHolder holder = new MyViewHolder(view);
                // onBindViewHolder casts vh back to BuddyViewHolder, so every holder has to be
                // made here.
                holder.vh = vh;

                // 아이템 클릭 리스너 설정
                view.setOnClickListener(new BuddyClickListener(this, holder));

                return holder;
            }

            /**
             * Resolves the tapped row at click time, sends a chat request to that user with the
             * fragment's source tag, opens the chat, then dismisses the picker.
             */
            public static void handleItemClick(BuddyAdapter self, MyViewHolder holder) {
                int pos = holder.getBindingAdapterPosition();
                // NO_POSITION (-1) comes back when the holder is no longer bound, for example
                // during a list replacement, so the tap is ignored instead of indexing -1.
                if (pos < 0) return;

                UserProfile profile = self.buddies.get(pos);
                ChatManager.getInstance().sendRequest(self.fragment.getActivity(), profile.userId, self.fragment.source, true, null);
                ActivityNavigator.openChat(self.fragment.getActivity(), profile);
                // 선택 후 다이얼로그 닫기
                self.fragment.dismiss();
            }

            @Override
            public final int getItemViewType(int position) {
                // The default returns 0, so all rows share the single sub_select_item view type.
                return super.getItemViewType(position);
            }

            @Override
            public void onBindViewHolder(@NonNull MyViewHolder holder,
                                         int position) {
                // Each row shows the masked name; Glide loads the avatar circle-cropped in both
                // branches below.
                UserProfile profile = buddies.get(position);
                BuddyViewHolder vh = (BuddyViewHolder) holder.vh; // MyViewHolder에서 캐스팅
                vh.name.setText(profile.getMaskedName());

                final String iconPath = profile.avatarFile;
                // TextUtils.isEmpty is true for null and "", so users without an avatar file get
                // the default drawable directly, with no network load.
                if (TextUtils.isEmpty(iconPath)) {
                    Glide.with(vh.avatar).asDrawable().load(ThemeHelper.getDrawableSafe(
                            activity,
                            R.drawable.avatar_unknown_default
                    )).circleCrop().into(vh.avatar);
                } else {
                    // A stored avatar path becomes a URL through resolveIconUrl; the default
                    // drawable serves as the placeholder until the image arrives.
                    RequestBuilder<Drawable> th = Glide.with(vh.avatar)
                            .load(MessageTextUtils.resolveIconUrl(iconPath)).circleCrop();
                    th.placeholder(ThemeHelper.getDrawableSafe(
                            activity,
                            R.drawable.avatar_unknown_default
                    )).into(vh.avatar);
                }

            }

            @Override
            public int getItemCount() {
                return buddies.size();
            }

            public final void setBuddies(ArrayList<UserProfile> list) {
                // The passed list itself becomes the backing list, without a copy, and the full
                // refresh rebinds every row.
                this.buddies = list;
                this.notifyDataSetChanged(); // 데이터 변경 시 UI 갱신
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so an id names a slot rather than a user.
                return position;
            }
        }



        public final static int DEFAULT_INDEX = 0;
        /**
         * Written once by loadBuddies from the worker thread via postValue and observed on the
         * main thread.
         */
        private final MutableLiveData<ArrayList<UserProfile>> buddiesData = new MutableLiveData<>();

        /**
         * Runs on ServerUrls.workerPool, off the main thread, because it walks two
         * content-provider queries and loads one profile per row. It gathers profiles from the
         * contact table and the block table, merges them and posts the result.
         */
        public static void loadBuddies(BuddyPickerFragment fragment) {
            final MutableLiveData<ArrayList<UserProfile>> liveData = fragment.buddiesData;
            final Context context = fragment.getContext();

            // --- 1: 연락처 테이블에서 로딩 ---
            final ArrayList<UserProfile> contactList = new ArrayList<>();
            Cursor cContact = null;
            try {
                final ContentResolver cr = context.getContentResolver();
                // Any failure in this first stage is logged and leaves contactList with whatever
                // was loaded so far; the finally block still closes the cursor.
                cContact = cr.query(ContactContract.CONTENT_URI,
                        ChatHelper.SUMMARY_COLUMNS, null, null, null);
                if (cContact != null) {
                    // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                    // loop body never runs.
                    cContact.moveToFirst();
                    while (!cContact.isAfterLast()) {
                        // Column 0 holds a numeric id, turned into its decimal string, so 42
                        // becomes "42"; rows whose profile loads as null are skipped.
                        UserProfile profile = ChatHelper.loadUser(cr, "" + cContact.getLong(0));
                        if (profile != null) contactList.add(profile);
                        cContact.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cContact != null) try {
                    cContact.close();
                } catch (Exception ignored) {
                }
            }

            // --- 2: 두 번째 테이블에서 로딩 ---
            final ArrayList<UserProfile> blockList = new ArrayList<>();
            final ContentResolver cr = context.getContentResolver();
            // Only the _id column is read; each id is looked up through ChatManager.findUser.
            Cursor cBlock = cr.query(
                    BlockContract.CONTENT_URI.buildUpon().build(),
                    new String[]{"_id"},
                    null,
                    null,
                    null
            );

            cBlock.moveToFirst();
            while (!cBlock.isAfterLast()) {
                String blockeeId = String.valueOf(cBlock.getLong(0));
                // Skips reserved ids, negative ids (their string starts with "-", so -7 gives
                // "-7") and the id "10003"; the contact list is filtered by the same three tests
                // below.
                if (!AppUtils.isReservedId(blockeeId) && !blockeeId.startsWith("-") && !blockeeId.equals("10003")) {
                    UserProfile profile = ChatManager.findUser(context, blockeeId);
                    if(profile != null ) {
                        blockList.add(profile);
                    }
                }
                cBlock.moveToNext();
            }
            cBlock.close();


            // --- 3: 합집합 처리 (중복 제거) ---
            ArrayList<UserProfile> finalPool = new ArrayList<>(blockList);
            for (UserProfile p : contactList) {
                String uid = p.userId;
                // contains compares with UserProfile.equals, so a user found in both tables is
                // added once; entries from the block list are kept as they were loaded.
                if (!AppUtils.isReservedId(uid) && !uid.startsWith("-") && !uid.equals("10003") && !finalPool.contains(p)) {
                    finalPool.add(p);
                }
            }

            // postValue hands the list to the main thread, where BuddyListObserver passes it on to
            // the adapter.
            liveData.postValue(finalPool);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loading starts before the view exists; LiveData keeps the latest value, so the
            // observer attached in onViewCreated still receives a list posted earlier.
            ServerUrls.workerPool.execute(() -> loadBuddies(this));
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            return inflater.inflate(
                    R.layout.dialog_select_buddy, container, false
            );
        }

        /**
         * Tag from the "d" argument, sent with every chat request; arguments must be set or
         * onViewCreated throws when it reads them.
         */
        private String source;

        @Override
        public void onViewCreated(@NonNull View view,
                                  @Nullable Bundle savedInstanceState) {
            // The width is the screen width less 40dp and the height a fixed 600dp; if 40dp is
            // 120px on a 1080px-wide screen, the dialog is 960px wide.
            getDialog().getWindow().setLayout(
                    AppUtils.getScreenWidth(getActivity())
                            - AppUtils.dpToPx(getActivity(), 40),
                    AppUtils.dpToPx(getActivity(), 600)
            );
            // A transparent window background lets the layout draw its own shape.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));


            RecyclerView list = view.findViewById(android.R.id.list);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));

            source = getArguments().getString("d");

            BuddyAdapter adapter = new BuddyAdapter(this);
            list.setAdapter(adapter);
            // Tied to the view lifecycle, so a recreated view gets a fresh observer and adapter
            // while the old observer is dropped.
            buddiesData.observe(
                    this.getViewLifecycleOwner(),
                    new BuddyListObserver(adapter)
            );
        }
    }




    /**
     * Maps a localized region label back to its resource key name, so the text of
     * R.string.region_KR gives "region_KR". Labels are compared with the current locale's strings
     * in order. No match, including the picker's default and Global rows, returns null, and a null
     * label throws inside the try and also yields null.
     */
    static String resolveRegionKey(final Activity activity, final String selectedText) {
        try {
            String selectedKey = null;
            if (selectedText.equals(activity.getString(R.string.region_WestAndNorth_EU))) selectedKey = "region_WestAndNorth_EU";
            else if (selectedText.equals(activity.getString(R.string.region_Southern_Europe))) selectedKey = "region_Southern_Europe";
            else if (selectedText.equals(activity.getString(R.string.region_Eastern_Europe))) selectedKey = "region_Eastern_Europe";
            else if (selectedText.equals(activity.getString(R.string.region_South_Eastern_Asia))) selectedKey = "region_South_Eastern_Asia";
            else if (selectedText.equals(activity.getString(R.string.region_Western_Asia))) selectedKey = "region_Western_Asia";
            else if (selectedText.equals(activity.getString(R.string.region_Tradition_CN))) selectedKey = "region_Tradition_CN";
            else if (selectedText.equals(activity.getString(R.string.region_CN))) selectedKey = "region_CN";
            else if (selectedText.equals(activity.getString(R.string.region_KR))) selectedKey = "region_KR";
            else if (selectedText.equals(activity.getString(R.string.region_IN))) selectedKey = "region_IN";
            else if (selectedText.equals(activity.getString(R.string.region_TH))) selectedKey = "region_TH";
            else if (selectedText.equals(activity.getString(R.string.region_VN))) selectedKey = "region_VN";
            else if (selectedText.equals(activity.getString(R.string.region_TR))) selectedKey = "region_TR";
            else if (selectedText.equals(activity.getString(R.string.region_SA))) selectedKey = "region_SA";
            else if (selectedText.equals(activity.getString(R.string.region_Middle_East))) selectedKey = "region_Middle_East";
            else if (selectedText.equals(activity.getString(R.string.region_Northern_America))) selectedKey = "region_Northern_America";
            else if (selectedText.equals(activity.getString(R.string.region_Latin_America))) selectedKey = "region_Latin_America";
            else if (selectedText.equals(activity.getString(R.string.region_Brazil))) selectedKey = "region_Brazil";
            else if (selectedText.equals(activity.getString(R.string.region_Africa))) selectedKey = "region_Africa";
            else if (selectedText.equals(activity.getString(R.string.region_Oceania))) selectedKey = "region_Oceania";
            return selectedKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }










    /**
     * Shows the points-purchase dialog and hands the shown AlertDialog to billingManager before
     * the points list is attached; the adapter is created with both boolean flags false.
     */
    public static void showBuyPoints(final Activity activity, final BillingManager billingManager) {
        final CustomAlertBuilderRecyclerView builder = new CustomAlertBuilderRecyclerView(activity,0)
                .setTopIcon(R.drawable.img_points_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

        billingManager.setDialog(builder.setTitle(R.string.buy_points).show());
        // 포인트 어댑터 설정
        builder.setAdapter(new BuyPointsActivity.PointsAdapter(activity, billingManager,false,false));
    }






    /**
     * Builds 21 labels: index 0 is the default entry, index 1 Global, then 19 regions in the order
     * resolveRegionKey checks them. The dialog opens only when AccountSession.channel is
     * non-empty, with row 0 checked. Once FlagLanguageAdapter.loadLanguages finishes,
     * RegionUpdateCallback receives the builder, the channel, the stored region and the label
     * list.
     */
    public static void showRegionPicker(final MainActivity activity) {
        ArrayList<String> regions = new ArrayList<>();
        regions.add(activity.getString(R.string.effect_default));
        int[] arr = { R.string.region_Global, R.string.region_WestAndNorth_EU, R.string.region_Southern_Europe,
                R.string.region_Eastern_Europe, R.string.region_South_Eastern_Asia, R.string.region_Western_Asia,
                R.string.region_Tradition_CN, R.string.region_CN, R.string.region_KR, R.string.region_IN,
                R.string.region_TH, R.string.region_VN, R.string.region_TR, R.string.region_SA,
                R.string.region_Middle_East, R.string.region_Northern_America, R.string.region_Latin_America,
                R.string.region_Brazil, R.string.region_Africa, R.string.region_Oceania };


        for (int index : arr) {
            regions.add(activity.getString(index));
        }

        // region 값이 존재할 때만 UI 구성 및 데이터 로딩
        if (AccountSession.channel == null || AccountSession.channel.length() <= 0) return;

        final String region = AccountSession.channel;
        final CustomAlertBuilderList builder = new CustomAlertBuilderList(
                activity, 1
        )
                .setTopIcon(R.drawable.img_region_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        builder.setTitle(R.string.region_preference);
        // The dialog is shown before its rows are set, and the shown instance is what
        // RegionPickListener receives.
        final AlertDialog dlg = builder.show();
        final String oldVal = SessionPrefs.getRegion(activity);
        builder.setItems(regions, new RegionPickListener(regions,activity,dlg), 0);
        FlagLanguageAdapter.loadLanguages(activity, FlagLanguageAdapter.languageList, FlagLanguageAdapter.flagNames,
                FlagLanguageAdapter.localizedNames, new RegionUpdateCallback(activity,
                builder,
                region,
                oldVal,
                regions));
    }

    /**
     * Lists 13 match languages with the current one first, each named in its own language, and
     * opens a single-choice dialog with row 0 checked.
     */
    public static void showLanguagePicker(final MainActivity activity) {
        // 현재 선택된 언어 구성
        final String currentLang = SessionPrefs.getMatchLanguage(activity);

        // 1. 배열 선언
        final String[] valueList = new String[13];
        String[] codeList = new String[13];

        String displayName = currentLang;
        try {
            // Passing the same locale to getDisplayLanguage names a language in itself, so "de"
            // gives "Deutsch"; on failure the raw code stays as the label.
            displayName = new Locale(currentLang)
                    .getDisplayLanguage(
                            new Locale(currentLang)
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
        valueList[0] = displayName;
        codeList[0] = currentLang;

        // 2. 현재 언어를 맨 앞에 두고, 나머지 언어를 순서대로 채움
        int pos = 1;
        // If the current language is among SessionPrefs.languages, it is skipped once and the
        // other 12 fill slots 1 to 12. If it is not, the first 12 entries fill those slots, pos
        // reaches 13 and the break drops the thirteenth.
        for (int i = 0; i < 13; i++) {
            // 현재 선택된 언어는 0번 자리에 이미 넣었으므로 리스트에서는 건너뜀
            if (currentLang.equalsIgnoreCase(SessionPrefs.languages[i])) {
                continue;
            }

            // 선택되지 않은 나머지 언어들을 pos 순서대로 채움
            codeList[pos] = SessionPrefs.languages[i];

            displayName = codeList[pos];
            try {
                displayName = new Locale(codeList[pos])
                        .getDisplayLanguage(
                                new Locale(codeList[pos])
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
            valueList[pos++] = displayName;

            if(pos >= 13) {
                break;
            }
        }

        final CustomAlertBuilderList builder = new CustomAlertBuilderList(
                activity, 1
        )
                .setTopIcon(R.drawable.img_region_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        builder.setTitle(R.string.region_preference);
        final AlertDialog dlg = builder.show();
        // 3. 리스너 설정

        builder.setItems(valueList, new LanguagePickListener(activity, codeList,dlg), 0);
    }
}
