/*
 * Numeric keypad screen that runs in one of four modes: unlocking the app against the stored
 * password, or changing it by checking the old one, taking a new one and confirming it. onCreate
 * picks the starting mode from a launch extra and wires every keypad child to onClick. onClick
 * edits the text field and, on OK, advances the mode. A correct unlock starts MainActivity with
 * the launch extras and sets the static unlocked flag; a confirmed or cleared password is written
 * to shared preferences and the screen finishes.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import common.customview.MagicButton;

import app.billing.AppUtils;

import app.chatutil.SessionPrefs;

import live.alohanow.MainActivity;
import live.alohanow.R;

public class ScreenPasswordActivity extends Activity implements View.OnClickListener {
    private EditText passwordField; // 文本输入框
    /**
     * Launch intent, kept so its extras can be copied onto the MainActivity start after a correct
     * unlock.
     */
    private Intent intent;
    /**
     * True when opened to change the password rather than to unlock.
     */
    private boolean preScreenPassword;

    /**
     * Moves from 1 to 2 on a correct old password, from 2 to 3 on a non-empty entry, and from 3
     * back to 2 when the confirmation differs.
     */
    private int mode; // 0:为unlock模式,1:检查旧密码,2:输入新密码,3:确认新密码
    /**
     * Holds the first entry of a new password while mode 3 waits for the confirmation to compare
     * against.
     */
    private String newPassword;
    /**
     * Set by a right password and used up by the next MainActivity start, so that the
     * "live.aha.dt8" extra of another app's launch doesn't pass the lock.
     */
    public static boolean unlocked;

    /**
     * Static accessor for the private field, for use from outside this class.
     */
    static EditText getPasswordField(ScreenPasswordActivity activity) {
        return activity.passwordField;
    }

    /**
     * 回调方法：当某个按钮或数字被点击时，调用该方法
     *
     * @param view
     *            ：事件源
     */
    @Override
    public final void onClick(View view) {
        // Every child of every keypad row gets this listener, so children that are not
        // MagicButtons are ignored here.
        if (view instanceof MagicButton) {
            final MagicButton button = (MagicButton) view;
            button.animateClickFeedback();
            // A key is told apart by its label: the delete and OK labels are matched against
            // string resources, and any other label is appended as a digit.
            final String pNum = button.getText().toString();// 获取按钮的内容

            if (pNum.equals(getString(R.string.del))) { // 还原按钮
                // The field holds the real digits and masking only changes what is drawn, so
                // trimming removes the last digit typed; an empty field is left as it is.
                String maskedPassword = passwordField.getText().toString();
                if (maskedPassword.length() > 0) {
                    maskedPassword = maskedPassword.substring(0,
                            maskedPassword.length() - 1);
                    passwordField.setText(maskedPassword);
                }
            } else if (pNum.equals(getString(R.string.ok))) { // 确定按钮 才触发验证机制
                final String maskedPassword = passwordField.getText().toString();
                switch (mode) {

                    case 0: // 验证密码
                        // The entered text is the receiver of equals, so a null stored password
                        // never matches.
                        if (maskedPassword.equals(SessionPrefs.getPassword(this))) {

                            final Intent intent = new Intent(this, MainActivity.class);
                            if (this.intent != null) {
                                // Launch extras are copied first, so the flag added below
                                // overrides any value under the same key.
                                intent.putExtras(this.intent);
                            }
                            intent.putExtra("live.aha.dt8", true);
                            unlocked = true;
                            startActivity(intent);
                            finish();
                        } else {
                            AppUtils.showShortToast(R.string.error_invalid_password, this);
                            // A wrong entry clears the field so the user starts over; the mode
                            // stays the same.
                            passwordField.setText("");
                        }
                        break;

                    case 1:
                        if (maskedPassword.equals(SessionPrefs.getPassword(this))) {
                            newPassword = maskedPassword;
                            mode = 2;
                            passwordField.setHint(R.string.new_password);
                            passwordField.setText("");
                        } else {
                            AppUtils.showShortToast(R.string.error_invalid_password, this);
                            passwordField.setText("");
                        }

                        break;

                    case 2:
                        // An empty entry in mode 2 turns the lock off by storing an empty
                        // password, e.g. pressing OK with no digits typed.
                        if (maskedPassword.length() == 0) {
                            final String[] languages = SessionPrefs.languages;
                            getSharedPreferences("rxs"
                                    , 0).edit().putString("scPswd", "").apply();
                            AppUtils.showShortToast(R.string.screen_password_disabled, this);
                            finish();
                        } else {
                            newPassword = maskedPassword;
                            mode = 3;
                            passwordField.setHint(R.string.confirm_password);
                            passwordField.setText("");
                        }
                        break;
                    case 3:
                        // Example: entering 1234 in mode 2 and then 1234 here stores 1234;
                        // entering 1243 instead returns to mode 2 with the field cleared.
                        if (maskedPassword.equals(newPassword)) {
                            final String[] languages = SessionPrefs.languages;
                            getSharedPreferences("rxs", 0).edit()
                                    .putString("scPswd", maskedPassword).apply();
                            AppUtils.showShortToast(R.string.screen_password_changed, this);
                            finish();
                        } else {
                            mode = 2;
                            passwordField.setText("");
                            passwordField.setHint(R.string.new_password);
                            AppUtils.showShortToast(R.string.error_password_not_match, this);
                        }

                        break;

                    default:
                        break;
                }
            } else { // 数字按钮
                // Digits are appended with no length limit.
                final String maskedPassword = passwordField.getText().toString()
                        + 	pNum;
                passwordField.setText(maskedPassword);
            }
        }
    }

    /**
     * 创建活动
     *
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setWindowDim(this, 0.7f);
        setContentView(R.layout.zscreen_password);

        intent = getIntent();
        try {
            // getStringExtra returns null when the extra is not a String; the exception from
            // calling equals on it is caught below, which leaves the unlock mode.
            if (intent != null && intent.hasExtra("live.aha.dt7")) {

                if (intent.getStringExtra("live.aha.dt7")
                        .equals("pre_screen_password")) {
                    preScreenPassword = true;
                } else {
                    preScreenPassword = false;
                }

            } else {
                preScreenPassword = false;
            }
        } catch (Exception ignored) {
            preScreenPassword = false;
        }

        if (preScreenPassword) {
            findViewById(R.id.tv).setVisibility(View.VISIBLE);
        }

        // The transformation draws every digit as '*', while getText still returns the real
        // digits.
        passwordField = (EditText) findViewById(R.id.et); // 获取输入框
        passwordField.setTransformationMethod(new PasswordMaskTransformation());

        // An existing password must be checked first; with none stored, the user goes straight to
        // entering a new one.
        if (preScreenPassword) {
            final String password = SessionPrefs.getPassword(this);

            if (password != null && password.length() > 0) {
                passwordField.setHint(R.string.old_password);
                mode = 1; // 需要检查旧密码
            } else {
                passwordField.setHint(R.string.new_password);
                mode = 2; //不需要检查旧密码
            }
        } else {
            mode = 0; //主动unlock校验
        }

        final ViewGroup layout_pad = (ViewGroup) findViewById(R.id.layout_pad);
        // Expects every child of layout_pad to be a ViewGroup of keys; a child of any other type
        // fails the cast.
        for (int i = 0; i < layout_pad.getChildCount(); i++) {
            final ViewGroup layout_row = (ViewGroup) layout_pad.getChildAt(i);//获取内部行布局

            final int count_n = layout_row.getChildCount();
            for (int j = 0; j < count_n; j++) {
                final View v = layout_row.getChildAt(j);//获取内部数字按钮

                v.setOnClickListener(this);// 触发事件
            }
        }
        // A long press on the delete key is handled apart from the short press that onClick
        // handles.
        final View clear = findViewById(R.id.del);
        clear.setOnLongClickListener(new ClearTextOnLongClickListener(this));
    }

}
