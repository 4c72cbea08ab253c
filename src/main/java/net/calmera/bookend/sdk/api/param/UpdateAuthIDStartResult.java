/*
 * Result of the first auth ID update step, returning a check_code string.
 */
package net.calmera.bookend.sdk.api.param;

public class UpdateAuthIDStartResult {
    public int version = 1;

    public String check_code;
}
