package live.alohanow;

import android.view.View;

/**
 * The main screen's add button opens the add-buddy screen.
 */
final class FabClickListener implements View.OnClickListener {
    private final MainPageController controller;

    FabClickListener(final MainPageController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View v) {
        MainPageController.openAddBuddy(controller);
    }
}
