package com.renlevik.plugin.zenraria;

import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.chatutil.ServerUrls;
import app.zenraria.ui.BottomPaddingInsetsListener;
import app.zenraria.ui.ChatListTransitionCallback;
import app.zenraria.ui.ConditionalInsetsListener;
import app.zenraria.ui.FinishWithMessageObserver;
import app.zenraria.ui.InitMuteBackStackListener;
import app.zenraria.ui.PlaybackStateViewModel;
import app.zenraria.ui.PopupShowOrBindRunnable;

import live.alohanow.voicemate.R;

/**
 * Hosts the voice mate screens: the prompt grid (ZenraRiaFragment2) first, the chat list
 * (ZenraRiaFragment) after its "rc" result. The config loads on a worker; a non-empty result
 * text is shown and finishes the activity.
 */
public class ZenraRiaActivity extends AppCompatActivity {

    public static int STATE_FLAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);

        // The fragments pad themselves from the insets the view model holds.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        PlaybackStateViewModel insets = new ViewModelProvider(this).get(PlaybackStateViewModel.class);
        // Below Android 11 the keyboard height comes from ZenraRiaFragment's measuring popup.
        boolean api30 = Build.VERSION.SDK_INT >= 30;
        ViewCompat.setOnApplyWindowInsetsListener(container,
                new ConditionalInsetsListener(api30, insets, new BottomPaddingInsetsListener(container)));
        if (api30) {
            ViewCompat.setWindowInsetsAnimationCallback(container, new InsetsAnimationCallback(insets, container));
        }

        FragmentManager fm = getSupportFragmentManager();
        fm.setFragmentResultListener("rc", this, new ChatListTransitionCallback(this));
        fm.addOnBackStackChangedListener(new InitMuteBackStackListener(this));
        if (savedInstanceState == null) {
            fm.beginTransaction().replace(R.id.container, new ZenraRiaFragment2()).commit();
        }

        MutableLiveData<String> result = new MutableLiveData<>();
        result.observe(this, new FinishWithMessageObserver(this));
        ServerUrls.workerPool.execute(new PopupShowOrBindRunnable(0, this, result));
    }
}
