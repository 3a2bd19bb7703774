package com.cyvivio.app.base;

/**
 * 应用配置
 */
public final class AppConfig {

    /**
     * The address setting: the system property "shiji.server", given as host:port (for example
     * 127.0.0.1:18080, the stand-in server), points every fixed address at that one server: the
     * HTTP services (REST, F10, statistics) at host:port and the feature socket at host:port + 2.
     * Unset, the given addresses stay.
     */
    public static final String SERVER_PROPERTY = "shiji.server";

    public static String serverHttp(String given) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isEmpty() ? given : "http://" + server;
    }

    /**
     * A fixed page's address (the privacy policy) under the address setting: the same path on that
     * server. Unset, the given address stays.
     */
    public static String resolvePageUrl(String url) {
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return path < 0 ? serverHttp(url) : serverHttp(url.substring(0, path)) + url.substring(path);
    }

    public static String getVersionName() {
        return "1.0.12";
    }

    public static String getPlatform() {
        return "android";
    }

    public static int getDefaultType() {
        return 0;
    }

    public static String getServicePhone() {
        return "000-00000000";
    }

    public static String getFallbackBaseUrl() {
        return serverHttp("http://203.0.113.10:1080");
    }

    /**
     * Base address of the login statistics service.
     */
    public static String getStatisticsUrl() {
        return serverHttp("http://203.0.113.10:8085");
    }

    public static String getAppCode() {
        return "cfkd01";
    }

    public static String getAppModule() {
        return "app";
    }

    public static String getSocketUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            int colon = server.lastIndexOf(':');
            return "ws://" + server.substring(0, colon + 1) + (Integer.parseInt(server.substring(colon + 1)) + 2);
        }
        return "ws://203.0.113.11:9906";
    }

    public static String getChannelCode() {
        return "0001";
    }

    public static String getBuildSuffix() {
        return "_release";
    }

    /**
     * Returns the same address as getFallbackBaseUrl.
     */
    public static String getBaseUrl() {
        return serverHttp("http://203.0.113.10:1080");
    }

    /**
     * Base address of the broker and AFSA message services, the same server as getBaseUrl.
     */
    public static String getServerPath() {
        return getBaseUrl();
    }

    public static String resolveApiUrl(String url) {
        return serverHttp("http://203.0.113.10:9898") + url;
    }

    public static String resolveQuoteUrl(String url) {
        return serverHttp("http://203.0.113.10:9898") + url;
    }

    public static String resolveNewsUrl(String url) {
        return serverHttp("http://203.0.113.10:9898") + url;
    }

    /**
     * getRotation returns -1, so all four rotation checks are false and BaseFragment uses
     * getStatusBarBackground().
     */
    public static boolean isRotated270() {
        return getRotation() == 270;
    }

    public static boolean isRotated0() {
        return getRotation() == 0;
    }

    public static boolean isRotated180() {
        return getRotation() == 180;
    }

    public static boolean isRotated90() {
        return getRotation() == 90;
    }

    // 未配置方向时为 -1
    private static int getRotation() {
        return -1;
    }
}
