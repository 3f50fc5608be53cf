/*
 * Drives an onboarding host fragment whose pages come from an overridden addFragmentsToViewPager:
 * two pages built from argument bundles. They are shown in a ViewPager inside an activity that
 * counts component closes. The test reads page titles through the pager's adapter and moves
 * forward with nextTapped. It then taps skip and checks that the host closed once and that the
 * activity result carries the completion extra.
 */
package com.brivitra.patientengagement.core.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Onboarding pages made from their data: the first shown, next moves on, skip dismisses. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    public static class Page extends OnboardingPageFragment {
        /**
         * putArgs builds the base page arguments, with isLast marking the final page; the title is
         * added to that bundle and read back by getTitle.
         */
        static Page of(String title, boolean isLast) {
            Page page = new Page();
            Bundle args = putArgs(null, true, isLast);
            args.putString("title", title);
            page.setArguments(args);
            return page;
        }

        @Override
        protected String getTitle() {
            return requireArguments().getString("title");
        }
    }

    public static class Pages extends OnboardingHostFragment {
        @Override
        protected void addFragmentsToViewPager(OnboardingView onboardingView) {
            List<Fragment> pages = new ArrayList<>();
            pages.add(Page.of("Welcome", false));
            pages.add(Page.of("Your visits", true));
            onboardingView.setAdapterFragmentList(pages);
        }
    }

    public static class Host extends AppCompatActivity implements IComponentHost {
        /**
         * A count rather than a flag, so a second close would show up as 2.
         */
        int closed;

        @Override public void launchComponentFragment(Fragment fragment, NavigationType navigationType) { }
        @Override public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) { }
        @Override public void closeComponentFragment(int animationStyle) { closed++; }
        @Override public void setComponentTitle(String title) { }
        @Override public boolean handleWebServiceTaskFailed(WebServiceFailedException e) { return false; }
        @Override public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) { return false; }
        @Override public void setAllowPopUpInterruptions(boolean allow) { }
    }

    @Test
    public void pagesShowTheirDataNextMovesOnAndSkipDismisses() {
        Pages pages = new Pages();
        // newInstance builds a plain OnboardingHostFragment, so only its arguments are copied onto
        // this subclass; no server listens on port 9, and nothing in the test waits on a reply.
        pages.setArguments(OnboardingHostFragment.newInstance(TestSession.signIn("http://127.0.0.1:9/api")).getArguments());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, and the idle then runs what was posted
        // during the attach.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pages).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = host.findViewById(R.id.wp_onboarding_pager);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Welcome", titleOfPage(pager, 0));
        ((Page) pager.getAdapter().instantiateItem(pager, 0)).nextTapped();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Your visits", titleOfPage(pager, 1));

        // The skip button belongs to the host fragment's view, so it is found from the activity
        // while the last page is shown.
        host.findViewById(R.id.wp_skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.closed);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // Skipping sets RESULT_OK with the ONBOARDING_ACTION_COMPLETE_INTENT_KEY extra as well as
        // closing the component.
        assertTrue(shadowOf(host).getResultIntent().hasExtra(OnboardingHostFragment.ONBOARDING_ACTION_COMPLETE_INTENT_KEY));
    }

    private static String titleOfPage(ViewPager pager, int index) {
        // requireView throws if the page's view hasn't been created yet, so this only works for
        // pages the pager has laid out.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return ((TextView) page.requireView().findViewById(R.id.wp_title_text_view)).getText().toString();
    }
}
