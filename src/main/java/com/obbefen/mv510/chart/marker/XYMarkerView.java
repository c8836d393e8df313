package com.obbefen.mv510.chart.marker;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.obbefen.mv510.R;

/**
 * 自定义柱上标
 */

public class XYMarkerView extends MarkerView {

    private TextView tvContent;

    /**
     * The layout must contain a TextView with id tvContent, or it is null and the refresh fails.
     */
    public XYMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        tvContent = findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Without an entry the text is cleared so old values are not left on screen.
        if (e == null) {
            tvContent.setText("");
        } else {
            tvContent.setText(String.valueOf(e.getY()));
        }

        super.refreshContent(e, highlight);
    }

    /**
     * Shifts the marker left by half its width and up by its full height, so it sits centred above
     * the touched point.
     */
    @Override
    public MPPointF getOffset() {

        // we want the position of the marker to be exactly in the middle of the bar
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
