/*
 * Shows a four-column grid of the animations in one package and lets the user send, view, save or
 * share each one. AnimListViewModel keeps a LiveData result and a progress LiveData per package in
 * static maps, so the activity and its loading dialog observe the same load. Each load runs on
 * AccountSession.executor. A failed load posts the package name on a shared static trigger. A
 * successful one posts an AnimationLoader that ObserverDispatcher uses for the grid. Callers reset
 * the trigger before observing it, and loadAnims puts its map entries in place before the
 * background task starts. GifEncodeDialog encodes one animation's frames into a GIF in the share
 * directory off the main thread, then saves it through a storage permission request.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrabex.chatroulette.request.RemoteFileFetcher;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.callbacks2.AnimListCallback;
import app.callbacks2.AnimListDialogClickListener;
import app.callbacks2.AnimListDismissObserver;
import app.callbacks2.AnimListItemCallback;
import app.callbacks2.AnimListLoadTask;
import app.callbacks2.AnimListResultObserver;
import app.callbacks2.FragmentUpdateCallback;
import app.callbacks2.GifFileObserver;
import app.callbacks2.GifSaveTask;
import app.callbacks2.ProgressTextObserver;
import app.chatutil.ServerUrls;
import callback.UpdateCallback;
import app.theme.ThemeHelper;
import app.billing.ActivityNavigator;
import app.billing.AnimationLoader;
import app.billing.AppUtils;
import app.billing.GifEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import live.alohanow.MainPageController;
import live.alohanow.R;

import org.json.JSONException;

/**
 * The activity needs the package id in the "live.aha.dt" extra. Without it the activity finishes
 * at once.
 */
public class AnimListActivity extends SwipeActionBarActivity {

	public static final int DEFAULT_TYPE = 0;


	/**
	 * Starts encoding in onCreate, before any view exists. The result reaches the UI only through
	 * gifFile, which the view observes once it is created.
	 */
	public static class GifEncodeDialog extends DialogFragment {

		public static final int MODE_NONE = 0;

		/**
		 * Posted from the executor thread and null until encoding succeeds. A null value makes
		 * onPermissionResult return without doing anything.
		 */
		private MutableLiveData<File> gifFile =new MutableLiveData<>();

		// Saves the encoded gif when granted, otherwise closes the dialog
		public static void onPermissionResult(GifEncodeDialog fragment, UpdateCallback callback, Boolean granted) {
			// A permission answer that arrives before encoding has posted a file is ignored.
			final File file = fragment.gifFile.getValue();
			if (file == null) {
				return;
			}
			if (granted) {
				FragmentActivity activity = fragment.getActivity();
				String name = file.getName();
				// Saving runs on the shared executor under the file's own name, the md5 hex of the
				// frame name plus ".gif".
				AccountSession.executor.execute(new GifSaveTask(activity, callback, file, name));
			} else {
				fragment.dismiss();
			}
		}

