/*
 * Loads the organizations a user can log in to and publishes them as observable LiveData. A
 * PhonebookLoader fetches phonebook entries and reports back to onWebServiceComplete. That method
 * turns each entry into an OrganizationLogin, publishes the list, and moves the status inherited
 * from LiveModel from LOADING to SUCCESS or FAILURE. Each login later reports through onComplete,
 * which publishes the same list again so observers redraw. getSortedLogins and tryAutoSelect see
 * nothing until a load has succeeded.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganizationLoginListModel extends LiveModel implements OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>>,
        OrganizationLoginHelper.OrganizationLoginCallback {

    /**
     * Static, so every instance shares it for the life of the process; nothing shown here clears
     * it once tryAutoSelect or markPromptShown sets it.
     */
    private static boolean promptShown = false;

    /**
     * Created on the first getOrganizationLogins call; null while loading or after a failure,
     * otherwise the full unfiltered list.
     */
    private MutableLiveData<List<OrganizationLogin>> organizationLogins;
    /**
     * Held weakly so a pending load doesn't keep the caller's Context alive; if that Context is
     * collected before the reply, the load ends as FAILURE.
     */
    private WeakReference<Context> contextRef;

    private boolean updating;

    public LiveData<List<OrganizationLogin>> loadOrganizationLogins(Context context) {
        return getOrganizationLogins(context, new DefaultPhonebookLoader());
    }

    /**
     * Sets the current value again so observers are notified without a new load.
     */
    public void refresh() {
        if (organizationLogins != null) {
            organizationLogins.setValue(organizationLogins.getValue());
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * True only on the first call in the process, and only when exactly one login is in the stored
     * preferences. The flag is set before the check, so a first call made before a successful load
     * returns false and uses up the chance.
     */
    public boolean tryAutoSelect(Context context) {
        boolean result = false;
        if (!promptShown) {
            promptShown = true;
            List<OrganizationLogin> logins = getSortedLogins(context);
            if (logins.size() == 1) {
                result = true;
            }
        }
        return result;
    }

    public void markPromptShown() {
        promptShown = true;
    }

    /**
     * The first call creates the LiveData and starts the load; later calls return the same
     * instance and ignore the loader.
     */
    public LiveData<List<OrganizationLogin>> getOrganizationLogins(Context context, PhonebookLoader phonebookLoader) {
        if (organizationLogins == null) {
            organizationLogins = new MutableLiveData<>();
            loadOrganizations(context, phonebookLoader);
        }
        return organizationLogins;
    }

    /**
     * Status and contextRef are set before the loader runs because the loader may call back
     * synchronously, as DefaultPhonebookLoader does when there is no host application. The LOADING
     * check keeps a second request from starting while one is in flight.
     */
    private void loadOrganizations(Context context, PhonebookLoader phonebookLoader) {
        if (_loadingStatus != LoadingStatus.LOADING) {
            _loadingStatus = LoadingStatus.LOADING;
            contextRef = new WeakReference<>(context);
            organizationLogins.setValue(null);
            phonebookLoader.loadPhonebookEntries(context, this);
        }
    }

    /**
     * Keeps only logins that have a preference index and orders them by it. For example, indexes
     * 3, -1 and 0 give the index-0 login, then the index-3 one.
     */
    public List<OrganizationLogin> getSortedLogins(Context context) {
        List<OrganizationLogin> result = new ArrayList<>();
        if (_loadingStatus == LoadingStatus.SUCCESS && organizationLogins.getValue() != null) {
            for (OrganizationLogin o : organizationLogins.getValue()) {
                if (OrganizationLoginHelper.findOrgIndexInPreferences(context, o) != -1) {
                    result.add(o);
                }
            }
        }

        Collections.sort(result, (o1, o2) -> compareLogins(context, o1, o2));

        return result;
    }

    /**
     * Returns null when nothing is loaded or no orgId matches.
     */
    public OrganizationLogin findLogin(String orgId) {
        if (organizationLogins != null && organizationLogins.getValue() != null) {
            for (OrganizationLogin o : organizationLogins.getValue()) {
                if (StringUtils.isEqual(o.getOrgId(), orgId)) {
                    return o;
                }
            }
        }

        return null;
    }

    /**
     * Lower preference indexes sort first, and -1 would sort before all others.
     */
    static int compareLogins(Context context, OrganizationLogin organization1, OrganizationLogin organization2) {
        int index1 = OrganizationLoginHelper.findOrgIndexInPreferences(context, organization1);
        int index2 = OrganizationLoginHelper.findOrgIndexInPreferences(context, organization2);
        return Integer.compare(index1, index2);
    }

    /**
     * Reloads each login in the current language; each finished load calls onComplete.
     */
    public void refreshLogins(Context context) {
        if (organizationLogins != null && organizationLogins.getValue() != null) {
            String language = LocaleUtil.getLanguageLocale().getLanguage();
            for (OrganizationLogin organizationLogin : organizationLogins.getValue()) {
                organizationLogin.load(context, language, this);
            }
        }
    }

    @Override
    public void onComplete(OrganizationLogin organizationLogin) {
        MutableLiveData<List<OrganizationLogin>> temp = organizationLogins;
        temp.setValue(temp.getValue());
    }

    @Override
    public void onWebServiceComplete(List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries) {
        Context context = contextRef == null ? null : contextRef.get();
        // A null list and a collected Context both leave a null value with FAILURE.
        if (phonebookEntries == null || context == null) {
            _loadingStatus = LoadingStatus.FAILURE;
            organizationLogins.setValue(null);
            return;
        }
        _loadingStatus = LoadingStatus.SUCCESS;
        String language = LocaleUtil.getLanguageLocale().getLanguage();
        List<OrganizationLogin> loginList = new ArrayList<>();
        for (IAuthenticationComponentAPI.IPhonebookEntry entry : phonebookEntries) {
            loginList.add(OrganizationLogin.create(context, entry, language, this));
        }
        organizationLogins.setValue(loginList);
    }

    public interface PhonebookLoader {
        void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> listener);
    }

    private static class DefaultPhonebookLoader implements PhonebookLoader {
        @Override
        public void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> listener) {
            IAuthenticationComponentHostingApplication instance = IAuthenticationComponentHostingApplication.getInstance();
            if (instance != null) {
                instance.loadPhonebookEntries(context, listener);
            } else {
                // With no host application the listener gets null at once, which becomes FAILURE.
                listener.onWebServiceComplete(null);
            }
        }
    }
}
