/*
 * Abstract binding for the tech support screen. It holds final references to that layout's views
 * and the bound TechSupportViewModel. The views are the name, email, phone, date-of-birth, subject
 * and issue inputs, their required-field labels, the submit button and the toolbar parts. The
 * inflate overloads create the layout through ViewDataBinding.inflateInternal with
 * R.layout.activity_tech_support, and bind wraps a view that is already inflated. The variants
 * without a component pass DataBindingUtil's default component. A subclass must implement
 * setViewmodelTechSupport.
 */
package com.zennorel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennorel.mobile.R;
import com.zennorel.mobile.viewModels.TechSupportViewModel;
import com.zennorel.mobile.views.UCHEditText;
import com.zennorel.mobile.views.UCHSelectDate;

public abstract class ActivityTechSupportBinding extends ViewDataBinding {
  @NonNull
  public final UCHSelectDate dobEdit;

  @NonNull
  public final TextView dobRequiredText;

  @NonNull
  public final UCHEditText emailEdit;

  @NonNull
  public final TextView emailRequiredText;

  @NonNull
  public final LinearLayout genericBackButtonHolder;

  @NonNull
  public final TextView genericTitle;

  @NonNull
  public final UCHEditText nameEdit;

  @NonNull
  public final TextView nameRequiredText;

  @NonNull
  public final UCHEditText phoneEdit;

  @NonNull
  public final UCHEditText subjectEdit;

  @NonNull
  public final TextView subjectRequiredText;

  @NonNull
  public final TextView submitButton;

  @NonNull
  public final UCHEditText supportIssueEdit;

  @NonNull
  public final TextView supportIssueRequiredText;

  @NonNull
  public final LinearLayout toolbar;

  @Bindable
  protected TechSupportViewModel mViewmodelTechSupport;

  /**
   * _localFieldCount goes to ViewDataBinding and sets how many observable fields the binding
   * tracks. The views arrive already looked up and are stored as given, so callers must pass them
   * in the parameter order.
   */
  protected ActivityTechSupportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      UCHSelectDate dobEdit, TextView dobRequiredText, UCHEditText emailEdit,
      TextView emailRequiredText, LinearLayout genericBackButtonHolder, TextView genericTitle,
      UCHEditText nameEdit, TextView nameRequiredText, UCHEditText phoneEdit, UCHEditText subjectEdit,
      TextView subjectRequiredText, TextView submitButton, UCHEditText supportIssueEdit,
      TextView supportIssueRequiredText, LinearLayout toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dobEdit = dobEdit;
    this.dobRequiredText = dobRequiredText;
    this.emailEdit = emailEdit;
    this.emailRequiredText = emailRequiredText;
    this.genericBackButtonHolder = genericBackButtonHolder;
    this.genericTitle = genericTitle;
    this.nameEdit = nameEdit;
    this.nameRequiredText = nameRequiredText;
    this.phoneEdit = phoneEdit;
    this.subjectEdit = subjectEdit;
    this.subjectRequiredText = subjectRequiredText;
    this.submitButton = submitButton;
    this.supportIssueEdit = supportIssueEdit;
    this.supportIssueRequiredText = supportIssueRequiredText;
    this.toolbar = toolbar;
  }

  public abstract void setViewmodelTechSupport(@Nullable TechSupportViewModel viewmodelTechSupport);

  @Nullable
  public TechSupportViewModel getViewmodelTechSupport() {
    return mViewmodelTechSupport;
  }

  @NonNull
  public static ActivityTechSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Resolves the default component here so the deprecated four-argument overload does the
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTechSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTechSupportBinding>inflateInternal(inflater, R.layout.activity_tech_support, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTechSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in inflation with no parent and attachToRoot false, so no parent layout params are
    // applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTechSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTechSupportBinding>inflateInternal(inflater, R.layout.activity_tech_support, null, false, component);
  }

  public static ActivityTechSupportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTechSupportBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding's static bind looks up the binding for this fixed layout id through the
    // registered mappers; the cast relies on that id.
    return (ActivityTechSupportBinding)bind(component, view, R.layout.activity_tech_support);
  }
}
