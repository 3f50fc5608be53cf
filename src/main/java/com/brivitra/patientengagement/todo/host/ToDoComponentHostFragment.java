package com.brivitra.patientengagement.todo.host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.changes.ToDoChangeFragment;
import com.brivitra.patientengagement.todo.component.TaskWebService;
import com.brivitra.patientengagement.todo.createtask.CreateTaskFragment;
import com.brivitra.patientengagement.todo.createtask.ManageCreatedTasksFragment;
import com.brivitra.patientengagement.todo.series.SeriesDetailFragment;
import com.brivitra.patientengagement.todo.reminders.ManageRemindersFragment;
import com.brivitra.patientengagement.todo.reminders.ManageRemindersLegacyFragment;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.brivitra.patientengagement.todo.models.ChangeRecord;
import com.brivitra.patientengagement.todo.models.MedsBucket;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.RepeatSchedule;
import com.brivitra.patientengagement.todo.models.RequestCode;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.ScheduledTask;
import com.brivitra.patientengagement.todo.models.TaskCollection;
import com.brivitra.patientengagement.todo.models.TaskData;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TimeZoneChoice;
import com.brivitra.patientengagement.todo.models.TimeZonePreference;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.TodoTask;
import com.brivitra.patientengagement.todo.models.responses.ChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressResponse;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;
import com.brivitra.patientengagement.todo.progress.ProgressDataFragment;
import com.brivitra.patientengagement.todo.progress.ProgressFragment;
import com.brivitra.patientengagement.todo.shared.BottomNavigationView;
import com.brivitra.patientengagement.todo.shared.OnSelectedListener;
import com.brivitra.patientengagement.todo.sheet.BottomSheetItem;
import com.brivitra.patientengagement.todo.sheet.ToDoBottomSheetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements every child fragment's callback interface, so the children report to this host and
 * the host relays calls between them instead of the children calling each other.
 */
