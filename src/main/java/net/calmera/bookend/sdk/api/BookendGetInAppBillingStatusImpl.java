/*
 * Declares a public class whose body is empty, so it adds no behavior.
 */
package net.calmera.bookend.sdk.api;

public class BookendGetInAppBillingStatusImpl {
}
