/*
 * Displays one GIF, given by URL and item id in the intent, in a window with a dimmed background
 * and buttons to save, share, like and delete it. The activity copies its intent extras into the
 * fragment's arguments. The fragment checks those arguments, loads the GIF with Glide and attaches
 * listener objects to the buttons and root view. The static helpers take the fragment and view
 * model as parameters and work on the cached file held in the gif state. They save it on
 * AccountSession.executor, share it through a chooser, or return the item id and finish. Save and
 * share do nothing while that state is null.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.billing.AppUtils;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.profile.ProfileClickListener;

import app.callbacks2.DeleteClickListener;
import app.callbacks2.FavClickListener;
import app.callbacks2.FavIconObserver;
import app.callbacks2.FavResultCallback;
import app.callbacks2.FinishClickListener;
import app.callbacks2.FragmentUpdateCallback;
import app.callbacks2.GifSaveTask;
import app.callbacks2.TenorGifUpdateListener;
import app.callbacks2.ViewClickListener;

import callback.UpdateCallback;

import util.Pair2;

import java.io.File;

import live.alohanow.R;

public class TenorGifViewActivity extends AppCompatActivity {
    public final static int DEFAULT_CODE = 0;

    public static class TenorGifFragment extends Fragment {
        public final static int DEFAULT_CODE = 0;

        /**
         * Copied from the arguments in onCreate: the GIF URL, the item id (-1 when absent) and
         * whether the delete button is hidden.
         */
        private String url;
        private long itemId;
        private boolean hidden = false;

        /**
         * Saves the cached file only when ok is true and the gif state holds a file. The saved
         * name is the app name, an underscore and the item id, so id 42 ends in _42.
         */
        public static void onDownloadResult(TenorGifFragment frag, TenorGifHelper.TenorGifViewModel vm, UpdateCallback callback, Boolean ok) {
            final Pair2<File, TenorGifHelper.FavoriteState> itemPair = vm.getGifState().getValue();
            if (itemPair != null && ok) {
                AccountSession.executor.execute(new GifSaveTask(frag.getActivity(), callback, itemPair.first, frag.getString(R.string.app_name_aloha) + "_" + frag.itemId));
            }
        }

        public static void downloadWithPermission(TenorGifFragment frag, TenorGifHelper.TenorGifViewModel vm, UpdateCallback callback, ActivityResultLauncher permissionLauncher) {
            final Pair2<File, TenorGifHelper.FavoriteState> itemPair = vm.getGifState().getValue();
            if (itemPair != null) {

                // Below API level Q, writing to shared storage needs WRITE_EXTERNAL_STORAGE; from
                // Q on, the save proceeds without a check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(frag.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        // The save stops here; the grant result goes to the FavResultCallback
                        // registered with this launcher in onViewCreated.
                        permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                        return;
                    }
                }

                AccountSession.executor.execute(new GifSaveTask(frag.getActivity(), callback, itemPair.first, frag.getString(R.string.app_name_aloha) + "_" + frag.itemId));
            }
        }

        public static void finishWithResult(TenorGifFragment frag, AlertDialog dlg) {
            // Dismissing first keeps the dialog from leaking its window when the activity
            // finishes.
            dlg.dismiss();
            Intent i = new Intent();
            // The caller receives the item id under the live.aha.dt extra with RESULT_OK.
            i.putExtra("live.aha.dt", frag.itemId);
            frag.getActivity().setResult(Activity.RESULT_OK, i);
            frag.getActivity().finish();
        }

        public static void downloadGif(TenorGifFragment frag, TenorGifHelper.TenorGifViewModel vm) {
            try {
                final Pair2<File, TenorGifHelper.FavoriteState> p = vm.getGifState().getValue();
                if (p != null) {
                    // The name depends only on the item id, so sharing the same item again reuses
                    // the copy already in the share folder.
                    final String fileName = frag.getString(R.string.app_name_aloha) + "_" + frag.itemId + ".gif";
                    final File shareFolder = AppUtils.getShareDirectory(frag.getContext());
                    // The result of mkdirs is ignored, since a folder that already exists is fine.
                    shareFolder.mkdirs();
                    final File dst = new File(shareFolder, fileName);
                    if (dst.exists()) {
                        frag.shareGif(AppUtils.getShareFileUri(frag.getContext(), fileName));
                    } else {
                        // Otherwise the cached file is copied off the main thread; the
                        // TenorGifUpdateListener is built with this fragment and the file name.
                        AccountSession.executor.execute(new FileCopyTask(p.first, dst, new TenorGifUpdateListener(frag, fileName)));
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and the share is dropped.
                e.printStackTrace();
            }
        }

        /**
         * Resolves the file name in the share folder to a Uri through the given activity, then
         * shares it.
         */
        public static void shareFile(TenorGifFragment frag, Activity activity, String fileName) {
            frag.shareGif(AppUtils.getShareFileUri(activity, fileName));
        }

        private void shareGif(Uri fileUri) {
            // A file that cannot be resolved is silently not shared.
            if (fileUri == null) {
                return;
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/gif");
            i.putExtra(Intent.EXTRA_STREAM, fileUri);
            // A chooser titled with the share string is always shown, even when only one app can
            // take the GIF.
            startActivity(Intent.createChooser(i, getString(R.string.share)));
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle b = getArguments();
            url = b.getString("u");
            // -1 marks a missing id, which onViewCreated accepts only when hidden is set.
            itemId = b.getLong("id", -1L);
            hidden = b.getBoolean("hide", false);
        }

        @Override
        public final View onCreateView(
                LayoutInflater inf,
                ViewGroup c,
                Bundle savedInstanceState) {
            return inf.inflate(R.layout.fragment_view_tenor_gif, c, false);
        }

        @Override
        public final void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            // The screen is set up only when the URL is non-empty and starts with https or one
            // fixed plain-http GIF host prefix, and only with a real id or in hidden mode.
            // Otherwise the layout shows no image and has no click handlers.
            if (!TextUtils.isEmpty(url)
                    && (url.startsWith("https://")
                    || url.startsWith("http://cdn2.example/gif/"))
                    && (itemId >= 0L || hidden)) {

                final ImageView btLike = v.findViewById(R.id.bt_like);

                final FragmentActivity activity = getActivity();
                // The view model is scoped to the activity and built by a factory given the URL;
                // when an instance already exists it is returned and the factory is not used.
                final TenorGifHelper.TenorGifViewModel vm = new ViewModelProvider(activity, new TenorGifHelper.TenorGifViewModel.ViewModelFactory(activity.getApplication(), url)).get(TenorGifHelper.TenorGifViewModel.class);
                // FavIconObserver follows the gif state for the like button while the view exists.
                vm.getGifState().observe(getViewLifecycleOwner(), new FavIconObserver(this, btLike));

                final ImageView imageView = v.findViewById(android.R.id.icon);
                Glide.with(this).load(url).into(imageView);

                final FragmentUpdateCallback callback = new FragmentUpdateCallback(this, 1);
                final FavResultCallback callback2 = new FavResultCallback(this, vm, callback);
                // Registered during view creation, before the fragment reaches STARTED, as the
                // activity-result API requires; the grant result goes to callback2.
                final ActivityResultLauncher permissionLauncher = registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        callback2);
                v.findViewById(R.id.bt_save).setOnClickListener(
                        new FavClickListener(this, vm, callback, permissionLauncher));
                v.findViewById(R.id.bt_share).setOnClickListener(
                        new ViewClickListener(1, this, vm));
                v.findViewById(R.id.bt_like).setOnClickListener(
                        new ProfileClickListener(1, vm, btLike));

                // Hidden mode removes the delete button; otherwise DeleteClickListener handles it.
                if (hidden) {
                    v.findViewById(R.id.bt_delete).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.bt_delete).setOnClickListener(new DeleteClickListener(this));
                }
                // A tap on the root view goes to FinishClickListener.
                v.setOnClickListener(new FinishClickListener(this));

            }
        }


    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dims whatever is behind this window, by a dim amount of 0.75.
        AppUtils.setWindowDim(this, 0.75f);

        final Intent intent = getIntent();

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = new TenorGifFragment();
        final String url = intent.getStringExtra("live.aha.dt");
        final long itemId = intent.getLongExtra("live.aha.dt2", -1L);
        // hidden depends only on whether the extra exists, not on its value.
        final boolean hidden = intent.hasExtra("live.aha.dt9");
        Bundle b = new Bundle();
        b.putString("u", url);
        b.putLong("id", itemId);
        b.putBoolean("hide", hidden);
        f.setArguments(b);
        // The fragment fills the activity's content view directly, so no layout is set here.
        ft.replace(android.R.id.content, f, null);
        ft.commit();
    }


}