		/**
		 * Scans the package's frame entries for the one named by argument "n". Every path inside
		 * the match returns, so at most one entry is handled. With no match nothing is posted and
		 * the dialog keeps waiting.
		 */
		public static void encodeGif(GifEncodeDialog fragment, Context context) {
			final String pkg = fragment.getArguments().getString("pkg");
			final String name = fragment.getArguments().getString("n");
			final ArrayList<AnimationLoader.AnimFrame> frames = AnimationLoader.getFrames(context, pkg);
			for (AnimationLoader.AnimFrame frame : frames) {
				if (!frame.name.equals(name)) {
					continue;
				}
				try {

					final File dir = AppUtils.getShareDirectory(context);
					dir.mkdirs();
					// Because the name comes from the md5 of the frame name, a later request for
					// the same animation reuses an existing GIF instead of encoding it again.
					File f = new File(dir, AppUtils.md5Hex(frame.name) + ".gif");
					if (!f.exists() || !f.isFile()) {
						// Writes to a timestamped file in ServerUrls.localDir first. It is renamed
						// to the final name only after finish reports success, so a half-written
						// GIF never sits under the cached name.
						File tmpF = new File(ServerUrls.localDir, frame.name + System.currentTimeMillis());
						GifEncoder encoder = new GifEncoder();
						final OutputStream gifOut = new BufferedOutputStream(new FileOutputStream(tmpF));
						boolean encoded = false;
						try {
							encoder.start(gifOut);
							// Each frame is decoded from its own file and recycled right after
							// being added, so only one frame bitmap is held at a time.
							for (int p = 0; p < frame.frameCount; ++p) {
								Bitmap bmp = BitmapFactory.decodeFile(frame.getFrameFile(p).getAbsolutePath());
								encoder.addFrame(bmp);
								encoder.setDelay(frame.delays[p]);
								bmp.recycle();
							}
							encoded = encoder.finish();
						} finally {
							try {
								gifOut.close();
							} catch (IOException ignored) {
							}
							if (!encoded) {
								tmpF.delete();
							}
						}
						if (!encoded) {
							return;
						}
						// If the rename fails, nothing is posted, so GifFileObserver never fires.
						if (!tmpF.renameTo(f)) {
							return;
						}
					}
					// Uses postValue because this runs on the executor thread, not the main
					// thread.
					fragment.gifFile.postValue(new File(AppUtils.getShareDirectory(context), AppUtils.md5Hex(frame.name) + ".gif"));
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

		}

		/**
		 * Stores package, name and type under "pkg", "n" and "t", the keys encodeGif and
		 * onViewCreated read back.
		 */
		public static void show3(AnimListActivity activity, String pkg, String name, int type) {
			Bundle args = new Bundle();
			args.putString("pkg", pkg);
			args.putString("n", name);
			args.putInt("t", type);
			GifEncodeDialog dialog = new GifEncodeDialog();
			dialog.setArguments(args);
			dialog.show(activity.getSupportFragmentManager(), "gifEncoder");
		}

		@Override
		public final void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final Context context = getContext();

			// LiveData keeps its latest value, so an encode that finishes before onViewCreated is
			// still delivered to the observer added there.
			AccountSession.executor.execute(() -> encodeGif(this, context));
		}

		@Override
		public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.dialog_load_anim, container, false);
		}

