/*
 * Lists cash-out options priced in crystals and collects a PayPal email for the one picked.
 * Creating CashoutAdapter starts the load: after a connectivity check it runs an ArgRunnable on
 * AccountSession.executor. Its callback stores the known email and the PriceItem list, then
 * refreshes the list on the UI thread. Tapping a row checks the cost against
 * AccountSession.topCategory() and, if the cost is covered, opens an email dialog whose OK button
 * is handled by CashoutEmailClickListener.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderEtNew;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.ui.DividerDecoration;
import callback.UpdateCallback;
import app.db.ArgRunnable;
import app.effect.PriceItem;
import app.theme.ThemeHelper;
import util.Pair2;

import java.util.List;

import live.alohanow.R;

public class CrystalCashoutActivity extends SwipeActionBarActivity {


	/**
	 * One option row. The holder is also the row's click listener, set in onCreateViewHolder.
	 */
	final class CashoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final Activity activity;
		final TextView crystalsText;
		final TextView cashAmountText;

		CashoutViewHolder(final Activity activity, final View itemView) {
			super(itemView);
			this.activity = activity;
			crystalsText = itemView.findViewById(R.id.tv_crystals);
			cashAmountText = itemView.findViewById(R.id.tv_cash_amount);
		}

		@Override
		public void onClick(View v) {
			final int pos = getAdapterPosition();
			final List<PriceItem> items = adapter.items;
			// items stays null until the load succeeds, so a tap before then only shows a
			// try-later toast.
			if (items == null) {
				AppUtils.showShortToast(R.string.error_try_later, activity);
				return;
			}

			final PriceItem pi = adapter.items.get(pos);
			// Only a cost above the balance is refused here. A cost of 500 with a balance of 500
			// goes on to the dialog.
			if (pi.crystalCost > AccountSession.topCategory()) {

				AppUtils.showLongToast(activity, activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(pi.crystalCost)));
				return;
			}
			// The dialog gets the last known email as its message, or an empty string when none
			// has been loaded.
			final AlertDialog dialog = new CustomAlertBuilderEtNew(activity, InputType.TYPE_CLASS_TEXT)
					.setTopIcon(R.drawable.img_points_big)
					.setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
					.setHint(R.string.input_paypal_email)
					.setTitle(R.string.redeem_cash_out)
					.setMessage(paypalEmail==null?"":paypalEmail)
					.show();
			final Button btn = dialog.findViewById(R.id.bt_action);
			btn.setText(R.string.ok);
			// Submitting is handed to CashoutEmailClickListener along with this holder, the open
			// dialog and the chosen item.
			btn.setOnClickListener(new CashoutEmailClickListener(this,dialog,pi));

		}

	}

	final class CashoutAdapter extends RecyclerView.Adapter {
		private final Activity activity;
		private final LayoutInflater inflater;

		/**
		 * Null until the load callback stores the list; getItemCount counts null as zero rows.
		 */
		private List<PriceItem> items = null;

		CashoutAdapter(final Activity activity) {
			this.activity = activity;
			inflater = activity.getLayoutInflater();
			// Only code 0 is handled; its Pair2 carries the email as first and the option list as
			// second. Any other code leaves the fields and the list as they were.
			final UpdateCallback pendingRunnable = new UpdateCallback() {
				@Override
				public void onUpdate(final int n, final Object obj) {
					if (n == 0) {
						final Pair2 pair = (Pair2) obj;
						paypalEmail = (String) pair.first;
						items = (List<PriceItem>) pair.second;
						// RecyclerView must be changed on the UI thread, so the refresh is posted
						// there rather than run in the callback.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}

			};
			// The callback is passed to the connectivity check too, and the load starts only when
			// the check returns true.
			if (RequestSession.checkConnectivity(activity, pendingRunnable)) {
				AccountSession.executor.execute(new ArgRunnable(2, activity, pendingRunnable));
			}
		}

		@Override
		public final int getItemCount() {
			return items==null?0:items.size();
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final CashoutViewHolder csh = (CashoutViewHolder) holder;
			final PriceItem pi = items.get(position);
			csh.crystalsText.setText(String.valueOf(pi.crystalCost));
			// Value and currency are joined with a space, so 5 and USD show as "5 USD".
			String cash = pi.value + " " + pi.currency;
			csh.cashAmountText.setText(cash);

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View itemView = inflater.inflate(R.layout.sub_cashout_item, parent, false);
			final CashoutViewHolder csh = new CashoutViewHolder(activity, itemView);
			// The whole row view is clickable, not just its text fields.
			itemView.setOnClickListener(csh);
			return csh;

		}
	}

	private String paypalEmail;
	private CashoutAdapter adapter;

	/**
	 * These static accessors let other classes in the package reach the adapter and the shared
	 * email.
	 */
	static CashoutAdapter getAdapter(CrystalCashoutActivity activity) {
		return activity.adapter;
	}

	static String getPaypalEmail(CrystalCashoutActivity activity) {
		return activity.paypalEmail;
	}

	static void setPaypalEmail(CrystalCashoutActivity activity, String paypalEmail) {
		activity.paypalEmail = paypalEmail;
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflateThemedView(this, R.layout.activity_crystal_cashout, true);

		final RecyclerView list = findViewById(R.id.list);
		list.addItemDecoration(new DividerDecoration(this));
		final LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		list.setLayoutManager(lm);
		// Building the adapter also starts the background load of the options.
		list.setAdapter(adapter = new CashoutAdapter(this));

		// The balance shown here is read once, when the screen is created.
		CrystalActivity.loadImage(this, "crystal_big", findViewById(R.id.iv));
		((TextView) findViewById(R.id.tv_crystals_left)).setText(String.valueOf(AccountSession.topCategory()));
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this, false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


}
