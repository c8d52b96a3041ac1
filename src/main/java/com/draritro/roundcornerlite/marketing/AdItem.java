/*
 * Immutable value holding one promoted app's store package name, display name, description and
 * icon URL; getAdItems builds one from the same index of its four resource arrays.
 */
package com.draritro.roundcornerlite.marketing;

/**
 * One promoted app shown on the Settings screen: its package name, name, description and icon URL.
 */
public class AdItem {
    private String appId;
    private String appName;
    private String description;
    private String iconUrl;

    /**
     * Stores the arguments exactly as given, null included, since nothing here checks them.
     */
    public AdItem(String appId, String appName, String description, String iconUrl) {
        this.appId = appId;
        this.appName = appName;
        this.description = description;
        this.iconUrl = iconUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
