package epic.mychart.android.library.pushnotifications;

import epic.mychart.android.library.utilities.StringUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * The store for notification data
 *
 */
public class NotificationDataStore {
    //region singleton
    private static NotificationDataStore instance;
    /**
     * Single shared instance; getInstance is not synchronized.
     */
    private NotificationDataStore() {}


    /**
     * Retrieves instance of NotificationDataStore
     *
     * @return instance of NotificationDataStore
     */
    public static NotificationDataStore getInstance() {
        if (instance == null) {
            instance = new NotificationDataStore();
        }
        return instance;
    }
    //endregion

    /**
     * The keys used for looking up the data that represents the main entity being worked with
     */
    private final String[] lookupKeys = {
            "mid",
            "orderid",
            "csn",
            "dat",
            "ltkid",
            "ltkinst",
            "tktid"
    };

    public String getValue(String key) {
        return dataMap.get(key);
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        // Empty or null values remove the entry instead of storing "", so getUrl returns null.
        if (StringUtils2.isEmpty(deepLinkUrl)) {
            removeUrl();
        } else {
            this.dataMap.put("url", deepLinkUrl);
        }
    }

    public void setOrgId(String orgId) {
        // Empty input is stored as "" rather than null so isEmpty checks on the org and wpr id
        // stay consistent.
        if (StringUtils2.isEmpty(orgId)) {
            clearOrgId();
        } else {
            this.orgId = orgId;
        }
    }

    public void setWprId(String wprId) {
        if (StringUtils2.isEmpty(wprId)) {
            clearWprId();
        } else {
            this.wprId = wprId;
        }
    }

    public String getDataByKey() {
        // With no lookup key present the key is "" and the result is null unless the map has an
        // entry for "".
        String key = findIdentifierKey();
        return dataMap.get(key);
    }

    /**
     * Finds the identifier key to look for in the dataMap
     *
     * @return The identifier string for look ups
     */
    public String findIdentifierKey() {
        for (String key : lookupKeys) {
            if (this.dataMap.containsKey(key)) {
                return key;
            }
        }
        return "";
    }

    public String getOrgId() {
        return orgId;
    }

    public String getWprId() {
        return wprId;
    }

    public String getWprIdFromMap() {
        return dataMap.get("wprid");
    }

    public void removeUrl() {
        this.dataMap.remove("url");
    }

    public void clearOrgId() {
        this.orgId = "";
    }

    public void clearWprId() {
        this.wprId = "";
    }
    /**
     * load the data
     *
     * @param dataFile map of info to be loaded
     */
    public void loadData(Map<String, String> dataFile) {
        // Null or empty input keeps the current data instead of clearing it.
        if (dataFile == null || dataFile.isEmpty()) {
            return;
        }
        this.dataMap.clear();
        this.dataMap.putAll(dataFile);
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    /**
     * data structure to hold org and wpr data
     */
    private String orgId = "";
    private String wprId = "";
    private final Map<String, String> dataMap = new HashMap<>();

    /**
     * Returns URL from dataMap
     *
     * @return String Url
     */
    public String getUrl() {
        return dataMap.get("url");
    }

    /**
     * Returns Feature from dataMap
     *
     * @return String feature
     */
    public String getFeature() {
        return dataMap.get("feature");
    }

    /**
     * clears data in dataMap
     */
    public void clearData(){
        dataMap.clear();
    }
}
