/*
 * Draws a horizontal row of dots, one per tutorial step, and marks the current step both visually
 * and for screen readers. setSize builds the dots, and setSelection then chooses one, so it should
 * be called only after setSize has added at least one dot. Each selection change marks one dot and
 * rewrites the bar's content description to give the position in words.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * View containing progress dots, one for each tutorial
 */
public class PETutorialProgressBar extends LinearLayout {
    /**
     * Stays -1 until the first setSelection call that changes it, so setupAccessibility run before
     * that would report position 0.
     */
    private int _selectedIndex = -1;

    public PETutorialProgressBar(Context context){this(context, null);}

    public PETutorialProgressBar(Context context, AttributeSet attrs){this(context, attrs, 0);}

    /**
     * Dots are laid out left to right, and the bar is focusable so that it can take focus as a
     * single element carrying its content description.
     */
    public PETutorialProgressBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);

        setFocusable(true);
    }

    /**
     * @return The index of the currently selected dot
     */
    public int getSelection(){
        return _selectedIndex;
    }

    /**
     * Sets the selected tutorial dot
     * @param index
     */
    public void setSelection(int index){
        // Asking for the current index does nothing. Indices outside the range are clamped by
        // calling this method again; with 5 dots, setSelection(7) becomes setSelection(4) and
        // setSelection(-3) becomes setSelection(0).
        if(index != _selectedIndex){
            if(index < 0){
                setSelection(0);
            }else if(index >= getChildCount()){
                    setSelection(getChildCount() - 1);
            }else{
                _selectedIndex = index;
                // Every dot is updated, so the one previously selected is cleared.
                // ViewGroup.setSelected also passes the state on to the inflated dot inside each
                // wrapper.
                for(int i = 0; i < getChildCount(); i++){
                    getChildAt(i).setSelected(i == index);
                }
                setupAccessibility();
            }
        }
    }

    /**
     * The label gets a 1-based position and the dot count; for index 2 of 5 dots it is formatted
     * with 3 and 5.
     */
    public void setupAccessibility() {
        Context context = getContext();
        if (context != null) {
            setContentDescription(context.getString(R.string.wp_core_tutorials_progress_accessibility_label, _selectedIndex + 1, getChildCount()));
        }
    }

    /**
     * Dynamically build the progress bar for the provided number of tutorials
     * @param num
     */
    public void setSize(int num){

        // Existing dots are removed first, so calling this again replaces the row instead of
        // adding to it.
        removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the bar is left with no dots.
        if(inflater == null){
            return;
        }

        for(int i = 0; i < num; i++){
            // Each dot sits centred in its own 24dp square wrapper, tagged with its 0-based
            // position.
            RelativeLayout rl = new RelativeLayout(getContext());
            rl.setLayoutParams(new LayoutParams((int)UiUtil.convertDPtoPX(getContext(), 24), (int)UiUtil.convertDPtoPX(getContext(), 24)));
            rl.setTag(i);
            rl.setGravity(Gravity.CENTER);
            rl.addView(inflater.inflate(R.layout.wp_tutorial_progress_dot, rl, false));
            addView(rl);
        }
    }
}
