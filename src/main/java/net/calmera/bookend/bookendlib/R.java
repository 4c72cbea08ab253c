package net.calmera.bookend.bookendlib;

/**
 * reference class of resource id
 */
public final class R {
	private R() {}
}
