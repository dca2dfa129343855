/*
 * Shows a one-time hint popup under the report button during a video chat. The popup is tracked in
 * the helper's popup list, and a delayed task dismisses it and removes it from the list. The shown
 * state is the boolean "trsRpt" in the private preferences file "rxs", which defaults to true.
 */
package live.alohanow;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

final class ReportTipTask implements Runnable
{
    final VideoChatViewHelper outer;

    ReportTipTask(VideoChatViewHelper outerref) 
    {
        outer = outerref;
    }

    @Override
    public final void run()
    {
		final VideoChatViewHelper outer3 = this.outer;
        try {
			// use this as anchor
			final View bt = VideoChatViewHelper.getActivity(outer3).findViewById(R.id.bt_report);
			// A hidden button returns before the flag is read, so the hint stays pending for a
			// later run.
			if (bt.getVisibility() != View.VISIBLE) return;
			// show once per install
			final Context context = VideoChatViewHelper.getActivity(outer3);
			final SharedPreferences p = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			final boolean showOnce = p.getBoolean("trsRpt", true);
			if (showOnce) {
				// The flag is cleared before the popup is shown, so a failure while showing does
				// not lead to another attempt.
				p.edit().putBoolean("trsRpt", false).apply();
			}

			// show message
			if (showOnce) {
				int y[] = new int[2];
				bt.getLocationOnScreen(y);
				// y[1] is the button's top on screen, and adding its height gives its bottom edge:
				// for example, a top of 300 plus 120 gives 420.
				final PopupWindow popup = VideoChatViewHelper.showReportHint(VideoChatViewHelper.getActivity(outer3), bt, y[1] + bt.getHeight());
				VideoChatViewHelper.getPopupWindows(outer3).add(popup);
				// dismiss in 8s
				VideoChatViewHelper.getUiHandler(outer3).postDelayed(new Runnable() {
					@Override
					public final void run() {
						try {
							// Any exception here, for example from a window already gone, is
							// printed and not rethrown.
							popup.dismiss();
							VideoChatViewHelper.getPopupWindows(outer3).remove(popup);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 8000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