public class ToDoComponentHostFragment
        extends
            Fragment
        implements
            ToDoDataFragment.DataCallbacks,
            OnSelectedListener,
            ToDoDataFragment.SectionListener,
            ToDoChangeFragment.ChangeListener,
            ProgressDataFragment.RangeLoadListener,
            ProgressDataFragment.TaskCountProvider,
            ProgressFragment.ProgressDataSource,
            HostCallbacks,
            ToDoBottomSheetManager.BottomSheetActions,
            ToDoDataFragment.ItemActionListener,
            SeriesDetailFragment.ResultListener{

    /**
     * Argument key for the PatientContext parcelable; getPatientContext reads it from the
     * arguments on every call instead of caching it.
     */
    private static final String KEY_TODO_PATIENT_CONTEXT = "ToDo_PatientContext";

    /**
     * Child fragment references filled by initChildFragments, either found again by tag after
     * recreation or newly created; the two progress references stay null when the progress feature
     * is off.
     */
    private ToDoTaskFragment taskFragment;
    private ProgressFragment progressFragment;
    private ToDoDataFragment dataFragment;
    private ProgressDataFragment progressDataFragment;
    private ToDoChangeFragment changeFragment;
    /**
     * View references set in onCreateView; progressFrame is looked up only when progressEnabled is
     * true, so it stays null otherwise.
     */
    private BottomNavigationView bottomNavigation;
    private ToDoBottomSheetManager moreMenu;
    private FrameLayout taskFrame;
    private FrameLayout changesFrame;
    private FrameLayout progressFrame;
    /**
     * Held weakly; set in onAttach and used to launch drilldown fragments, each use first checking
     * that the host is still reachable.
     */
    private WeakReference<IComponentHost> componentHost;
    /**
     * Stays UNKNOWN until onCreateView reads the tab argument; it is not written to the saved
     * state, so after recreation it comes from the arguments again.
     */
    private ToDoTab currentTab = ToDoTab.UNKNOWN;
    /**
     * Weak reference to the last banner dialog, kept so closeIfNotAllowed can dismiss it before
     * finishing the activity.
     */
    private WeakReference<AlertDialog> alertDialog;
    /**
     * Registered in onCreateView for a local broadcast and unregistered in onDestroy; each
     * broadcast only recomputes the tab badge counts.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadges();
        }
    };
    /**
     * Set in onCreate from the organization's feature flag; while false, checkTimeZoneDifference
     * returns at once.
     */
    private boolean timeZoneCustomizationEnabled = false;
    /**
     * Set after one completed time zone check and kept across recreation through
     * KEY_HAS_CHECKED_TIMEZONE, so the alert appears at most once per screen.
     */
    private boolean hasCheckedTimeZone = false;
    /**
     * Set by showAlert after showing the ED or admission banner and saved in the instance state,
     * so the banner is not shown again on recreation.
     */
    private boolean hasDisplayedAdmissionBanner = false;
    /**
     * Computed both in onCreate and in initChildFragments from the TO_DO_PROGRESS feature; it
     * decides whether the progress children, frame and tab exist.
     */
    private boolean progressEnabled = false;
    private static final String KEY_TODO_TAB = "ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey";
    /**
     * Keys for the three flags written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String KEY_HAS_CHECKED_TIMEZONE = "ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag";
    private static final String KEY_HAS_DISPLAYED_ADMISSION_BANNER = "ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner";
    private static final String KEY_HAS_DEEP_LINK_TRIGGERED = "ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered";
    /**
     * Argument keys for the deep link; refreshContent reads them from the arguments each time data
     * is applied.
     */
    private static final String KEY_DEEP_LINK_TASK_ID = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID";
    private static final String KEY_DEEP_LINK_TASK_INSTANT = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant";
    private static final String KEY_DEEP_LINK_OVERDUE = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";
    /**
     * Ensures the deep link opens only once, even though refreshContent runs on every data change.
     */
    private boolean hasDeepLinkTriggered = false;
    /**
     * Set when data arrives after the state was saved; onResume then calls refreshContent to apply
     * the stored data.
     */
    private boolean pendingDataRefresh = false;
    /**
     * Last data handed to applyData; refreshContent consumes both values and resets them to null.
     */
    private TaskData pendingTaskData = null;
    private TimeZonePreference pendingChangeData = null;

    /**
     * Create a new instance of ToDoComponentHostFragment
     * @param patientContext
     * @return
     */
    public static Fragment newInstance(PatientContext patientContext) {
        // Opens the tasks tab with a blank task id and instant, so refreshContent takes the
        // overdue branch and calls openOverdueTasks(true) once.
        return newInstanceWithDeepLink(patientContext, ToDoTab.TODO_ACTIVITY, "", "", true);
    }

    public static Fragment newInstanceForTab(PatientContext patientContext, ToDoTab tab) {
        // Passes a blank task id and instant with overdue false, so the deep link step calls
        // openOverdueTasks(false).
        return newInstanceWithDeepLink(patientContext, tab, "", "", false);
    }

    /**
     * Every input goes into the arguments Bundle so it survives fragment recreation;
     * deepLinkOverdue is unboxed by putBoolean and must not be null.
     */
    public static Fragment newInstanceWithDeepLink(PatientContext patientContext,
                                                   ToDoTab tab,
                                                   String deepLinkTaskId,
                                                   String deepLinkTaskInstant,
                                                   Boolean deepLinkOverdue) {
        Fragment fragment = new ToDoComponentHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TODO_PATIENT_CONTEXT, patientContext);
        args.putInt(KEY_TODO_TAB, tab.getValue());
        args.putString(KEY_DEEP_LINK_TASK_ID, deepLinkTaskId);
        args.putString(KEY_DEEP_LINK_TASK_INSTANT, deepLinkTaskInstant);
        args.putBoolean(KEY_DEEP_LINK_OVERDUE, deepLinkOverdue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the device zone onto one of the offered names in three passes, each returning the first
     * match in list order: equal TimeZoneChoice, then equal short name, then equal UTC offset. A
     * short-name match in any position therefore wins over an offset match that comes earlier in
     * the list. Returns null for a null list or when no pass matches.
     */
    private TimeZoneChoice findMatchingTimeZone(List<String> timeZoneOptions) {
        //Build our list of mapped timezones.
        if(timeZoneOptions == null) {
            return null;
        }
        // Wraps each offered name in a TimeZoneChoice so it can be compared on full value, short
        // name and offset.
        List<TimeZoneChoice> epicTimeZones = new ArrayList<>();
        for(String fullName : timeZoneOptions) {
            epicTimeZones.add(new TimeZoneChoice(fullName));
        }
        //look through each element till you find a match for current device timezone
        TimeZoneChoice deviceTimeZone = ParcelableDates.currentTimeZone();
        //we'll do matches in the following order:
        //1. Exact match on time zone name:
        for(TimeZoneChoice tzc : epicTimeZones) {
            if(tzc.equals(deviceTimeZone)) {
                return tzc;
            }
        }
        //2. match on short name
        for(TimeZoneChoice tzc : epicTimeZones) {
            if(tzc.getShortName().equals(deviceTimeZone.getShortName())) {
                return tzc;
            }
        }
        //3. match on UTC offset
        for(TimeZoneChoice tzc : epicTimeZones) {
            if(tzc.getUtcOffset() == deviceTimeZone.getUtcOffset()) {
                return tzc;
            }
        }
        return null;
    }

    /**
     * The target visibility is applied only in onAnimationEnd, so a fade-out leaves the view
     * visible until the animation finishes. clearAnimation stops any animation still running on
     * the view before the new one starts.
     */
    private void animateVisibility(int animRes, final View view, final int visibility) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animRes);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //not used
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //not used
            }
        });
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * The ED message takes priority over the admission message, and neither is shown when the
     * patient is in neither state; rootView serves only as a null guard. showAlert then limits the
     * banner to once per screen.
     */
    private void showAdmissionBanner(View rootView) {
        if(rootView == null) {
            return;
        }

        if(getPatientContext()!= null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isInED()) {
            showAlert(getContext().getString(R.string.wp_todo_ed_banner));
        } else if(getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isAdmitted()) {
            showAlert(getContext().getString(R.string.wp_todo_admission_banner));
        }
    }

    /**
     * Shows the task spinner, then sends the chosen zone's title to the web service; the request
     * is built and run only when a patient context with a patient exists. On success the zone is
     * stored locally, persisted and pushed back into the task list with a confirmation toast. When
     * the response reports failure, or the call errors, the unchanged data is pushed back into the
     * task list and a failure toast appears.
     */
    private void saveTimeZone(final TimeZoneChoice timeZone) {
        taskFragment.showSpinner();
        if(getPatientContext()!= null && getPatientContext().getPatient() != null)
        TaskWebService.getInstance().putTimeZone(getPatientContext(), timeZone.getTitle())
                .setCompleteListener(new OnWebServiceCompleteListener<SuccessResponse>() {
                    @Override
                    public void onWebServiceComplete(SuccessResponse response) {
                        //If success=false, we need to post a failure toast now.
                        Toast toast;
                        if(response.getSuccess()) {
                            //If success=true, we should set our new timezone locally.
                            dataFragment.setTimeZone(timeZone);
                            dataFragment.persist();
                            taskFragment.setData(dataFragment.getTaskData());
                            // The success text is formatted with the new zone's short name.
                            String message = String.format(getContext().getString(R.string.wp_todo_service_puttimezone_notification_succeed), timeZone.getShortName());
                            toast = ToastUtil.makeText(getContext(),
                                    message,
                                    Toast.LENGTH_LONG);
                        } else {
                            taskFragment.setData(dataFragment.getTaskData());
                            toast = ToastUtil.makeText(getContext(),
                                    R.string.wp_todo_service_puttimezone_failed,
                                    Toast.LENGTH_LONG);
                        }
                        toast.show();
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        taskFragment.setData(dataFragment.getTaskData());
                        //In case of exceptions, we should post a failure toast.
                        ToastUtil.makeText(getContext(),
                                R.string.wp_todo_service_puttimezone_failed,
                                Toast.LENGTH_LONG).show();
                    }
                })
                .run();
    }

    /**
     * Runs at most once per screen and only with the customization feature on. It compares UTC
     * offsets, not names, so two different zones with the same offset raise no alert. Customizable
     * accounts with ready data get a dialog, and proxy users see the patient's nickname in it.
     * Otherwise a toast names both zones. When no offered zone matches the device, it returns
     * before setting hasCheckedTimeZone, so a later data change can try again.
     */
    private void checkTimeZoneDifference(TimeZonePreference notificationTimeZonePreference) {
        if(!timeZoneCustomizationEnabled || hasCheckedTimeZone) { //We completed a check, or this feature isn't enabled. Do not proceed.
            return;
        }
        TimeZoneChoice deviceTZ = findMatchingTimeZone(notificationTimeZonePreference.getAvailableTimeZones()); //look through each epic time zone until you find a match for current device timezone
        TimeZoneChoice notificationsTZ = notificationTimeZonePreference.getNotificationTimeZone();
        // This is a separate if statement from the null check, not an else branch.
        if(deviceTZ == null) {
            return; //only do this check if a matching time zone was found.
        } if(notificationTimeZonePreference.isAlertWhenDiffers() && deviceTZ.getUtcOffset() != notificationsTZ.getUtcOffset()) {
            if(isDataReady() && ParcelableDates.isTimeZoneCustomizable(getPatientContext())) {
                if (!getPatientContext().isPatientProxy()) {
                    String message = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff), deviceTZ.getShortName());
                    showTimeZoneDialog(message, deviceTZ, notificationsTZ, false);
                } else {
                    String message = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_subject), deviceTZ.getShortName(), getPatientContext().getPatient().getNickname());
                    showTimeZoneDialog(message, deviceTZ, notificationsTZ, true);
                }
            } else {
                //Display a toast message instead of a dialog.
                String message;
                if (!getPatientContext().isPatientProxy()) {
                    message = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast), deviceTZ.getShortName(), notificationsTZ.getShortName());
                } else {
                    message = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast_subject), deviceTZ.getShortName(), getPatientContext().getPatient().getNickname(), notificationsTZ.getShortName());
                }
                ToastUtil.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
        // Marked as done even when isAlertWhenDiffers is false or the offsets match.
        hasCheckedTimeZone = true;
    }

    /**
     * Shows a cancelable message with a single OK button once per screen; later calls return at
     * once, even with a different message.
     */
    private void showAlert(String alertMessage) {
        if(hasDisplayedAdmissionBanner) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        this.alertDialog = new WeakReference<>(builder.setMessage(alertMessage)
                .setCancelable(true)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .show());
        hasDisplayedAdmissionBanner = true;
    }
    /**
     * When the zone is customizable the dialog has two buttons: the positive one saves the device
     * zone and the negative one keeps the notification zone. Initial focus goes to the update
     * button for the patient and to the dismiss button for a proxy. Otherwise only a dismiss
     * button is shown. Touching outside does not close the dialog, so the user must pick a button.
     */
    private void showTimeZoneDialog(String alertMessage, final TimeZoneChoice deviceTimeZone, final TimeZoneChoice notificationTimeZone, boolean useTwoOptionAlert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_todo_alert_timezone_diff_header);
        builder.setMessage(alertMessage);
        String updateAccountTz = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_update), deviceTimeZone.getShortName());
        String dismiss = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_dismiss), notificationTimeZone.getShortName());
        AlertDialog dialog;
        Button buttonToFocus;
        if(ParcelableDates.isTimeZoneCustomizable(getPatientContext())) {
            builder.setNegativeButton(dismiss, null);
            builder.setPositiveButton(updateAccountTz, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveTimeZone(deviceTimeZone);
                }
            });
            dialog = builder.show();
            // Turns off all-caps so the zone short names in the button labels keep their
            // formatting.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            if(!useTwoOptionAlert) {
                buttonToFocus = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            } else {
                buttonToFocus = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            }
        } else {
            // This branch uses the raw dismiss string resource without filling in a zone name.
            builder.setNegativeButton(R.string.wp_todo_alert_timezone_diff_dismiss, null);
            dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            buttonToFocus = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        }
        buttonToFocus.requestFocus();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Stores the data first, then applies it at once or, if the fragment's state is already saved,
     * leaves pendingDataRefresh set so onResume applies it later.
     */
    private void applyData(TaskData tasks, TimeZonePreference changes) {
        this.pendingTaskData = tasks;
        this.pendingChangeData = changes;
        if(this.isStateSaved()) {
            // fragment state saved; do this till we come back to the front.
            this.pendingDataRefresh = true;
        } else {
            this.pendingDataRefresh = false;
            refreshContent();
        }
    }

    /**
     * First removes two tagged task fragments from the parent fragment manager and pops the back
     * stack, but only if any were found. Then, in the child manager, it finds each child by tag or
     * creates a new one, and adds only those not yet added. The tags must stay the same for
     * children to be reused after recreation. The progress pair is handled only when the feature
     * is enabled.
     */
    private void initChildFragments() {
        //Remove our old child fragments to prevent them from attaching:
        FragmentManager tasksFragmentManager = this.getFragmentManager();
        if(tasksFragmentManager != null) {
            FragmentTransaction fragmentTransaction = tasksFragmentManager.beginTransaction();
            Fragment existingTasks = tasksFragmentManager.findFragmentByTag("ToDo.tasks.ToDoFutureTaskFragment");
            if(existingTasks != null) {
                fragmentTransaction.remove(existingTasks);
            }
            existingTasks = tasksFragmentManager.findFragmentByTag("ToDo.tasks.ToDoOverdueTaskFragment");
            if(existingTasks != null) {
                fragmentTransaction.remove(existingTasks);
            }
            // Commits and pops the back stack only when at least one of the two fragments was
            // found.
            if(!fragmentTransaction.isEmpty()) {
                fragmentTransaction.commit();
                tasksFragmentManager.popBackStack();
            }
        }
        FragmentManager childFragments = this.getChildFragmentManager();
        FragmentTransaction transaction = childFragments.beginTransaction();
        this.dataFragment = (ToDoDataFragment) childFragments.findFragmentByTag("ToDo.tasks.ToDoDataFragment");
        if(this.dataFragment == null) {
            this.dataFragment = ToDoDataFragment.newInstance(getPatientContext());
        }
        if(!this.dataFragment.isAdded()) {
            transaction.add(this.dataFragment, "ToDo.tasks.ToDoDataFragment");
        }
        this.taskFragment = (ToDoTaskFragment)childFragments.findFragmentByTag("ToDo.tasks.ToDoTaskFragment");
        if(this.taskFragment == null) {
            this.taskFragment = ToDoTaskFragment.newInstance(getPatientContext());
        }
        if(!this.taskFragment.isAdded()) {
            transaction.add(R.id.wp_todo_fragment, this.taskFragment, "ToDo.tasks.ToDoTaskFragment");
        }
        this.changeFragment = (ToDoChangeFragment) childFragments.findFragmentByTag("ToDo.tasks.ToDoChangeFragment");
        if (this.changeFragment == null) {
            this.changeFragment = ToDoChangeFragment.newInstance(getPatientContext());
        }
        if (!this.changeFragment.isAdded()) {
            transaction.add(R.id.wp_todo_changes_fragment, this.changeFragment, "ToDo.tasks.ToDoChangeFragment");
        }

        if(getPatientContext() != null && getPatientContext().getOrganization() != null) {
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
        }
        if(progressEnabled) {
            this.progressDataFragment = (ProgressDataFragment) childFragments.findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
            if(this.progressDataFragment == null) {
                this.progressDataFragment = ProgressDataFragment.newInstance(getPatientContext());
            }
            if(!this.progressDataFragment.isAdded()) {
                transaction.add(this.progressDataFragment, "ToDo.progress.ToDoProgressDataFragment");
            }
            this.progressFragment = (ProgressFragment) childFragments.findFragmentByTag("ToDo.tasks.ToDoProgressFragment");
            if(this.progressFragment == null) {
                this.progressFragment = ProgressFragment.newInstance(getPatientContext());
            }
            if(!this.progressFragment.isAdded()) {
                transaction.add(R.id.wp_todo_progress_fragment, this.progressFragment, "ToDo.tasks.ToDoProgressFragment");
            }
        }
        // commitNow runs synchronously, so the children are attached by the time onCreate goes on
        // to setupMoreMenu and onCreateView reads dataFragment.
        if(!transaction.isEmpty()) {
            transaction.commitNow();
        }
    }

    /*** Display the data ***/
    private void refreshContent() {
        // With data present it shows the navigation bar, runs the time zone check when the data
        // asks for it, pushes the data into an attached task list and handles the deep link once.
        // With no data the navigation bar is hidden. The pending values are cleared in either
        // case, so the same data is not applied twice.
        this.pendingDataRefresh = false;
        if(this.pendingTaskData != null) {
            if(bottomNavigation != null) {
                bottomNavigation.setVisibility(View.VISIBLE);
            }
            if(this.pendingTaskData.requiresTimeZoneCheck()) {
                this.checkTimeZoneDifference(this.pendingChangeData);
            }
            if(this.taskFragment != null && this.taskFragment.isAdded()) {
                // A deep link to one task needs both a non-blank task id and a non-blank instant.
                // Otherwise the overdue key, which every factory writes, opens the overdue list
                // with its stored flag. For example, newInstance writes blank strings and true, so
                // openOverdueTasks(true) runs.
                this.taskFragment.setData(this.pendingTaskData);
                //Handle deep links
                if(getArguments() != null && getArguments().containsKey(KEY_DEEP_LINK_TASK_ID) && !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_DEEP_LINK_TASK_ID)) && getArguments().containsKey(KEY_DEEP_LINK_TASK_INSTANT) &&  !StringUtils.isNullOrWhiteSpace(getArguments().getString(KEY_DEEP_LINK_TASK_INSTANT))) {
                    //Only trigger the deep link once.
                    if(!hasDeepLinkTriggered){
                        taskFragment.openDeepLinkTask(getArguments().getString(KEY_DEEP_LINK_TASK_ID), getArguments().getString(KEY_DEEP_LINK_TASK_INSTANT));
                        hasDeepLinkTriggered = true;
                    }
                } else if(getArguments() != null && getArguments().containsKey(KEY_DEEP_LINK_OVERDUE)){
                    // open overdue list with deep link
                    if(!hasDeepLinkTriggered) {
                        boolean deepLinkOverdue = getArguments().getBoolean(KEY_DEEP_LINK_OVERDUE);
                        taskFragment.openOverdueTasks(deepLinkOverdue);
                        hasDeepLinkTriggered = true;
                    }
                }
            }
        } else {
            if(bottomNavigation != null) {
                bottomNavigation.setVisibility(View.GONE);
            }
        }
        this.pendingTaskData = null;
        this.pendingChangeData = null;
    }

    /**
     * Returns null when there are no arguments or the key is missing, so callers guard each use
     * against null.
     */
    private PatientContext getPatientContext() {
        if (this.getArguments() != null && this.getArguments().containsKey(KEY_TODO_PATIENT_CONTEXT)) {
            return this.getArguments().getParcelable(KEY_TODO_PATIENT_CONTEXT);
        } else {
            return null;
        }
    }

    /**
     * Used as the more menu's listener, so the tab that was active gets re-selected in the
     * navigation bar when the sheet reports back.
     */
    private void selectCurrentTab() {
        this.bottomNavigation.onSelected(currentTab.getValue());
    }

    /**
     * "Show finished tasks" is always listed first; create and manage-created items follow when
     * ParcelableDates.canCreateTasks allows, then reminders when canPersonalize is true. It runs
     * in onCreate, so canPersonalize sees the data readiness at that moment. The view is attached
     * later in onCreateView, and the menu is attached and detached in onStart and onStop.
     */
    private void setupMoreMenu() {
        if(getContext() == null) {
            return;
        }
        List<BottomSheetItem.ItemType> items = new ArrayList<>();
        items.add(BottomSheetItem.ItemType.SHOW_FINISHED_TASKS);
        if (ParcelableDates.canCreateTasks(getPatientContext())) {
            items.add(BottomSheetItem.ItemType.CREATE_TASK);
            items.add(BottomSheetItem.ItemType.MANAGE_CREATED_TASKS);
        }
        if(canPersonalize()) {
            items.add(BottomSheetItem.ItemType.MANAGE_REMINDERS);
        }
        this.moreMenu = new ToDoBottomSheetManager(items, getContext(), getFragmentManager(), this);
        this.moreMenu
                .setListener( () -> selectCurrentTab() );
    }

    /**
     * A child that is null counts as 0; with no navigation bar yet, nothing is updated.
     */
    private void updateBadges() {
        int numTasks = (this.taskFragment != null) ? this.taskFragment.getTaskCount() : 0;
        int numChanges = (this.changeFragment != null) ? this.changeFragment.getUnreadCount() : 0;
        if(this.bottomNavigation != null) {
            this.bottomNavigation.setBadgeCount(ToDoTab.TODO_ACTIVITY.getValue(), numTasks);
            this.bottomNavigation.setBadgeCount(ToDoTab.TODO_CHANGES_ACTIVITY.getValue(), numChanges);
        }
    }

    /**
     * Forwards to progressDataFragment, which exists only when progress is enabled.
     */
    @Override
    public int getCountForCategory(TaskDetailsRecord.TaskCategory category) {
        return this.progressDataFragment.getCount(category);
    }

    @Override
    public String getRangeError(ProgressFragment.ProgressRange range) {
        return this.progressDataFragment.getRangeError(range);
    }


    /**
     * The more tab opens and focuses the sheet and returns without changing currentTab. Any other
     * tab collapses an open sheet, fades the old frame to INVISIBLE and fades the new one in.
     * Selecting the current tab changes nothing else. Error toasts are allowed only while the
     * progress tab is visible, and its onResume is called directly to refresh it.
     */
    @Override
    public void onSelected(int tabValue) {
        ToDoTab tab = ToDoTab.fromInt(tabValue);
        //Open the more menu instead of switching tabs:
        if(tab == ToDoTab.TODO_MORE_MENU) {
            this.moreMenu.show();
            this.moreMenu.focusFirstItem();
            return;
        }
        if(this.moreMenu.isExpanded()) {
            this.moreMenu.collapse();
        }
        //Hide current tab and show the new one:
        if(currentTab != tab) {
            if(currentTab == ToDoTab.TODO_ACTIVITY) {
                animateVisibility(R.anim.wp_2do_fade_out, taskFrame, View.INVISIBLE);
            } else if(currentTab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                animateVisibility(R.anim.wp_2do_fade_out, changesFrame, View.INVISIBLE);
            } else if(currentTab == ToDoTab.TODO_PROGRESS_ACTIVITY) {
                animateVisibility(R.anim.wp_2do_fade_out, progressFrame, View.INVISIBLE);
                this.progressFragment.setShowErrorToasts(false);
            }
            if(tab == ToDoTab.TODO_ACTIVITY) {
                // Made visible before the fade-in, because animateVisibility applies its
                // visibility only when the animation ends.
                this.taskFrame.setVisibility(View.VISIBLE);
                animateVisibility(R.anim.wp_2do_fade_in, taskFrame, View.VISIBLE);
            } else if(tab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                this.changesFrame.setVisibility(View.VISIBLE);
                animateVisibility(R.anim.wp_2do_fade_in, changesFrame, View.VISIBLE);
            } else if(tab == ToDoTab.TODO_PROGRESS_ACTIVITY) {
                this.progressFrame.setVisibility(View.VISIBLE);
                this.progressFragment.setShowErrorToasts(true);
                this.progressFragment.onResume();
                animateVisibility(R.anim.wp_2do_fade_in, progressFrame, View.VISIBLE);
            }

            //Change state:
            currentTab = tab;
        }
    }


    /**
     * Load errors go only to the change list.
     */
    @Override
    public void onLoadError(WebServiceFailedException exception) {
        this.changeFragment.onLoadError(exception);
    }

    /**
     * Always passes an empty instant; the series picks which questionnaire id to launch for this
     * task.
     */
    @Override
    public void onTaskClicked(TaskDetailsRecord item) {
        final String taskId = item.getTaskId();
        final String taskInstant = "";
        String questionnaireId = item.getDetails().getQuestionnaireSeries().selectQuestionnaireId(taskId, taskInstant);
        launchQuestionnaire(taskId,taskInstant,questionnaireId);
    }

    /**
     * Sends the acknowledgement only when a patient exists. A successful response broadcasts that
     * tasks changed so listeners reload, while a response without success and any error are both
     * ignored.
     */
    public void acknowledgeChange(ChangeRecord change) {
        if(getPatientContext()!= null && getPatientContext().getPatient() != null)
            TaskWebService.getInstance().acknowledgeChanges(getPatientContext(), change.getChangeId(), change.getChangeDate(), false)
                    .setCompleteListener(new OnWebServiceCompleteListener<SuccessResponse>() {
                        @Override
                        public void onWebServiceComplete(SuccessResponse response) {
                            if(response.getSuccess()) {
                                //if success, notify that the tasks changed.
                                ParcelableDates.notifyTasksChanged(getContext());
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            //If failure, do nothing.
                        }
                    })
                    .run();
    }


    /**
     * Restores the title and the accessibility state that the drilldown launchers turned off. A
     * meds bucket result is added to the loaded data and pushed to the task list. Create and
     * reminder results reload the tasks and mark progress as incomplete, so isReady reports false
     * until the progress data is refreshed.
     */
    @Override
    public void onComponentResult(RequestCode requestCode, ResultCode resultCode, Intent data) {
        getActivity().setTitle(ParcelableDates.getTitle(getContext()));
        setAccessibilityImportant(true);
        //Just to prevent a crash:
        if(this.taskFragment == null) {
            return;
        }

        switch(requestCode) {
            case MEDS_BUCKET_TASK_HOST:
                if(resultCode == ResultCode.OK) {
                    // The guard below skips the update when no bucket could be read from the
                    // intent or no data is loaded.
                    MedsBucket medsBucket = MedsBucketResults.fromIntent(data);
                    if(medsBucket != null && this.dataFragment != null && this.dataFragment.getTaskData() != null) {
                        this.dataFragment.getTaskData().addMedsBucket(medsBucket);
                        this.taskFragment.setData(this.dataFragment.getTaskData());
                    }
                }
                break;
            case PATIENT_CREATED_TASK:
            case MANAGE_REMINDER_HOST:
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if(resultCode ==  ResultCode.OK){
                    reloadTasks();
                    // progressDataFragment is only created when progress is enabled.
                    if (this.progressDataFragment != null) {
                        this.progressDataFragment.setComplete(false);
                    }
                }
                break;
        }
    }


    @Override
    public void onDataChanged(TaskData tasks, TimeZonePreference changes) {
        applyData(tasks, changes);
    }


    /**
     * Banner visibility depends on whether the change list is empty, so it is recomputed after the
     * changes are set.
     */
    @Override
    public void onProgressUpdated(ChangesResponse response) {
        changeFragment.setChanges(response);
        updateTaskFocus();
    }


    /**
     * Adds a sheet item for each questionnaire series type found among the tasks: general
     * questionnaires and symptom check-ins.
     */
    @Override
    public void showQuestionnaireActions(TaskCollection tasks) {
        if(tasks.hasQuestionnaireTasksOfType(QuestionnaireSeries.SeriesType.GENERAL)) {
            this.moreMenu.addItem(BottomSheetItem.ItemType.ANSWER_QUESTIONNAIRE);
        }
        if(tasks.hasQuestionnaireTasksOfType(QuestionnaireSeries.SeriesType.SYMPTOM_CHECK_IN)) {
            this.moreMenu.addItem(BottomSheetItem.ItemType.RECORD_SYMPTOM);
        }
    }

    /**
     * One task of the type opens directly, more than one opens the category drilldown, and zero
     * does nothing.
     */
    @Override
    public void onSectionSelected(QuestionnaireSeries.SeriesType type) {
        int count = this.dataFragment.getTasks().countQuestionnaireTasksOfType(type);
        if(count == 1) {
            List<TaskDetailsRecord> tasks = this.dataFragment.getTasks().getQuestionnaireTasksOfType(type);
            this.onTaskClicked(tasks.get(0));
        } else if(count > 1) {
            openCategory(type);
        }
    }

    @Override
    public void updateTask(String taskId, String taskInstant) {
        this.dataFragment.applyTaskUpdate(taskId, taskInstant);
    }

    /**
     * Does nothing when the bridging API is not registered or returns no intent; the result comes
     * back to onActivityResult under request code 1003.
     */
    public void launchQuestionnaire(String taskId, String taskInstant, String questionnaireId) {
        IQuestionnairesBridgingComponentAPI qcapi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);
        if(qcapi != null) {
            Intent intent = qcapi.getPatientAssignedQuestionnaireActivityIntent(getPatientContext(), getContext(), questionnaireId, taskId, taskInstant);
            if(intent != null) {
                startActivityForResult(intent, 1003);
            }
        }
    }

    /**
     * Acts only when the value differs from what the data fragment holds, updating the task list
     * first and then the stored flag.
     */
    @Override
    public void onFinishedToggled(boolean showFinished) {
        if(dataFragment != null && dataFragment.isFinishedShown() != showFinished) {
            taskFragment.setShowFinished(showFinished);
            dataFragment.setFinishedShown(showFinished);
        }
    }


    @Override
    public void onRangeError(boolean fullUpdate, ProgressFragment.ProgressRange range) {
        this.progressFragment.onRangeError(fullUpdate, range);
    }



    /**
     * Reports whether progress data loading is complete; onComponentResult resets it to false
     * after edits.
     */
    @Override
    public boolean isReady() {
        return this.progressDataFragment.isComplete();
    }

    @Override
    public ProgressResponse getRangeData(ProgressFragment.ProgressRange range) {
        return this.progressDataFragment.getRangeData(range);
    }

    /**
     * Category counts come from the task data fragment, not from the progress data.
     */
    @Override
    public Hashtable<TaskDetailsRecord.TaskCategory, Integer> getCategoryCounts() {
        return this.dataFragment.getCategoryCounts();
    }



    @Override
    public void onRangeLoaded(boolean fullUpdate, ProgressFragment.ProgressRange range) {
        this.progressFragment.onRangeLoaded(fullUpdate, range);
    }



    /******** Category Details **********/
    public void openCategory(QuestionnaireSeries.SeriesType type) {
        // Nothing opens when the host is gone. Setting this fragment as target lets
        // SeriesDetailFragment return its tasks through setTasks.
        if(this.componentHost != null && this.componentHost.get() != null) {
            Fragment categoryFragment = SeriesDetailFragment.newInstance(getPatientContext(), type);
            categoryFragment.setTargetFragment(this, 0);
            this.componentHost.get().launchComponentFragment(categoryFragment, NavigationType.DRILLDOWN);
        }
    }


    /********* SeriesDetailFragment results support **********/
    public void setTasks(List<TodoTask> tasks) {
        // Receives the task list that SeriesDetailFragment sends back and stores it in the data
        // fragment.
        this.dataFragment.setTasks(tasks);
    }

    @Override
    public ChangesResponse getProgressSummary() {
        return this.dataFragment.getChanges();
    }

    @Override
    public void refreshData() {
        // Only refreshes the badge counts; it does not reload any data.
        updateBadges();
    }

    @Override
    public TaskCollection getTasks() {
        return this.dataFragment.getTasks();
    }

    @Override
    public void closeIfNotAllowed() {
        // Always notifies the task list first. When access is no longer allowed, a showing banner
        // is dismissed before the activity finishes so the dialog window does not leak.
        taskFragment.onHostClosed();
        if (!ParcelableDates.isAccessAllowed(getPatientContext())) {
            // if the alert dialog is shown, dismiss it before closing the activity
            // to avoid an alert dialog leaking.
            if (alertDialog != null && alertDialog.get() != null && alertDialog.get().isShowing()) {
                alertDialog.get().dismiss();
            }
            // Finish the activity.
            getActivity().finish();
        }
    }

    @Override
    public void onCreateTask() {
        // Starts the create screen with a blank ScheduledTask whose repeat mode is set to 1; this
        // fragment is the target for its result.
        PatientContext patientContext = getPatientContext();
        if (componentHost != null && componentHost.get() != null && patientContext != null) {
            ScheduledTask scheduledTask = new ScheduledTask(new RepeatSchedule());
            scheduledTask.setRepeatMode(1);
            Fragment createTaskFragment = CreateTaskFragment.newInstance(patientContext, scheduledTask);
            createTaskFragment.setTargetFragment(this, 0);
            componentHost.get().launchComponentFragment(createTaskFragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onManageCreatedTasks() {
        PatientContext patientContext = getPatientContext();
        // Hides this screen's frames from accessibility while the drilldown is on top;
        // onComponentResult turns them back on.
        if (componentHost != null && componentHost.get() != null && patientContext != null) {
            setAccessibilityImportant(false);
            Fragment createdTasksFragment = ManageCreatedTasksFragment.newInstance(patientContext);
            createdTasksFragment.setTargetFragment(this, 0);
            componentHost.get().launchComponentFragment(createdTasksFragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onManageReminders() {
        PatientContext patientContext = getPatientContext();
        if (componentHost != null && componentHost.get() != null && patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            IPEPatient patient = patientContext.getPatient();
            if (organization != null && patient != null) {
                String patientId = patient.getIdentifier();
                //Keep this to stash it later.
                ToDoDataHolder.put( "ToDo.ToDoDataHolder#KEY_TO_DO_TASKS", dataFragment.getTaskData(), patientId);
                ToDoDataHolder.put( "ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", dataFragment.getTimeZonePreference().getNotificationTimeZone(), patientId);

                setAccessibilityImportant(false);
                //Use the legacy Manage Reminders screen unless notification settings are available
                Fragment fragment;
                if(organization.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)) {
                    fragment = ManageRemindersFragment.newInstance(patientContext);
                } else {
                    fragment = ManageRemindersLegacyFragment.newInstance(patientContext);
                }
                fragment.setTargetFragment(this, 0);
                componentHost.get().launchComponentFragment(fragment, NavigationType.DRILLDOWN);
            }
        }
    }


    /* Data getters */
    @Override
    public void reloadData() {
        // Refreshes progress data only, and only when the progress feature created its data
        // fragment.
        if(this.progressDataFragment != null) {
            this.progressDataFragment.refresh();
        }
    }

    /**
     * Counts as ready when there is no data fragment at all.
     */
    public boolean isDataReady() {
        if(this.dataFragment == null) {
            return true;
        } else {
            return this.dataFragment.isReadyToDisplay();
        }
    }

    /**
     * When the data fragment has not finished loading, its current data is first applied to the
     * screen through onDataChanged, then returned. Returns null without a data fragment.
     */
    public TaskData loadTaskData() {
        if(this.dataFragment != null && !this.dataFragment.isLoaded()) {
            this.onDataChanged(this.dataFragment.getTaskData(), this.dataFragment.getTimeZonePreference());
        }
        if(this.dataFragment != null) {
            return this.dataFragment.getTaskData();
        }
        return null;
    }

    /**
     * Requires a patient context, an organization with the personalization feature, a customizable
     * time zone and ready data; any missing part gives false.
     */
    public boolean canPersonalize() {
        boolean canPersonalize = false;
        PatientContext patientContext = getPatientContext();
        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            if (organization != null &&  organization.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION)) {
                canPersonalize = ParcelableDates.isTimeZoneCustomizable(patientContext) && isDataReady();
            }
        }
        return canPersonalize;
    }


    /**
     * Code 1 reloads only on RESULT_OK, while codes 2, 3, 1001 and 1002 reload on any result
     * except RESULT_CANCELED, for example RESULT_FIRST_USER. Code 1003, the questionnaire result,
     * reloads the list at once, then invalidates, loads and broadcasts again 2000 ms later. It
     * also shows a toast when the questionnaire was persistent. Code 1004 reloads whatever the
     * result, and code 1005 invalidates and reloads without broadcasting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity().setTitle(ParcelableDates.getTitle(getContext()));
        //Just to prevent a crash:
        if(this.taskFragment == null) {
            return;
        }
        switch(requestCode) {
            //In any of these cases, we want to display the task list:
            case 1:
                if(resultCode == Activity.RESULT_OK && this.dataFragment != null) {
                    reloadTasks();
                }
                break;
            case 2:
                if(resultCode != Activity.RESULT_CANCELED && this.dataFragment != null) {
                    reloadTasks();
                }
                break;
            case 3:
                if(resultCode != Activity.RESULT_CANCELED && this.dataFragment != null) {
                    reloadTasks();
                }
                break;
            case 1001:
            case 1002:
                if(resultCode != Activity.RESULT_CANCELED && this.dataFragment != null) {
                    reloadTasks();
                }
                break;
            case 1003:
                if(resultCode != Activity.RESULT_CANCELED && this.dataFragment != null) {
                    //Reload our data:
                    //Start a timer which is going to reload data 2s later, on the main thread
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new Runnable(){
                                // Runs two seconds after posting and reads dataFragment and
                                // getContext() at that time, not when it was posted.
                                @Override
                                public void run() {
                                    //Reload tasks and update badges
                                    dataFragment.invalidate();
                                    dataFragment.load();
                                    ParcelableDates.notifyTasksChanged(getContext());
                                }
                            }, 2000);
                    taskFragment.reload();
                    if(data != null) {
                        if (data.getBooleanExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", false)) {
                            ToastUtil.makeText(getContext(), R.string.wp_todo_questionnaire_submitted, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 1004:
                //Reload our data:
                if(this.dataFragment != null) {
                    dataFragment.invalidate();
                    dataFragment.load();
                    taskFragment.reload();
                    ParcelableDates.notifyTasksChanged(getContext());
                }
                break;
            case 1005:
                if(resultCode != Activity.RESULT_CANCELED && this.dataFragment != null) {
                    //Reload our data:
                    dataFragment.invalidate();
                    taskFragment.reload();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IComponentHost) {
            this.componentHost = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getPatientContext() != null && getPatientContext().getOrganization() != null) {
            this.progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
            this.timeZoneCustomizationEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
        }

        this.initChildFragments();
        this.setupMoreMenu();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        // The tab argument is read only while currentTab is still UNKNOWN, so a view recreated
        // within the same instance keeps the tab the user chose. The three once-only flags are
        // restored from the saved state when present.
        final View view = inflater.inflate(R.layout.wp_todo_fragment, container, false);

        if(currentTab == ToDoTab.UNKNOWN) {
            Bundle bundle = getArguments();
            if(bundle != null && bundle.containsKey(KEY_TODO_TAB)) {
                currentTab = ToDoTab.fromInt(bundle.getInt(KEY_TODO_TAB, ToDoTab.TODO_ACTIVITY.getValue()));
            }
        }
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_HAS_CHECKED_TIMEZONE)) {
            hasCheckedTimeZone = savedInstanceState.getBoolean(KEY_HAS_CHECKED_TIMEZONE, false);
        }
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_HAS_DISPLAYED_ADMISSION_BANNER)) {
            hasDisplayedAdmissionBanner = savedInstanceState.getBoolean(KEY_HAS_DISPLAYED_ADMISSION_BANNER, false);
        }
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_HAS_DEEP_LINK_TRIGGERED)) {
            hasDeepLinkTriggered = savedInstanceState.getBoolean(KEY_HAS_DEEP_LINK_TRIGGERED, false);
        }

        bottomNavigation = (BottomNavigationView) view.findViewById(R.id.wp_bottom_navigation);

        IPETheme brandedTheme = ContextProvider.getThemeForCurrentOrganization();
        if(brandedTheme != null) {
            bottomNavigation.setTintColor(brandedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            view.findViewById(R.id.wp_main).setBackgroundColor(brandedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        //Prepare the task, data and extra frames for the tab views.
        taskFrame = (FrameLayout) view.findViewById(R.id.wp_todo_fragment);
        changesFrame = (FrameLayout) view.findViewById(R.id.wp_todo_changes_fragment);
        if(progressEnabled) {
            progressFrame = (FrameLayout) view.findViewById(R.id.wp_todo_progress_fragment);
        }

        //Display the selected stuff only and hide all the rest.
        switch(currentTab) {
            case TODO_CHANGES_ACTIVITY:
                if(progressEnabled) {
                    progressFrame.setVisibility(View.INVISIBLE);
                }
                taskFrame.setVisibility(View.INVISIBLE);
                changesFrame.setVisibility(View.VISIBLE);
                break;
            case TODO_PROGRESS_ACTIVITY:
                if(progressEnabled) {
                    changesFrame.setVisibility(View.INVISIBLE);
                    taskFrame.setVisibility(View.INVISIBLE);
                    progressFrame.setVisibility(View.VISIBLE);
                    break;
                }
            default:
                taskFrame.setVisibility(View.VISIBLE);
                if(progressEnabled) {
                    progressFrame.setVisibility(View.INVISIBLE);
                }
                changesFrame.setVisibility(View.INVISIBLE);
                currentTab = ToDoTab.TODO_ACTIVITY;
        }

        //Prepare Tabs:
        List<BottomNavigationView.Item> items = new ArrayList<>();
        // Tab ids are the enum values, and the order is tasks, progress (only when enabled),
        // changes, then more; badges start at 0.
        items.add(new BottomNavigationView.Item(ToDoTab.TODO_ACTIVITY.getValue(),
                getContext().getDrawable(R.drawable.wp_icon_general_task),
                getString(R.string.wp_todo_tasks_title),
                0));
        if(progressEnabled) {
            items.add(new BottomNavigationView.Item(ToDoTab.TODO_PROGRESS_ACTIVITY.getValue(),
                    getContext().getDrawable(R.drawable.wp_icon_progress_tab_bar),
                    getString(R.string.wp_todo_progress_title),
                    0));
        }
        items.add(new BottomNavigationView.Item(ToDoTab.TODO_CHANGES_ACTIVITY.getValue(),
                getContext().getDrawable(R.drawable.wp_icon_changes_tab_bar),
                getString(R.string.wp_todo_changes_title),
                0));
        items.add(new BottomNavigationView.Item(ToDoTab.TODO_MORE_MENU.getValue(),
                getContext().getDrawable(R.drawable.wp_icon_more_horizontal),
                getString(R.string.wp_todo_more_tab_title),
                0));

        //Populate the navigation with our items:
        bottomNavigation.populate(items, currentTab.getValue());

        //Set up the broadcast receiver
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(refreshReceiver,
                        new IntentFilter("WPAPIAlerts.Patient_Alert_Invalidated"));
        //Update badges:
        updateBadges();

        //Set the listener and show the admission banner if needed:
        bottomNavigation.setListener(ToDoComponentHostFragment.this);
        // Runs after the receiver is registered and the badges are set; the banner appears only on
        // the first view of a screen, because showAlert checks hasDisplayedAdmissionBanner.
        showAdmissionBanner(view.findViewById(R.id.wp_todo_container));

        //Apply the currently loaded data
        this.applyData(dataFragment.getTaskData(), dataFragment.getTimeZonePreference());
        //Attach the more menu to the view:
        this.moreMenu.setup(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        // Applies data that arrived while the state was saved; if the data fragment has not loaded
        // yet, only the badges are refreshed.
        super.onResume();
        if(this.pendingDataRefresh) {
            this.refreshContent();
        }
        if(!dataFragment.isLoaded()) {
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the three once-only flags are saved; pending data and currentTab are not.
        outState.putBoolean(KEY_HAS_CHECKED_TIMEZONE, hasCheckedTimeZone);
        outState.putBoolean(KEY_HAS_DISPLAYED_ADMISSION_BANNER, hasDisplayedAdmissionBanner);
        outState.putBoolean(KEY_HAS_DEEP_LINK_TRIGGERED, hasDeepLinkTriggered);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The more menu is active only between onStart and onStop.
        this.moreMenu.attach();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.moreMenu.detach();
    }

    /**
     * The int values act as navigation item ids and as the tab argument, so they must stay stable.
     * fromInt maps any value it does not know, such as 7, to UNKNOWN.
     */
    public enum ToDoTab {
        UNKNOWN(0),
        TODO_ACTIVITY(1),
        TODO_CHANGES_ACTIVITY(2),
        TODO_PROGRESS_ACTIVITY(3),
        TODO_MORE_MENU(4);

        private final int value;
        ToDoTab(int value) {
            this.value = value;
        }

        public static ToDoTab fromInt(int value) {
            for(ToDoTab tab : ToDoTab.values()) {
                if(tab.getValue() == value) {
                    return tab;
                }
            }
            return ToDoTab.UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Invalidates and reloads only when both children exist, but the tasks-changed broadcast is
     * always sent.
     */
    public void reloadTasks() {
        if (dataFragment != null && taskFragment != null) {
            dataFragment.invalidate();
            taskFragment.reload();
        }
        ParcelableDates.notifyTasksChanged(getContext());
    }

    public void clearTaskData() {
        if (dataFragment != null) {
            dataFragment.invalidate();
        }
    }

    public void reloadTaskData() {
        // Assumes dataFragment has already been created by initChildFragments.
        this.dataFragment.load();
    }

    public void updateTaskFocus()
    {
        // Shows the banner only when the task list allows it and the change list exists and is not
        // empty.
        if (taskFragment != null)
        {
            //Show the changes banner only when there are changes to show.
            boolean changesBannerVisible = taskFragment.canShowChangesBanner() && (changeFragment != null && !changeFragment.isEmpty());
            taskFragment.setChangesBannerVisible(changesBannerVisible);
        }
    }
    @Override
    public boolean isFinishedShown() {
        return dataFragment != null && dataFragment.isFinishedShown();
    }

    /**
     * Forwards the flag to the more menu's finished-tasks switch.
     */
    public void setMoreMenuEnabled(boolean enabled){
        moreMenu.updateFinishedSwitch(enabled);
    }

    /**
     * Sets each frame and the navigation bar to AUTO, or to NO_HIDE_DESCENDANTS so a drilldown on
     * top is the only content accessibility services see; views that are still null are skipped.
     */
    public void setAccessibilityImportant(boolean isImportant) {
        if (isImportant) {
            if (taskFrame != null) {
                taskFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }

            if (changesFrame != null) {
                changesFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }

            if (progressFrame != null) {
                progressFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }

            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            if (taskFrame != null) {
                taskFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }

            if (changesFrame != null) {
                changesFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }

            if (progressFrame != null) {
                progressFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }

            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

}
