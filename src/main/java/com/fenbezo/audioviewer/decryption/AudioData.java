/*
 * Holds two package-private String fields, audio_name and audio_link, with no methods.
 */
package com.fenbezo.audioviewer.decryption;

public class AudioData {

    String audio_name;
    String audio_link;
}
