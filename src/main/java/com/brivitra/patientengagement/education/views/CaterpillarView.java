/*
 * Draws a horizontal pill-shaped bar split into equal-width slots, one per item from a
 * DataProvider, coloured by each item's Polarity. setDataProvider sorts item indices into
 * positive, negative and default lists, then merges each run of consecutive positive or negative
 * indices into one RectF. onSizeChanged sets the corner radius to half the height and rebuilds the
 * rects, because updateRects does nothing until that radius is positive. onDraw paints a
 * background colour and then the rounded rects on top of it, and the outline provider clips the
 * whole view to the same rounded shape.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A subclass of View designed to show the positivity/negativity of data as bars.
 */
public class CaterpillarView extends View {
    /**
     * Queried only inside updateIndices, so a change in the provider's data is drawn only after
     * setDataProvider is called again.
     */
    public interface DataProvider {
        int getItemCount();
        Polarity getPolarity(int index);
    }
    /**
     * DEFAULT items get no rect of their own; they show through as the default background wherever
     * no positive or negative rect covers them.
     */
    public enum Polarity {
        POSITIVE,
        NEGATIVE,
        DEFAULT
    }

    private Paint positivePaint;
    private Paint negativePaint;
    private Paint defaultPaint;
    /**
     * Half the measured height, set in onSizeChanged; it stays 0 until the first size change, and
     * updateRects uses 0 to mean "not laid out yet".
     */
    private float cornerRadius;

    /**
     * Item indices per polarity, in ascending order because updateIndices fills them in a single
     * forward loop; updateRects relies on that order to find consecutive runs.
     */
    private ArrayList<Integer> defaultIndices = new ArrayList<>();
    private ArrayList<Integer> positiveIndices = new ArrayList<>();
    private ArrayList<Integer> negativeIndices = new ArrayList<>();
    /**
     * One RectF per run of consecutive indices; instances are reused across updates and only
     * appended or trimmed at the end.
     */
    private ArrayList<RectF> positiveRects = new ArrayList<>();
    private ArrayList<RectF> negativeRects = new ArrayList<>();

    private DataProvider dataProvider = null;
    /**
     * Set from the provider in updateIndices and used as the divisor for slot width, so it must
     * match the provider's count whenever the rects are rebuilt.
     */
    private int itemCount = 0;

