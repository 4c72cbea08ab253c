package net.calmera.bookend.sdk.api.data;

/**
 * IAB execution status
 */
public class BillingResult {
	/**
	 * Result of checking whether billing is supported.
	 */
	public static final int TYPE_BILLING_SUPPORTED = 1;

	/**
	 * Notification when purchase status changed.
	 */
	public static final int TYPE_PURCHASE_STATE_CHANGE = 2;

	/**
	 * Response for purchase request.
	 */
	public static final int TYPE_REQUEST_PURCHASE_RESPONSE = 3;

	/**
	 * Response for transaction restore request.
	 */
	public static final int TYPE_REQUEST_TRANSACTION_RESTORE = 4;

	/*
	 * Supported status.
	 */
	public static final int STATUS_NOT_SUPPORTED = 0;
	/**
	 * Status numbers overlap across groups. For example, 1 means supported, response OK or
	 * purchased, so a status is only meaningful together with type.
	 */
	public static final int STATUS_SUPPORTED = 1;
	public static final int STATUS_RESPONSE_ERROR = 3;

	/*
	 * Billing result
	 */
	public static final int STATUS_RESPONSE_CANCELED = 2;
	public static final int STATUS_RESPONSE_OK = 1;

	/*
	 * Purchase state of requested item.
	 */
	public static final int STATUS_STATE_PURCHASED = 1;
	public static final int STATUS_STATE_CANCELED = 2;
	public static final int STATUS_STATE_REFUNDED = 3;

	/**
	 * API version
	 */
	public int version;

	/**
	 * Execution type of request.
	 */
	public int type;

	/**
	 * Response of in-app billing.
	 */
	public int status;

	/**
	 * Message.
	 */
	public String msg;

	/**
	 * Stores the values as given. Nothing checks that status belongs to the group implied by type.
	 */
	public BillingResult(int version, int type, int status, String msg) {
		this.version = version;
		this.type = type;
		this.status = status;
		this.msg = msg;
	}
}