		@Override
		public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			final int type = getArguments().getInt("t");
			final FragmentUpdateCallback callback = new FragmentUpdateCallback(this, MODE_NONE);
			// The permission launcher is registered here and handed to GifFileObserver with the
			// type and callback. AnimListCallback routes the permission answer back to this
			// dialog.
			final ActivityResultLauncher storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new AnimListCallback(this, callback));

			gifFile.observe(getViewLifecycleOwner(), new GifFileObserver(this, type, callback, storagePermissionLauncher));
		}


	}

	/**
	 * Progress dialog shown while a package loads. Cancelling it closes the activity only when the
	 * host is AnimListActivity.
	 */
	public static class LoadAnimDialog extends DialogFragment {

		public static final int MODE_NONE = 0;


		/**
		 * show() commits a fragment transaction, which throws if the activity state is already
		 * saved. The try logs that failure instead of crashing the caller.
		 */
		public static void show2(FragmentActivity activity, String pkg, String name, boolean showAppListOnFailure) {
			LoadAnimDialog dialog = new LoadAnimDialog();
			Bundle args = new Bundle();
			args.putString("pkg", pkg);
			args.putString("n", name);
			args.putBoolean("showListAct", showAppListOnFailure);
			dialog.setArguments(args);
			try {
				dialog.show(activity.getSupportFragmentManager(),LoadAnimDialog.class.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onCancel(@NonNull DialogInterface dialog) {
			super.onCancel(dialog);
			FragmentActivity activity = getActivity();
			if (activity instanceof AnimListActivity) {
				ActivityNavigator.finishWithTransition(activity, false);
			}
		}

		@Override
		public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.dialog_load_anim, container, false);
		}

		@Override
		public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			final String pkg = getArguments().getString("pkg");
			final String name = getArguments().getString("n");
			final boolean showAppListOnFailure = getArguments().getBoolean("showListAct", false);

			final MutableLiveData<String> trigger = AnimListViewModel.getTrigger();
			final AnimListViewModel viewModel;
			// Inside AnimListActivity this resolves the activity's own view model, so cancellation
			// follows the activity's lifetime. Other hosts get an instance tied to this dialog,
			// cleared when the dialog goes away.
			if (getActivity() instanceof AnimListActivity) {
				ViewModelStore animListViewStore = getActivity().getViewModelStore();
				viewModel = (new ViewModelProvider(animListViewStore, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))).get(AnimListViewModel.class);
			}
			else {
				viewModel = (new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))).get(AnimListViewModel.class);
			}
			// The trigger is static and shared by every screen. Posting an empty string overwrites
			// a package name left by an earlier failed load.
			AnimListViewModel.resetTrigger();
			trigger.observe(getViewLifecycleOwner(),new AnimListDismissObserver(this, pkg));
			// loadAnims hands back the cached LiveData when this package is already loading or
			// loaded, so reopening the dialog attaches to the same load instead of starting
			// another.
			viewModel.loadAnims(pkg).observe(getViewLifecycleOwner(), new AnimListResultObserver(this, showAppListOnFailure, pkg, name));
			// Progress comes as {done, total} int pairs from the load and goes to
			// ProgressTextObserver together with the message view.
			LiveData<int[]> state = AnimListViewModel.loadStates.get(pkg);
			if (state != null) {
				TextView tv = view.findViewById(R.id.tv_msg);
				state.observe(getViewLifecycleOwner(), new ProgressTextObserver(tv));
			}
		}


	}

	/**
	 * All load state lives in static maps keyed by package and shared by every instance. Only the
	 * cancelled flag belongs to one instance.
	 */
	public static final class AnimListViewModel extends AndroidViewModel {

		/**
		 * Holds the package name of the most recent failed load, or an empty string after a reset.
		 */
		private static final MutableLiveData<String> animTrigger = new MutableLiveData<>();
		/**
		 * Guarded by synchronizing on the map itself. An entry is removed on failure or
		 * cancellation, so the next loadAnims for that package starts over.
		 */
		public static final HashMap<String, LiveData<AnimationLoader>> animCache = new HashMap<>(20);

		public static final HashMap<String, LiveData<int[]>> loadStates = new HashMap<>(20);
		/**
		 * Volatile because onCleared sets it on the main thread while the download loop reads it
		 * on the executor thread.
		 */
		private volatile boolean cancelled = false;

		public AnimListViewModel(@NonNull Application application) {
			super(application);
		}


		public static void resetTrigger() {
			animTrigger.postValue("");
		}
		/**
		 * When the pack is already available it is loaded and posted at once. Otherwise it
		 * downloads each entry's file and every missing per-frame file, posting progress as it
		 * goes. A failed file does not stop the loop. The error is reported only after all files
		 * have been tried.
		 */
		public static void loadAnim(AnimListViewModel viewModel, Context context, String pkg, MutableLiveData<AnimationLoader> result, MutableLiveData<int[]> state) {
			if (AnimationLoader.isAvailable(context, pkg)) {
				AnimationLoader animLoader = new AnimationLoader(viewModel.getApplication(), pkg);
				animLoader.load();
				result.postValue(animLoader);
				return;
			}
			final ArrayList<AnimationLoader.AnimFrame> frames = AnimationLoader.getFrames(viewModel.getApplication(), pkg);

			if (frames == null) {
				// A null frame list means nothing can be fetched. The cache entry is dropped and
				// the failure is signalled on the trigger.
				synchronized (animCache) {
					animCache.remove(pkg);
				}
				animTrigger.postValue(pkg);
				return;
			}
			AnimationLoader.AnimFrame.prepare(pkg);
			boolean error = false;
			int maxProgress = 0;
			int progress = 0;
			for (AnimationLoader.AnimFrame frame : frames) {
				// For example, entries with 3 and 5 frames give maxProgress (3+1)+(5+1)=10: one
				// step per entry file plus one per frame.
				maxProgress += frame.frameCount+1;
			}
			state.postValue(new int[]{0, maxProgress});
			for (AnimationLoader.AnimFrame frame : frames) {
				// A file that already exists in the app's files directory is not downloaded again.
				if (!context.getFileStreamPath(frame.name).exists()) {
					try {
						RemoteFileFetcher.downloadToFile(context.getFilesDir().getAbsolutePath(), frame.name, frame.getUrl());
					} catch (Exception e) {
						e.printStackTrace();
						error = true;
					}
					state.postValue(new int[]{++progress, maxProgress});
					// Cancellation is checked only between files, so a download in progress
					// finishes first. The cache entry is removed so a later loadAnims restarts
					// instead of returning a LiveData that would never get a value.
					if (viewModel.cancelled) {
						synchronized (animCache) {
							animCache.remove(pkg);
						}
						return;
					}
				}
				for (int i = 0; i < frame.frameCount; ++i) {
					final File out = frame.getFrameFile(i);
					if (!out.exists()) {
						final String url = frame.getFrameUrl(i);
						// Downloads into a "tmp"-prefixed, timestamped file in the same folder.
						// Only a complete body is renamed into place, so out.exists() on a later
						// run never counts a partial download.
						final File outTmp = new File(out.getParentFile(), "tmp" + System.currentTimeMillis() + '_' + out.getName());

						boolean ok = false;
						HttpURLConnection conn = null;
						InputStream is = null;
						OutputStream out2 = null;
						try {
							conn = (HttpURLConnection) new URL(url).openConnection();
							conn.setConnectTimeout(15000);
							is = new BufferedInputStream(conn.getInputStream());

							outTmp.createNewFile();
							out2 = new FileOutputStream(outTmp);

							final byte[] buffer = new byte[1024];
							int len = is.read(buffer);
							while ((len != -1)) {
								out2.write(buffer, 0, len);
								len = is.read(buffer);
							}

							try {
								is.close();
							} catch (Exception ignored) {
							}
							out2.close();
							conn.disconnect();
							// ok is true only when the rename succeeds. The streams are already
							// closed on that path, so the finally block skips cleanup.
							ok = outTmp.renameTo(out);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (!ok) {
								try {
									if (is != null) {
										is.close();
									}
								} catch (Exception ignored) {
								}
								try {
									if (out2 != null) {
										out2.close();
									}
								} catch (Exception ignored) {
								}
								if (conn != null) {
									conn.disconnect();
								}
							}
						}
						// The loop keeps going after a failed frame, so one run fetches as many
						// files as it can.
						if (!ok) {
							error = true;
						}
					}
					state.postValue(new int[]{++progress, maxProgress});
					if (viewModel.cancelled) {
						synchronized (animCache) {
							animCache.remove(pkg);
						}
						return;
					}
				}
			}

			// On any failure the cache entry is dropped and the package name posted, which is what
			// the trigger observers in the activity and dialog receive. Otherwise a fresh loader
			// is built once every file has been handled.
			if (error) {
				synchronized (animCache) {
					animCache.remove(pkg);
				}
				animTrigger.postValue(pkg);
			} else {
				AnimationLoader animLoader = new AnimationLoader(viewModel.getApplication(), pkg);
				animLoader.load();
				result.postValue(animLoader);
			}
		}
		/**
		 * Checking and registering under the animCache lock, before the task starts, stops a
		 * second caller from starting a duplicate load for the same package. The state LiveData is
		 * published in loadStates for the dialog's progress text.
		 */
		public final LiveData<AnimationLoader> loadAnims(String pkg) {
			final Application app = getApplication();

			MutableLiveData<AnimationLoader> result = new MutableLiveData<>();
			MutableLiveData<int[]> state = new MutableLiveData<>();
			synchronized (animCache) {
				if (animCache.containsKey(pkg)) {
					return animCache.get(pkg);
				}
				loadStates.put(pkg, state);
				animCache.put(pkg, result);
			}
			AccountSession.executor.execute(new AnimListLoadTask(this, app, pkg, result, state));
			return result;
		}

		@Override
		protected final void onCleared() {
			// Stops the background loop at its next check. The static maps otherwise outlive this
			// instance.
			cancelled = true;
			super.onCleared();
		}

		public static MutableLiveData<String> getTrigger() {
			return animTrigger;
		}
	}

	@Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		MainPageController.setupStatusBar(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ThemeHelper.inflateThemedView(this, R.layout.activity_anim_list, true);
		Intent it = getIntent();
        if (it == null || TextUtils.isEmpty(it.getStringExtra("live.aha.dt"))) {
            ActivityNavigator.finishWithTransition(this, false);
            return;
        }
        // The title comes from "live.aha.dt2". It is also passed to the loading dialog as the
        // animation name.
        String name = getIntent().getStringExtra("live.aha.dt2");
		setTitle(name);
        final String pkg = it.getStringExtra("live.aha.dt");

        RecyclerView rvAnims = findViewById(R.id.rv_anim);
        // Four columns, matching the adapter's item height of a quarter of the screen width.
        rvAnims.setLayoutManager(new GridLayoutManager(this, 4));
        rvAnims.addItemDecoration(new AnimGridDecoration());

        // The same instance LoadAnimDialog fetches from this activity's store, so closing the
        // activity also cancels the load.
        AnimListViewModel viewModel = (new ViewModelProvider(this,new ViewModelProvider.AndroidViewModelFactory(getApplication()))).get(AnimListViewModel.class);
		final MutableLiveData<String> trigger = AnimListViewModel.getTrigger();
		AnimListViewModel.resetTrigger();
		trigger.observe(this, new ErrorToastObserver(1, this, pkg));

		AnimListItemCallback listener = new AnimListItemCallback(this, pkg);
		viewModel.loadAnims(pkg).observe(this, new ObserverDispatcher(this, rvAnims, listener, 1));
        // After recreation the fragment manager restores an existing dialog under this tag, so
        // checking the tag keeps a second dialog from being added.
        if (getSupportFragmentManager().findFragmentByTag(LoadAnimDialog.class.getName()) == null) {
            LoadAnimDialog.show2(this, pkg, name, false);
        }
    }

    @Override
    protected final void onDestroy() {

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	static final class AnimViewHolder extends RecyclerView.ViewHolder {
		public final ImageView imageView;

		public AnimViewHolder(ImageView imageView) {
			super(imageView);
			this.imageView = imageView;

		}
	}

	/**
	 * One cell per name from the pack. From API 26 each cell shows an AnimationDrawable built on
	 * the executor and cached by name. Below that, Glide loads the file with that name from the
	 * app's files directory.
	 */
	public static final class AnimAdapter extends RecyclerView.Adapter {

		private final AnimationLoader pack;

		private final String[] names;
		private final AnimSelectListener listener;
		private final AnimListActivity activity;
		private final int itemSize;
		private final boolean useAnimationDrawable;

		private final HashMap<String, AnimationDrawable> drawableCache = new HashMap<>(50);
		private final HashSet<String> loadingKeys = new HashSet<>();

		public AnimAdapter(AnimListActivity act, AnimationLoader pack, AnimSelectListener listener) {
			this.activity = act;
			this.pack = pack;
			String[] pkgList = null;
			try {
				pkgList = pack.getNames();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If reading the names throws or yields null, the grid is simply empty.
			this.names = pkgList == null ? new String[0] : pkgList;
			this.listener = listener;
			itemSize = AppUtils.getScreenWidth(activity)/4;
			useAnimationDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
			setHasStableIds(true);
		}

		@Override
		public final int getItemCount() {
			return names.length;
		}

		@Override
		public final long getItemId(int position) {
			return names[position].hashCode();
		}

		@Override
		public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			final AnimViewHolder myAnimViewHolder = (AnimViewHolder) holder;
			final String name = names[position];
			if (!useAnimationDrawable) {
				File f = activity.getFileStreamPath(name);
				Glide.with(activity).load(f).diskCacheStrategy(DiskCacheStrategy.ALL).into(myAnimViewHolder.imageView);
			}
			else {
				AnimationDrawable drawable = drawableCache.get(name);
				if (drawable == null) {
					// add returns false when a build for this name has already started, so each
					// name is built at most once while the adapter lives, even across rebinds. The
					// key is never removed, so a build that fails is not tried again.
					if (loadingKeys.add(name)) {


						AccountSession.executor.execute(() -> {
							try {
								final AnimationDrawable drawable2 = pack.getAnimationDrawable(name);
								if (drawable2 != null) {
									activity.runOnUiThread(() -> {
										// The cache is written on the UI thread, the same thread
										// onBindViewHolder reads it on. NotifyRunnable then
										// rebinds the captured position so the cell picks up the
										// drawable.
										drawableCache.put(name, drawable2);
										new NotifyRunnable(this, position).run();
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						});
					}
				}
				else if (!drawable.isRunning()) {
					drawable.start();
				}
				// While the drawable is still being built, this sets null and the cell stays blank
				// until the rebind.
				myAnimViewHolder.imageView.setImageDrawable(drawable);
			}
		}

		@NonNull
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			ImageView v = new ImageView(activity);
			v.setBackgroundResource(R.drawable.bkg_lv_selected);// Make background effect

			// Height is a quarter of the screen width, so the four-column cells come out about
			// square.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize);
			v.setLayoutParams(layoutParams);

			AnimViewHolder holder = new AnimViewHolder(v);
			holder.itemView.setOnClickListener(new RecyclerClickListener(this, holder, 0));
			return holder;
		}

		/**
		 * The listener must be an AnimListItemCallback, since the activity and key are read from
		 * it. The dialog's four options, send, show, save and share, go to
		 * AnimListDialogClickListener with the item name.
		 */
		public static void showItemMenu(AnimAdapter adapter, AnimViewHolder holder) {
			int pos = holder.getBindingAdapterPosition();
			if (pos < 0 || adapter.listener == null) { // Adapter pos may be -1 if removed
				return;
			}String item = adapter.names[pos];
			final AnimListItemCallback callback = (AnimListItemCallback) adapter.listener;
			final AnimListActivity act = callback.activity;
			final String[] items ;
			items = new String[] {
					act.getString(R.string.send),
					act.getString(R.string.show_view),
					act.getString(R.string.save),
					act.getString(R.string.share)
			};
			new AlertDialog.Builder(act).setItems(items, new AnimListDialogClickListener(act, item, callback.key)).show();
		}

		/**
		 * Declares no methods; showItemMenu casts it to AnimListItemCallback to use it.
		 */
		public interface AnimSelectListener {
		}
	}

    /**
     * Insets every cell by 1 pixel on each side and draws an outline around each child in that
     * gap. Because the paint is transparent, the visible result is the 1-pixel spacing.
     */
    private static final class AnimGridDecoration extends RecyclerView.ItemDecoration {

        private final Paint gridPaint;

        public AnimGridDecoration() {
            gridPaint = new Paint();
            gridPaint.setColor(Color.TRANSPARENT);
            gridPaint.setStrokeWidth(1.0f);
            gridPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Add borders to all sides
            outRect.set(1, 1, 1, 1);
        }

        @Override
        public final void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // A stroke is centred on its path, so moving the edges out by 0.5 puts a 1-pixel
                // line in the inset gap. For example, a child left edge of 100 gives a line at
                // 99.5 that covers pixel 99.
                float left = child.getLeft() - 0.5f;
                float right = child.getRight() + 0.5f;
                float top = child.getTop() - 0.5f;
                float bottom = child.getBottom() + 0.5f;
                // Draw grid lines
                c.drawRect(left, top, right, bottom, gridPaint);
            }
        }

    }
}
