/*
 * First step data for changing the auth ID, carrying the new mail address.
 */
package net.calmera.bookend.sdk.api.param;

public class UpdateAuthIDStartParam {
    public int version = 1;

    public String new_mail_address;
}
