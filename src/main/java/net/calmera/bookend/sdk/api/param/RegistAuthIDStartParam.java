/*
 * First registration step data, carrying only the mail address and version.
 */
package net.calmera.bookend.sdk.api.param;

public class RegistAuthIDStartParam {
    public int version = 1;

    public String mail_address;
}