    public CaterpillarView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CaterpillarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public CaterpillarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        readAttributes(context, attributeSet);
    }

    public CaterpillarView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        readAttributes(context, attributeSet);
    }

    /**
     * Grows the list with fresh RectF objects up to index + 1 when needed, so callers can fill
     * slots in order without managing the list size.
     */
    private RectF getRectAt(ArrayList<RectF> list, int index) {
        if (index >= list.size()) {
            resizeRectList(list, index+1);
        }
        return list.get(index);
    }

    /**
     * Rebuilds the polarity lists and rects from scratch; with no provider all lists stay empty
     * and itemCount stays 0.
     */
    private void updateIndices() {
        // Clear out all arrays
        itemCount = 0;
        defaultIndices.clear();
        positiveIndices.clear();
        negativeIndices.clear();

        if (dataProvider == null) {
            return;
        }

        itemCount = dataProvider.getItemCount();
        for (int i=0; i<itemCount; i++) {
            ArrayList<Integer> indicesToUpdate;
            switch (dataProvider.getPolarity(i)) {
                case POSITIVE:
                    indicesToUpdate = positiveIndices;
                    break;
                case NEGATIVE:
                    indicesToUpdate = negativeIndices;
                    break;
                case DEFAULT:
                    indicesToUpdate = defaultIndices;
                    break;
                // Any value that matches none of the three cases is left out of every list.
                default:
                    continue;
            }
            indicesToUpdate.add(i);
        }
        // Rects are built here with the current measured width; if the view has no size yet,
        // onSizeChanged builds them later.
        updateRects(positiveIndices, positiveRects);
        updateRects(negativeIndices, negativeRects);
        invalidate();
    }

    /**
     * Shared by every constructor: sets up the paints, reads the three colours from the theme, and
     * installs the rounded clipping outline.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.CaterpillarView, 0, 0);

        // The paints must exist before the colour setters below run, because each setter writes
        // into its paint.
        positivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        negativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Defaults apply when an attribute is absent from the layout, and recycle sits in finally
        // so the TypedArray is released even if reading a colour throws.
        try {
            setPositiveColor(typedArray.getColor(R.styleable.CaterpillarView_positive_color, Color.rgb(0,255,0)));
            setNegativeColor(typedArray.getColor(R.styleable.CaterpillarView_negative_color, Color.rgb(127,0,127)));
            setDefaultColor(typedArray.getColor(R.styleable.CaterpillarView_default_color, Color.rgb(217, 217, 217)));
        } finally {
            typedArray.recycle();
        }

        // The outline reads cornerRadius whenever it is requested, so once onSizeChanged sets it
        // to half the height the view is clipped to a pill whose ends are full semicircles.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);

        // In the layout editor there is no real provider, so fixed sample data gives the preview
        // something to draw.
        if (isInEditMode()) {
            setSampleData();
        }
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    private void drawRoundRects(Canvas canvas, ArrayList<RectF> rectList, Paint paint) {
        for (RectF rectF : rectList) {
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Converts a run of item indices into pixels, each item owning width / itemCount; e.g. width
     * 800 with 8 items gives 100 px per item, so a run from 1 to 2 spans x = 100 to 300 over the
     * full height.
     */
    private void setSegmentBounds(RectF rect, float first, float last) {
        float height = getMeasuredHeight();
        float rectWidth = getMeasuredWidth() / (float) itemCount;
        rect.set(
                rectWidth*first,
                0,
                rectWidth*(last+1),
                height);
    }

    /**
     * Walks the sorted indices once, starting a new rect at every gap; e.g. [1,2,5,7] gives runs
     * 1–2, 5–5 and 7–7, so three rects, and any leftover rects from a longer earlier dataset are
     * then trimmed.
     */
    private void updateRects(ArrayList<Integer> indices, ArrayList<RectF> rectList) {
        // Rects are only computed once onSizeChanged() has set the corner radius
        if (indices.size() == 0) {
            rectList.clear();
            return;
        } else if (cornerRadius <= 0) {
            return;
        }

        int rectIndex = 0;
        int first, current, last;
        Iterator<Integer> iterator = indices.iterator();
        // Safe to call next() here because the empty case has already returned; first and last
        // bound the run currently open.
        first = last = iterator.next();
        while (iterator.hasNext()) {
            current = iterator.next();

            // If we reach a non-continuous point, recalculate the current rect
            if (current != last+1) {
                RectF uncompletedRect = getRectAt(rectList, rectIndex);
                setSegmentBounds(uncompletedRect, first, last);
                first = current;
                rectIndex++;
            }
            last = current;
        }
        // The loop closes a run only when a gap follows it, so the final run is always written
        // here.
        RectF lastRect = getRectAt(rectList, rectIndex);
        setSegmentBounds(lastRect, first, last);
        rectIndex++;

        // In case the previous dataset had more rects, trim them off
        resizeRectList(rectList, rectIndex);
    }

    /**
     * Ensures the RectArray contains numRects of RectF elements.
     * Empties the array if numRects is zero
     * @param rectList Array to modify
     * @param numRects Number of elements the array should hold
     */
    private void resizeRectList(ArrayList<RectF> rectList, int numRects) {
        // Only appends or removes at the tail, so rects that stay keep their identity and are
        // overwritten in place by setSegmentBounds.
        if (rectList.size() < numRects) {
            int missing = numRects - rectList.size();
            for (int i = 0; i < missing; i++) {
                rectList.add(new RectF());
            }
        } else if (rectList.size() > numRects) {
            int extra = rectList.size() - numRects;
            for (int i = 0; i < extra; i++) {
                rectList.remove(rectList.size() - 1);
            }
        }
    }

    private boolean hasDefaultIndices() {
        return defaultIndices.size() != 0;
    }

    /**
     * With zero items (no provider, or a provider returning 0) this is 0 == 0 and holds, so onDraw
     * paints the whole bar positive.
     */
    private boolean allPositive() {
        return itemCount == positiveIndices.size();
    }

    private boolean allDefault() {
        return itemCount == defaultIndices.size();
    }

    /**
     * Eight items: 1, 2, 5, 7 positive; 3, 4, 6 negative; 0 default, which gives three positive
     * rects, two negative rects and a default background.
     */
    private void setSampleData() {
        setDataProvider(new DataProvider() {
            @Override
            public int getItemCount() {
                return 8;
            }

            @Override
            public Polarity getPolarity(int index) {
                switch (index) {
                    case 1:
                    case 2:
                    case 5:
                    case 7:
                        return Polarity.POSITIVE;
                    case 3:
                    case 4:
                    case 6:
                        return Polarity.NEGATIVE;
                    default:
                        return Polarity.DEFAULT;
                }
            }
        });
    }

    public int getDefaultColor() {
        return defaultPaint.getColor();
    }

    public int getNegativeColor() {
        return negativePaint.getColor();
    }

    public int getPositiveColor() {
        return positivePaint.getColor();
    }

    /**
     * Picks the fewest layers for each case; negative rects always go last so they sit on top, and
     * with no default items the positive colour fills every gap between negatives, so positive
     * rects are skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (allPositive()) {
            drawBackground(canvas, positivePaint);
        } else if (allDefault()) {
            drawBackground(canvas, defaultPaint);
        } else {
            if (hasDefaultIndices()) {
                drawBackground(canvas, defaultPaint);
                drawRoundRects(canvas, positiveRects, positivePaint);
            } else {
                drawBackground(canvas, positivePaint);
            }
            drawRoundRects(canvas, negativeRects, negativePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int resW, int resH) {
        super.onSizeChanged(w, h, resW, resH);
        // The last two parameters are the old size, so rects and radius are rebuilt only when the
        // size really changes.
        if (w != resW || h != resH) {
            cornerRadius = getMeasuredHeight() / 2.0f;
            updateRects(positiveIndices, positiveRects);
            updateRects(negativeIndices, negativeRects);
        }
    }

    /**
     * Replaces the provider and recomputes everything at once; passing null clears the bar back to
     * zero items.
     */
    public void setDataProvider(DataProvider provider) {
        dataProvider = provider;
        updateIndices();
    }

    public void setDefaultColor(int color) {
        defaultPaint.setColor(color);
        invalidate();
    }

    public void setNegativeColor(int color) {
        negativePaint.setColor(color);
        invalidate();
    }

    public void setPositiveColor(int color) {
        positivePaint.setColor(color);
        invalidate();
    }
}
