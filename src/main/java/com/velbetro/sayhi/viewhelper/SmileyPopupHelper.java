/*
 * Shows an enlarged, animated preview of a smiley just above the pressed cell and clicks the cell
 * on release. handleTouch follows the touch stream. ACTION_DOWN places one ImageView in container
 * and hands it to the smiley to animate. ACTION_UP clicks the cell if the preview is its own, and
 * both ACTION_UP and ACTION_CANCEL remove the preview. Only one preview is attached at a time, and
 * a removed one is kept for the next press.
 */
package com.velbetro.sayhi.viewhelper;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;

import live.alohanow.R;

public final class SmileyPopupHelper {

    private final ViewGroup container;
    private final int popupWidth;
    private final int popupHeight;
    /**
     * Gap of 12dp between the preview's bottom edge and the pressed cell's top edge.
     */
    private final int margin;

    /**
     * The attached preview, or null; its tag is the cell it was shown for.
     */
    private View currentView = null;
    private View recycledView = null;
    /**
     * The SmileyDrawable animating on currentView, kept so that the same drawable releases the
     * view.
     */
    private Object listener = null;

    public interface PopupHost {
    }

    public SmileyPopupHelper(
            Context context,
            ViewGroup container,
            int width,
            int height
    ) {
        this.container = container;
        this.popupWidth = width;
        this.popupHeight = height;
        this.margin = AppUtils.dpToPx(context, 12);
    }

    public final void handleTouch(
            View clicked,
            MotionEvent event,
            Object smiley,
            PopupHost host
    ) {
        int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_UP:
                // Clicks only if the shown preview was opened for this same cell, which is the tag
                // set on ACTION_DOWN.
                if (currentView != null &&
                        currentView.getTag() == clicked) {
                    clicked.performClick();
                }
                // falls through to CANCEL

            case MotionEvent.ACTION_CANCEL:
                // Detach the view, let its smiley release it, then cache it; leaving currentView
                // and listener null tells ACTION_DOWN that nothing is shown.
                if (currentView != null) {
                    container.removeView(currentView);
                    ((SmileyPanel.SmileyDrawable) listener)
                            .release((ImageView) currentView);
                    recycledView = currentView;
                    currentView = null;
                    listener = null;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // 1) Compute offset from clicked item up to the container
                int offsetX = 0;
                int offsetY = -margin;

                View v = clicked;
                // Adds each ancestor's position minus its scroll, up to container, which gives the
                // cell's top-left in container coordinates; clicked must lie inside container.
                while (v != container) {
                    offsetX += v.getLeft() - v.getScrollX();
                    offsetY += v.getTop() - v.getScrollY();
                    v = (View) v.getParent();
                }

                // 2) Popup top-left relative to container
                int popupLeft = offsetX + (clicked.getWidth() - popupWidth) / 2;
                int popupTop = offsetY - popupHeight;

                // 3) Clamp horizontally inside container
                if (popupLeft < 0) {
                    popupLeft = 0;
                } else if (popupLeft + popupWidth > container.getWidth()) {
                    popupLeft = container.getWidth() - popupWidth;
                }

                // Params are built for the container type so that the margins act as the top-left
                // position.
                ViewGroup.MarginLayoutParams lp;
                if (container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams relativeParams =
                            new RelativeLayout.LayoutParams(popupWidth, popupHeight);
                    lp = relativeParams;
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    relativeParams.leftMargin = popupLeft;
                    relativeParams.topMargin = popupTop;
                } else if (container instanceof FrameLayout) {
                    FrameLayout.LayoutParams frameParams =
                            new FrameLayout.LayoutParams(popupWidth, popupHeight);
                    lp = frameParams;
                    frameParams.gravity = Gravity.START | Gravity.TOP;
                    frameParams.leftMargin = popupLeft;
                    frameParams.topMargin = popupTop;
                } else {
                    lp = new ViewGroup.MarginLayoutParams(popupWidth, popupHeight);
                    lp.topMargin = popupTop;
                    lp.leftMargin = popupLeft;
                }

                // 4) Acquire popup view
                if (currentView == null) {
                    if (recycledView != null) {
                        currentView = recycledView;
                        recycledView = null;
                    } else {
                        // A new view takes its activity and style from the adapter held by host,
                        // which must be a ShowErrorRunnable.
                        SmileyPanel.SmileyGridAdapter adapter = ((ShowErrorRunnable) host).adapter;
                        FragmentActivity activity = adapter.getActivity();

                        if (adapter.getShowPadding()) {
                            ImageView iv = new ImageView(activity);
                            int y = AppUtils.dpToPx(activity, 10);
                            int x = AppUtils.dpToPx(activity, 10);
                            // 10dp gives 10dp of left, right and bottom padding and 5dp at the top
                            // (y >> 1).
                            iv.setPadding(x, y >> 1, x, y);
                            iv.setBackgroundResource(R.drawable.smiley_bkg_popup);
                            currentView = iv;
                        } else {
                            ImageView iv = new ImageView(activity);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            currentView = iv;
                        }
                    }
                } else {
                    // A press while a preview is up reuses that view after the previous smiley
                    // releases it.
                    container.removeView(currentView);
                    ((SmileyPanel.SmileyDrawable) listener)
                            .release((ImageView) currentView);
                }

                listener = smiley;
                ((SmileyPanel.SmileyDrawable) listener)
                        .showAnimated((ImageView) currentView);

                container.addView(currentView, lp);
                currentView.setTag(clicked);
                break;
        }
    }
}
