package net.calmera.bookend.sdk.api.data;

/**
 * Pairs a Callback with an optional argument meant to be handed back as callback_arg. The
 * constructor fixes version at 1.
 */
public class CallbackInfo {
	public CallbackInfo() {
		version = 1;
	}
	public int version;

	/**
	 * Optional. Pass argument when callback.
	 */
	public Object callback_arg;

	/**
	 * Required. Callback interface for API/Component process status and result.
	 */
	public Callback callback;

}
