/*
 * Describes one HTTP request and hands itself to a WebServiceTask that runs it on a background
 * executor. Callers chain setters for the URL, parameters, headers, authorization, user agent and
 * the request and response processors, then call run(), which copies the parameters into the
 * request processor before starting the task. The descriptor methods supply headers, body length
 * and body content from those settings. handleResponseContent reads community-link response
 * headers before passing the body to the response processor. Results and failures go to whichever
 * listeners were set.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each instance describes and runs one request, and it keeps the community-link results of its
 * latest response for later queries.
 */
public class WebService<T> implements IWebService<T>, IWebServiceTaskDescriptor<T> {
    private static final String COMMUNITY_DXR_STATUS_HEADER_KEY = "COMMUNITY_HAS_DXR_LINK";
    private static final String WEBSITE_NAME_HEADER_KEY = "X-Epic-WebsiteName";

    /**
     * Shared by every threaded instance; it is created on the first threaded run and reused after
     * that.
     */
    private static ThreadPoolExecutor sCustomThreadPoolExecutor;
    private boolean _isThreaded = false;
    private HashMap<String, Object> _parameters;
    private HashMap<String, String> _headers;
    private String _url;
    private String _authorization;
    private IWebRequestProcessor _requestProcessor;
    private IWebResponseProcessor<T> _responseProcessor;
    private OnWebServiceCompleteListener<T> _onWebServiceCompleteListener;
    private OnWebServiceErrorListener _onWebServiceErrorListener;
    private String _userAgent;
    private List<PEOrganizationInfo> _externalOrganizations;
    private boolean _hasRefreshableOrganizationLink;
    /**
     * These four constants describe the community link header: its name, the status value that
     * means linked, the segment delimiter and a segment value that is skipped.
     */
    private final String COMMUNITY_LINK_STATUS_HEADER_KEY = "COMMUNITY_LINK_STATUS";
    private final int COMMUNITY_LINK_STATUS_SUCCESS = 1;
    private final String COMMUNITY_LINK_STATUS_ORG_DELIMITER = "~";
    private final String COMMUNITY_LINK_STATUS_PREFIX = "X-Epic-H2G-CommunityLinkHeader";

    public WebService() {
        this._isThreaded = false;
        
        _parameters = new HashMap<>();
        _headers = new HashMap<>();
    }

