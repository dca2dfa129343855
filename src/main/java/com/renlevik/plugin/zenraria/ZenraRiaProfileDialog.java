/*
 * A frameless dialog, opened through showProfile, for setting up a voice mate. onViewCreated wires
 * an icon preview driven by iconLiveData, an image-pick-then-crop flow, a name field that only VIP
 * users can keep text in, a radio group preselected from the current config and a themed speed
 * slider. applyPersonality refills the speed, name and icon for a checked button. saveProfile
 * either saves at once or first asks for confirmation, and confirmSave finishes after that
 * confirmation. Both save paths end in saveSettings, which stores the id, name and icon and then
 * refreshes the current mate.
 */
package com.renlevik.plugin.zenraria;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.AppUtils;
import app.chatutil.GlideRequestManager;
import app.chatutil.SessionPrefs;
import app.theme.ThemeHelper;
import app.zenraria.ui.ApplyClickListener;
import app.zenraria.ui.CropResultCallback;
import app.zenraria.ui.DismissClickListener;
import app.zenraria.ui.DismissDialogClickListener;
import app.zenraria.ui.ImageLoadObserver;
import app.zenraria.ui.ImagePickClickListener;
import app.zenraria.ui.MultiActionClickListener;
import app.zenraria.ui.PickImageResultCallback;
import app.zenraria.ui.RadioCheckListener;
import app.zenraria.ui.ToggleVisibilityClickListener;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import common.customview.CustomAlertBuilderNew;

import hearsilent.discreteslider.DiscreteSlider;

import live.alohanow.voicemate.R;
import util.Pair2;

/**
 * Lets the user pick a voice mate personality, name, icon and speed. The three radio buttons map
 * to findZenraRia(gender, mode) as personality_1 = (1,0), personality_2 = (1,1) and personality_3
 * = (0,0). That mapping is repeated in several methods and must stay in sync.
 */
public class ZenraRiaProfileDialog extends DialogFragment {

    public static final int defaultIndex = 0;

