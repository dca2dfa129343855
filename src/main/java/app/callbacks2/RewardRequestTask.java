/*
 * Sends a signed reward request for a fixed 2 points, then applies and announces the server's
 * answer; it is meant to run on a worker executor. Only a zero status from getJSONResult goes on.
 * The response is read in one of two ways, depending on whether requestType is 1. The
 * UpdateCallback, if any, is told of success only after that handling finishes without an
 * exception.
 */
package app.callbacks2;

import callback.UpdateCallback;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.SignedActionRequest;
import com.velbetro.sayhi.AccountSession;

import live.alohanow.R;

public final class RewardRequestTask implements Runnable {

    public final int requestType;
    public final short points;
    public final android.app.Activity activity;
    public final UpdateCallback callback;

    public RewardRequestTask(
            int requestType,
            android.app.Activity activity,
            UpdateCallback callback
    ) {
        this.requestType = requestType;
        // The point value is 2 for every request, so requestType is the only request input the
        // caller chooses.
        this.points = 2;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {

        int requestType = this.requestType;
        short points = this.points;

        try {

            ApiRequest request =
                    new SignedActionRequest(
                            points,
                            requestType
                    );

            int status = request.getJSONResult();

            if (status != 0) {
                return;
            }

            try {

                android.app.Activity activity = this.activity;

                if (requestType != 1) {

                    // For types other than 1, a present "d" holds the reward amount. The keys
                    // "pts" and "ts" must also be present, because getInt and getLong throw on a
                    // missing key; that lands in the catch below and skips the callback.
                    if (request.response.has("d")) {

                        int rew =
                                request.response.getInt("d");

                        AccountSession.updateServerTimeIfNewer(
                                request.response.getInt("pts"),
                                request.response.getLong("ts")
                        );

                        app.billing.AppUtils.showLongToast(
                                activity,
                                activity.getString(
                                        R.string.sys_msg_new_points_added,
                                        String.valueOf(rew)
                                )
                        );

                    } else {

                        app.billing.AppUtils.showShortToast(
                                R.string.lucky_no_reward_hint,
                                activity
                        );
                    }

                } else {

                    // For type 1, the toast shows "a" and "d" together. A missing "ts" falls back
                    // to the device clock, so only "a" and "d" are required here.
                    if (request.response.has("d")) {

                        int adetot =
                                request.response.getInt("a");

                        int rew =
                                request.response.getInt("d");

                        long ts =
                                request.response.optLong(
                                        "ts",
                                        System.currentTimeMillis()
                                );

                        AccountSession.updateTopCategory(rew, ts);

                        app.billing.AppUtils.showLongToast(
                                activity,
                                activity.getString(
                                        R.string.watch_video_got_free_crystal,
                                        String.valueOf(adetot),
                                        String.valueOf(rew)
                                )
                        );

                    } else {

                        app.billing.AppUtils.showShortToast(
                                R.string.lucky_no_reward_hint,
                                activity
                        );
                    }
                }

            } catch (Exception e) {

                // Any JSON or display error here is printed and the run stops, so the callback
                // below runs only after the response was fully handled.
                e.printStackTrace();
                return;
            }

            UpdateCallback callback =
                    this.callback;

            if (callback == null) {
                return;
            }

            try {

                // The status is always 0 at this point, so ActivityUpdateListener acts on it.
                // Exceptions thrown by the callback are printed and swallowed.
                callback.onUpdate(status, null);

            } catch (Exception e) {

                e.printStackTrace();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
