/*
 * Shows one education title as a paged book: a seek bar, back and forward buttons and a table of
 * contents choose a page, and each page is loaded into a child web view through a parameterized
 * patient education request. Two LiveData sources feed it, the book's pages from a fragment-scoped
 * EducationViewModel and the matching title from an activity-scoped EducationTitlesViewModel, and
 * refreshPage waits until both have arrived and the web view exists. Status changes come in
 * through a local broadcast, are stored on the current page, recorded in a StatusSync when an
 * encounter context exists, and roll up into the title's completion flag. The current page index
 * survives recreation through the saved instance state.
 */
package com.brivitra.patientengagement.education.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.ElementStatus;
import com.brivitra.patientengagement.education.titles.EducationTitlesViewModel;
import com.brivitra.patientengagement.education.model.EducationChapter;
import com.brivitra.patientengagement.education.model.EducationElement;
import com.brivitra.patientengagement.education.model.EducationTitle;
import com.brivitra.patientengagement.education.model.StatusEntry;
import com.brivitra.patientengagement.education.model.TitleList;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the book and acts as the table of contents host, so the contents dialog calls back into
 * onPageSelected, getTitle and getSummary.
 */
public class BookFragment extends Fragment implements TableOfContentsFragment.TocHost, IComponentFragment
{
    /**
     * Argument and saved-state keys; KEY_CURRENT_INDEX is written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String KEY_TITLE_ID = "BookFragment.KEY_TITLE_ID";
    private static final String KEY_CURRENT_INDEX = "BookFragment.KEY_CURRENT_INDEX";
    private static final String KEY_PATIENT_CONTEXT = "BookFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "BookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "BookFragment.KEY_ACTIVITY_TITLE";

    /**
     * Title record for this book, found by titleId in the title list; it stores the last page
     * position and the completion flag.
     */
    private EducationTitle navigator;
    /**
     * Loaded pages of the title; null until the EducationViewModel delivers it, and most
     * navigation methods do nothing while it is null.
     */
    private EducationChapter book;

    private PatientContext patientContext;
    private EncounterContext encounterContext;
    private IComponentHost componentHost;
    /**
     * Element id of the title, used both to load the book and to find the title in the title list.
     */
    private String titleId = null;

    /**
     * Zero-based page index; -1 means no page has been chosen yet, and initializePage replaces it
     * with the title's saved position or 0.
     */
    private int currentIndex = -1;
    /**
     * Set by the first complete refreshPage and cleared in onCreateView, so initialization and the
     * automatic contents dialog run once per view.
     */
    private boolean pageShown = false;
    /**
     * Only created when an encounter context is supplied, so status syncing and flushing happen
     * only for encounter-based books.
     */
    private StatusSync tracker;

