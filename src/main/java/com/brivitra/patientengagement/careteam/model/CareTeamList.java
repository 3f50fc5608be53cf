/*
 * Holds a care team's members and derives the three lists a screen shows from them: visible, other
 * and pinned members. The constructor splits the input once into members, otherMembers and
 * pinnedMembers and picks an initial sort section. Each setter stores its value and calls
 * refreshVisibleMembers, which rebuilds visibleMembers from members and re-sorts all three lists
 * with the current section's comparator. Which filtering rules apply depends on whether the input
 * holds scheduled members, providers or neither. Getters hand out copies, so callers cannot change
 * the internal lists.
 */
package com.brivitra.patientengagement.careteam.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class CareTeamList {
    private boolean filtered = false;
    private boolean descending = false;
    /**
     * The array as passed to the constructor, or an empty array for null; getSectionsFor,
     * hasRecommendedMembers and usesScheduledMembers test its runtime array type, not the types of
     * its elements.
     */
    private final CareTeamListItem[] allMembers;
    /**
     * Source for visibleMembers; for scheduled input it holds only members that were neither added
     * via RTLS nor in the past.
     */
    private ArrayList<CareTeamListItem> members = new ArrayList<>();
    private ArrayList<CareTeamListItem> otherMembers = new ArrayList<>();
    private ArrayList<CareTeamListItem> visibleMembers = new ArrayList<>();
    /**
     * Members whose isThereNow is true; each of them is also in members or otherMembers.
     */
    private ArrayList<CareTeamListItem> pinnedMembers = new ArrayList<>();
    private CareTeamSection sortOrder;

    /**
     * A sort choice: a label, a position, and the comparator that refreshVisibleMembers applies to
     * every list.
     */
    public static class CareTeamSection {
        private final String label;
        private final int order;
        private final Comparator<CareTeamListItem> comparator;

        CareTeamSection(int order, String label, Comparator<CareTeamListItem> comparator) {
            this.label = label;
            this.order = order;
            this.comparator = comparator;
        }

        public int getOrder() {
            return order;
        }

        public String getLabel() {
            return label;
        }
    }

    CareTeamList(Context context, CareTeamListItem[] members) {
        if (members == null) {
            allMembers = new CareTeamListItem[0];
        } else {
            allMembers = members;
        }

        // Only the first element is checked, so when it is a scheduled member every item must be
        // one, or the cast below throws ClassCastException.
        if (allMembers.length > 0 && allMembers[0] instanceof CareTeamScheduledMember) {
            for (CareTeamListItem item : allMembers) {
                CareTeamScheduledMember member = (CareTeamScheduledMember) item;
                // Past means not current but seen in the room at some point; a non-current member
                // with no lastInRoom stays in members. RTLS-added or past members go to
                // otherMembers, all others to members.
                boolean isInPast = !member.isCurrent() && member.getLastInRoom() != null;
                (member.wasAddedViaRtls() || isInPast ? otherMembers : this.members).add(item);

                // Pinning is independent of the split above, so a pinned member also stays in one
                // of the two lists.
                if (member.isThereNow()) {
                    pinnedMembers.add(item);
                }
            }
        } else {
            // Non-scheduled input gets no other or pinned members; every item is a candidate for
            // visibleMembers.
            this.members = new ArrayList<>(Arrays.asList(allMembers));
        }

        ArrayList<CareTeamSection> sections = getSectionsFor(context);

        // Without any sections, members keep their original order
        Comparator<CareTeamListItem> comparator = Comparator.comparing(member -> 0);
        // The fallback comparator maps every member to the same key 0, and Collections.sort is
        // stable, which is how the original order survives; otherwise the first section supplied
        // by the first member is the default sort.
        sortOrder = sections.size() > 0 ? sections.get(0) : new CareTeamSection(0, "", comparator);
        refreshVisibleMembers();
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
        refreshVisibleMembers();
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
        refreshVisibleMembers();
    }

    /**
     * Runs after every setter, so a flag or sort change takes effect at once; the result is sorted
     * in place.
     */
    public void refreshVisibleMembers() {
        visibleMembers.clear();

        // Unfiltered scheduled lists show only current or featured members; setting filtered skips
        // this branch and shows all of members. Non-scheduled items in the loop are always kept.
        if (usesScheduledMembers() && !filtered) {
            for (CareTeamListItem item : members) {
                if (item instanceof CareTeamScheduledMember) {
                    CareTeamScheduledMember scheduledMember = (CareTeamScheduledMember) item;
                    if (scheduledMember.isCurrent() || scheduledMember.isFeatured()) {
                        visibleMembers.add(item);
                    }
                } else {
                    visibleMembers.add(item);
                }
            }
        } else if (hasRecommendedMembers() && !descending) {
            for (CareTeamListItem item : members) {
                if (item instanceof CareTeamProvider) {
                    CareTeamProvider provider = (CareTeamProvider) item;
                    if (provider.isHiddenByDefault()) {
                        continue;
                    }
                }

                visibleMembers.add(item);
            }
        } else {
            // A copy rather than members itself, so the clear at the start of the next refresh
            // never empties members.
            visibleMembers = new ArrayList<>(members);
        }

        // Sorting reorders the stored lists, so the getters return them already ordered by
        // sortOrder.
        Collections.sort(visibleMembers, sortOrder.comparator);
        Collections.sort(otherMembers, sortOrder.comparator);
        Collections.sort(pinnedMembers, sortOrder.comparator);
    }

    public void setSortOrder(CareTeamSection order) {
        sortOrder = order;
        refreshVisibleMembers();
    }

    /**
     * Labels come in the order getSectionsFor returns the sections, so an index into the titles
     * matches an index into that list.
     */
    public ArrayList<CharSequence> getSectionTitles(Context context) {
        ArrayList<CareTeamSection> sections = getSectionsFor(context);
        ArrayList<CharSequence> titles = new ArrayList<>();
        for (CareTeamSection section : sections) {
            titles.add(section.getLabel());
        }
        return titles;
    }

    /**
     * Sections come from the first member only, and only when the array's runtime type is a
     * scheduled-member or provider array; otherwise, and for an empty array, the list is empty.
     */
    public ArrayList<CareTeamSection> getSectionsFor(Context context) {
        ArrayList<CareTeamSection> sections = new ArrayList<>();
        if (allMembers.length > 0) {
            if (allMembers instanceof CareTeamScheduledMember[] || allMembers instanceof CareTeamProvider[]) {
                sections = allMembers[0].getSections(context);
            }
        }

        return sections;
    }

    /**
     * True when the array is a provider array holding at least one recommended provider; the loop
     * stops at the first match.
     */
    public boolean hasRecommendedMembers() {
        boolean hasRecommended = false;
        if (allMembers.length > 0) {
            if (allMembers instanceof CareTeamProvider[]) {
                for (CareTeamListItem item : allMembers) {
                    CareTeamProvider provider = (CareTeamProvider) item;
                    if (provider.isRecommended()) {
                        hasRecommended = true;
                        break;
                    }
                }
            }
        }

        return hasRecommended;
    }

    /**
     * False for an empty array even when its type is a scheduled-member array.
     */
    public boolean usesScheduledMembers() {
        boolean usesScheduled = false;
        if (allMembers.length > 0) {
            usesScheduled = allMembers instanceof CareTeamScheduledMember[];
        }

        return usesScheduled;
    }

    public ArrayList<CareTeamListItem> getPinnedMembers() {
        return new ArrayList<>(pinnedMembers);
    }

    public ArrayList<CareTeamListItem> getOtherMembers() {
        return new ArrayList<>(otherMembers);
    }

    public ArrayList<CareTeamListItem> getVisibleMembers() {
        return new ArrayList<>(visibleMembers);
    }

    public CareTeamSection getSortOrder() {
        return sortOrder;
    }

    /**
     * Scans allMembers, so members placed in otherMembers count too; true once any scheduled
     * member has a lastInRoom.
     */
    public boolean hasActiveMember() {
        boolean hasActiveMember = false;

        for (CareTeamListItem item : allMembers) {
            if (item instanceof CareTeamScheduledMember) {
                CareTeamScheduledMember member = (CareTeamScheduledMember) item;
                if (member.getLastInRoom() != null) {
                    hasActiveMember = true;
                    break;
                }
            }
        }

        return hasActiveMember;
    }

    /**
     * Keeps the order of the given list and drops items found in pinnedMembers by equals; each
     * check scans the whole pinned copy.
     */
    public ArrayList<CareTeamListItem> excludePinned(ArrayList<CareTeamListItem> members) {
        ArrayList<CareTeamListItem> nonPinnedMembers = new ArrayList<>();
        ArrayList<CareTeamListItem> pinnedMembers = getPinnedMembers();

        for (CareTeamListItem member : members) {
            if (pinnedMembers.contains(member)) {
                continue;
            }

            nonPinnedMembers.add(member);
        }

        return nonPinnedMembers;
    }

    /**
     * Looks only at visibleMembers and otherMembers, so a member filtered out of visibleMembers
     * does not count.
     */
    public boolean hasAnyMembers() {
        return (getVisibleMembers().size() > 0 || getOtherMembers().size() > 0);
    }

    public boolean isDescending() {
        return descending;
    }
}
