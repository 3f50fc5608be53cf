/*
 * Binds a tech-support form layout to a TechSupportViewModel in both directions. Six text fields
 * (name, email, phone, subject, date of birth and issue) are filled from the view model's
 * MutableLiveData strings. Five "required" labels take their visibility from
 * ObservableField<Integer> values; phone has no such label. Each field's edits flow back to the
 * view model through its own InverseBindingListener, and the submit button routes to submit(View).
 * Every change sets a bit in a shared long of dirty flags, guarded by synchronizing on this
 * binding. executeBindings takes and clears those flags and updates only the views whose own bit,
 * the view-model bit or the full-rebind bit is set.
 */
package com.zennorel.mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zennorel.mobile.BR;
import com.zennorel.mobile.R;

/**
 * Implements the click Listener interface so that the OnClickListener built in the constructor can
 * call back into _internalCallbackOnClick with its source id.
 */
public class ActivityTechSupportBindingImpl extends ActivityTechSupportBinding implements com.zennorel.mobile.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts are mapped through this binding, so mapBindings receives null for the
     * include table.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Lookup table from view id to binding slot, used by mapBindings alongside the views it finds
     * for slots 0 to 12.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Three views with ids but no binding expressions go into slots 13, 14 and 15 of the
        // 16-slot array that mapBindings fills.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textView, 13);
        sViewsWithIds.put(R.id.includeName, 14);
        sViewsWithIds.put(R.id.text_name, 15);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The one click handler in this binding, with source id 1; it is attached to submitButton only
     * on a pass where the full-rebind bit 0x1000 is set.
     */
    private final View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener dobEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Fires after the date field's text changes. It reads the field's current text as a String
        // and writes it into the view model's dob LiveData, so the view model always holds what
        // the user sees.
        @Override
        public void onChange() {
            // Inverse of viewmodelTechSupport.dob.value
            //         is viewmodelTechSupport.getDob().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dobEdit);
            // localize variables for thread safety
            // viewmodelTechSupport != null
            boolean viewmodelTechSupportJavaLangObjectNull = false;
            // viewmodelTechSupport.dob
            androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportDob = null;
            // viewmodelTechSupport
            com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;
            // viewmodelTechSupport.dob != null
            boolean viewmodelTechSupportDobJavaLangObjectNull = false;



            // If no view model is bound, or it hands back a null dob LiveData, the typed text is
            // dropped and nothing is stored; the field still shows it.
            viewmodelTechSupportJavaLangObjectNull = (viewmodelTechSupport) != (null);
            if (viewmodelTechSupportJavaLangObjectNull) {


                // The getter is called on each event, not cached, so a view model set later
                // through setViewmodelTechSupport receives edits without the watcher being
                // reattached.
                viewmodelTechSupportDob = viewmodelTechSupport.getDob();

                viewmodelTechSupportDobJavaLangObjectNull = (viewmodelTechSupportDob) != (null);
                if (viewmodelTechSupportDobJavaLangObjectNull) {




                    // LiveData.setValue must run on the main thread, which is where text-change
                    // callbacks on a view are delivered.
                    viewmodelTechSupportDob.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener emailEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same path as the date field: text from emailEdit is written into the email LiveData, and
        // the text is dropped when the view model or its LiveData is null.
        @Override
        public void onChange() {
            // Inverse of viewmodelTechSupport.email.value
            //         is viewmodelTechSupport.getEmail().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(emailEdit);
            // localize variables for thread safety
            // viewmodelTechSupport != null
            boolean viewmodelTechSupportJavaLangObjectNull = false;
            // viewmodelTechSupport
            com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;
            // viewmodelTechSupport.email
            androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportEmail = null;
            // viewmodelTechSupport.email != null
            boolean viewmodelTechSupportEmailJavaLangObjectNull = false;



            // Reads the mViewmodelTechSupport snapshot taken above, so a concurrent swap cannot
            // change the object between this test and the setValue call.
            viewmodelTechSupportJavaLangObjectNull = (viewmodelTechSupport) != (null);
            if (viewmodelTechSupportJavaLangObjectNull) {


                viewmodelTechSupportEmail = viewmodelTechSupport.getEmail();

                viewmodelTechSupportEmailJavaLangObjectNull = (viewmodelTechSupportEmail) != (null);
                if (viewmodelTechSupportEmailJavaLangObjectNull) {




                    viewmodelTechSupportEmail.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same path for nameEdit into the name LiveData; an empty field stores an empty string, never
     * null, because getTextString returns a String built from the view's text.
     */
    private androidx.databinding.InverseBindingListener nameEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodelTechSupport.name.value
            //         is viewmodelTechSupport.getName().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEdit);
            // localize variables for thread safety
            // viewmodelTechSupport.name != null
            boolean viewmodelTechSupportNameJavaLangObjectNull = false;
            // viewmodelTechSupport.name
            androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportName = null;
            // viewmodelTechSupport
            com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;
            // viewmodelTechSupport != null
            boolean viewmodelTechSupportJavaLangObjectNull = false;



            viewmodelTechSupportJavaLangObjectNull = (viewmodelTechSupport) != (null);
            if (viewmodelTechSupportJavaLangObjectNull) {


                viewmodelTechSupportName = viewmodelTechSupport.getName();

                viewmodelTechSupportNameJavaLangObjectNull = (viewmodelTechSupportName) != (null);
                if (viewmodelTechSupportNameJavaLangObjectNull) {




                    viewmodelTechSupportName.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same path for phoneEdit into the phone LiveData; phone is the only field with no
     * required-visibility label and no matching observable slot.
     */
    private androidx.databinding.InverseBindingListener phoneEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodelTechSupport.phone.value
            //         is viewmodelTechSupport.getPhone().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneEdit);
            // localize variables for thread safety
            // viewmodelTechSupport.phone != null
            boolean viewmodelTechSupportPhoneJavaLangObjectNull = false;
            // viewmodelTechSupport != null
            boolean viewmodelTechSupportJavaLangObjectNull = false;
            // viewmodelTechSupport
            com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;
            // viewmodelTechSupport.phone
            androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportPhone = null;



            viewmodelTechSupportJavaLangObjectNull = (viewmodelTechSupport) != (null);
            if (viewmodelTechSupportJavaLangObjectNull) {


                viewmodelTechSupportPhone = viewmodelTechSupport.getPhone();

                viewmodelTechSupportPhoneJavaLangObjectNull = (viewmodelTechSupportPhone) != (null);
                if (viewmodelTechSupportPhoneJavaLangObjectNull) {




                    viewmodelTechSupportPhone.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same path for subjectEdit into the subject LiveData.
     */
    private androidx.databinding.InverseBindingListener subjectEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodelTechSupport.subject.value
            //         is viewmodelTechSupport.getSubject().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(subjectEdit);
            // localize variables for thread safety
            // viewmodelTechSupport.subject
            androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportSubject = null;
            // viewmodelTechSupport != null
            boolean viewmodelTechSupportJavaLangObjectNull = false;
            // viewmodelTechSupport.subject != null
            boolean viewmodelTechSupportSubjectJavaLangObjectNull = false;
            // viewmodelTechSupport
            com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;



            viewmodelTechSupportJavaLangObjectNull = (viewmodelTechSupport) != (null);
            if (viewmodelTechSupportJavaLangObjectNull) {


                viewmodelTechSupportSubject = viewmodelTechSupport.getSubject();

                viewmodelTechSupportSubjectJavaLangObjectNull = (viewmodelTechSupportSubject) != (null);
                if (viewmodelTechSupportSubjectJavaLangObjectNull) {




                    viewmodelTechSupportSubject.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * The view is supportIssueEdit, but its text goes to the view model's issue LiveData, the same
     * object read back into this view by the bit 0x4 block of executeBindings.
     */
    private androidx.databinding.InverseBindingListener supportIssueEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodelTechSupport.issue.value
            //         is viewmodelTechSupport.getIssue().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(supportIssueEdit);
            // localize variables for thread safety
            // viewmodelTechSupport
            com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;
            // viewmodelTechSupport != null
            boolean viewmodelTechSupportJavaLangObjectNull = false;
            // viewmodelTechSupport.issue
            androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportIssue = null;
            // viewmodelTechSupport.issue != null
            boolean viewmodelTechSupportIssueJavaLangObjectNull = false;



            viewmodelTechSupportJavaLangObjectNull = (viewmodelTechSupport) != (null);
            if (viewmodelTechSupportJavaLangObjectNull) {


                viewmodelTechSupportIssue = viewmodelTechSupport.getIssue();

                viewmodelTechSupportIssueJavaLangObjectNull = (viewmodelTechSupportIssue) != (null);
                if (viewmodelTechSupportIssueJavaLangObjectNull) {




                    viewmodelTechSupportIssue.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // Guard flags
    private long mDirtyFlags = -1;

    /**
     * mapBindings walks the root view and fills a 16-slot array. The private constructor then
     * unpacks that array into the typed view fields.
     */
    public ActivityTechSupportBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * The 11 passed to super sizes the table of observed objects, one entry for each localFieldId
     * from 0 to 10 handled in onFieldChange.
     */
    private ActivityTechSupportBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 11
            , (com.zennorel.mobile.views.UCHSelectDate) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (com.zennorel.mobile.views.UCHEditText) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (com.zennorel.mobile.views.UCHEditText) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (com.zennorel.mobile.views.UCHEditText) bindings[8]
            , (com.zennorel.mobile.views.UCHEditText) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (com.zennorel.mobile.views.UCHEditText) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[13]
            );
        // Clearing these tags removes the markers that were used to locate the views, so the tag
        // slot is free once the views are held in fields.
        this.dobEdit.setTag(null);
        this.dobRequiredText.setTag(null);
        this.emailEdit.setTag(null);
        this.emailRequiredText.setTag(null);
        // The root LinearLayout has no typed field in the superclass, so this binding keeps it in
        // mboundView0 itself.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameEdit.setTag(null);
        this.nameRequiredText.setTag(null);
        this.phoneEdit.setTag(null);
        this.subjectEdit.setTag(null);
        this.subjectRequiredText.setTag(null);
        this.submitButton.setTag(null);
        this.supportIssueEdit.setTag(null);
        this.supportIssueRequiredText.setTag(null);
        // Links the root view to this binding object so the binding can be found again from that
        // view.
        setRootTag(root);
        // listeners
        mCallback1 = new com.zennorel.mobile.generated.callback.OnClickListener(this, 1);
        // Runs last, so that every view field and mCallback1 exist before the first pass attaches
        // watchers and the click listener. It also replaces the -1 start value of the flags with
        // exactly 0x1000.
        invalidateAll();
    }

    /**
     * Assigns the flags rather than ORing into them, which is enough because every mask tested in
     * executeBindings includes 0x1000. The next pass therefore re-reads every value, re-registers
     * every observable and reattaches all listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    /**
     * True while any bit set by invalidateAll, a new view model or an observed change is still
     * waiting for executeBindings to consume it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter used by the binding framework. Id 1, the id also notified in
     * setViewmodelTechSupport, sets the view model, and a value of another type throws
     * ClassCastException. Any other id is ignored and reported as false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewmodelTechSupport((com.zennorel.mobile.viewModels.TechSupportViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the new view model, which may be null, then sets bit 0x800. Every per-field mask in
     * executeBindings includes 0x800, so all values and registrations are refreshed, while the
     * listeners attached under 0x1000 stay in place.
     */
    @Override
    public void setViewmodelTechSupport(@Nullable com.zennorel.mobile.viewModels.TechSupportViewModel ViewmodelTechSupport) {
        this.mViewmodelTechSupport = ViewmodelTechSupport;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        // Lets observers of this binding see that the variable changed; the rebind request then
        // schedules executeBindings, which applies the 0x800 bit.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Called when an observed object reports a change. localFieldId is the slot passed to
     * updateRegistration or updateLiveDataRegistration in executeBindings, and slot n sets dirty
     * bit 1<<n; for example, slot 9 (email) sets 0x200. Returning true requests a rebind, and a
     * slot outside 0 to 10 returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelTechSupportSubjectRequiredVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewmodelTechSupportDobRequiredVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewmodelTechSupportIssue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewmodelTechSupportSubject((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewmodelTechSupportIssueRequiredVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewmodelTechSupportNameRequiredVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeViewmodelTechSupportDob((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewmodelTechSupportEmailRequiredVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 8 :
                return onChangeViewmodelTechSupportName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewmodelTechSupportEmail((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewmodelTechSupportPhone((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a change reported for the whole object (BR._all) sets bit 0x1. ObservableField.set
     * reports its change that way, while a change tagged with a single property id returns false
     * and causes no rebind.
     */
    private boolean onChangeViewmodelTechSupportSubjectRequiredVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewmodelTechSupportSubjectRequiredVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1, bit 0x2: the date-of-birth label visibility, applied to dobRequiredText.
     */
    private boolean onChangeViewmodelTechSupportDobRequiredVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewmodelTechSupportDobRequiredVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, bit 0x4: the issue text, applied to supportIssueEdit.
     */
    private boolean onChangeViewmodelTechSupportIssue(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTechSupportIssue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTechSupportSubject(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTechSupportSubject, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4, bit 0x10: the issue label visibility, applied to supportIssueRequiredText.
     */
    private boolean onChangeViewmodelTechSupportIssueRequiredVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewmodelTechSupportIssueRequiredVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTechSupportNameRequiredVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewmodelTechSupportNameRequiredVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6, bit 0x40: the date-of-birth text, applied to dobEdit.
     */
    private boolean onChangeViewmodelTechSupportDob(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTechSupportDob, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTechSupportEmailRequiredVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewmodelTechSupportEmailRequiredVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTechSupportName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTechSupportName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTechSupportEmail(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTechSupportEmail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10, bit 0x400, is the highest observed slot. Bits 0x800 and 0x1000 above it belong to
     * the view-model setter and invalidateAll, not to any observable.
     */
    private boolean onChangeViewmodelTechSupportPhone(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTechSupportPhone, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and zeroes the flags under the lock. A change that arrives during the pass then sets
     * fresh bits and leads to another pass rather than being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewmodelTechSupport.subjectRequiredVisibility
        androidx.databinding.ObservableField<java.lang.Integer> viewmodelTechSupportSubjectRequiredVisibility = null;
        // viewmodelTechSupport.issueRequiredVisibility.value
        int viewmodelTechSupportIssueRequiredVisibilityValue = 0;
        // viewmodelTechSupport.nameRequiredVisibility
        androidx.databinding.ObservableField<java.lang.Integer> viewmodelTechSupportNameRequiredVisibility = null;
        // viewmodelTechSupport.nameRequiredVisibility.value
        int viewmodelTechSupportNameRequiredVisibilityValue = 0;
        // viewmodelTechSupport.emailRequiredVisibility.value
        int viewmodelTechSupportEmailRequiredVisibilityValue = 0;
        // viewmodelTechSupport.issue
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportIssue = null;
        // viewmodelTechSupport.dobRequiredVisibility
        androidx.databinding.ObservableField<java.lang.Integer> viewmodelTechSupportDobRequiredVisibility = null;
        // viewmodelTechSupport.dob.value
        java.lang.String viewmodelTechSupportDobValue = null;
        // viewmodelTechSupport.name.value
        java.lang.String viewmodelTechSupportNameValue1 = null;
        // viewmodelTechSupport.dobRequiredVisibility.value
        int viewmodelTechSupportDobRequiredVisibilityValue = 0;
        // viewmodelTechSupport.issueRequiredVisibility
        androidx.databinding.ObservableField<java.lang.Integer> viewmodelTechSupportIssueRequiredVisibility = null;
        // viewmodelTechSupport.subjectRequiredVisibility.value
        int viewmodelTechSupportSubjectRequiredVisibilityValue = 0;
        // viewmodelTechSupport.subject
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportSubject = null;
        // viewmodelTechSupport.name
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportName = null;
        // viewmodelTechSupport.email
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportEmail = null;
        // viewmodelTechSupport.phone.value
        java.lang.String viewmodelTechSupportPhoneValue = null;
        // viewmodelTechSupport.email.value
        java.lang.String viewmodelTechSupportEmailValue1 = null;
        // viewmodelTechSupport.subject.value
        java.lang.String viewmodelTechSupportSubjectValue = null;
        // viewmodelTechSupport
        com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;
        // viewmodelTechSupport.emailRequiredVisibility
        androidx.databinding.ObservableField<java.lang.Integer> viewmodelTechSupportEmailRequiredVisibility = null;
        // viewmodelTechSupport.issue.value
        java.lang.String viewmodelTechSupportIssueValue1 = null;
        // viewmodelTechSupport.dob
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportDob = null;
        // viewmodelTechSupport.phone
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTechSupportPhone = null;

        // 0x1fff covers all thirteen bits. When none is set, no value is read and every view
        // update below is skipped as well.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each block runs when its own bit, the view-model bit 0x800 or the full-rebind bit
            // 0x1000 is set. For example, a lone email change gives dirtyFlags 0x200: 0x200 &
            // 0x1a00 is nonzero, so only the email block runs, while 0x200 & 0x1801 is 0 and this
            // block is skipped.
            if ((dirtyFlags & 0x1801L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.subjectRequiredVisibility
                        viewmodelTechSupportSubjectRequiredVisibility = viewmodelTechSupport.getSubjectRequiredVisibility();
                    }
                    // Registering slot 0 even when the field is null drops the listener on any
                    // earlier object, so a replaced view model's field no longer triggers rebinds.
                    updateRegistration(0, viewmodelTechSupportSubjectRequiredVisibility);


                    // read viewmodelTechSupport.subjectRequiredVisibility.value
                    viewmodelTechSupportSubjectRequiredVisibilityValue = ViewDataBinding.safeUnbox(viewmodelTechSupportSubjectRequiredVisibility != null ? viewmodelTechSupportSubjectRequiredVisibility.get() : null);
            }
            // safeUnbox turns a null field or a null Integer into 0, and setVisibility treats 0 as
            // View.VISIBLE, so with no view model the required labels are shown.
            if ((dirtyFlags & 0x1802L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.dobRequiredVisibility
                        viewmodelTechSupportDobRequiredVisibility = viewmodelTechSupport.getDobRequiredVisibility();
                    }
                    updateRegistration(1, viewmodelTechSupportDobRequiredVisibility);


                    // read viewmodelTechSupport.dobRequiredVisibility.value
                    viewmodelTechSupportDobRequiredVisibilityValue = ViewDataBinding.safeUnbox(viewmodelTechSupportDobRequiredVisibility != null ? viewmodelTechSupportDobRequiredVisibility.get() : null);
            }
            // Bit 0x4 with mask 0x1804: re-reads the issue LiveData and its current value.
            if ((dirtyFlags & 0x1804L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.issue
                        viewmodelTechSupportIssue = viewmodelTechSupport.getIssue();
                    }
                    // LiveData is observed only through the binding's lifecycle owner; without
                    // one, changes made to it from code do not reach the view until another
                    // rebind.
                    updateLiveDataRegistration(2, viewmodelTechSupportIssue);


                    // A null LiveData or a null value leaves the local as null, and null is what
                    // setText below receives.
                    if (viewmodelTechSupportIssue != null) {
                        // read viewmodelTechSupport.issue.value
                        viewmodelTechSupportIssueValue1 = viewmodelTechSupportIssue.getValue();
                    }
            }
            // Bit 0x8 with mask 0x1808: the subject LiveData, shown in subjectEdit.
            if ((dirtyFlags & 0x1808L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.subject
                        viewmodelTechSupportSubject = viewmodelTechSupport.getSubject();
                    }
                    updateLiveDataRegistration(3, viewmodelTechSupportSubject);


                    if (viewmodelTechSupportSubject != null) {
                        // read viewmodelTechSupport.subject.value
                        viewmodelTechSupportSubjectValue = viewmodelTechSupportSubject.getValue();
                    }
            }
            // Bit 0x10 with mask 0x1810: issue label visibility, unboxed with the same null-to-0
            // rule as the other visibility fields.
            if ((dirtyFlags & 0x1810L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.issueRequiredVisibility
                        viewmodelTechSupportIssueRequiredVisibility = viewmodelTechSupport.getIssueRequiredVisibility();
                    }
                    updateRegistration(4, viewmodelTechSupportIssueRequiredVisibility);


                    // read viewmodelTechSupport.issueRequiredVisibility.value
                    viewmodelTechSupportIssueRequiredVisibilityValue = ViewDataBinding.safeUnbox(viewmodelTechSupportIssueRequiredVisibility != null ? viewmodelTechSupportIssueRequiredVisibility.get() : null);
            }
            // Bit 0x20 with mask 0x1820: name label visibility.
            if ((dirtyFlags & 0x1820L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.nameRequiredVisibility
                        viewmodelTechSupportNameRequiredVisibility = viewmodelTechSupport.getNameRequiredVisibility();
                    }
                    updateRegistration(5, viewmodelTechSupportNameRequiredVisibility);


                    // read viewmodelTechSupport.nameRequiredVisibility.value
                    viewmodelTechSupportNameRequiredVisibilityValue = ViewDataBinding.safeUnbox(viewmodelTechSupportNameRequiredVisibility != null ? viewmodelTechSupportNameRequiredVisibility.get() : null);
            }
            // Bit 0x40 with mask 0x1840: the date-of-birth string, shown in the date control
            // dobEdit.
            if ((dirtyFlags & 0x1840L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.dob
                        viewmodelTechSupportDob = viewmodelTechSupport.getDob();
                    }
                    updateLiveDataRegistration(6, viewmodelTechSupportDob);


                    if (viewmodelTechSupportDob != null) {
                        // read viewmodelTechSupport.dob.value
                        viewmodelTechSupportDobValue = viewmodelTechSupportDob.getValue();
                    }
            }
            // Bit 0x80 with mask 0x1880: email label visibility.
            if ((dirtyFlags & 0x1880L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.emailRequiredVisibility
                        viewmodelTechSupportEmailRequiredVisibility = viewmodelTechSupport.getEmailRequiredVisibility();
                    }
                    updateRegistration(7, viewmodelTechSupportEmailRequiredVisibility);


                    // read viewmodelTechSupport.emailRequiredVisibility.value
                    viewmodelTechSupportEmailRequiredVisibilityValue = ViewDataBinding.safeUnbox(viewmodelTechSupportEmailRequiredVisibility != null ? viewmodelTechSupportEmailRequiredVisibility.get() : null);
            }
            // Bit 0x100 with mask 0x1900: the name LiveData.
            if ((dirtyFlags & 0x1900L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.name
                        viewmodelTechSupportName = viewmodelTechSupport.getName();
                    }
                    updateLiveDataRegistration(8, viewmodelTechSupportName);


                    if (viewmodelTechSupportName != null) {
                        // read viewmodelTechSupport.name.value
                        viewmodelTechSupportNameValue1 = viewmodelTechSupportName.getValue();
                    }
            }
            // Bit 0x200 with mask 0x1a00: the email LiveData.
            if ((dirtyFlags & 0x1a00L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.email
                        viewmodelTechSupportEmail = viewmodelTechSupport.getEmail();
                    }
                    updateLiveDataRegistration(9, viewmodelTechSupportEmail);


                    if (viewmodelTechSupportEmail != null) {
                        // read viewmodelTechSupport.email.value
                        viewmodelTechSupportEmailValue1 = viewmodelTechSupportEmail.getValue();
                    }
            }
            // Bit 0x400 with mask 0x1c00: the phone LiveData; no visibility value is read for
            // phone.
            if ((dirtyFlags & 0x1c00L) != 0) {

                    if (viewmodelTechSupport != null) {
                        // read viewmodelTechSupport.phone
                        viewmodelTechSupportPhone = viewmodelTechSupport.getPhone();
                    }
                    updateLiveDataRegistration(10, viewmodelTechSupportPhone);


                    if (viewmodelTechSupportPhone != null) {
                        // read viewmodelTechSupport.phone.value
                        viewmodelTechSupportPhoneValue = viewmodelTechSupportPhone.getValue();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1840L) != 0) {

            // setText skips the write when the text is unchanged. This keeps the inverse
            // listener's own write, echoed back as a LiveData change, from resetting the field and
            // its cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dobEdit, viewmodelTechSupportDobValue);
        }
        if ((dirtyFlags & 0x1000L) != 0) {

            // Watchers are attached only on a full rebind (0x1000), not on a view-model swap. They
            // stay valid across swaps because the inverse listeners read mViewmodelTechSupport on
            // each event.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dobEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, dobEditandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailEditandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameEditandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneEditandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.subjectEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, subjectEditandroidTextAttrChanged);
            // The listener only forwards to _internalCallbackOnClick, which looks up the current
            // view model at click time.
            this.submitButton.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.supportIssueEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, supportIssueEditandroidTextAttrChanged);
        }
        // Mask 0x1802 applies the unboxed dob visibility int; the same int value is reapplied on
        // every view-model change.
        if ((dirtyFlags & 0x1802L) != 0) {

            this.dobRequiredText.setVisibility(viewmodelTechSupportDobRequiredVisibilityValue);
        }
        // Mask 0x1a00: email text is set only when the email LiveData, the view model or a full
        // rebind is dirty.
        if ((dirtyFlags & 0x1a00L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailEdit, viewmodelTechSupportEmailValue1);
        }
        if ((dirtyFlags & 0x1880L) != 0) {

            this.emailRequiredText.setVisibility(viewmodelTechSupportEmailRequiredVisibilityValue);
        }
        if ((dirtyFlags & 0x1900L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEdit, viewmodelTechSupportNameValue1);
        }
        if ((dirtyFlags & 0x1820L) != 0) {

            this.nameRequiredText.setVisibility(viewmodelTechSupportNameRequiredVisibilityValue);
        }
        // Phone text is the only field update with no visibility update paired to it.
        if ((dirtyFlags & 0x1c00L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneEdit, viewmodelTechSupportPhoneValue);
        }
        if ((dirtyFlags & 0x1808L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subjectEdit, viewmodelTechSupportSubjectValue);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            this.subjectRequiredText.setVisibility(viewmodelTechSupportSubjectRequiredVisibilityValue);
        }
        // Mask 0x1804: the issue value goes into the view named supportIssueEdit.
        if ((dirtyFlags & 0x1804L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.supportIssueEdit, viewmodelTechSupportIssueValue1);
        }
        // Mask 0x1810, the final view update of the pass; the order of these updates carries no
        // dependency, since each touches a different view.
        if ((dirtyFlags & 0x1810L) != 0) {

            this.supportIssueRequiredText.setVisibility(viewmodelTechSupportIssueRequiredVisibilityValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewmodelTechSupport
        com.zennorel.mobile.viewModels.TechSupportViewModel viewmodelTechSupport = mViewmodelTechSupport;
        // viewmodelTechSupport != null
        boolean viewmodelTechSupportJavaLangObjectNull = false;



        // sourceId is not checked because mCallback1, id 1, is the only callback. With no view
        // model bound the click does nothing; otherwise the clicked view is passed to submit.
        viewmodelTechSupportJavaLangObjectNull = (viewmodelTechSupport) != (null);
        if (viewmodelTechSupportJavaLangObjectNull) {




            viewmodelTechSupport.submit(callbackArg_0);
        }
    }
}
