/*
 * Bottom tab bar. populate inflates one equal-width view per Item and wraps each in an ItemView
 * that owns its icon, label and badge. A tap goes to ItemView.onClick, which hands the item id to
 * this bar's onSelected. That method forwards the id to the outside listener, then flips states so
 * only the item with that id stays selected, animating label size and icon margin for items whose
 * state changes. setTintColor must run before populate, because each ItemView reads the tint while
 * it is built. populate must also run before onSelected, which walks the item list without a null
 * check.
 */
package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout implements OnSelectedListener {
    private OnSelectedListener listener;

    /**
     * Filled by populate in the same order as the data; it is null until then, which setBadgeCount
     * tolerates.
     */
    private List<ItemView> items;

    /**
     * -1 means no tint: selected items are not recoloured and no ripple is set. Because -1 is also
     * the ARGB int of opaque white, a white tint is treated the same way.
     */
    private int tintColor = -1;

    /**
     * Plain data for one tab. setBadgeCount changes its count in place, so the caller's Item
     * objects see the new count.
     */
    public static class Item {
        private int id;
        private Drawable icon;
        private String title;
        private int count;

        public Item(int id, Drawable icon, String title, int count) {
            this.id = id;
            this.icon = icon;
            this.title = title;
            this.count = count;
        }
    }

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs on every tap, even on the item already selected, and the outside listener hears first.
     * Example with ids 1, 2 and 3, and 1 selected: tapping 3 deselects 1 and selects 3, both
     * animated, while 2 is left alone because its state already matches.
     */
    @Override
    public void onSelected(int selectedItem) {
        if (this.listener != null) {
            listener.onSelected(selectedItem);
        }
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).selected && items.get(index).item.id != selectedItem) {
                items.get(index).setSelected(false);
            } else if (!items.get(index).selected && items.get(index).item.id == selectedItem) {
                items.get(index).setSelected(true);
            }
        }
    }

    /**
     * Updates every item whose id matches, so duplicate ids share a badge value; does nothing
     * before populate.
     */
    public void setBadgeCount(int itemId, int count) {
        if(items != null) {
            for (int index = 0; index < items.size(); index++) {
                if (items.get(index).getItem().id == itemId) {
                    items.get(index).setCount(count);
                }
            }
        }
    }

    public void populate(List<Item> data, int selectedItem) {
        items = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With weight 1 on every item, the bar's space is split evenly between the items.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int index = 0; index < data.size(); index++) {
            // Inflated with attachToRoot false and then added with the weighted params, so those
            // params apply instead of the layout's own root params.
            View itemView = inflater.inflate(R.layout.wp_todo_bottom_navigation_item,
                    this, false);
            addView(itemView, params);
            // This bar is passed as each ItemView's listener, so clicks route through onSelected
            // here.
            items.add(new ItemView(data.get(index), itemView,
                    data.get(index).id == selectedItem, this));
        }
    }

    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setTintColor(int selectedTintColor) {
        this.tintColor = selectedTintColor;
    }

    /**
     * Inner, non-static class: it reads the bar's tintColor and context, so the tint in force when
     * it is built decides its ripple.
     */
    protected class ItemView implements View.OnClickListener {
        private Item item;
        private OnSelectedListener listener;

        private ImageView iconView;
        private TextView labelView;
        private TextView countView;

        /**
         * Holds the state last applied by updateSelection; the animation checks compare against it
         * before it is overwritten.
         */
        private boolean selected;

        public void setSelected(boolean selected) {
            updateSelection(selected, true);
        }

        /**
         * Animates only when animate is true and the state actually changes; colours are applied
         * either way. Selected items take the tint on label and icon only when a tint is set,
         * while deselected items always take the TabBarItemColor resource.
         */
        void updateSelection(boolean selected, boolean animate) {
            if (selected) {
                if (animate && !this.selected) {
                    animateTextSize(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive)
                            , labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopPadding(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive)
                            , labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                if (tintColor != -1) {
                    labelView.setTextColor(tintColor);
                    iconView.setImageDrawable(ParcelableDates.DrawableTinter.tint(item.icon, tintColor));
                }
            } else {
                if (animate && this.selected) {
                    animateTextSize(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active)
                            , labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopPadding(labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active)
                            , labelView.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }

                int color = ContextCompat.getColor(getContext(), R.color.wp_TabBarItemColor);
                labelView.setTextColor(color);
                iconView.setImageDrawable(ParcelableDates.DrawableTinter.tint(item.icon, color));
            }

            // Stored last so the checks above see the previous state.
            this.selected = selected;
        }

        /**
         * Animates the icon's top margin over 300 ms. The cast needs the icon's parent in the item
         * layout to be a RelativeLayout, and each frame truncates the float to whole pixels.
         */
        private void animateTopPadding(float start, float end) {
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = (float)valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    layoutParams.topMargin = (int) animatedValue;
                    iconView.setLayoutParams(layoutParams);
                }
            });
            animator.start();
        }

        private void animateTextSize(float start, float end) {
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = (float)valueAnimator.getAnimatedValue();
                    // getDimension returns pixels, so the size is set in raw pixels rather than
                    // scaled units.
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
                }
            });
            animator.start();
        }

        /**
         * Binds content, then applies the starting colours without animation; this.selected
         * already equals the requested state, so no transition is detected.
         */
        ItemView(Item item, View view, boolean selected, OnSelectedListener listener) {
            this.item = item;
            this.selected = selected;
            this.listener = listener;

            iconView = view.findViewById(R.id.wp_icon);
            labelView = view.findViewById(R.id.wp_label);
            countView = view.findViewById(R.id.wp_count);

            // The ripple uses the tint as its colour and has no content or mask drawable; without
            // a tint, the layout's own background stays.
            if (tintColor != -1) {
                view.setBackground(new RippleDrawable(ColorStateList.valueOf(
                        tintColor), null, null));
            }

            view.setOnClickListener(this);

            bindItem();
            updateSelection(this.selected, false);
        }

        /**
         * Puts the untinted drawable back on the icon, then shows or hides the badge.
         */
        private void bindItem() {
            iconView.setImageDrawable(item.icon);
            labelView.setText(item.title);
            if (item.count > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countView.getLayoutParams();
                // Pulls the badge past the end edge by three quarters of its measured width; for
                // example, a 40 px badge gets -30 px. Before the badge has been measured its width
                // is 0, so no offset applies.
                layoutParams.setMarginEnd(-(countView.getMeasuredWidth() * 3 / 4));
                countView.setLayoutParams(layoutParams);
                countView.setVisibility(VISIBLE);
                countView.setText(item.count + "");
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                countView.setVisibility(INVISIBLE);
            }
        }

        Item getItem() {
            return item;
        }

        @Override
        public void onClick(View view) {
            this.listener.onSelected(item.id);
        }

        /**
         * Writes into the shared Item, then rebinds the whole item view.
         */
        void setCount(int count) {
            item.count = count;
            bindItem();
        }
    }
}
