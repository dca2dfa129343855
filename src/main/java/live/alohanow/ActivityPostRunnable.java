/*
 * Moves onto the UI thread of the adapter's activity, then has DispatchRunnable2 action 0 call the
 * adapter's refresh() there.
 */
package live.alohanow;

final class ActivityPostRunnable implements Runnable {

        final MatchFlipActivity.MatchPagerAdapter owner;

        ActivityPostRunnable(MatchFlipActivity.MatchPagerAdapter pagerAdapter) {
            owner = pagerAdapter;
        }

        @Override
        public final void run() {
            MatchFlipActivity.MatchPagerAdapter.getActivity(owner).runOnUiThread(
                    new DispatchRunnable2(this, 0));
        }
    }
