package com.brivitra.patientengagement.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for the bottom navigation
 */

public class BottomNavigationView extends LinearLayout implements INavigationItemClickListener {

    // View holders for the tabs
    List<NavigationItemViewHolder> _navigationViews;

    // Listener
    INavigationItemClickListener _listener;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets up the bottom navigation bar with the appropriate tabs
     * @param navItems - the tabs to display
     * @param tabIDToSelectID - The tab ID to be selected
     * @param bottomNavItemTextColor - color for text when in active mode
     */
    public void initTabs(List<NavigationItem> navItems, int tabIDToSelectID, int bottomNavItemTextColor) {
        // Falls back to the shared tab item color for inactive tabs, keeps the ripple on, uses the
        // tab colors for labels, and takes the icon size from the bottom navigation dimension
        // resource.
        initTabs(navItems, tabIDToSelectID, bottomNavItemTextColor, getContext().getResources().getColor(R.color.wp_TabBarItemColor), true, false, getContext().getResources().getDimensionPixelSize(R.dimen.wp_bottom_navigation_icon_size));
    }

    /**
     * Sets up the bottom navigation bar with the appropriate tabs
     * @param navItems - the tabs to display
     * @param tabIDToSelectID - The tab ID to be selected
     * @param bottomTextColor - color for text when in active mode
     * @param bottomTextDisabledColor - color for text when in inactive mode
     * @param useRipple - whether the tabs use a ripple effect in the active color
     * @param isTextColorBlack - whether the labels use the secondary text color instead of the tab colors
     * @param visualIconSize - width and height of the tab icons, in pixels
     */
    public void initTabs(List<NavigationItem> navItems, int tabIDToSelectID, int bottomTextColor, int bottomTextDisabledColor, boolean useRipple, boolean isTextColorBlack, int visualIconSize) {
        // Each call starts a fresh holder list, but views added by an earlier call stay in the
        // layout, so calling this twice leaves the old tabs on screen and no longer tracked.
        _navigationViews = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every tab shares one params object with weight 1, so the bar's width is split evenly
        // among the tabs, for example 360 px across 4 tabs gives 90 px each.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;

        for (int i = 0; i < navItems.size(); i ++) {
            // The inflater gets this view as parent only to resolve layout attributes; attaching
            // is left to addView so the shared weighted params win.
            View view = inflater.inflate(R.layout.wp_gen_bottom_navigation_item, this, false);
            addView(view, params);
            // A tab starts active only when its id equals tabIDToSelectID; if no id matches, no
            // tab is highlighted, and if ids repeat, every match is highlighted.
            _navigationViews.add(new NavigationItemViewHolder(navItems.get(i), view, navItems.get(i)._id == tabIDToSelectID, bottomTextColor, bottomTextDisabledColor, useRipple, isTextColorBlack, visualIconSize, this));
        }
    }

    /**
     * Note: Currently only 1 listener object expected to be set. Best way to utilize this is to create an intermediary object/class
     * @param listener The listener which implements the onNavItemClicked interface and its logic
     */
    public void setListener(INavigationItemClickListener listener) {
        _listener = listener;
    }

    /**
     * This method is responsible for updating the count for a particular tab
     * Note: This method is only responsible for updating the count and notifying if means to display (if >0) or hide (if =0). Setting to 0 to hide desired
     * @param tabID tab items to change
     * @param count count quantity to change to
     */
    public void updateTabCount(int tabID, int count) {
        // Before initTabs runs there are no holders, so a count update is silently dropped rather
        // than stored.
        if (_navigationViews != null) {
            // Notify/hide an alert on the button - by getting the view based on id for the held list
            for (int i = 0; i < _navigationViews.size(); i++) {
                // Every tab with a matching id is updated, not just the first one.
                if (_navigationViews.get(i).getNavigationItem()._id == tabID) {
                    _navigationViews.get(i).setNavigationCount(count);
                }
            }
        }
    }


    /**
     * Delegate method. Method called by item to specify itself has been selected.
     * This can callback to another listener
     * @param itemID the ID of the selected item
     */
    @Override
    public void onNavItemClicked(int itemID) {

        // Call onNavItemClicked of any registered listeners
        if (_listener != null) {
            // The outer listener is told about the click before the tab visuals change, so it sees
            // the old active state if it reads it.
            _listener.onNavItemClicked(itemID);
        }

        // This loop assumes initTabs has already run; before that the holder list is null.
        for (int i = 0; i < _navigationViews.size(); i++) {
            // Unselect the appropriate option layout views
            if (_navigationViews.get(i)._active && _navigationViews.get(i)._navigationItem._id != itemID) {
                _navigationViews.get(i).setActive(false);
            }
            // Select the appropriate option layout views
            else if (!_navigationViews.get(i)._active && _navigationViews.get(i)._navigationItem._id == itemID) {
                _navigationViews.get(i).setActive(true);
            }
        }

    }

