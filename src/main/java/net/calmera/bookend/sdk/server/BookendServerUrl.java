package net.calmera.bookend.sdk.server;

import net.calmera.bookend.sdk.api.data.AppSetting;

/**
 * Server URL class for Bookend
 */
public class BookendServerUrl {

    /**
     * Bookend API URL (for the production environment)
     */
    public final static String API_URL = "https://license.example/BookEnd/";

    /**
     * Bookend API URL (for the staging environment)
     */
    public final static String API_URL_STG = "https://licensedemo.example/BookEnd/";

    /**
     * Create API URL
     * @param apiName API name
     * @param environment environment value
     * @return API URL
     * @throws IllegalArgumentException thrown when invalid environment value (or environment 3 without its URL)
     */
    public static String getApiURL(String apiName, int environment) {

        String baseUrl = null;
        switch (environment) {
            // 1 selects production, 2 selects staging, and 3 the user staging URL set by SetSetting 141.
            case 1:
                baseUrl = API_URL;
                break;

            case 2:
                baseUrl = API_URL_STG;
                break;

            case 3:
                baseUrl = AppSetting.getInstance().getCloudLibraryApiUrlUserStg();
                // Without that setting, environment 3 is refused like an unknown one.
                if (baseUrl == null)
                    throw new IllegalArgumentException("no API URL set for environment: " + environment);
                break;

            default:
                throw new IllegalArgumentException("invliad environment value: " + environment);
        }

        // apiName is appended right after the base URL's trailing slash. For example, environment
        // 2 with "Activate2" gives API_URL_STG + "Activate2".
        return baseUrl + apiName;
    }
}
