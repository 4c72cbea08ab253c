/*
 * Checked exception that the API classes throw when a response status differs from that API's
 * success code. The message holds the API name, and the status and description come from the
 * response. An optional ErrorInfo list can be attached through the four-argument constructor or
 * the setter. toString joins all of these into one line for logging.
 */
package net.calmera.bookend.sdk.server.api;

import java.util.ArrayList;

/**
 * Error exception class for API error.
 */
public class ApiErrorException extends Exception {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -1554944933395100061L;

    /**
     * Error status
     */
    private int status;

    /**
     * Error status description
     */
    private String status_desc;

    /**
     * Error info array list
     */
    private ArrayList<ErrorInfo> error_info;

    /**
     * The API classes use this constructor with their apiName. It leaves error_info null, so
     * toString adds no error-info part.
     */
    public ApiErrorException(String message, int status, String status_desc) {
        super(message);
        this.status = status;
        this.status_desc = status_desc;
    }

    public ApiErrorException(String message, int status, String status_desc, ArrayList<ErrorInfo> error_info) {
        super(message);
        this.status = status;
        this.status_desc = status_desc;
        this.error_info = error_info;
    }

    @Override
    public String toString() {
        // With message "Activate2", status 1 and description "x", this gives
        // "net.calmera.bookend.sdk.server.api.ApiErrorException: Activate2(1: "x")".
        String result = super.toString() + "(" + status + ": \"" + status_desc + "\")";
        // Appended only when a list was set, either by the four-argument constructor or by
        // setError_info. An empty list still prints as "[]".
        if (error_info != null)
            result += ", (error_info = " + error_info + ")";
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    /**
     * Returns the stored list itself, so later changes a caller makes to it also show in toString.
     */
    public ArrayList<ErrorInfo> getError_info() {
        return error_info;
    }

    public void setError_info(ArrayList<ErrorInfo> error_info) {
        this.error_info = error_info;
    }

}
