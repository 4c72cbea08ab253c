package net.calmera.bookend.sdk.api;

/**
 * アプリ内課金API.
 */
public class BookendStartInAppBillingImpl {
}
