/*
 * Holds the values the request screens share: the Login and Password header pair, the base API
 * address, and one endpoint constant for each server action. Each endpoint is the base with its
 * action name appended.
 */
package app.com.mppplay1;

/**
 * The server's address and API pair, and the coin limit that locks a wheel for the day.
 */
public class AppConstants {
    /**
     * Sent as the Login header, with apiPassword as the Password header, by a request's
     * getHeaders, as LevelItemActivity does.
     */
    public static final String apiLogin = "mppapi";
    public static final String apiPassword = "mpp#api#2017";

    // A wheel is locked for the rest of the day once its coins reach this count.
    public static final Integer defaultCount = 50;

    /**
     * Every endpoint below is built from this base, so changing it moves them all. It must end
     * with a slash, or the appended action names run into the path.
     */
    public static final String apiUrl = "http://localhost:8765/api/";

    /**
     * For example, loginUrl is this base followed by login.
     */
    public static final String admobAdsUrl = apiUrl + "admobAds";
    public static final String loginUrl = apiUrl + "login";
    public static final String registrationUrl = apiUrl + "registration";
    public static final String forgotPasswordUrl = apiUrl + "forgotPassword";
    public static final String changePasswordUrl = apiUrl + "changePassword";
    public static final String queryUrl = apiUrl + "query";
    public static final String walletByUsernameUrl = apiUrl + "walletByUsername";
    public static final String levelByUsernameUrl = apiUrl + "levelByUsername";
    public static final String levelItemUrl = apiUrl + "levelItem";
    public static final String adsUrl = apiUrl + "ads";
    public static final String newsUrl = apiUrl + "news";
    public static final String notificationByUsernameUrl = apiUrl + "notificationByUsername";
    public static final String productsUrl = apiUrl + "products";
    public static final String redeemProductsUrl = apiUrl + "redeemProducts";
    public static final String productOrdersUrl = apiUrl + "productOrders";
    public static final String productRedeemOrdersUrl = apiUrl + "productRedeemOrders";
    public static final String paymentRequestUrl = apiUrl + "paymentRequest";
    public static final String paymentRequestListUrl = apiUrl + "paymentRequestList";
    public static final String setGameAmountAllUrl = apiUrl + "setGameAmountAll";
}
