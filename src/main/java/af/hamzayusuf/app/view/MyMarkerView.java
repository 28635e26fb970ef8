/*
 * Chart marker that shows the highlighted entry's value as a count of completed lessons.
 * refreshContent formats a candle entry's high, or any other entry's y value, and picks the
 * singular or plural string before calling the superclass. getOffset places the drawn marker
 * relative to the touched point.
 */
package af.hamzayusuf.app.view;

import af.hamzayusuf.app.R;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class MyMarkerView extends MarkerView{

    private TextView tvContent;

    public MyMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;

            // The value is formatted with zero decimals and grouping separators on, so a value
            // such as 1234 may come out with a grouping character that Integer.valueOf rejects;
            // the catch then leaves the formatted text unchanged.
            String msg = Utils.formatNumber(ce.getHigh(), 0, true);
            try {
                // A value of 1 uses the singular resource and 2 or more the plural one; 0 or below
                // stays a bare number.
                if (Integer.valueOf(msg) > 0) {
                    msg = Integer.valueOf(msg) == 1 ? getContext().getResources().getString(R.string.lessons_completed_number_singular, msg) : getContext().getResources().getString(R.string.lessons_completed_number_plural, msg);
                }
            } catch (Exception ex) {
                // not a plain number: show it as it is
            }
            tvContent.setText(msg);
        } else {
            String msg = Utils.formatNumber(e.getY(), 0, true);
            try {
                if (Integer.valueOf(msg) > 0) {
                    msg = Integer.valueOf(msg) == 1 ? getContext().getResources().getString(R.string.lessons_completed_number_singular, msg) : getContext().getResources().getString(R.string.lessons_completed_number_plural, msg);
                }
            } catch (Exception ex) {
                // not a plain number: show it as it is
            }
            tvContent.setText(msg);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height centres the marker
        // horizontally just above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
