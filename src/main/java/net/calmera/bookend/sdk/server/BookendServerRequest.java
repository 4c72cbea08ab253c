package net.calmera.bookend.sdk.server;

import java.io.IOException;
import java.util.ArrayList;

import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.HttpRequestSetting;
import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.http.RequestBodyData;

/**
 * Server request class for Bookend
 */
public class BookendServerRequest {
    /**
     * Send post request to specific API.(with no parameter)
     * @param apiName API name
     * @param environment environment value
     * @param networkSetting network setting or null
     * @return Http request object
     * @throws IOException IO error occurred
     * @throws HttpErrorException http error occurred
     */
    public static HttpRequest exec(String apiName, int environment, NetworkSetting networkSetting) throws IOException, HttpErrorException {

        // Throws IllegalArgumentException for an environment other than 1 to 3, before any setting
        // is built or request is sent.
        String url = BookendServerUrl.getApiURL(apiName, environment);
        // Stays null when no networkSetting is given, and that null is what gets passed to
        // sendPostRequest.
        HttpRequestSetting httpRequestSetting = null;
        if (networkSetting != null)
            httpRequestSetting = createHttpRequestSetting(networkSetting);

        // The request is sent here, and the same object is returned so callers can read the
        // response from it, as the API classes do through getXmlPullParser.
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.sendPostRequest(url, httpRequestSetting);

        return httpRequest;
    }

    /**
     * Send post request to specific API.
     * @param apiName API name
     * @param environment environment value
     * @param networkSetting network setting or null
     * @param params post parameters
     * @return Http request object
     * @throws IOException IO error occurred
     * @throws HttpErrorException http error occurred
     */
    public static HttpRequest exec(String apiName, int environment, NetworkSetting networkSetting, ArrayList<NameValuePair> params) throws IOException, HttpErrorException {

        // Same URL and setting handling as the parameterless overload; only the posted body
        // differs.
        String url = BookendServerUrl.getApiURL(apiName, environment);
        HttpRequestSetting httpRequestSetting = null;
        if (networkSetting != null)
            httpRequestSetting = createHttpRequestSetting(networkSetting);

        HttpRequest httpRequest = new HttpRequest();
        // Pairs are posted in list order; an empty list still sends the request.
        httpRequest.sendPostRequest(url, params, httpRequestSetting);

        return httpRequest;
    }

    /**
     * Send multipart post request to specific API.
     * @param apiName API name
     * @param environment environment value
     * @param networkSetting network setting or null
     * @param data data object to send
     * @return Http request object
     * @throws IOException IO error occurred
     * @throws HttpErrorException http error occurred
     */
    public static HttpRequest exec(String apiName, int environment, NetworkSetting networkSetting, RequestBodyData data) throws IOException, HttpErrorException {
        // Resolves the API URL from apiName and environment, then sends through the URL-based
        // overload.
        return exec(BookendServerUrl.getApiURL(apiName, environment), networkSetting, data);
    }

    /**
     * Send multipart post request to specific API.
     * @param url request url
     * @param networkSetting network setting or null
     * @param data data object to send
     * @return Http request object
     * @throws IOException IO error occurred
     * @throws HttpErrorException http error occurred
     */
    public static HttpRequest exec(String url, NetworkSetting networkSetting, RequestBodyData data) throws IOException, HttpErrorException {

        // This overload takes a full URL, so no environment check happens here.
        HttpRequestSetting httpRequestSetting = null;
        if (networkSetting != null)
            httpRequestSetting = createHttpRequestSetting(networkSetting);

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.sendPostRequest(url, data, httpRequestSetting);

        return httpRequest;
    }

    /**
     * Copy network setting object to Http request setting.
     * @param networkSetting NetworkSetting
     * @return Http request setting
     */
    public static HttpRequestSetting createHttpRequestSetting(NetworkSetting networkSetting) {

        // A new setting object is built on every call, so changes to it never reach
        // networkSetting.
        HttpRequestSetting httpRequestSetting = new HttpRequestSetting();
        // The one timeout value is used for both the connect timeout and the socket timeout.
        httpRequestSetting.con_timeout = networkSetting.timeout;
        httpRequestSetting.so_timeout = networkSetting.timeout;
        httpRequestSetting.retry_count = networkSetting.retry_count;
        httpRequestSetting.retry_interval = networkSetting.retry_interval;

        return httpRequestSetting;
    }
}
