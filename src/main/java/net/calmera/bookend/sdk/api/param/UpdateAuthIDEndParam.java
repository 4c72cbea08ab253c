/*
 * Final step data for changing the auth ID: the pin code and check code.
 */
package net.calmera.bookend.sdk.api.param;

public class UpdateAuthIDEndParam {
    public int version = 1;

    public String pin_code;
    public String check_code;
}
