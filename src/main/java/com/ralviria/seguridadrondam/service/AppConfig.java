package com.ralviria.seguridadrondam.service;

/**
 * Process-wide settings and session values. There is one shared instance; every screen and loader
 * reads and writes the same fields, so the last value set wins.
 * The String session values start as the literal "" because callers compare some of them with
 * != "" and call equals on others without a null check.
 */
public class AppConfig {
    private static AppConfig instance;

    /** Host and port every server URL below is built from: the stand-in server on this machine (port: ws.port). */
    private static final String LOCAL_SERVER = "http://localhost:" + System.getProperty("ws.port", "8085") + "/";

    private static final String WS_NAMESPACE = "http://tempuri.org/";
    private static final String FCM_API_KEY = "local-fcm-server-key";
    private static final String APK_FILE_NAME = "SeguridadRondas.apk";

    // Session values; several names do not match what they hold (see the getters).
    private String userId = "";
    private String deviceId = "";
    private String sessionToken = "";
    private String userName = "";
    private String sessionId = "";
    private String userEmail = "";
    private String userPhone = "";
    private String fcmToken = "";
    private String userRole = "";
    private String apkVersion = "";
    private String userCompany = "";
    private boolean updateInProgress = false;

    private AppConfig() {

    }

    public static synchronized AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    // Settings.

    /** SOAP namespace. */
    public String getWsUrl() {
        return WS_NAMESPACE;
    }

    /** SOAPAction prefix; the operation name is appended to it. */
    public String getWsRootUrl() {
        return WS_NAMESPACE;
    }

    /** SOAP endpoint. */
    public String getServiceUrl() {
        return LOCAL_SERVER + "WsRondas.asmx";
    }

    public String getFcmUrl() {
        return LOCAL_SERVER + "fcm/send";
    }

    public String getFcmApiKey() {
        return FCM_API_KEY;
    }

    public String getApkUrl() {
        return LOCAL_SERVER + "apk/" + getApkFileName();
    }

    public String getApkFileName() {
        return APK_FILE_NAME;
    }

    public String getLogTag() {
        return "SeguridadRondas";
    }

    public String getApkVersionPrefix() {
        return "SeguridadRondasM";
    }

    /** Storage prefix of patrol photos. */
    public String getImagesStoragePath() {
        return "Imagenes/";
    }

    /** Storage prefix of visit photos. */
    public String getVisitaStoragePath() {
        return "Visita/";
    }

    /** Storage prefix of visit photos, as read by the images screen. */
    public String getStorageUrl() {
        return "Visita/";
    }

    /** Local folder segment of visit photos, under AppUtils.getBasePath(). */
    public String getImageFolder() {
        return "Visitas";
    }

    // Session values.

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    public boolean isUpdateInProgress() {
        return updateInProgress;
    }

    public void setUpdateInProgress(boolean updateInProgress) {
        this.updateInProgress = updateInProgress;
    }
}
