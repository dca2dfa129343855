package com.renlevik.plugin.zenraria;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds the text of a favourite row (its first child) and shows it either cut to a few lines or
 * whole. After each layout the listener gets the state: 1 when the text fits anyway, 2 when it is
 * expanded, 3 when it is cut.
 */
public class SimpleExpandableViewGroup extends FrameLayout {

    public interface ExpandListener {
        void onExpandStateChanged(int state);
    }

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded = false;
    private int reportedState = 0;
    private ExpandListener expandListener;

    public SimpleExpandableViewGroup(Context context) {
        super(context);
    }

    public SimpleExpandableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        ((TextView) getChildAt(0)).setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        // Rebinding may show another text, so the state is reported again after layout.
        this.reportedState = 0;
        requestLayout();
    }

    public void toggle() {
        setExpanded(!this.expanded);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        TextView text = (TextView) getChildAt(0);
        int width = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
        if (width <= 0) {
            return;
        }
        // The whole text is laid out apart from the view, whose own layout may stop at maxLines.
        int lines = new StaticLayout(text.getText(), text.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                text.getLineSpacingMultiplier(), text.getLineSpacingExtra(), text.getIncludeFontPadding()).getLineCount();
        int state;
        if (lines <= COLLAPSED_LINES) {
            state = 1;
        } else {
            state = this.expanded ? 2 : 3;
        }
        if (state != this.reportedState) {
            this.reportedState = state;
            if (this.expandListener != null) {
                this.expandListener.onExpandStateChanged(state);
            }
        }
    }
}