    public ZenraRiaProfileDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent theme with no frame lets the inflated layout draw the whole dialog.
        setStyle(STYLE_NO_FRAME, live.alohanow.R.style.Theme_Transparent);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        AppUtils.setDialogDim(getDialog(),0.65f);
        return inflater.inflate(R.layout.voice_mate_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Sets the width to 70% of the screen, so a 1080px-wide screen gives 756px, while the
        // height wraps the content.
        getDialog().getWindow().setLayout(Math.round(AppUtils.getScreenWidth(getActivity()) * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);



        // Holds the icon shown in iv, which saveSettings later reads and stores. postValue
        // delivers on the main thread later, so getValue right after this call still returns null.
        final MutableLiveData<String> iconLiveData = new MutableLiveData<>();
        final ImageView iv = view.findViewById(R.id.iv);
        iconLiveData.observe(getViewLifecycleOwner(), new ImageLoadObserver(this, iv));
        iconLiveData.postValue(ZenraRiaHelper.getIconUrl(getContext()));
        // The crop launcher is registered first because the pick callback needs it. A picked image
        // goes to cropping, and the crop result updates iconLiveData.
        final ActivityResultLauncher cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),  new CropResultCallback(this, iconLiveData));
        final ActivityResultLauncher pickImgLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new PickImageResultCallback(this, cropLauncher));
        iv.setOnClickListener(new MultiActionClickListener(0, this, pickImgLauncher));
        view.findViewById(R.id.bt_upload).setOnClickListener(new ImagePickClickListener(this, pickImgLauncher));


        final EditText nameEdit = view.findViewById(R.id.et_name);
        // afterTextChanged empties the field for users without VIP, and this includes text set in
        // code, such as by applyPersonality, where only the hint then remains. The toast and
        // points dialog appear only when text is being inserted into a focused field, so clearing
        // it, which inserts nothing, does not show them again.
        nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!ChatHelper.isVipActive(getActivity())){
                    s.clear();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if((after > 0) && !ChatHelper.isVipActive(getActivity()) && nameEdit.hasFocus()) {
                    AppUtils.showShortToast(live.alohanow.R.string.vip_only, getActivity());
                    ZenraRiaHelper.showPointsDialog(getActivity());
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        final RadioGroup radioGroup = view.findViewById(R.id.radio_group);





        DiscreteSlider seekBar = view.findViewById(R.id.seekbar);
        int tc;
        // Without a loaded theme tint, uses fixed colors for day and night mode. Otherwise the
        // tint is forced to full alpha, so 0x336699 becomes 0xff336699.
        if(!ThemeHelper.isConfigLoaded() || (ThemeHelper.getTintColor() == 0)) {

            Resources res = seekBar.getContext().getResources();
            int mode = res.getConfiguration().uiMode;
            if((mode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
                tc = 0x6f000000;
            } else {
                tc = 0xef519b93;
            }
        } else {
            tc = 0xff000000 | ThemeHelper.getTintColor();
        }
        seekBar.setTrackColor(tc);
        // The masks reduce only the alpha byte. With 0x7fffffff, 0xff becomes 0x7f and 0xef
        // becomes 0x6f. With 0x1fffffff, 0xff becomes 0x1f and 0x6f becomes 0x0f.
        seekBar.setInactiveTrackColor(tc & 0x7fffffff);
        seekBar.setThumbColor(tc);
        seekBar.setThumbPressedColor(tc & 0x1fffffff);  // Alpha =  1/8 of the input
        seekBar.setTickMarkColor(tc);               // Alpha =  input alpha
        seekBar.setTickMarkInactiveColor(tc & 0x7fffffff);  // Alpha =  2/4 of the input
        seekBar.setValueLabelMode(1);

        // The four positions are speeds 0.5 to 2.0. saveSpeed uses the same 0.5 + 0.5 × progress
        // formula, and speedToPosition converts the other way.
        seekBar.setCount(4);
        seekBar.setValueLabelFormatter(new SpeedLabelFormatter());


        ZenraRiaHelper.ZenraRia vm;
        final LiveData<Pair2<ZenraRiaHelper.ZenraRiaConfig, ZenraRiaHelper.ZenraRia>> config = ZenraRiaHelper.configLiveData;
        if(config.getValue() == null) {
            vm = null;
        } else {
            vm = config.getValue().second;
        }
        if(vm != null) {
            nameEdit.setHint(vm.getDisplayName(getActivity()));
            seekBar.setProgress(speedToPosition(vm.id));
        }

        // Preselects personality_1 for mode 0 with gender 1, personality_3 for mode 0 with any
        // other gender, and personality_2 for any nonzero mode whatever the gender. With no
        // config, nothing is checked, and the hint and slider keep their defaults.
        if(vm == null) {
            radioGroup.clearCheck();
        } else if(vm.mode == 0) {
            if(vm.gender == 1) {
                radioGroup.check(R.id.personality_1);
            } else {
                radioGroup.check(R.id.personality_3);
            }
        } else {
            radioGroup.check(R.id.personality_2);
        }

        // The listener is attached after the initial check, so preselecting a button does not run
        // it and does not overwrite the name or icon.
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this, seekBar, nameEdit, iconLiveData));

        view.findViewById(R.id.bt_cancel).setOnClickListener(new TagClickListener(this, 1));

        // The flag comes from the arguments that showProfile sets. Missing arguments give false,
        // and then saving never asks for confirmation.
        final boolean hasHistory = ((getArguments() != null) && (getArguments().getBoolean("history", false)));
        view.findViewById(R.id.bt_ok).setOnClickListener(new ApplyClickListener(this, radioGroup, hasHistory, seekBar, nameEdit, iconLiveData));
        view.findViewById(R.id.bt_close).setOnClickListener(new DismissClickListener(this) );


        final int s = AppUtils.dpToPx(getActivity(), 40);
        loadPersonalityIcon(view.findViewById(R.id.personality_1), s, 1, 0);

        loadPersonalityIcon(view.findViewById(R.id.personality_2), s, 1, 1);

        loadPersonalityIcon(view.findViewById(R.id.personality_3), s, 0, 0);

        // Saving keeps a speed only while the slider is visible, so this toggle decides whether a
        // speed is stored.
        view.findViewById(R.id.bt_speed).setOnClickListener(new ToggleVisibilityClickListener(seekBar));
    }

    /**
     * Appends ♀ for gender 1 and ♂ otherwise to the button's text. Because it appends, each new
     * view is expected to get this call once. If no mate matches, the button gets only the symbol
     * and no icon.
     */
    private void loadPersonalityIcon(RadioButton rb, int s, int gender, int mode) {
        final ZenraRiaHelper.ZenraRia vm = ZenraRiaHelper.findZenraRia(gender, mode);
        if(gender == 1) {
            rb.append("♀");
        } else {
            rb.append("♂");
        }
        if(vm != null) {
            ((GlideRequestManager) Glide.with(this)).load(vm.iconPath).circleCrop().override(s, s).into(new RadioIconTarget(rb));
        }
    }

    /**
     * Hides the slider first, so the speed is not saved unless the user shows the slider again. An
     * unknown id only hides it. For a known mate, the slider moves to that mate's saved speed. A
     * saved name fills both text and hint; otherwise the hint shows the default name and the text
     * is cleared. The mate's icon path then replaces any icon in iconLiveData, including one the
     * user picked.
     */
    public static void applyPersonality(ZenraRiaProfileDialog dialog, DiscreteSlider seekBar, EditText nameEdit, MutableLiveData<String> iconLiveData, int checkid) {
        seekBar.setVisibility(View.GONE);
        final ZenraRiaHelper.ZenraRia vm;
        if(checkid == R.id.personality_1) {
            vm = ZenraRiaHelper.findZenraRia(1, 0);
        } else if(checkid == R.id.personality_2) {
            vm = ZenraRiaHelper.findZenraRia(1, 1);
        } else if(checkid == R.id.personality_3) {
            vm = ZenraRiaHelper.findZenraRia(0, 0);
        } else {
            vm = null;
        }
        if(vm != null) {
            seekBar.setProgress(dialog.speedToPosition(vm.id));

            String s = ZenraRiaHelper.getSavedMateName(dialog.getActivity(), vm.id);

            if(!TextUtils.isEmpty(s)) {
                nameEdit.setHint(s);
                nameEdit.setText(s);
            } else {
                nameEdit.setHint(vm.getDisplayName(dialog.getActivity()));
                nameEdit.setText("");
            }
            iconLiveData.postValue(vm.getIconPath(dialog.getContext()));


        }
    }

    /**
     * With no button checked, the dialog just closes. Confirmation is needed only when the chosen
     * mate differs from the saved one and hasHistory is true. Otherwise the speed is saved while
     * the slider is visible, then the settings are saved and the dialog closes.
     */
    public static void saveProfile(final ZenraRiaProfileDialog dialog, final RadioGroup radioGroup, boolean hasHistory, DiscreteSlider seekBar, EditText nameEdit, MutableLiveData<String> iconLiveData) {
        final int checkId =  radioGroup.getCheckedRadioButtonId();
        final ZenraRiaHelper.ZenraRia chosenMate;
        if(checkId == R.id.personality_1) {
            chosenMate = ZenraRiaHelper.findZenraRia(1, 0);
        } else if(checkId == R.id.personality_2) {
            chosenMate = ZenraRiaHelper.findZenraRia(1, 1);
        } else if(checkId == R.id.personality_3) {
            chosenMate = ZenraRiaHelper.findZenraRia(0, 0);
        } else {
            chosenMate = null;
        }

        if(chosenMate != null) {
            final int oldid = ZenraRiaHelper.getSavedZenraRiaId(dialog.getContext());
            if((oldid != chosenMate.id) && hasHistory) {
                final CustomAlertBuilderNew dlgBuilder = new CustomAlertBuilderNew(dialog.getActivity(), 0);
                dlgBuilder.setBanner(live.alohanow.R.drawable.alert_dialog_banner_bkg, live.alohanow.R.drawable.alert_dialog_banner_img).setTopIcon(live.alohanow.R.drawable.img_edit_big);
                final AlertDialog dlg = dlgBuilder.setMessage(R.string.voice_mate_chat_history_will_be_cleared).setTitle(live.alohanow.R.string.notice).show();
                dlgBuilder.setOnActionCancelListener(live.alohanow.R.string.cancel,  new DismissDialogClickListener(0, dlg));
                dlgBuilder.setOnActionListener(live.alohanow.R.string.ok,  new DialogConfirmListener(dialog, dlg, seekBar, chosenMate, oldid, nameEdit, iconLiveData));
            } else {
                if(seekBar.getVisibility() == View.VISIBLE) {
                    // For example, progress 2 stores 0.5 + 2 × 0.5 = 1.5.
                    ZenraRiaHelper.saveSpeed(dialog.getContext(), chosenMate.id, 0.5f + seekBar.getProgress() * 0.5f);
                }
                dialog.saveSettings(oldid, chosenMate.id, nameEdit, iconLiveData);
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Closes the confirmation and queues a GiftCallback with code 1 on the worker pool. It then
     * saves exactly as the path in saveProfile that needs no confirmation.
     */
    public static void confirmSave(final ZenraRiaProfileDialog dialog, final AlertDialog dlg, DiscreteSlider seekBar, final ZenraRiaHelper.ZenraRia chosenMate, final int oldid, EditText nameEdit, MutableLiveData<String> iconLiveData) {
        dlg.dismiss();

        app.chatutil.ServerUrls.workerPool.execute(new GiftCallback(dialog.getActivity(), 1));
        if(seekBar.getVisibility() == View.VISIBLE) {
            ZenraRiaHelper.saveSpeed(dialog.getContext(), chosenMate.id, 0.5f + seekBar.getProgress() * 0.5f);
        }
        dialog.saveSettings(oldid, chosenMate.id, nameEdit, iconLiveData);
        dialog.dismiss();



    }

    /**
     * Writes the id only when the mate changes. A trimmed non-empty name is saved for the new
     * mate, while an empty name leaves the stored name untouched. The icon is stored in the "rxs"
     * preferences under the key newMateId + "vmIcon" + userId, so mate 3 and user "abc" give
     * "3vmIconabc". The icon is skipped when the icon value or user id is empty. refreshCurrent
     * runs last so it sees the values just written.
     */
    private void saveSettings(final int oldMateId, final int newMateId, final EditText editText, final MutableLiveData<String> iconLivedata) {
        if(oldMateId != newMateId) {
            ZenraRiaHelper.saveSelectedId(getContext(), newMateId);
        }
            final String name = editText.getText().toString().trim();

            if(!TextUtils.isEmpty(name)) {
                ZenraRiaHelper.saveMateName(newMateId, getActivity(), name);
            }

        if(!TextUtils.isEmpty(iconLivedata.getValue())) {
            final Context context = getContext();
            final String iconUrl = iconLivedata.getValue();
            final String userId = SessionPrefs.getHiNo(context);
            if(!TextUtils.isEmpty(userId)) {
                // icon is stored per mate and per user
                context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString(newMateId + "vmIcon" + userId, iconUrl).apply();
            }
        }

        ZenraRiaHelper.refreshCurrent(getContext());
    }


    /**
     * Speeds above 0.4 map to round(speed / 0.5) - 1, clamped to 0..3. So 1.5 gives 2, 0.75 gives
     * round(1.5) - 1 = 1, and 2.5 clamps to 3. Speeds of 0.4 or less fall back to position 1,
     * which is 1.0X.
     */
    private int speedToPosition(int id) {
        int res;
        float speed = ZenraRiaHelper.getSpeed(getContext(), id);
        if(speed > 0.4f) {
            res = Math.round(speed / 0.5f) - 1;
            if(res < 0) {
                res = 0;
            } else if(res > 3) {
                res = 3;
            }
        } else {
            res = 1;
        }
        return res;
    }













    /**
     * Shows a toast and returns when no account is logged in or no config is loaded yet, so the
     * dialog always opens with some config present. The history flag goes into the fragment
     * arguments, which survive when the dialog is recreated.
     */
    public static void showProfile(FragmentActivity activity, final boolean history) {
        if(!AccountSession.isLoggedIn()) {
            AppUtils.showShortToast(live.alohanow.R.string.error_not_connected, activity);
            return;
        }
        if(ZenraRiaHelper.configLiveData.getValue() == null) {
            AppUtils.showShortToast(live.alohanow.R.string.error_try_later, activity);
            return;
        }
        final Bundle args = new Bundle();
        args.putBoolean("history", history);
        final ZenraRiaProfileDialog dialog = new ZenraRiaProfileDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "vmsetprofile");
    }
}
