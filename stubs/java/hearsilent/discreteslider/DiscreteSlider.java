// Stand-in for hearsilent's DiscreteSlider (not served here): a plain SeekBar with count - 1 steps.
// Moving it reports the step to the value listener; the colour and label settings are kept but
// not drawn.
package hearsilent.discreteslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSlider extends SeekBar {

    public abstract static class ValueLabelFormatter {
        public abstract String getLabel(int input);
    }

    public abstract static class OnValueChangedListener {
        public void onValueChanged(int progress, boolean fromUser) {}
    }

    private ValueLabelFormatter valueLabelFormatter;

    public DiscreteSlider(Context context) {
        super(context);
    }

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        setMax(Math.max(count - 1, 0));
    }

    /**
     * These colour setters and setValueLabelMode ignore their arguments, whereas the real slider
     * draws its track, thumb, ticks and label with them; the formatter is stored but never asked
     * for a label.
     */
    public void setTrackColor(int color) {}

    public void setInactiveTrackColor(int color) {}

    public void setThumbColor(int color) {}

    public void setThumbPressedColor(int color) {}

    public void setTickMarkColor(int color) {}

    public void setTickMarkInactiveColor(int color) {}

    public void setValueLabelMode(int mode) {}

    public void setValueLabelFormatter(ValueLabelFormatter formatter) {
        this.valueLabelFormatter = formatter;
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onValueChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }
}