    private View controlsHolder;
    private ImageButton forwardButton;
    private ImageButton backButton;
    private SeekBar seekBar;
    private TextView pageIndexText;
    private View loadingView;
    private MyChartWebViewFragment webViewFragment;
    private MenuItem contentsMenuItem;
    private String activityTitle;
    /**
     * Applies status updates broadcast from the page content, but only when the broadcast's iedID
     * matches the current page's element id, ignoring case. A missing "status" extra reads as 0,
     * which maps to Unread.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = "";
            if (intent.getAction() != null)
            {
                action = intent.getAction();
            }
            if ("EDUCATION_POINT_STATUS_UPDATE".equals(action))
            {
                if (getCurrentPage() != null)
                {
                    int statusValue = intent.getIntExtra("status", 0);
                    String iedID = intent.getStringExtra("iedID");
                    String EDId = getCurrentPage().getElementId();
                    if (iedID != null && iedID.equalsIgnoreCase(EDId))
                    {
                        setPointStatus(statusValue);
                    }
                }
            }
        }
    };

    /**
     * Builds a fragment for an encounter; the encounter context later takes priority over any
     * patient context and turns on status tracking.
     */
    public static BookFragment newInstance(@NonNull final EducationTitle title, EncounterContext context,
                                           String activityTitle)
    {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_ID, title.getElementId());
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        fragment.setArguments(args);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        return fragment;
    }

    /**
     * Builds a fragment for a patient without an encounter, so no StatusSync is created and the
     * page's response buttons use style "0".
     */
    public static BookFragment newInstance(@NonNull final EducationTitle title, PatientContext context,
                                           String activityTitle)
    {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_ID, title.getElementId());
        args.putParcelable(BookFragment.KEY_PATIENT_CONTEXT, context);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public BookFragment()
    {

    }

    @Override
    public EducationChapter getSummary()
    {
        return book;
    }

    /**
     * Maps the numeric status from the page onto ElementStatus: 0 Unread, 1 Read, 2 Done, 3
     * Hidden, 4 Question. For example, 2 applies Done to the current page; any value outside 0 to
     * 4 is ignored.
     */
    public void setPointStatus(int value)
    {
        ElementStatus status = null;
        switch (value)
        {
            case 0:
                status = ElementStatus.Unread;
                break;
            case 1:
                status = ElementStatus.Read;
                break;
            case 2:
                status = ElementStatus.Done;
                break;
            case 3:
                status = ElementStatus.Hidden;
                break;
            case 4:
                status = ElementStatus.Question;
                break;
            default:
                break;
        }
        if (status != null)
        {
            applyStatus(status);
        }
    }

    /**
     * Called by the table of contents; the id is matched against each page's element key, an
     * unknown id leaves the page unchanged, and the dialog is dismissed either way.
     */
    @Override
    public void onPageSelected(String elementId)
    {
        Integer position = this.findPageIndex(elementId);
        if (position != null)
        {
            this.goToPage(position);
        }
        dismissTableOfContents();
    }

    @Override
    public EducationTitle getTitle()
    {
        return navigator;
    }

    /**
     * Only consumes back navigation while the web view shows a web blob HTML file: it clears that
     * flag and returns true only if the web view could go back, otherwise the host handles back as
     * usual.
     */
    @Override
    public boolean handleBackNavigation()
    {
        boolean handled = false;
        WebView webView = webViewFragment.getWebView();
        if (webViewFragment.isShowingWebBlobHtmlFile())
        {
            webViewFragment.setIsShowingWebBlobHtmlFile(false);
            if (webView.canGoBack())
            {
                webView.goBack();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * The host activity must implement IComponentHost; it supplies the component title and handles
     * web service failures.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof IComponentHost)
        {
            componentHost = (IComponentHost) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the page index saved in onSaveInstanceState, so recreation returns to the same
        // page instead of the title's stored position.
        if (savedInstanceState != null)
        {
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, -1);
        }

        Bundle args = getArguments();
        if (args != null)
        {
            titleId = args.getString(KEY_TITLE_ID);
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            encounterContext = args.getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = args.getString(KEY_ACTIVITY_TITLE);
            // Encounter books get a StatusSync; patient-only books never record statuses remotely.
            if (encounterContext != null)
            {
                tracker = new StatusSync(encounterContext);
            }
        }
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the whole fragment lifetime, not just while visible.
        IntentFilter filter = new IntentFilter();
        filter.addAction("EDUCATION_POINT_STATUS_UPDATE");
        if(getActivity() != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, filter);
        }
        // Views and menu do not exist yet on first creation, so this only takes effect through the
        // null checks in setLoadingVisible; the controls start hidden once created.
        setLoadingVisible(true);
        // Observing starts before the view exists; LiveData delivers to a lifecycle owner only
        // once it is started, which is after onCreateView has found the web view fragment.
        observeData();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is rebuilt each time setControlsEnabled invalidates it, so inflating only when
        // the item is missing avoids duplicate contents entries.
        if (menu.findItem(R.id.wp_education_book_menu_contents) == null)
        {
            inflater.inflate(R.menu.wp_education_book_menu, menu);
        }

        contentsMenuItem = menu.findItem(R.id.wp_education_book_menu_contents);
        // Contents is offered only once a book with at least one page has loaded.
        contentsMenuItem.setVisible(book != null && book.getPoints().size() >= 1);

        //Apply the branded theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.wp_education_book_fragment, container, false);
        controlsHolder = result.findViewById(R.id.wp_education_book_controlsholder);
        backButton = result.findViewById(R.id.wp_education_book_pageflipbackbutton);
        forwardButton = result.findViewById(R.id.wp_education_book_pageflipforwardbutton);
        pageIndexText = result.findViewById(R.id.wp_education_book_pageindex);
        seekBar = result.findViewById(R.id.wp_education_book_seekbar);
        loadingView = result.findViewById(R.id.wp_education_book_loading);
        // A new view needs the page initialized again, so the first refreshPage after this runs
        // initializePage.
        pageShown = false;
        webViewFragment = (MyChartWebViewFragment) getChildFragmentManager()
                .findFragmentById(R.id.wp_education_book_webviewfragment);
        if(webViewFragment != null)
        {
            webViewFragment.setOverrideManager(new EducationWebViewFragmentManager());
        }

        // Tint uses the active context's organization theme; without an organization or theme the
        // buttons and seek bar keep their default colors.
        if(getActivePatientContext() != null && getActivePatientContext().getOrganization() != null){
            IPETheme theme = getActivePatientContext().getOrganization().getTheme();
            if (theme != null)
            {
                int themeColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

                //Enabled color and disabled color are identical, except the disabled is made translucent
                int disabledThemeColor = ColorUtils.setAlphaComponent(themeColor, 128);
                // ColorStateList picks the first spec that matches, so the disabled state is
                // listed before the enabled one.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_enabled},//disabled
                        new int[]{android.R.attr.state_enabled}//enabled
                };
                int[] colors = new int[] {disabledThemeColor, themeColor};
                ColorStateList themeColorStateList = new ColorStateList(states, colors);
                backButton.setImageTintList(themeColorStateList);
                forwardButton.setImageTintList(themeColorStateList);
                seekBar.getProgressDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            }
        }

        backButton.setOnClickListener(this::onPreviousClicked);
        forwardButton.setOnClickListener(this::onNextClicked);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser)
            {
                // While dragging, only the page label follows the thumb; animate is false so the
                // progress is not reset to currentIndex, and no page is loaded until the touch
                // ends.
                if (fromUser)
                {
                    showPage(seekBar.getProgress(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(@NonNull SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar)
            {
                // Releasing the thumb on a different page navigates there; releasing on the
                // current page does nothing.
                if (seekBar.getProgress() != currentIndex)
                {
                    goToPage(seekBar.getProgress());
                }
            }
        });

        return result;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate.
        super.onDestroy();
        if (getActivity() != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Stops any load in progress and flushes pending status records when the fragment leaves
        // its activity.
        if (webViewFragment != null)
        {
            webViewFragment.stopLoading();
        }
        if (tracker != null)
        {
            tracker.flush();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.wp_education_book_menu_contents)
        {
            showTableOfContents();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        // Pending statuses are flushed immediately and media inside the page is paused through
        // JavaScript whenever the fragment is paused.
        super.onPause();
        if(tracker != null)
        {
            tracker.flushNow();
        }
        if (webViewFragment != null)
        {
            webViewFragment.runJavascript("$$WP.Education.Utilities.PauseMedia()", null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The title passed to newInstance replaces the host's component title each time the
        // fragment resumes.
        if(componentHost != null && activityTitle != null)
        {
            componentHost.setComponentTitle(activityTitle);
        }
        if(loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRetainedConfigurationChange()
    {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    private void onPreviousClicked(View view)
    {
        goToPreviousPage();
    }

    /**
     * Updates the page controls and label for index without loading content. The seek bar range is
     * pages minus one, so 5 pages give a maximum of 4, and index 2 shows "3" of "5". When animate
     * is true the thumb moves to currentIndex, not to index.
     */
    private void showPage(int index, boolean animate)
    {
        // With no book yet, the controls stay hidden.
        if (book == null)
        {
            setLoadingVisible(true);
            return;
        }
        setLoadingVisible(false);
        setControlsEnabled(true);
        seekBar.setMax(book.getPoints().size() - 1);
        if (animate)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                seekBar.setProgress(currentIndex, true);
            }
            else
            {
                seekBar.setProgress(currentIndex);
            }
        }
        Context context = getContext();
        if (context != null)
        {
            String currentString = String.format(Locale.getDefault(), "%d", index + 1);
            String countString = String.format(Locale.getDefault(), "%d", book.getPoints().size());
            String pageString = context
                    .getString(R.string.wp_education_book_navigation_current_page_number_label, currentString,
                               countString);
            pageIndexText.setText(pageString);
        }
    }

    /**
     * The host gets the first chance to handle a failed web service call; a short generic error
     * toast appears only if it declines and an activity is attached.
     */
    private void showServerError(@Nullable final WebServiceFailedException e)
    {
        loadingView.setVisibility(View.GONE);
        boolean handled = false;
        if (componentHost != null)
        {
            handled = componentHost.handleWebServiceTaskFailedAndClose(e);
        }
        if (!handled && getActivity() != null)
        {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends a timestamped status entry to the current page, records it with the StatusSync for
     * encounter books, then recomputes whether the whole title is complete.
     */
    private void applyStatus(@NonNull final ElementStatus status)
    {
        EducationElement point = getCurrentPage();
        if (point == null)
        {
            return;
        }
        StatusEntry entry = new StatusEntry(status, new Date());
        point.getStatusList().add(entry);
        if (tracker != null)
        {
            tracker.recordStatus(status, point);
        }
        updateNavigatorCompletion();
    }

    /**
     * Loads one page into the web view through the "patienteducation" request. Encounter books ask
     * for response button style "2" and patient books "0", and the page's current status is passed
     * as its status code. Does nothing without an active context or page.
     */
    private void launchPageWebView(EducationElement currentPage)
    {
        PatientContext context = getActivePatientContext();
        if (context != null && currentPage != null)
        {
            String pointStatus = ElementStatus.getStatusCode(currentPage.getStatus());
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("iedID", currentPage.getElementId()));
            parameters.add(new Parameter("ResponseButtonStyle", encounterContext == null ? "0" : "2"));
            parameters.add(new Parameter("PointStatus", pointStatus));
            IPEOrganization organization = getActivePatientContext().getOrganization();
            // Organizations with the EMMI_EDUCATION feature also get the element key, and for
            // encounter contexts the encounter identifier and universal identifier.
            if (organization != null && organization.isFeatureAvailable(SupportedFeature.EMMI_EDUCATION))
            {
                parameters.add(new Parameter("iedKey", currentPage.getElementKey()));
                // getActivePatientContext returns the encounter context whenever one was supplied,
                // so this branch runs for encounter books.
                if (getActivePatientContext() instanceof EncounterContext)
                {
                    parameters.add(
                            new Parameter("nowEncounterCSN",
                                    ((EncounterContext) getActivePatientContext()).getEncounter().getIdentifier()));
                    parameters.add(
                            new Parameter("nowEncounterUCI",
                                    ((EncounterContext) getActivePatientContext()).getEncounter()
                                            .getUniversalIdentifier()));
                }
            }


            MyChartWebArgs pageArgs = new MyChartWebArgs(context, context, "patienteducation", parameters);
            webViewFragment.launchPage(pageArgs);
        }
    }

    /**
     * Null deliveries are ignored, so a reload never clears a book already shown.
     */
    private void onBookChanged(EducationChapter book)
    {
        if (book != null)
        {
            setBook(book);
        }
    }
    private void setBook(@NonNull final EducationChapter book)
    {
        this.book = book;
        refreshPage();
    }

    /**
     * Hides the page controls and the contents item while loading and shows them otherwise; each
     * target is skipped while it is still null.
     */
    private void setLoadingVisible(boolean loading)
    {
        if (controlsHolder != null)
        {
            controlsHolder.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
        if (contentsMenuItem != null)
        {
            contentsMenuItem.setVisible(!loading);
        }
    }

    /**
     * Returns the page at currentIndex, or null when the book is not loaded or the index is at or
     * past the page count.
     */
    private EducationElement getCurrentPage()
    {
        if (book == null)
        {
            return null;
        }
        final List<EducationElement> points = book.getPoints();
        if (points != null && points.size() > currentIndex)
        {
            return points.get(currentIndex);
        }
        else
        {
            return null;
        }
    }

    private void onNavigatorChanged(EducationTitle title)
    {
        navigator = title;
        refreshPage();
    }

    /**
     * The encounter context wins over the patient context; null when neither argument was
     * supplied.
     */
    private PatientContext getActivePatientContext()
    {
        PatientContext context = null;
        if (encounterContext != null)
        {
            context = encounterContext;
        }
        else if (patientContext != null)
        {
            context = patientContext;
        }
        return context;
    }

    private void onNextClicked(View view)
    {
        goToNextPage();
    }

    /**
     * Forward is enabled only before the last page and back only after the first. For example,
     * with 5 pages at index 4 forward is disabled and back enabled. Invalidating the options menu
     * reruns onCreateOptionsMenu so the contents item is rechecked.
     */
    private void setControlsEnabled(boolean enabled)
    {
        if (seekBar != null)
        {
            seekBar.setEnabled(enabled);
        }
        if (forwardButton != null)
        {
            forwardButton.setEnabled(enabled && book != null && currentIndex < book.getPoints().size() - 1);
        }
        if (backButton != null)
        {
            backButton.setEnabled(enabled && currentIndex > 0);
        }
        if (contentsMenuItem != null)
        {
            contentsMenuItem.setEnabled(enabled);
        }
        if (getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void goToPreviousPage()
    {
        if (currentIndex > 0)
        {
            goToPage(currentIndex - 1);
        }
    }

    private void goToNextPage()
    {
        if (book != null && currentIndex < book.getPoints().size() - 1)
        {
            goToPage(currentIndex + 1);
        }
    }

    /**
     * Ignores the current index, indexes outside the book and calls before the book has loaded.
     * currentIndex is set first because getCurrentPage reads it; then the page is loaded, the
     * title remembers the position, and the controls move to it.
     */
    private void goToPage(int index)
    {
        if (index != currentIndex && index >= 0 && book != null && index < book.getPoints().size())
        {
            currentIndex = index;
            final EducationElement point = getCurrentPage();
            if (point == null)
            {
                return;
            }
            if (webViewFragment != null)
            {
                launchPageWebView(point);
            }
            if (navigator != null)
            {
                navigator.setPosition(index);
            }
            showPage(index, true);
        }
    }

    /**
     * Linear search by element key; returns null for an unknown key or an unloaded book.
     */
    @Nullable
    private Integer findPageIndex(@NonNull final String id)
    {
        final EducationChapter book = this.book;
        if (book != null)
        {
            final List<EducationElement> points = book.getPoints();
            for (int counter = 0; counter < points.size(); counter++)
            {
                if (StringUtils.isEqual(points.get(counter).getElementKey(), id))
                {
                    return counter;
                }
            }
        }
        return null;
    }

    /**
     * Opens the contents dialog only after the title has arrived, passing whichever context is
     * active and whether it is an encounter.
     */
    private void showTableOfContents()
    {
        if (navigator == null)
        {
            return;
        }
        PatientContext context;
        boolean isEncounter;
        if (encounterContext != null)
        {
            context = encounterContext;
            isEncounter = true;
        }
        else
        {
            context = patientContext;
            isEncounter = false;
        }
        TableOfContentsFragment fragment = TableOfContentsFragment.newInstance(context, isEncounter);
        fragment.show(getChildFragmentManager(), "TableOfContents");
    }

    /**
     * The tag must match the one used in showTableOfContents.
     */
    private void dismissTableOfContents()
    {
        TableOfContentsFragment fragment = (TableOfContentsFragment) getChildFragmentManager()
                .findFragmentByTag("TableOfContents");
        if (fragment != null)
        {
            fragment.dismiss();
        }
    }

    /**
     * Chooses the starting page and loads it with the controls disabled. A restored index wins;
     * otherwise the title's stored position is used, and a negative position becomes 0. For
     * example, with no saved state and a position of -1 the book opens at page 0.
     */
    private void initializePage()
    {
        setControlsEnabled(false);
        if (currentIndex < 0 && navigator != null)
        {
            currentIndex = navigator.getPosition();
        }
        if (currentIndex < 0)
        {
            currentIndex = 0;
        }
        EducationElement point = getCurrentPage();
        launchPageWebView(point);
    }

    /**
     * For encounter books only, opens the contents dialog on first display when the reader has not
     * started: no stored position, no progress and more than one page to choose from.
     */
    private void maybeShowContents()
    {
        if (encounterContext != null)
        {
            EducationChapter summary = getSummary();
            if (navigator != null && summary != null &&
                    navigator.getPosition() < 0 && !summary.hasProgress() && summary.getPoints().size() > 1)
            {
                showTableOfContents();
            }
        }
    }

    /**
     * Runs whenever the book or the title changes; they arrive from two LiveData sources in either
     * order, so nothing happens until both are present and the web view is not showing a blob
     * file.
     */
    private void refreshPage()
    {
        if (book == null || navigator == null || webViewFragment == null
                || webViewFragment.isShowingWebBlobHtmlFile())
        {
            return;
        }
        boolean firstShow = !pageShown;
        if (firstShow)
        {
            pageShown = true;
            initializePage();
        }
        // Re-enables the controls that initializePage disabled and moves the seek bar to the
        // chosen page.
        showPage(currentIndex, true);
        if (firstShow)
        {
            maybeShowContents();
        }
    }

    /**
     * Observers are kept as fields so the same instances are reused for every observation.
     */
    private final Observer<EducationChapter> bookObserver = this::onBookChanged;
    private final Observer<TitleList> dataObserver = new Observer<TitleList>()
    {
        @Override
        public void onChanged(@Nullable TitleList value)
        {
            if (value != null)
            {
                // The title list covers all titles of the context; only the one matching titleId
                // is used.
                onNavigatorChanged(value.findTitle(titleId));
            }
        }
    };

    /**
     * Loads the book for the active context, encounter first, and observes it with this fragment's
     * lifecycle. A value already held by the LiveData is applied at once without waiting for the
     * observer.
     */
    private void setupBookViewModel()
    {
        LiveData<EducationChapter> data = null;
        EducationViewModel viewModel = ViewModelProviders.of(this).get(EducationViewModel.class);
        if (encounterContext != null)
        {
            data = viewModel.loadEducation(titleId, encounterContext);
        }
        else if (patientContext != null)
        {
            data = viewModel.loadEducation(titleId, patientContext);
        }
        if (data != null)
        {
            data.observe(this, bookObserver);
            if (data.getValue() != null)
            {
                setBook(data.getValue());
            }
        }
    }

    /**
     * Error listeners are set on both view models before loading starts, so a failed load reaches
     * showServerError. The title list lives in the activity-scoped view model and so needs an
     * attached activity.
     */
    private void observeData()
    {
        if (getActivity() != null)
        {
            ViewModelProviders.of(getActivity()).get(EducationTitlesViewModel.class)
                    .setErrorListener(this::showServerError);
            observeStatusData();
        }
        ViewModelProviders.of(this).get(EducationViewModel.class).setErrorListener(this::showServerError);
        setupBookViewModel();

    }

    /**
     * Observes the title list for the active context; a title already present is applied at once.
     */
    private void observeStatusData()
    {
        if (getActivity() == null)
        {
            return;
        }
        EducationTitlesViewModel viewModel = ViewModelProviders.of(getActivity())
                .get(EducationTitlesViewModel.class);
        LiveData<TitleList> data = null;
        if (encounterContext != null)
        {
            data = viewModel.getEncounterTitles(encounterContext);
        }
        else if (patientContext != null)
        {
            data = viewModel.getPatientTitles(patientContext);
        }
        if (data != null)
        {
            data.observe(this, dataObserver);
            if (data.getValue() != null)
            {
                onNavigatorChanged(data.getValue().findTitle(titleId));
            }
        }

    }

    /**
     * Marks the title complete only when every page is Done; a page without a status counts as
     * Unread. For example, statuses Done, Done, Read leave it incomplete, and a book with no pages
     * is marked complete.
     */
    private void updateNavigatorCompletion()
    {
        if (book == null || navigator == null)
        {
            return;
        }
        boolean done = true;
        for (EducationElement point : book.getPoints())
        {
            ElementStatus status = point.getStatus() == null ? ElementStatus.Unread : point.getStatus();
            if (status != ElementStatus.Done)
            {
                done = false;
                break;
            }
        }
        navigator.setComplete(done);

    }
}
