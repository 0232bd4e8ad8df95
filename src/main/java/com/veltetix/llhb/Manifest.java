package com.veltetix.llhb;

public final class Manifest { 
    /**
     * Permission names must match the manifest declarations exactly. JPUSH_MESSAGE uses this app's
     * package as its prefix; the download-manager permissions use a different package.
     */
    public static final class permission {
        /**
         * 极光推送权限控制
         */
        public static final String JPUSH_MESSAGE="com.veltetix.llhb.permission.JPUSH_MESSAGE";
    
    /**
     * Allows an application to initiate downloads via the download manager.
     */
    public static final String ACCESS_DOWNLOAD_MANAGER =
            "com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER";

    /**
     * Allows an application to open, modify and remove downloads via the
     * download manager, and to access the files that have been downloaded with
     * the download manager.
     */
    public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED =
            "com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";

    /**
     * Allows an application to send broadcast intents when a download completes.
     */
    public static final String SEND_DOWNLOAD_COMPLETED_INTENTS =
            "com.mozillaonline.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
