/*
 * Row of text segments that acts as a single-choice selector. setSegments builds the segments
 * once, so text size, tint and off colour must be set before it; later calls, and lists of fewer
 * than two names, are ignored. Touch handling stays off until addTouchListeners. A touch on a
 * segment reaches onTouch, which calls setSelection to recolour the segments and tell the
 * SelectionHandler when the index changes. A handler must be set before the selection can change.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom UI element that functions similar to a Radio Button Layout - i. e. only one element can be/is selected at a time.
 */
public class SegmentedControl extends LinearLayout implements View.OnTouchListener {
    private List<SegmentView> segments;
    private SelectionHandler handler;
    /**
     * Applied through TextView.setTextSize(float), so the value is in scaled pixels.
     */
    private int textSize;
    private int tintColor;
    private int offColor;
    /**
     * Index into segments; the segment at this index is drawn filled when the segments are built.
     */
    private int selection;

    public interface SelectionHandler {
        public void onSelectionChanged(int newSelection);
    }

    private class SegmentView extends androidx.appcompat.widget.AppCompatTextView {

        public SegmentView(Context context) {
            super(context);
        }

        /**
         * Passes the event on, then fires any click listener for every event it gets, down and up
         * alike. While the control's touch listener is attached, it returns true for segments, so
         * this method is not reached.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            return callOnClick();
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

    }

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        segments = new ArrayList<>();
        textSize = 14;
        tintColor = Color.rgb(0, 128, 255);
        offColor = Color.rgb(233, 233, 233);
        selection = 0;
    }

    /**
     * Resets every segment to the off fill with tint-coloured text, then inverts the chosen one.
     * The backgrounds must be GradientDrawables, and which must be a valid index.
     */
    private void highlightSegment(int which) {
        for (TextView tv : segments) {
            ((GradientDrawable) tv.getBackground()).setColor(offColor);
            tv.setTextColor(tintColor);
        }
        TextView view = segments.get(which);
        ((GradientDrawable) view.getBackground()).setColor(tintColor);
        view.setTextColor(offColor);
    }

    public void removeTouchListeners() {
        this.setOnTouchListener(null);
        for (SegmentView segment : segments) {
            segment.setOnTouchListener(null);
        }
    }

    public void setSegments(List<String> names) {
        // These guards make building one-shot: existing segments, or fewer than two names, leave
        // the control unchanged.
        if ((segments.size() != 0)) {
            return;
        }

        if (names.size() < 2) {
            return;
        }

        int i = 0;
        for (String name : names) {
            SegmentView segmentView = new SegmentView(getContext());
            Configuration config = getContext().getResources().getConfiguration();

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    1);
            // Margins of -2 px on both sides make neighbours overlap by 4 px, the stroke width set
            // below, so adjacent strokes lie on top of each other.
            layoutParams.setMargins(-2, 0, -2, 0);

            segmentView.setTextAlignment(TEXT_ALIGNMENT_CENTER);

            segmentView.setPadding(0, 15, 0, 15);
            segmentView.setTextSize(this.textSize);
            segmentView.setText(name);
            segmentView.setTextColor(tintColor);

            Drawable shape;

            // The first and last segments get the rounded end shapes. In right-to-left layouts the
            // row runs from the right, so the two shapes swap. With three names, index 1 gets the
            // middle shape.
            if (i == 0) {
                shape = ResourcesCompat.getDrawable(getResources(),
                        config.getLayoutDirection() == LAYOUT_DIRECTION_RTL ?
                                R.drawable.wp_segmented_control_right_segment : R.drawable.wp_segmented_control_left_segment,
                        null);
            } else if (i == names.size() - 1) {
                shape = ResourcesCompat.getDrawable(getResources(),
                        config.getLayoutDirection() == LAYOUT_DIRECTION_RTL ?
                                R.drawable.wp_segmented_control_left_segment : R.drawable.wp_segmented_control_right_segment,
                        null);
            } else {
                shape = ResourcesCompat.getDrawable(getResources(), R.drawable.wp_segmented_control_mid_segment, null);
            }
            segmentView.setLayoutParams(layoutParams);
            segmentView.setBackground(shape);
            GradientDrawable gradientDrawable = ((GradientDrawable) segmentView.getBackground());
            gradientDrawable.setStroke(4, tintColor);
            // Only the starting selection is filled here; the other segments keep the shape's own
            // fill.
            if (i == selection) {
                gradientDrawable.setColor(tintColor);
                segmentView.setTextColor(offColor);
            }
            this.addView(segmentView);
            segmentView.setFocusable(true);
            segments.add(segmentView);
            i++;
        }
    }

    public void addTouchListeners() {
        this.setOnTouchListener(this);
        for (SegmentView segment : segments) {
            segment.setOnTouchListener(this);
        }
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Called for each event of a touch, so setSelection runs for down and up alike. The handler
     * fires once, because the index changes only on the first event. Touches on the control
     * itself, rather than on a segment, return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        performClick();

        int i = 0;
        for (View segment : segments) {
            if (segment == v) {
                setSelection(i);
                segment.performClick();
                return true;
            }
            i++;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setHandler(SelectionHandler handler) {
        this.handler = handler;
    }

    /**
     * Stored only; existing segments use it at the next highlight.
     */
    public void setOffColor(int offColor) {
        this.offColor = offColor;
    }

    /**
     * Highlights even when the index is unchanged. selection is updated after the handler call, so
     * getSelection inside the handler still returns the old index.
     */
    public void setSelection(int which) {
        highlightSegment(which);
        if (selection != which) {
            handler.onSelectionChanged(which);
        }
        selection = which;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Stored only: existing segments take the new colour at the next highlight, while their
     * strokes keep the colour they were built with.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }
}
