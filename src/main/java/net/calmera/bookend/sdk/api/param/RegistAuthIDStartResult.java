/*
 * Result of the first registration step, returning a check_code string.
 */
package net.calmera.bookend.sdk.api.param;

public class RegistAuthIDStartResult {
    public int version = 1;

    public String check_code;
}
