/*
 * Wraps the Google Play Billing client in one process-wide instance that loads product details,
 * launches purchase flows and handles their results. getInstance builds a single BillingClient,
 * registers this object as its purchase listener and starts connecting. queryProducts loads
 * details through either the ProductDetails or the older SkuDetails API, chosen by a static flag.
 * The loaded details land in static maps keyed by product id, which purchase and purchaseVip then
 * read. onPurchasesUpdated guards each purchase token with pendingPurchases and hands verification
 * to background tasks, and the static handle...Verified methods then consume coin items or
 * acknowledge the VIP subscription. Outcomes are posted as IntValue events on the default
 * EventBus.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.melrabex.chatroulette.request.UpdateTask;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import app.callbacks.BillingAdapter;
import app.callbacks.LoginActionAdapter;

import app.effect.UserProfile;

import app.chatutil.NotificationHelper;
import app.chatutil.PurchaseTask;

import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import live.alohanow.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingManager implements PurchasesUpdatedListener {

    private static BillingManager instance;
    private final BillingClient billingClient;
    /**
     * Holds the application context rather than the caller's context, so this long-lived instance
     * never holds on to an Activity.
     */
    private final Context appContext;
    /**
     * The purchase dialog registered through setDialog; the verification handlers schedule its
     * dismissal and then clear this field.
     */
    private Dialog dialog;

    /**
     * Legacy details by product id, filled only by onSkuDetailsLoaded; launchBillingFlow and
     * purchaseVip read it when the ProductDetails flag is off.
     */
    private static final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * ProductDetails by product id, filled only by onProductDetailsLoaded; read when the
     * ProductDetails flag is on.
     */
    private static final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Display data for every loaded id, filled by both loaders together with the matching details
     * map; purchase uses the presence of an id here to decide whether a query is needed first.
     */
    public static final HashMap<String, ProductInfo> productInfos = new HashMap<>();
    /**
     * Starts false, so queryProducts, launchBillingFlow and purchaseVip take the SkuDetails path
     * until setProductDetailsSupported(true) is called.
     */
    private static boolean useProductDetails = false;
    /**
     * Holds the purchase token of each purchase whose verification is in flight. add() returns false
     * for a token already present, so the same purchase is not verified twice.
     */
    private static final HashSet<String> pendingPurchases = new HashSet<>();

    /**
     * The order matters: getCoinsForSku maps the first five entries by index and treats anything
     * else as the last tier.
     */
    public static final String[] SKUS = {
            "aha.100", "aha.500", "aha.1k", "aha.5k", "aha.10k", "aha.50k"
    };

    /**
     * The manager registers itself as the PurchasesUpdatedListener, so every flow result arrives
     * in onPurchasesUpdated. The connection is started at once with a BillingListeners that is
     * given this manager.
     */
    private BillingManager(final Context context) {
        this.appContext = context.getApplicationContext();
        final BillingListeners billingClientStateListener = new BillingListeners(this);
        final BillingClient.Builder bcb = BillingClient.newBuilder(context);
        bcb.setListener(this);
        bcb.enablePendingPurchases();
        this.billingClient = bcb.build();
        this.billingClient.startConnection(billingClientStateListener);
    }

    static BillingClient getBillingClient(BillingManager manager) { return manager.billingClient; }

    public final Dialog getDialog() { return dialog; }
    public final void setDialog(AlertDialog dialog) { this.dialog = dialog; }

    static boolean isProductDetailsSupported() { return useProductDetails; }
    static void setProductDetailsSupported(boolean supported) { useProductDetails = supported; }

    /**
     * The first call creates the instance. Later calls return that same instance whatever context
     * they pass.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    /**
     * Ids are compared against SKUS in order, so "aha.5k" matches SKUS[3] and gives 5000. Any id
     * that matches none of the first five, including "aha.50k" and unknown ids, falls through to
     * 50000. skuId must be non-null, because equals is called on it.
     */
    public static int getCoinsForSku(String skuId) {
        if (skuId.equals(SKUS[0])) return 100;
        if (skuId.equals(SKUS[1])) return 500;
        if (skuId.equals(SKUS[2])) return 1000;
        if (skuId.equals(SKUS[3])) return 5000;
        if (skuId.equals(SKUS[4])) return 10000;
        return 50000;
    }

    /**
     * With resultCode 0 the coin purchase is consumed, an IntValue(2) is posted and the dialog is
     * dismissed with mode 0. With any other code an IntValue(1) is posted, the token leaves
     * pendingPurchases so a later update can verify it again, and the dialog is dismissed with
     * mode 1. The dialog's context is cast to Activity so that the dismissal can run on the UI
     * thread.
     */
    public static void handleCoinPurchaseVerified(BillingManager manager, Purchase purchase, int resultCode) {
        if (resultCode == 0) {
            try {
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchase.getPurchaseToken());
                // Consuming tells Play the item was delivered, which lets the same coin product be
                // bought again.
                manager.billingClient.consumeAsync(consumeParams.build(), new BillingAdapter(2));
                EventBus.getDefault().post(new IntValue(2));
                Dialog pendingDialog = manager.dialog;
                if (pendingDialog != null) {
                    ((Activity) pendingDialog.getContext()).runOnUiThread(
                            new PurchaseDialogDismissTask(0, manager, pendingDialog));
                    // Cleared as soon as the dismissal is scheduled, before the UI thread runs it,
                    // so a second result cannot schedule the same dialog twice.
                    manager.dialog = null;
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        } else {
            EventBus.getDefault().post(new IntValue(1));
            pendingPurchases.remove(purchase.getPurchaseToken());
            try {
                Dialog pendingDialog = manager.dialog;
                if (pendingDialog != null) {
                    ((Activity) pendingDialog.getContext()).runOnUiThread(
                            new PurchaseDialogDismissTask(1, manager, pendingDialog));
                    manager.dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exceptions from dismiss, such as a dialog whose window is already gone, are printed and not
     * rethrown. The field is cleared only when dismiss returns normally.
     */
    public static void dismissDialog(BillingManager manager, Dialog dialog) {
        try {
            dialog.dismiss();
            manager.dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissPendingDialog(BillingManager manager, Dialog dialog) {
        try {
            dialog.dismiss();
            manager.dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A failed consume lets the same purchase token be handled again.
    public static void releasePendingOnError(BillingResult billingResult, String purchaseToken) {
        // The token is removed only when the response code is non-zero. After a successful consume it stays in
        // pendingPurchases.
        if (billingResult.getResponseCode() != 0) {
            pendingPurchases.remove(purchaseToken);
        }
    }

    /**
     * Ids not yet loaded give a null ProductInfo, and launchBillingFlow then returns without
     * starting a flow.
     */
    public static void launchPurchaseFor(BillingManager manager, Activity activity, String skuId) {
        manager.launchBillingFlow(activity, productInfos.get(skuId));
    }

    /**
     * Runs only for response code 0 with a non-null list, and casts every element to SkuDetails.
     * An id already in skuDetailsMap is skipped, so the first loaded details and price stay in
     * place. On any failure the callback is not called and no event is posted.
     */
    public static void onSkuDetailsLoaded(BillingManager manager, UpdateCallback callback,
                                          BillingResult billingResult, ArrayList list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                SkuDetails details = (SkuDetails) list.get(i);
                String skuId = details.getSku();
                if (!skuDetailsMap.containsKey(skuId)) {
                    skuDetailsMap.put(skuId, details);
                    productInfos.put(skuId, new ProductInfo(details));
                }
            }
            if (callback != null) {
                // The callback, if any, is told once per successful batch, after all entries are
                // stored.
                callback.onUpdate(0, null);
            }
            EventBus.getDefault().post(new IntValue(0));
        }
    }

    /**
     * updated and wasVip are compared with the VIP state read now. Only a change from not VIP to
     * VIP stores a system note and shows a notification. The purchase is then acknowledged on
     * resultCode 0; otherwise its token is released for a later retry. Any exception skips the
     * remaining steps, including the acknowledgement and the event.
     */
    public static void handleVipPurchaseVerified(BillingManager manager, boolean updated, boolean wasVip,
                                                 Purchase purchase, int resultCode) {
        Context context = manager.appContext;
        try {
            if (updated) {
                boolean isVip = ChatHelper.isVipActive(context);
                if (!wasVip && isVip) {
                    UserProfile systemUser = AppUtils.getMessageCenterAccount(context);
                    String message = context.getString(R.string.ch_sys_msg_buy_vip_succeed);
                    long currentTimeMillis = System.currentTimeMillis();
                    String userId = systemUser.userId;
                    ContentResolver contentResolver = context.getContentResolver();
                    ChatHelper.saveUser(contentResolver, systemUser);
                    ChatHelper.insertNoteIfAbsent(contentResolver, userId, "s://" + message, (short) 0, currentTimeMillis);
                    NotificationHelper.showMessage(context, systemUser, message, 0L);
                }
            }
            if (resultCode == 0) {
                AcknowledgePurchaseParams.Builder acknowledgeParams = AcknowledgePurchaseParams.newBuilder();
                acknowledgeParams.setPurchaseToken(purchase.getPurchaseToken());
                // Acknowledging is what keeps Play from refunding an unacknowledged subscription
                // purchase.
                manager.billingClient.acknowledgePurchase(acknowledgeParams.build(), new LoginActionAdapter(3));
            } else {
                pendingPurchases.remove(purchase.getPurchaseToken());
            }
            int points = AccountSession.getPoints();
            // IntValue(4) is posted for both the success and the failure result code.
            EventBus.getDefault().post(new IntValue(4));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onProductDetailsLoaded(BillingManager manager, UpdateCallback callback,
                                              BillingResult billingResult, ArrayList list) {
        // Same first-wins rule as onSkuDetailsLoaded. Here list is read without a null check, so
        // it must be non-null whenever the response code is 0.
        if (billingResult.getResponseCode() == 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ProductDetails details = (ProductDetails) list.get(i);
                String productId = details.getProductId();
                if (!productDetailsMap.containsKey(productId)) {
                    productDetailsMap.put(productId, details);
                    productInfos.put(productId, new ProductInfo(details));
                }
            }
            if (callback != null) {
                callback.onUpdate(0, null);
            }
            EventBus.getDefault().post(new IntValue(0));
        }
    }

    /**
     * Passes a null callback, so loaded results reach other code only through the IntValue(0)
     * event.
     */
    static void requestProducts(BillingManager manager, BillingClient client, List list, String type) {
        manager.queryProducts(client, list, type, null);
    }

    /**
     * Any type other than "inapp" or "subs" is ignored without a query or callback. On the
     * ProductDetails path every id becomes one Product entry with the same type. For example,
     * purchase("aha.500") arrives here with type "inapp".
     */
    private void queryProducts(BillingClient bc, List<String> skuIds, String type, ActivityUpdateCallback callback) {
        if (TextUtils.equals(type, "inapp") || TextUtils.equals(type, "subs")) {
            if (isProductDetailsSupported()) {
                ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String skuId : skuIds) {
                    QueryProductDetailsParams.Product.Builder b = QueryProductDetailsParams.Product.newBuilder();
                    b.setProductId(skuId);
                    b.setProductType(type);
                    productList.add(b.build());
                }
                QueryProductDetailsParams.Builder query = QueryProductDetailsParams.newBuilder();
                query.setProductList(productList);
                bc.queryProductDetailsAsync(query.build(), new SkuQueryCallback(this, callback));
            } else {
                // True only for "subs"; the legacy query type is then "subs", and "inapp"
                // otherwise.
                final boolean subsSupported = TextUtils.equals(type, "subs");
                final SkuDetailsParams.Builder queryBuilder = SkuDetailsParams.newBuilder();
                queryBuilder.setSkusList(skuIds);
                queryBuilder.setType(subsSupported ? "subs" : "inapp");
                bc.querySkuDetailsAsync(queryBuilder.build(), new SkuDetailsLoadListener(this, callback));
            }
        }
    }

    public final void purchase(Activity activity, String skuId) {
        // When the id has not been loaded yet, its details are queried first, and the query
        // carries an ActivityUpdateCallback for this activity and id.
        ProductInfo info = productInfos.get(skuId);
        if (info == null) {
            // The query is built for the single missing id, with type "inapp".
            queryProducts(billingClient, Arrays.asList(skuId), "inapp", new ActivityUpdateCallback(this, activity, skuId));
        } else {
            launchBillingFlow(activity, info);
        }
    }

    private void launchBillingFlow(Activity activity, ProductInfo info) {
        // A null info returns without starting any flow. No offer token is set here, unlike
        // purchaseVip.
        if (info == null) return;
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        if (isProductDetailsSupported()) {
            // productInfos and productDetailsMap are filled together, so an id loaded through this
            // API has an entry here; an id loaded through the legacy path does not.
            ProductDetails productDetails = productDetailsMap.get(info.productId);
            BillingFlowParams.ProductDetailsParams.Builder pdp = BillingFlowParams.ProductDetailsParams.newBuilder();
            pdp.setProductDetails(productDetails);
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(pdp.build());
            params.setProductDetailsParamsList(productDetailsParamsList);
        } else {
            // An entry exists only if this id was loaded through the SkuDetails path.
            SkuDetails skuDetails = skuDetailsMap.get(info.productId);
            skuDetails.getSku(); skuDetails.getPrice(); skuDetails.getPriceCurrencyCode();
            params.setSkuDetails(skuDetails);
        }
        billingClient.launchBillingFlow(activity, params.build());
    }

    /**
     * Always buys the fixed id "vip". If it has not been loaded through the active API path, this
     * returns silently and does not start a query.
     */
    public final void purchaseVip(final FragmentActivity activity) {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        if (isProductDetailsSupported()) {
            ProductDetails productDetails = productDetailsMap.get("vip");
            ProductInfo info = productInfos.get("vip");
            // Both the details and the ProductInfo are needed, since the offer token comes from
            // the ProductInfo.
            if (productDetails == null || info == null) return;
            BillingFlowParams.ProductDetailsParams.Builder pdp = BillingFlowParams.ProductDetailsParams.newBuilder();
            pdp.setProductDetails(productDetails);
            // Prefer the introductory offer when there is one.
            pdp.setOfferToken(TextUtils.isEmpty(info.introOfferToken) ? info.offerToken : info.introOfferToken);
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(pdp.build());
            params.setProductDetailsParamsList(productDetailsParamsList);
        } else {
            SkuDetails skuDetails = skuDetailsMap.get("vip");
            if (skuDetails == null) return;
            skuDetails.getSku(); skuDetails.getPrice(); skuDetails.getPriceCurrencyCode();
            params.setSkuDetails(skuDetails);
        }
        billingClient.launchBillingFlow(activity, params.build());
    }

    /**
     * Response code 0 is BillingResponseCode.OK and 1 is USER_CANCELED. A cancel posts IntValue(5)
     * and every other failure posts IntValue(1). On success each purchase is checked on its own.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                try {
                    // If the original JSON cannot be parsed, the purchase falls through to normal
                    // verification below.
                    JSONObject orderJson = new JSONObject(purchase.getOriginalJson());
                    // Reads the acknowledged field, defaulting to false when it is absent.
                    if (orderJson.optBoolean("acknowledged", false)) {
                        // Already acknowledged: consume the in-app items, leave the subscription alone.
                        for (String purchaseSku : purchase.getSkus()) {
                            if (!"vip".equals(purchaseSku)) {
                                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                                consumeParams.setPurchaseToken(purchase.getPurchaseToken());
                                billingClient.consumeAsync(consumeParams.build(), new BillingAdapter(4));
                            }
                        }
                        continue;
                    }
                } catch (JSONException e) { e.printStackTrace(); }

                // State 1 is PurchaseState.PURCHASED. Pending purchases (state 2) are skipped here
                // and only handled once a later update reports them as purchased.
                if (purchase.getPurchaseState() == 1) {
                    final ArrayList<String> skuIds = purchase.getSkus();
                    // contains is checked first, so the token is added only for VIP purchases. add
                    // returns false while the same token is still being verified, so repeated
                    // updates do not start a second verification.
                    if (skuIds.contains("vip") && pendingPurchases.add(purchase.getPurchaseToken())) {
                        final String dataString = purchase.getOriginalJson();
                        final String signature = purchase.getSignature();
                        boolean active = ChatHelper.isVipActive(this.appContext);
                        final PurchaseResultCallback cb = new PurchaseResultCallback(this, active, purchase);
                        if (!AppUtils.isNetworkConnected(this.appContext)) {
                            // When offline, the callback is called at once with code 19235 instead
                            // of running the verification task.
                            cb.onUpdate(19235, null);
                        } else {
                            AccountSession.executor.execute(
                                    new UpdateTask(this.appContext, dataString, signature, cb));
                        }
                    }
                    // The token is added on the first match, so a second matching id in the same
                    // purchase fails add and is skipped. For example, skus ["vip","aha.100"] add
                    // the token in the VIP branch, and the coin verification does not run.
                    for (String skuId : SKUS) {
                        if (skuIds.contains(skuId) && pendingPurchases.add(purchase.getPurchaseToken())) {
                            ChatManager.getInstance();
                            BillingUpdateCallback cb = new BillingUpdateCallback(this, purchase);
                            try {
                                final String dataString = purchase.getOriginalJson();
                                final String signature = purchase.getSignature();
                                if (!AppUtils.isNetworkConnected(this.appContext)) {
                                    // When offline, the callback is called directly with -1 and
                                    // the purchase instead of running the task.
                                    cb.onUpdate(-1, purchase);
                                } else if (!TextUtils.isEmpty(signature) && signature.length() != 0) {
                                    AccountSession.executor.execute(new PurchaseTask(dataString, signature, this.appContext, cb, purchase));
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            EventBus.getDefault().post(new IntValue(5));
        } else {
            EventBus.getDefault().post(new IntValue(1));
        }
    }

    /**
     * Immutable display data for one product, built from either API and stored in productInfos.
     * offerToken and introOfferToken are set only for subscriptions built from ProductDetails.
     */
    public static final class ProductInfo {
        public final String productId;
        public final String price;
        public final long priceMicros;
        public final String offerToken;
        public final String introOfferToken;

        /**
         * The legacy constructor leaves both offer tokens null, so on the ProductDetails path
         * purchaseVip reads its tokens only from ProductInfos built by the other constructor.
         */
        public ProductInfo(SkuDetails details) {
            this.productId = details.getSku();
            TextUtils.equals(details.getType(), "subs");
            this.price = details.getPrice();
            this.priceMicros = details.getPriceAmountMicros();
            this.introOfferToken = null; this.offerToken = null;
            details.getTitle(); details.getDescription();
        }

        public ProductInfo(ProductDetails details) {
            this.productId = details.getProductId();
            // Recurrence mode 1 is INFINITE_RECURRING, the regular price, and 2 is
            // FINITE_RECURRING, a limited introductory phase. For example, with offer A = [trial
            // phase (mode 2, 1 cycle), base phase (mode 1)] followed by offer B = [base phase
            // (mode 1)], introOfferToken is A's token and offerToken, price and priceMicros come
            // from B.
            if (TextUtils.equals(details.getProductType(), "subs")) {
                long maxPriceAmountMicros = 0;
                String price = "", introOfferToken = null, offerToken = null;
                // All offers and phases are scanned. The last phase with recurrence mode 1 sets
                // price, priceMicros and offerToken, so the order of the offers decides which one
                // wins, not the amount. If no phase matches, price stays "" and priceMicros 0.
                // introOfferToken comes from the last phase with a billing cycle count above 0 and recurrence mode 2,
                // and stays null otherwise.
                for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                    for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                        if (phase.getBillingCycleCount() > 0 && phase.getRecurrenceMode() == 2) introOfferToken = offer.getOfferToken();
                        if(phase.getRecurrenceMode() == 1){
                            price = phase.getFormattedPrice(); // Actual Price
                            maxPriceAmountMicros = phase.getPriceAmountMicros();
                            offerToken = offer.getOfferToken();
                        }
                    }
                }
                this.price = price; this.priceMicros = maxPriceAmountMicros; this.introOfferToken = introOfferToken; this.offerToken = offerToken;
            } else {
                // Non-subscription products are expected to have one-time offer details, since
                // they are read without a null check.
                this.price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                this.priceMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                this.introOfferToken = null; this.offerToken = null;
            }
        }
    }
}
