/*
 * Request data carrying the help_url to open for online help.
 */
package net.calmera.bookend.sdk.api.param;

public class OpenOnlineHelpParam {
    public int version = 1;

    public String help_url;
}