    /**
     * View Holder for a navigation item with all associated elements and properties
     */
    protected class NavigationItemViewHolder implements View.OnClickListener {

        /**
         * Duration in milliseconds shared by the text size and icon margin animations.
         */
        private final static int ANIMATION_DURATION = 300;

        // Visual Elements
        private ImageLoaderImageView _icon;
        private TextView _label, _count;

        // Data Elements
        private NavigationItem _navigationItem;
        private boolean _active;
        /**
         * This color also tints the ripple and the icon that updateViews draws for an active tab.
         */
        private int _tintColor; // Store the tint color when active to transition color for transitions
        private int _disabledColor;
        private boolean _useBlackText;

        // Parent View And Listener
        private View _view;
        private INavigationItemClickListener _listener;

        /** Constructor for item
         * @param navigationItem the data object associated with this view holder
         * @param view the data view itself
         * @param active default selected value
         * @param tintColor the color of the active text
         * @param listener listener for the on click of the given item*/
        public NavigationItemViewHolder(NavigationItem navigationItem, View view, boolean active, int tintColor, int disabledColor, boolean useRipple, boolean isTextColorBlack, int imageSize, INavigationItemClickListener listener) {
            _navigationItem = navigationItem;
            _view = view;
            _active = active;
            _listener = listener;
            _tintColor = tintColor;
            _disabledColor = disabledColor;
            _useBlackText = isTextColorBlack;

            _icon = (ImageLoaderImageView)view.findViewById(R.id.wp_icon);
            ViewGroup.LayoutParams imageViewParams = _icon.getLayoutParams();
            imageViewParams.height = imageSize;
            imageViewParams.width = imageSize;
            _icon.setLayoutParams(imageViewParams);

            _label = (TextView)view.findViewById(R.id.wp_label);
            _count = (TextView)view.findViewById(R.id.wp_count);

            // The ripple has no content and no mask, so it draws unbounded in the active tint.
            if (useRipple) {
                ColorStateList colorStateList = ColorStateList.valueOf(_tintColor);
                view.setBackground(new RippleDrawable(colorStateList, null, null));
            }

            view.setOnClickListener(this);

            // Update the views
            updateViews();
            // Applied without animation so the first layout shows the final state at once;
            // updateViews has just tinted the icon for its state, and this call also colors the
            // label.
            setActive(_active, false);
        }

        /**
         * Returns the associated navigation item
         */
        public NavigationItem getNavigationItem() {
            return _navigationItem;
        }

        /**
         * Sets the navigation count for an individual view and item.
         * @param count count quantity. 0 for no count to display
         */
        public void setNavigationCount(int count) {
            // This writes into the shared NavigationItem, so the caller's item object also sees
            // the new count.
            _navigationItem._count = count;
            updateViews();
        }

        /**
         * Sets if this tab item should be highlighted. Defaults to animating taps
         * @param active - true for making this tab item active, inactive otherwise
         */
        public void setActive(boolean active) {
           setActive(active, true);
        }

