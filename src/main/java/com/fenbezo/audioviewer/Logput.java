package com.fenbezo.audioviewer;

/**
 * The audio viewer's name for the app's logger. The static methods are inherited, so a call such
 * as Logput.v(msg) runs net.calmera.bookendlib.Logput.v directly and the caller it reports stays
 * right.
 */
public class Logput extends net.calmera.bookendlib.Logput {
}
