package net.calmera.cipher;

/**
 * Failure in encryption or decryption.
 */
public class CipherException extends Exception {
	private static final long serialVersionUID = 1L;
}
