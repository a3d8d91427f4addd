package cn.jiguang.junion.data.net;

/**
 * The base URLs the library's requests go to. ControlManage sets them from the control config;
 * while one is unset it falls back to its default on the stand-in backend. Callers append their
 * route path to the base, e.g. {@code ApiUrls.getApiUrl() + "/feed"}.
 */
public class ApiUrls {

    /** The stand-in backend every default points at. */
    public static final String HOST = "http://localhost:18099";

    private static volatile String apiUrl;
    private static volatile String confUrl;
    private static volatile String reportApi;
    private static volatile String apidyApi;
    private static volatile String apidyConfig;
    private static volatile String apidyDomain;
    private static volatile String adApi;
    private static volatile String adConfigUrl;
    private static volatile String adReportApi;

    private static String or(String url, String path) {
        return url != null ? url : HOST + path;
    }

    /** Content api (media lists, details); default {@code /content}. */
    public static String getApiUrl() {
        return or(apiUrl, "/content");
    }

    /** Play addresses, under the content api: {@code <api>/play}. */
    public static String getPlayUrl() {
        return getApiUrl() + "/play";
    }

    /** Content config; default {@code /conf}. */
    public static String getConfUrl() {
        return or(confUrl, "/conf");
    }

    /** Play and action reports; default {@code /report}. */
    public static String getReportApi() {
        return or(reportApi, "/report");
    }

    public static String getApidyApi() {
        return or(apidyApi, "/apidy");
    }

    public static String getApidyConfig() {
        return or(apidyConfig, "/apidy");
    }

    public static String getApidyDomain() {
        return or(apidyDomain, "/apidy");
    }

    /** Ad requests; default {@code /ad}. */
    public static String getAdApi() {
        return or(adApi, "/ad");
    }

    /** Ad page config; default {@code /ad/config}. */
    public static String getAdConfigUrl() {
        return or(adConfigUrl, "/ad/config");
    }

    /** Ad event reports; default {@code /report}, beside the play reports. */
    public static String getAdReportApi() {
        return or(adReportApi, "/report");
    }

    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    public static void setConfUrl(String url) {
        confUrl = url;
    }

    public static void setReportApi(String url) {
        reportApi = url;
    }

    public static void setApidyApi(String url) {
        apidyApi = url;
    }

    public static void setApidyConfig(String url) {
        apidyConfig = url;
    }

    public static void setApidyDomain(String url) {
        apidyDomain = url;
    }

    public static void setAdApi(String url) {
        adApi = url;
    }

    public static void setAdConfigUrl(String url) {
        adConfigUrl = url;
    }

    public static void setAdReportApi(String url) {
        adReportApi = url;
    }
}
