/*
 * Lets a list decoration map item positions to sections and ask whether a section has a sticky
 * header. It also creates and binds that header's view, and reports which section the header was
 * drawn over, with its height, or that none was drawn.
 */
package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.view.View;

/**
 * What StickyHeaderItemDecoration asks of its adapter to draw a section's header over the list.
 */
public interface IStickyHeaderDelegate {
    int getSectionForItem(int position);

    boolean sectionIncludesStickyHeader(int sectionIndex);

    View getStickyHeaderView(Context context, int sectionIndex);

    void bindStickyHeaderData(View stickyHeaderView, int sectionIndex);

    void stickyHeaderDrawnOverSection(int sectionIndex, int headerHeight, View view);

    void stickyHeaderNotDrawn();
}
