// Stand-in for the charting library that is not served here, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import c.a.a.a.b.e;
import c.a.a.a.b.h;
import c.a.a.a.b.i;
import c.a.a.a.c.j;
import c.a.a.a.c.k;

import com.github.mikephil.charting.animation.Easing;

import java.util.List;

/**
 * Line chart view. Draws each data set as straight lines through its entries, scaled by the X
 * axis range and the data set's Y axis range, and the X axis labels below. Touch, zoom,
 * highlighting and animation settings are accepted and ignored.
 */
public class LineChart extends View {

    private final h xAxis = new h();
    private final i axisLeft = new i();
    private final i axisRight = new i();
    private final e legend = new e();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private j data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public e getLegend() {
        return legend;
    }

    public h getXAxis() {
        return xAxis;
    }

    public i getAxisLeft() {
        return axisLeft;
    }

    public i getAxisRight() {
        return axisRight;
    }

    public void setData(j data) {
        this.data = data;
        invalidate();
    }

    public j getData() {
        return data;
    }

    /** Animates along the X axis; here it only redraws. */
    public void f(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10f * c.a.a.a.i.i.getDensity();
        float width = getWidth();
        float height = getHeight() - textSize * 1.5f;
        float xMin = xAxis.getMin();
        float xRange = xAxis.getMax() - xMin;
        // With no data this stub draws nothing, unlike MPAndroidChart, which writes its no-data
        // text in the view.
        if (data == null || width <= 0 || height <= 0 || xRange <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (k dataSet : data.getDataSets()) {
            i yAxis = dataSet.getAxisDependency() == i.a.RIGHT ? axisRight : axisLeft;
            float yMin = yAxis.getMin();
            float yRange = yAxis.getMax() - yMin;
            if (yRange <= 0) {
                continue;
            }
            paint.setColor(dataSet.getColor());
            paint.setStrokeWidth(dataSet.getLineWidth() * c.a.a.a.i.i.getDensity());
            List<c.a.a.a.c.i> entries = dataSet.getEntries();
            for (int n = 1; n < entries.size(); n++) {
                c.a.a.a.c.i from = entries.get(n - 1);
                c.a.a.a.c.i to = entries.get(n);
                canvas.drawLine((from.getX() - xMin) / xRange * width,
                        height - (from.getY() - yMin) / yRange * height,
                        (to.getX() - xMin) / xRange * width,
                        height - (to.getY() - yMin) / yRange * height, paint);
            }
        }
        // Only the X axis labels follow; unlike MPAndroidChart, this stub draws no Y axis labels,
        // grid lines, legend or description, even though the legend and both Y axes can be fetched
        // and set.
        int labelCount = xAxis.getLabelCount();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int n = 0; n < labelCount; n++) {
            float value = labelCount == 1 ? xMin : xMin + xRange * n / (labelCount - 1);
            String label = xAxis.getFormatter() == null
                    ? String.valueOf(value) : xAxis.getFormatter().a(value);
            canvas.drawText(label, (value - xMin) / xRange * width, getHeight() - textSize * 0.25f,
                    paint);
        }
    }
}
