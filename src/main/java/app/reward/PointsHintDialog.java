/*
 * Shows a dialog fragment that offers four points plans with prices, a watch-video button and a
 * buy button. Prices come from BillingManager.productInfos; until all four are bound, a progress
 * view stays visible and purchase does nothing. While started, the fragment receives IntValue
 * events from EventBus: 0 rebinds the prices, and 2 closes the dialog and fires the static
 * callback given to show. Callers open it through show, which fills the arguments that
 * onViewCreated reads.
 */
package app.reward;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.IntValue;

import java.util.HashMap;

import live.alohanow.chatroom.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import callback.UpdateCallback;

public class PointsHintDialog extends DialogFragment {

    /**
     * The field is static, so one value is shared by all instances: show overwrites it, and a
     * value-2 event calls it once with code 0 and then clears it.
     */
    private static UpdateCallback callback;
    public static final int CALLBACK_STAGE = 0;
    /**
     * Assigned by updatePrices before showDialog is cleared, so purchase, which runs only once
     * showDialog is false, sees it set.
     */
    private BillingManager presenter;
    /**
     * Kept so that an event arriving after onViewCreated can rebind the prices on the same view.
     */
    private View rootView;
    // true while the plan prices are not all loaded yet
    private boolean showDialog = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntValue event) {
        int i = event.value;
        if (i != 0) {
            if (i == 2) {
                try {
                    // If the fragment is detached, getActivity returns null; the resulting
                    // exception is caught below and only printed.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    try {
                        // The lookup uses the tag "phd" from show. dismissAllowingStateLoss avoids
                        // the exception that a plain dismiss raises once the activity's state has
                        // been saved.
                        Fragment findFragmentByTag = fragmentManager.findFragmentByTag("phd");
                        if (findFragmentByTag instanceof PointsHintDialog) {
                            ((PointsHintDialog) findFragmentByTag).dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The callback is cleared after it fires, so a repeated value-2 event does not
                    // call it a second time.
                    UpdateCallback updateCallback = callback;
                    if (updateCallback != null) {
                        updateCallback.onUpdate(0, null);
                        callback = null;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            updatePrices(this.rootView);
        }
    }

    /**
     * Writes the price for the sku into the view priceViewId, or returns false if no ProductInfo
     * is loaded for it yet. For plans other than SKUS[2], it also fills the discount flag by
     * comparing the price per point with that base plan.
     */
    private static boolean bindPrice(View view, int priceViewId, String sku) {
        int flagViewId;
        HashMap<String, BillingManager.ProductInfo> hashMap = BillingManager.productInfos;
        BillingManager.ProductInfo productInfo = hashMap.get(sku);
        if (productInfo != null) {
            ((TextView) view.findViewById(priceViewId)).setText(productInfo.price);
            String[] skus = BillingManager.SKUS;
            BillingManager.ProductInfo baseInfo = hashMap.get(skus[2]);
            if (!(baseInfo == null || sku.equals(skus[2]))) {
                // Discount of the price per point against the base plan, rounded to a step of 5 percent
                int baseCoins = BillingManager.getCoinsForSku(skus[2]);
                int coins = BillingManager.getCoinsForSku(sku);
                // Integer division in micros. For example, a base of 1,000,000 micros for 1000
                // points gives 1000 per point; a plan at 3,650,000 micros for 5000 points gives
                // 730; so the discount is (1000 - 730) * 100 / 1000 = 27.
                long basePerPoint = baseInfo.priceMicros / baseCoins;
                long discount = (basePerPoint - productInfo.priceMicros / coins) * 100L / basePerPoint;
                // A flag appears only for a real saving below 100 percent; an equal or higher
                // price per point gives no flag.
                if (discount > 0 && discount < 100) {
                    // Rounds the last digit to a step of 5. For 27 the digit 7 becomes 10, giving
                    // 20 + 10 = 30; 23 becomes 25, and 20 and 25 stay as they are.
                    long lastDigit = discount % 10;
                    if (lastDigit > 0) {
                        if (lastDigit < 5) {
                            lastDigit = 5;
                        } else if (lastDigit > 5) {
                            lastDigit = 10;
                        }
                    }
                    discount = ((discount / 10) * 10) + lastDigit;
                    // Price views without a flag map to -1, which skips the flag update.
                    if (priceViewId == R.id.tv_price_2) {
                        flagViewId = R.id.flag_price_2;
                    } else if (priceViewId == R.id.tv_price_3) {
                        flagViewId = R.id.flag_price_3;
                    } else if (priceViewId != R.id.tv_price_4) {
                        flagViewId = -1;
                    } else {
                        flagViewId = R.id.flag_price_4;
                    }
                    if (flagViewId != -1) {
                        TextView textView = (TextView) view.findViewById(flagViewId);
                        textView.setText(discount + "% OFF");
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void updatePrices(View view) {
        String[] strArr = BillingManager.SKUS;
        // The && operator stops at the first missing price, so the later views keep their old text
        // until a later call binds all four.
        boolean z = bindPrice(view, R.id.tv_price_1, strArr[2]) && bindPrice(view, R.id.tv_price_2, strArr[3])
                && bindPrice(view, R.id.tv_price_3, strArr[4]) && bindPrice(view, R.id.tv_price_4, strArr[5]);
        this.presenter = BillingManager.getInstance(getActivity());
        // For example, a missing SKUS[4] price leaves showDialog true, keeps purchase disabled and
        // keeps the progress view visible.
        this.showDialog = !z;
        view.findViewById(android.R.id.progress).setVisibility(!this.showDialog ? 8 : 0);
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.rm_dialog_points_hint, viewGroup, false);
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    public final void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop; EventBus throws if an already
        // registered subscriber registers again, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.3f;
        window.setAttributes(attributes);
        // The transparent background lets the layout's own shape show. The width is the screen
        // width minus 20 dp, and the height wraps the content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(getActivity(), 20), -2);
    }

    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A null view means there is nothing to bind, so the dialog closes instead.
        if (view == null) {
            try {
                dismiss();
            } catch (Exception e) {
            }
        } else {
            this.rootView = view;
            View findViewById = view.findViewById(R.id.closeButton);
            findViewById.setOnClickListener(new DialogClickListener(this, 0));
            // The close button dismisses the dialog on click, and while it is pressed this touch
            // listener can also show the no-thanks flag.
            findViewById.setOnTouchListener(new PriceFlagTouchListener(this, view));
            ((RadioButton) view.findViewById(R.id.plan_1)).setText(live.alohanow.R.string.aha_points_1000);
            ((RadioButton) view.findViewById(R.id.plan_2)).setText(live.alohanow.R.string.aha_points_5000);
            ((RadioButton) view.findViewById(R.id.plan_3)).setText(live.alohanow.R.string.aha_points_10000);
            ((RadioButton) view.findViewById(R.id.plan_4)).setText(live.alohanow.R.string.aha_points_50000);
            view.findViewById(R.id.bt_watch_video).setOnClickListener(new WatchVideoClickListener(this, 0));
            view.findViewById(android.R.id.button1).setOnClickListener(new ConfirmClickListener(this, view));
            // Binds whatever product data is already cached; a later value-0 event completes any
            // prices that were missing.
            updatePrices(view);
            // getArguments is expected to be non-null, which holds when the dialog is opened
            // through show.
            Bundle arguments = getArguments();
            if (arguments.containsKey("live.aha.dt")) {
                ((TextView) view.findViewById(R.id.tv1)).setText(arguments.getString("live.aha.dt"));
            }
            if (arguments.containsKey("live.aha.dt2")) {
                ((TextView) view.findViewById(R.id.tv2)).setText(arguments.getString("live.aha.dt2"));
            }
            if (arguments.getBoolean("live.aha.dt3")) {
                getDialog().setOnCancelListener(new PointsDialogCancelListener(this));
            }
        }
    }

    /**
     * Shows the dialog under the tag "phd" and stores updateCallback in the shared static field,
     * replacing any earlier callback.
     */
    public static void show(FragmentManager fragmentManager, String text1, String text2, boolean finishOnCancel, UpdateCallback updateCallback) {
        PointsHintDialog pointsHintDialog = new PointsHintDialog();
        Bundle bundle = new Bundle();
        if (text1 != null) {
            bundle.putString("live.aha.dt", text1);
        }
        if (text2 != null) {
            bundle.putString("live.aha.dt2", text2);
        }
        bundle.putBoolean("live.aha.dt3", finishOnCancel);
        pointsHintDialog.setArguments(bundle);
        pointsHintDialog.show(fragmentManager, "phd");
        callback = updateCallback;
    }

    /**
     * Maps the checked radio button to SKUS[2] through SKUS[5]. If no plan is checked, no branch
     * matches and nothing is bought. A billing exception is printed and a try-later toast is
     * shown.
     */
    public static void purchase(PointsHintDialog pointsHintDialog, View view) {
        if (!pointsHintDialog.showDialog) {
            try {
                BillingManager billingManager = pointsHintDialog.presenter;
                int checkedRadioButtonId = ((RadioGroup) view.findViewById(R.id.radio_group)).getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.plan_1) {
                    billingManager.purchase(pointsHintDialog.getActivity(), BillingManager.SKUS[2]);
                } else if (checkedRadioButtonId == R.id.plan_2) {
                    billingManager.purchase(pointsHintDialog.getActivity(), BillingManager.SKUS[3]);
                } else if (checkedRadioButtonId == R.id.plan_3) {
                    billingManager.purchase(pointsHintDialog.getActivity(), BillingManager.SKUS[4]);
                } else if (checkedRadioButtonId == R.id.plan_4) {
                    billingManager.purchase(pointsHintDialog.getActivity(), BillingManager.SKUS[5]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showShortToast(live.alohanow.R.string.error_try_later, pointsHintDialog.getActivity());
            }
        }
    }
}