    public WebService(boolean threaded) {
        this._isThreaded = threaded;

        _parameters = new HashMap<>();
        _headers = new HashMap<>();
    }

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        _onWebServiceCompleteListener = listener;
        return this;
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener listener) {
        _onWebServiceErrorListener = listener;
        return this;
    }

    @Override
    public void onComplete(T result) {
        // The result is forwarded only to the listener set at that moment; if none is set it is
        // discarded, and onError behaves the same way.
        if (_onWebServiceCompleteListener != null) {
            _onWebServiceCompleteListener.onWebServiceComplete(result);
        }
    }

    @Override
    public void onError(WebServiceFailedException exception) {
        if (_onWebServiceErrorListener != null) {
            _onWebServiceErrorListener.onWebServiceError(exception);
        }
    }

    /**
     * This method, hasPostBody, populateRequestContent and getQueryParams all delegate straight to
     * the request processor, so one must be set before the request runs.
     */
    @Override
    public long getRequestLength() {
        return _requestProcessor.getRequestLength();
    }

    @Override
    public boolean hasPostBody() {
        return _requestProcessor.hasPostBody();
    }

    @Override
    public void populateRequestContent(OutputStream ostream) throws WebServiceFailedException {
        _requestProcessor.setPostContent(ostream);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        // Parameters are copied before the task starts so the processor has them when it builds
        // the query or the body.
        setupRequestProcessor();

        WebServiceTask<T> task = new WebServiceTask<T>();
        // Threaded requests go to the shared pool so they can overlap; otherwise AsyncTask's
        // default executor is used.
        if (_isThreaded)
            task.executeOnExecutor(getCustomThreadPoolExecutor(), this);
        else
            task.execute(this);
    }

    @Override
    public IWebService<T> addParameter(String key, Object value) {
        // A repeated key replaces the earlier value.
        _parameters.put(key, value);
        return this;
    }

    @Override
    public IWebService<T> addHeader(String key, String value) {
        // Null, empty or whitespace-only keys and null values are dropped silently; an
        // empty-string value is still kept.
        if (!StringUtils.isNullOrWhiteSpace(key) && value != null) {
            _headers.put(key, value);
        }
        return this;
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        // Built fresh on each call; each standard header is added only when its source is set.
        HashMap<String, String> results = new HashMap<>();
        if(_requestProcessor != null) {
            results.put("Content-type", _requestProcessor.getMimeType());
        }
        if(_responseProcessor != null) {
            results.put("Accept", _responseProcessor.getMimeType());
        }
        if(_authorization != null) {
            results.put("Authorization", _authorization);
        }
        if(_userAgent != null) {
            results.put("User-Agent", _userAgent);
        }
        
        // Add in any additional custom headers
        for (String key : _headers.keySet()) {
            // Custom headers are copied last, so addHeader("Accept", ...) replaces the response
            // processor's Accept value; keys match case-sensitively, so "accept" would be sent
            // alongside it.
            results.put(key, _headers.get(key));
        }
        return results;
    }

    @Override
    public IWebService<T> setUrl(String url) {
        _url = url;
        return this;
    }

    @Override
    public String getUrl() {
        return _url;
    }

    @Override
    public IWebService<T> setRequestProcessor(IWebRequestProcessor processor) {
        _requestProcessor = processor;
        return this;
    }

    /**
     * Method for modifying the request data prior to running the webservice.
     */
    protected void setupRequestProcessor() {
        // When no request processor is set the parameters are not passed anywhere.
        if(_requestProcessor != null && _parameters != null) {
            _requestProcessor.setRequestParameters(_parameters);
        }
    }

    @Override
    public IWebService<T> setResponseProcessor(IWebResponseProcessor<T> processor) {
        _responseProcessor = processor;
        return this;
    }

    @Override
    public IWebService<T> setAuthorization(String authorization) {
        _authorization = authorization;
        return this;
    }

    @Override
    public T handleResponseContent(InputStream istream, Map<String, List<String>> headers) throws WebServiceFailedException {
        // The list is replaced on every response, so it reflects only the latest call and stays
        // empty when the feature check below fails.
        _externalOrganizations = new ArrayList<>();
        OrganizationContext context = ContextProvider.get().getContext();
        IPEOrganization organization = null;

        if (context != null) {
            organization = context.getOrganization();
        }

        if (organization == null) {
            // Fall back to the Authentication API's restricted access organization
            IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            // If the authentication component is not registered, organization stays null and no
            // community headers are read.
            if (authenticationComponentAPI != null) {
                organization = authenticationComponentAPI.getCurrentRestrictedAccessOrganization();
            }

        }

        // Community headers are parsed only for an organization with HAPPY_TOGETHER available;
        // otherwise the refreshable flag keeps whatever value an earlier response set.
        if (organization != null && organization.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER)) {
            List<String> communityStatusHeaderValues = headers.get(COMMUNITY_LINK_STATUS_HEADER_KEY);
            if(communityStatusHeaderValues != null && communityStatusHeaderValues.size() > 0)
            {
                // The data we get back will be strange.  We'll get an organization id name pair followed by a delimiter then another pair...
                // e.g.  {Id:34 Name:OrgA LinkStatus:"1"} ~ {Id:35 Name:OrgB LinkStatus"0"} ~ {Id:36 Name:"X-Epic-H2G-CommunityLinkHeader" LinkStatus:"1"}

                // We have something to parse!
                String[] communityLinks = communityStatusHeaderValues.get(0).split(COMMUNITY_LINK_STATUS_ORG_DELIMITER);
                // Only the header's first value is split, on a single tilde, so "A~B~C" yields
                // three segments and each is parsed by PEOrganizationInfo.
                String organizationIdNameLinkPairToRemove = COMMUNITY_LINK_STATUS_PREFIX;
                for (String organizationIdNameAndLinkStatus : communityLinks) {
                    // A segment exactly equal to the prefix string is skipped rather than turned
                    // into an organization.
                    if(!organizationIdNameAndLinkStatus.equals(organizationIdNameLinkPairToRemove)) {
                        _externalOrganizations.add(new PEOrganizationInfo(organizationIdNameAndLinkStatus));
                    }
                }
            }

            List<String> dxrHeaderValues = headers.get(COMMUNITY_DXR_STATUS_HEADER_KEY);
            // True only when the first value equals "true" ignoring case, so "TRUE" sets it, while
            // "1", a blank value or a missing header clears it.
            setHasRefreshableOrganizationLink(dxrHeaderValues != null
                    && dxrHeaderValues.size() > 0
                    && !StringUtils.isNullOrWhiteSpace(dxrHeaderValues.get(0))
                    && dxrHeaderValues.get(0).equalsIgnoreCase("true"));
        }

        // The body is always passed on, whatever the header checks found, so a response processor
        // must be set.
        return _responseProcessor.getResponse(istream, headers);
    }

    /**
     * This method should be called AFTER processing the subject web service call, it does not have any meaning outside of that context.
     * @return The list of organizations which failed.  This is determined by looking at the header from the prior call.
     */
    public List<PEOrganizationInfo> getFailedOrganizations() {
        // Requires handleResponseContent to have run, since the organization list is created
        // there; any status other than 1 counts as failed, so a status of 0 does.
        List<PEOrganizationInfo> failedOrgs = new ArrayList<>();
        for (PEOrganizationInfo org : _externalOrganizations) {
            if (org.getLinkStatus() != COMMUNITY_LINK_STATUS_SUCCESS) {
                failedOrgs.add(org);
            }
        }
        return  failedOrgs;
    }

    /**
     * @param hasRefreshableLink : whether the response header reported a refreshable organization link.
     */
    private void setHasRefreshableOrganizationLink(boolean hasRefreshableLink) {
        _hasRefreshableOrganizationLink = hasRefreshableLink;
    }

    /**
     * Determines if the response reported a refreshable organization link.
     * @return true when the response header reported a refreshable organization link.
     */
    public boolean hasRefreshableOrganizationLink() {
        return _hasRefreshableOrganizationLink;
    }

    @Override
    public IWebService<T> setUserAgent(String userAgent) {
        _userAgent = userAgent;
        return this;
    }

    /**
     * Gets a concatenation of the parameters to be provided in the URL.
     * @return the URL params for this request.
     */
    @Override
    public String getQueryParams() {
        return _requestProcessor.getQueryParams();
    }

    private static Executor getCustomThreadPoolExecutor() {
        if(sCustomThreadPoolExecutor == null){
            // Mirror the AsyncTask thread pool settings, but with our own unbounded LinkedBlockingQueue
            ThreadPoolExecutor pool = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;
            int coreThreads = pool.getCorePoolSize(); //how many threads will stay alive unless the keepAliveTime is set
            int numThreads = pool.getMaximumPoolSize(); //max number of threads allowed in the thread pool
            // The keep-alive is read in milliseconds and passed back with the same unit, so the
            // value carries over unchanged.
            long keepAliveTime = pool.getKeepAliveTime(TimeUnit.MILLISECONDS); //number of time units without handling a runnable before we proceed to kill the thread
            TimeUnit unit = TimeUnit.MILLISECONDS; 

            LinkedBlockingQueue runnables = new LinkedBlockingQueue();
            sCustomThreadPoolExecutor = new ThreadPoolExecutor(coreThreads, numThreads, keepAliveTime, unit, runnables);
        }

        return sCustomThreadPoolExecutor;
    }
}