        /**
         * Sets if this tab item should be highlighted.
         * @param active - true for making this tab item active, inactive otherwise
         * @param animate - If a movement/animation should occur via transitioning
         */
        public void setActive(boolean active, boolean animate) {
            // Read on every call, so a theme change is picked up the next time the state flips.
            int textColorSecondary = UiUtil.getColorFromAttribute(_label.getContext(), android.R.attr.textColorSecondary);
            // Display the text and icon as highlighted
            if (active) {
                // The animation runs only on a real inactive-to-active change; reapplying the same
                // state just recolors.
                if (animate && !_active) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active));
                }
                // With black text on, the label keeps the secondary text color in both states and
                // only the icon shows which tab is selected.
                _label.setTextColor(_useBlackText ? textColorSecondary : _tintColor);
                setImageIcon(_tintColor);
            }
            // Display the text and icon as the disabled color
            else {
                if (animate && _active) {
                    animateTextSize(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_active), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_text_size_inactive));
                    animateTopMargin(_label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_active), _label.getContext().getResources().getDimension(R.dimen.wp_bottom_navigation_top_padding_inactive));
                }
                _label.setTextColor(_useBlackText ? textColorSecondary : _disabledColor);
                setImageIcon(_disabledColor);
            }
            // Updated last, because the animation checks above compare against the previous state.
            _active = active;
        }

        /**
         * Sets the image icon of the given item-id pair to the given color
         * @param color the color to set the image to
         */
        private void setImageIcon(final int color) {
            if (_navigationItem._iconDrawable != null) {
                // The item's own drawable is tinted in place, so anything else sharing that
                // drawable instance is recolored too.
                Drawable unchangedDrawable = _navigationItem._iconDrawable;
                UiUtil.colorifyDrawable(unchangedDrawable, color);

                _icon.setImage(unchangedDrawable);
            } else if (_navigationItem._iconSource != null) {
                // Remote icons are tinted in a processing callback because the bitmap only exists
                // once the loader has resolved it.
                ImageLoaderImageView.IImageProcessor colorImageCallback = new ImageLoaderImageView.IImageProcessor() {

                    @Override
                    public Drawable processImage(BitmapDrawable unchangedBitmap) {
                        UiUtil.colorifyDrawable(unchangedBitmap, color);
                        return unchangedBitmap;

                    }
                };
                _icon.setImage(_navigationItem._iconSource, null, null, null, colorImageCallback);
            } else {
                // With neither a drawable nor a source, the icon is cleared rather than left
                // showing a stale image.
                _icon.setImage((Drawable)null);
            }
        }

        /**
         * Updates all views of the go-to item to the remembered states
         */
        private void updateViews() {
            // Icon
            setImageIcon(_active ? _tintColor : _disabledColor);

            // Text
            _label.setText(_navigationItem._label);

            // Count Icon
            if (_navigationItem._count > 0) {
                // Only positive counts are shown; zero and negative values both hide the badge.
                _count.setVisibility(VISIBLE);
                _count.setText(_navigationItem._count + "");
            }
            // Remove - no count for our object -  but keep the padding
            else {
                // INVISIBLE rather than GONE keeps the badge's space so the label does not shift
                // when the count changes.
                _count.setVisibility(INVISIBLE);
            }

        }

        /**
         * Method to animate the text size of the tab when it goes from inactive to active mode
         * @param initialTextSize - the initial text size of the inactive tap
         * @param finalTextSize - the text size of the tab itself
         */
        private void animateTextSize(float initialTextSize, float finalTextSize) {
            ValueAnimator _animator = ValueAnimator.ofFloat(initialTextSize,finalTextSize);
            _animator.setDuration(ANIMATION_DURATION);
            _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    // The dimensions come in as pixels, so the size is set in px to avoid being
                    // scaled again as sp.
                    _label.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
                }
            });

            _animator.start();
        }

        /**
         * Method to animate the icon top padding when going from inactive to active mode
         * @param initialPadding - the inactive/initial top padding
         * @param finalPadding - the actual top padding for when a tab is active
         */
        private void animateTopMargin(float initialPadding, float finalPadding) {
            ValueAnimator _animator = ValueAnimator.ofFloat(initialPadding,finalPadding);
            _animator.setDuration(ANIMATION_DURATION);
            _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    // Assumes the icon sits in a RelativeLayout; any other parent in the item
                    // layout would make this cast fail.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _icon.getLayoutParams();
                    // Truncates toward zero, so an animated 7.9 becomes a 7 px margin.
                    layoutParams.topMargin = (int) animatedValue;
                    _icon.setLayoutParams(layoutParams);
                }
            });

            _animator.start();
        }

        /**
         * Delegate method called when the respective view is clicked
         * @param view the view being click
         */
        @Override
        public void onClick(View view) {
            // Only bother to callback if not already active
            if (!_active) {
                // Clicks on the active tab are ignored, so reselecting a tab never fires the
                // listener.
                _listener.onNavItemClicked(_navigationItem._id);
            }
        }
    }

    /**
     * Class containing object information for a bottom navigation item
     */
    public static class NavigationItem {

        // Data Elements
        private int _id;
        private Drawable _iconDrawable;
        private IImageDataSource _iconSource;
        private String _label;
        private int _count;

        /**
         * Constructor
         * @param id a unique ID independent of any elements.
         * @param icon an icon image drawable to set for the item
         * @param label a text label of the icon
         * @param count a count associated to the icon. 0 for none
         */
        public NavigationItem(int id, Drawable icon, String label, int count) {
            _id = id;
            _iconDrawable = icon;
            _label = label;
            _count = count;
        }

        /**
         * Constructor
         * @param id a unique ID independent of any elements.
         * @param iconSource an image data source that will be resolved and set as the Icon
         * @param label a text label of the icon
         * @param count a count associated to the icon. 0 for none
         */
        public NavigationItem(int id, IImageDataSource iconSource, String label, int count) {
            _id = id;
            _iconSource = iconSource;
            _label = label;
            _count = count;
        }
    }
}
