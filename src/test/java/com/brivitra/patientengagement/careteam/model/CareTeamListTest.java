/*
 * Builds care team lists from JSON arrays of scheduled members and providers, then checks by name
 * which members land in the visible, pinned and other groups. It also checks how each section's
 * sort order and the filter flag reorder the list, and which providers stay out until all are
 * asked for. Each test parses its array with the app's shared Gson and hands it to CareTeamList
 * with the Robolectric application context. It then changes the list's state one step at a time
 * and reads the list again after each change.
 */
package com.brivitra.patientengagement.careteam.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The care team list's sections, sort orders and what it leaves out. */
@RunWith(RobolectricTestRunner.class)
public class CareTeamListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void treatmentTeamPinsWhoIsInTheRoomPutsPastVisitsApartAndSortsFeaturedFirstInEachOrder() {
        CareTeamList list = new CareTeamList(context, GsonUtil.getGson().fromJson("["
                + "{'Name':'Ann','IsFeatured':true,'FeaturePriority':2,'TimeFrame':'1','StartInstant':'/Date(100)/'},"
                + "{'Name':'Bob','IsFeatured':true,'FeaturePriority':1,'TimeFrame':'1','StartInstant':'/Date(50)/'},"
                + "{'Name':'Cal','Roles':['Surgeon'],'TimeFrame':'1','StartInstant':'/Date(100)/','LastInRoom':'/Date(500)/'},"
                + "{'Name':'Dee','Roles':['Nurse'],'TimeFrame':'1','StartInstant':'/Date(300)/','IsThereNow':true},"
                + "{'Name':'Eve','TimeFrame':'0','LastInRoom':'/Date(400)/'},"
                + "{'Name':'Fay','TimeFrame':'1','WasAddedViaRTLS':true},"
                + "{'Name':'Gus','TimeFrame':'0'},"
                + "{'Name':'Hal','IsFeatured':true,'FeaturePriority':3,'TimeFrame':'0'}]", CareTeamScheduledMember[].class));

        // Featured members lead in FeaturePriority order 1, 2, 3 (Bob, Ann, Hal) whatever their
        // TimeFrame; Dee and Cal follow, and Eve, Fay and Gus are absent.
        assertEquals(List.of("Bob", "Ann", "Hal", "Dee", "Cal"), names(list.getVisibleMembers()));
        // The pinned member, the one with IsThereNow, still appears in the visible list as well.
        assertEquals(List.of("Dee"), names(list.getPinnedMembers()));
        // The other group takes two of the members left out of the visible list, in the asserted
        // order; Gus, with only a TimeFrame of '0', is in neither group.
        assertEquals(List.of("Fay", "Eve"), names(list.getOtherMembers()));
        List<List<String>> orders = new ArrayList<>();
        // Each section is applied as the sort order in turn, in getSectionsFor order; the list is
        // read after each one.
        for (CareTeamList.CareTeamSection section : list.getSectionsFor(context)) {
            list.setSortOrder(section);
            orders.add(names(list.getVisibleMembers()));
        }
        // The featured block stays first in every order, and only the last two swap: Recency and
        // Role give Dee before Cal, while Name and Most recently visited give Cal first.
        assertEquals(List.of(List.of("Bob", "Ann", "Hal", "Dee", "Cal"), List.of("Bob", "Ann", "Hal", "Cal", "Dee"),
                List.of("Bob", "Ann", "Hal", "Dee", "Cal"), List.of("Bob", "Ann", "Hal", "Cal", "Dee")), orders);
        // Titles come in the same order as getSectionsFor, so section 0 is Recency and section 3
        // is Most recently visited.
        assertEquals(List.of("Recency", "Name", "Role", "Most recently visited"), list.getSectionTitles(context));

        // The last applied order, Most recently visited, still holds with the filter on; Gus joins
        // at the end while the other-group members stay out.
        list.setFiltered(true);
        assertEquals(List.of("Bob", "Ann", "Hal", "Cal", "Dee", "Gus"), names(list.getVisibleMembers()));
    }

    @Test
    public void careTeamLeavesOutHiddenAndUnrecommendedProvidersUntilAllAreAskedFor() {
        CareTeamList list = new CareTeamList(context, GsonUtil.getGson().fromJson("["
                + "{'Name':'Zed','Roles':['Allergist'],'IsRecommended':true},"
                + "{'Name':'Amy','Roles':['Urologist']},"
                + "{'Name':'Max','Roles':['Cardiologist'],'IsRecommended':true,'CareTeamStatus':'1'}]", CareTeamProvider[].class));

        // By default only the provider with IsRecommended and no CareTeamStatus is shown.
        assertEquals(List.of("Zed"), names(list.getVisibleMembers()));
        // Here setDescending(true) is what brings the left-out providers in, listed by name A, M,
        // Z.
        list.setDescending(true);
        assertEquals(List.of("Amy", "Max", "Zed"), names(list.getVisibleMembers()));
        // Section 1 of the provider list turns that order into Zed, Max, Amy.
        list.setSortOrder(list.getSectionsFor(context).get(1));
        assertEquals(List.of("Zed", "Max", "Amy"), names(list.getVisibleMembers()));
    }

    /**
     * The helper keeps the list's order, so each assertion checks order as well as membership.
     */
    private static List<String> names(List<CareTeamListItem> members) {
        List<String> names = new ArrayList<>();
        for (CareTeamListItem member : members) {
            names.add(member.getName());
        }
        return names;
    }
}
