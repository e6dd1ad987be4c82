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

    // Session values.
    private String methodName = "";
    private String response = "";
    private String usuario = "";
    private String identificacion = "";
    private String token = "";
    private String idUsuario = "";
    private String iniciales = "";
    private String idRol = "";
    private String nombre = "";
    private String listedUserId = "";
    private String listedUserCode = "";
    private boolean rememberLogin = false;

    private AppConfig() {

    }

    public static synchronized AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    // Settings.

    /** SOAP namespace. */
    public String getWsNamespace() {
        return WS_NAMESPACE;
    }

    /** SOAPAction prefix; the operation name is appended to it. */
    public String getSoapActionPrefix() {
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

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getIniciales() {
        return iniciales;
    }

    public void setIniciales(String iniciales) {
        this.iniciales = iniciales;
    }

    public String getIdRol() {
        return idRol;
    }

    public void setIdRol(String idRol) {
        this.idRol = idRol;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getListedUserId() {
        return listedUserId;
    }

    public void setListedUserId(String listedUserId) {
        this.listedUserId = listedUserId;
    }

    public String getListedUserCode() {
        return listedUserCode;
    }

    public void setListedUserCode(String listedUserCode) {
        this.listedUserCode = listedUserCode;
    }

    public boolean isRememberLogin() {
        return rememberLogin;
    }

    public void setRememberLogin(boolean rememberLogin) {
        this.rememberLogin = rememberLogin;
    }
}
