/*
 * Shows the animation plugin catalogue as a two-column grid of banner cells, and opens a load
 * dialog when a cell is tapped. The activity hands its boolean intent extra to
 * ExploreAnimFragment. Without the flag, the fragment shows the whole catalogue from
 * AnimCatalog.getAnimList. With the flag, it observes the shared tab list of
 * SmileyPanel.SmileyViewModel and shows only animations not already in it. In that mode a sort
 * item appears once two or more tabs exist; it sends the tabs to SmileySettingsActivity and hands
 * the reordered result to the view model on AccountSession.executor. Tab names and plugin package
 * names differ only by the 20-character prefix that substring(20) strips.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import app.callbacks2.DispatchTask;
import app.callbacks2.ExploreCallback;
import app.callbacks2.ListObserver;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.effect.ImageRef;
import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import live.alohanow.R;
import live.alohanow.SmileySettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class ExploreAnimListActivity extends SwipeActionBarActivity {
    public final static int DEFAULT_FLAG = 0;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_anim);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = new ExploreAnimFragment();

        final Intent i = getIntent();
        // The flag defaults to false, which gives the full catalogue; the fragment reads it back
        // from the "b" argument in onViewCreated.
        final boolean flag = i.getBooleanExtra("live.aha.dt", false);
        Bundle b = new Bundle();
        b.putBoolean("b", flag);
        f.setArguments(b);
        // Puts the fragment into R.id.container under the tag expAnim, replacing any fragment
        // already there.
        ft.replace(R.id.container, f, "expAnim");
        ft.commit();
    }


    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
           // The up button finishes through ActivityNavigator rather than the default up
           // navigation, and the event is consumed.
           ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ExploreAnimFragment extends Fragment {
        public final static int DEFAULT_CODE = 0;

        /**
         * Holds one grid cell: the first child of the root is the banner image, and text1 is its
         * caption.
         */
        public static final class AnimViewHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbnail;
            public final TextView label;
            // The layout's own background, restored when a cell has no animation colour.
            public final Drawable.ConstantState defaultBackground;


            public AnimViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) ((ViewGroup) v).getChildAt(0);
                label = v.findViewById(android.R.id.text1);
                final Drawable bg = ((View) thumbnail.getParent()).getBackground();
                // Keeping the constant state rather than the Drawable lets onBindViewHolder create
                // a separate copy each time it restores the background.
                defaultBackground = bg == null ? null : bg.getConstantState();
                final HashMap<String, Drawable> map = ThemeHelper.drawableMap;
            }
        }

        /**
         * Binds a list of ImageRef entries to grid cells; updateList replaces items as a whole,
         * and both binding and click handling read it by position.
         */
        public static final class AnimAdapter extends RecyclerView.Adapter {

            /**
             * Starts empty, so getItemCount is 0 until the first updateList.
             */
            private ArrayList items = new ArrayList();
            private final Activity activity;
            private AnimSortCallback listener;
            /**
             * Banner height in pixels, computed once in the constructor and applied to every new
             * holder.
             */
            private final int itemHeight;

            private final LayoutInflater inflater;

            @Override
            public final int getItemCount() {
                return items.size();
            }

            @Override
            public final long getItemId(int position) {
                // The id is the position itself, which is what the constructor declares as stable.
                return position;
            }

            /**
             * Called through ItemClickListener. It reads the position at click time and ignores
             * the click while the holder has no adapter position, for example during a pending
             * data change. It then opens LoadAnimDialog for the tapped entry's package name and
             * id, passing the callback's flag inverted.
             */
            public static void onItemClick(AnimAdapter adapter, AnimViewHolder holder) {
                final int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final ImageRef ref = (ImageRef) adapter.items.get(position);
                final AnimSortCallback listener = adapter.listener;
                // Nothing opens if the adapter was built without a callback.
                if (listener != null) {
                    final ExploreCallback callback = (ExploreCallback) listener;
                    AnimListActivity.LoadAnimDialog.show2(callback.exploreActivity.getActivity(), ref.getPackageName(), ref.getId(), !callback.flag);
                }
            }

            @Override
            public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final AnimViewHolder avh = (AnimViewHolder) holder;
                final ImageRef ref = (ImageRef) items.get(position);
                // Glide loads the banner asynchronously into the thumbnail and replaces any
                // earlier request on the same recycled view.
                Glide.with(activity).load(ref.location).into(avh.thumbnail);

                avh.label.setText(ref.getId());


                // 0 means no colour was found; only packages with the plugin prefix can get one.
                int colorId = 0;

                final String pkg = ref.getPackageName();
                if (pkg.startsWith("com.renlevik.plugin.")) {
                    // strip the "com.renlevik.plugin." prefix
                    String animName = pkg.substring(20);
                    // Maps the display name to the resource-safe name at the same index. For
                    // example, "com.renlevik.plugin.Arab" becomes "Arab", then index 27, then
                    // "arabmarid", then colour "statesbar_bkg_arabmarid".
                    final int index = Arrays.asList(AnimCatalog.displayNames).indexOf(animName);
                    if (index >= 0) {
                        animName = AnimCatalog.lowerNames[index];
                    }
                    // getIdentifier returns 0 when no colour resource has that name, so unknown
                    // animations keep the default background.
                    int id1 = activity.getResources().getIdentifier("statesbar_bkg_" + animName, "color", activity.getPackageName());
                    if (id1 != 0) {
                        colorId = ContextCompat.getColor(activity, id1);
                    }
                }
                // The else branch matters because holders are recycled: without it, a cell would
                // keep the colour of the animation it showed before.
                if (colorId != 0) {
                    ((View) avh.thumbnail.getParent()).setBackgroundColor(colorId);
                } else {
                    ((View) avh.thumbnail.getParent()).setBackground(avh.defaultBackground == null ? null : avh.defaultBackground.newDrawable(activity.getResources()));
                }
            }

            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated with attachToRoot false because RecyclerView attaches the cell itself.
                final View view = inflater.inflate(R.layout.sub_plugin_item_new, parent, false);
                final AnimViewHolder holder = new AnimViewHolder(view);
                // The shared height is set on the image's layout params before the cell is first
                // laid out.
                holder.thumbnail.getLayoutParams().height = itemHeight;

                // Kind 1 makes ItemClickListener call AnimAdapter.onItemClick; passing the holder
                // means the position is read only when the cell is tapped.
                view.setOnClickListener(new ItemClickListener(this, holder, 1));
                return holder;
            }

            public final void updateList(final ArrayList<ImageRef> list) {
                // The list is kept by reference, not copied, and notifyDataSetChanged rebinds
                // every cell.
                items = list;
                notifyDataSetChanged();
            }

            public AnimAdapter(FragmentActivity a, ExploreCallback lisenter) {
                // Stable ids must be enabled before the adapter is attached to a RecyclerView.
                setHasStableIds(true);

                this.activity = a;
                this.inflater = a.getLayoutInflater();
                this.listener = lisenter;
                // Half the screen width (one of two grid columns) scaled by 500/1024, with integer
                // division at each step. A 1080-pixel screen gives 1080/2 = 540, then 540*500 =
                // 270000, then 270000/1024 = 263.
                this.itemHeight = AppUtils.getScreenWidth(a) / 2 * 500 / 1024;
            }


        }

        /**
         * Empty marker type; onItemClick casts it to ExploreCallback to reach that class's fields.
         */
        public interface AnimSortCallback {


        }

        /**
         * Set to true once the tab list has two or more entries, and never reset in this class;
         * onCreateOptionsMenu reads it.
         */
        private boolean showSortMenu = false;

        /**
         * Both stay null unless the fragment was created with the flag set; onOptionsItemSelected
         * checks sortLauncher before using it.
         */
        private ActivityResultLauncher<Intent> sortLauncher = null;
        private SmileyPanel.SmileyViewModel animSorter = null;


        /**
         * Handles the result of the sort screen. Each returned package loses its 20-character
         * prefix, so packages ending in Sand and Arab become ["Sand", "Arab"]. The names go to the
         * view model through a DispatchTask on AccountSession.executor. A cancelled result changes
         * nothing, and malformed JSON is printed and ignored.
         */
        public static void onSortResult(ExploreAnimFragment frag, final ActivityResult result) {

            if (result.getResultCode() == Activity.RESULT_OK) {
                final Intent intent = result.getData();
                // SmileySettingsActivity returns the plugin packages as a JSON array; the tab list
                // holds the names after the "com.renlevik.plugin." prefix.
                try {
                    final JSONArray packages = new JSONArray(intent.getStringExtra("live.aha.dt"));
                    final ArrayList<String> newNames = new ArrayList<>(packages.length());
                    for (int i = 0; i < packages.length(); i++) {
                        newNames.add(packages.getString(i).substring(20));
                    }
                    final SmileyPanel.SmileyViewModel sorter = frag.animSorter;
                    // frag.animSorter is set here, because the launcher that delivers this result
                    // exists only when the flag was set, and animSorter is assigned just before
                    // it.
                    AccountSession.executor.execute(new DispatchTask(sorter, newNames, 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // fragment_find supplies the RecyclerView and the empty view that onViewCreated looks
            // up by their android ids.
            return inflater.inflate(R.layout.fragment_find, container, false);
        }


        @Override
        public final void onCreateOptionsMenu(Menu menu, MenuInflater inf) {
            super.onCreateOptionsMenu(menu, inf);
            // The sort item is added only after the tab observer has set showSortMenu and
            // invalidated the menu, which makes this method run again.
            if (showSortMenu) {
                MenuItem mi = menu.add(Menu.NONE, 1, Menu.NONE, R.string.sort);
                mi.setIcon(android.R.drawable.ic_menu_sort_by_size);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        @Override
        public final boolean onOptionsItemSelected(final MenuItem item) {
            // Id 1 is the sort item added in onCreateOptionsMenu.
            if (item.getItemId() == 1) {

                if (sortLauncher != null) {
                    final Intent intent = new Intent(getActivity(), SmileySettingsActivity.class);
                    // SmileySettingsActivity takes the plugin packages as a JSON array.
                    final JSONArray packages = new JSONArray();
                    // The current tab names are read from the shared LiveData; a null value sends
                    // an empty JSON array.
                    final ArrayList<String> tabs = SmileyPanel.SmileyViewModel.getTabItems().getValue();
                    if (tabs != null) {
                        for (String tab : tabs) {
                            packages.put("com.renlevik.plugin." + tab);
                        }
                    }
                    intent.putExtra("live.aha.dt", packages.toString());
                    sortLauncher.launch(intent);
                }

                // The click is consumed even when no launcher exists.
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


        @Override
        public final void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            ((TextView) v.findViewById(android.R.id.empty)).setVisibility(View.GONE);

            final Bundle b = getArguments();
            // The activity sets the arguments before committing the fragment, so b is non-null for
            // fragments created there.
            final boolean flag = b.getBoolean("b");
            final RecyclerView rv = v.findViewById(android.R.id.list);

            // Two columns, matching the half-width banner height computed in AnimAdapter.
            rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
            rv.addItemDecoration(new ReceivedGiftsActivity.GridSpacingDecoration(1, 1));

            final FragmentActivity act = getActivity();
            final AnimAdapter adapter = new AnimAdapter(act,
                    new ExploreCallback(this, flag));
            rv.setAdapter(adapter);

            // In flag mode the grid follows the shared tab list; otherwise it shows the fixed
            // catalogue once.
            if (flag) {
                animSorter = SmileyPanel.SmileyViewModel.getInstance(act);
                // Registered here, before the fragment reaches STARTED, as the activity-result API
                // requires; results go to onSortResult.
                sortLauncher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> onSortResult(this, result)
                );
                // The map function runs again on every tab-list change. Each run rebuilds the
                // catalogue and drops entries already in the tabs, and the result reaches the
                // adapter through ListObserver, tied to the view lifecycle. With tabs ["Arab",
                // "Bob"], the 37 catalogue entries become 35, and because two tabs exist the sort
                // menu is switched on.
                Transformations.map(
                        SmileyPanel.SmileyViewModel.getTabItems(),
                        (kotlin.jvm.functions.Function1<ArrayList<String>, ArrayList>) mappedTabs -> {
                            ArrayList<ImageRef> list = AnimCatalog.getAnimList(ExploreAnimFragment.this.getContext());
                            ArrayList temp = new ArrayList();
                            // keep only animations that are not already in the tab list
                            for (final ImageRef item : list) {
                                // 20 is the length of "com.renlevik.plugin.", so the tab list is
                                // compared by bare display name, for example "Arab".
                                if (!mappedTabs.contains(item.getPackageName().substring(20))) {
                                    temp.add(item);
                                }
                            }

                            if (mappedTabs.size() >= 2) {
                                showSortMenu = true;
                                // invalidateOptionsMenu makes onCreateOptionsMenu run again so the
                                // sort item appears.
                                ExploreAnimFragment.this.getActivity().invalidateOptionsMenu();
                            }


                            return temp;
                        }).observe(
                        getViewLifecycleOwner(),
                        new ListObserver(adapter, 0));
                // Without this call the fragment's onCreateOptionsMenu is never invoked.
                setHasOptionsMenu(true);
            } else {
                // Without the flag there is no observer, no sort menu and no launcher.
                adapter.updateList(AnimCatalog.getAnimList(getContext()));
            }


        }


    }

    /**
     * Static catalogue of animations: two parallel name arrays, and getAnimList, which turns them
     * into ImageRef entries.
     */
    public static final class AnimCatalog {

        /**
         * Resource-safe names, index-aligned with displayNames; onBindViewHolder uses them for
         * colour resource names and getAnimList for banner file names.
         */
        public final static String[] lowerNames = new String[]{"bob", "duck", "fear", "hulk", "nini", "beauty", "black", "red", "dorara", "rabbit", "baby", "wanzi", "wildman", "chicken", "MOJO", "MrGold", "smcat", "sockman", "sockman2", "rico", "TF", "love", "TM", "banban", "pandada3", "dxh", "aladdin", "arabmarid", "bella", "samiercouple", "fishman", "kitty", "moustache", "morgan", "mrma", "sandcouple", "yellowchicken"};
        /**
         * Used in package names ("com.renlevik.plugin." + name) and in the tab lists. It must stay at
         * least as long as the ids array.
         */
        public final static String[] displayNames = new String[]{"Bob", "duck", "fear", "Hulk", "nini", "beauty", "black", "red", "dorara", "rabbit", "baby", "wanzi", "wildman", "chicken", "MOJO", "MrGold", "smcat", "sockman", "sockman2", "rico", "TF", "love", "TM", "banban", "pandada3", "dxh", "Aladdin", "Arab", "bella", "couple", "fish", "kitty", "ml", "Morgan", "Mrma", "Sand", "ychicken"};

        /**
         * Builds one ImageRef per entry of ids, in catalogue order, holding the localised title,
         * the plugin package name and a banner URL.
         */
        public static ArrayList<ImageRef> getAnimList(final Context c) {

            // Title strings, index-aligned with displayNames and lowerNames; all three hold 37
            // entries.
            final int[] ids = new int[]{R.string.anim_bob, R.string.anim_duck, R.string.anim_fear, R.string.anim_hulk, R.string.anim_nini,
                    R.string.anim_beauty, R.string.anim_black, R.string.anim_redgirl, R.string.anim_dorara, R.string.anim_rabbit,
                    R.string.anim_baby, R.string.anim_wanzi, R.string.anim_wildman, R.string.anim_chicken, R.string.anim_mojo,
                    R.string.anim_mrgold, R.string.anim_smellycat, R.string.anim_sockman, R.string.anim_sockman2, R.string.anim_rico,
                    R.string.anim_tinyfox, R.string.anim_tinylove, R.string.anim_tinyms, R.string.anim_banban, R.string.anim_pandada,
                    R.string.anim_beans, R.string.anim_aladdin, R.string.anim_arab, R.string.anim_bella, R.string.anim_samier,
                    R.string.anim_fish, R.string.anim_kitty, R.string.anim_moustache, R.string.anim_morgan, R.string.anim_mrma,
                    R.string.anim_sand, R.string.anim_ychicken,
            };

            final List<String> arlist = Arrays.asList("Aladdin", "Sand", "ml", "couple", "Arab");
            // Only the language code is compared, so every Arabic region counts.
            final boolean isArabic = java.util.Locale.getDefault().getLanguage().equals(new Locale("ar").getLanguage());
            final ArrayList<ImageRef> list = new ArrayList<>(ids.length);
            for (int i = 0; i < ids.length; i++) {
                final String anim = displayNames[i];
                final String animTitle = c.getString(ids[i]);
                c.getApplicationContext();
                // The package key that onBindViewHolder and the tab filter strip back with
                // substring(20).
                final String key = "com.renlevik.plugin." + anim;
                final String l = animTitle;


                // Every display name is distinct, so index equals i and name is lowerNames[i]; for
                // Arab that is arabmarid.
                int index = Arrays.asList(displayNames).indexOf(anim);
                String name = (index >= 0) ? lowerNames[index] : anim;

                // The banner file is the lower-cased resource name plus .png, so MOJO gives
                // mojo.png.
                final String url = (new StringBuilder("https://cdn1.example/banner/")).append(name.toLowerCase()).append(".png").toString();
                final ImageRef ref = new ImageRef(l, key, url);

                // Arabic locales list the Arabic-themed animations first
                if (isArabic && arlist.contains(anim)) {
                    // Each match is inserted at the front, so the five come out in reverse
                    // catalogue order: Sand, ml, couple, Arab, Aladdin, then the rest.
                    list.add(0, ref);
                } else {
                    list.add(ref);
                }
            }
            return list;
        }


    }
}
