/*
 * Result data returning a help_url alongside a version field.
 */
package net.calmera.bookend.sdk.api.param;

public class OpenOnlineHelpResult {
    public int version = 1;

    public String help_url;
}
