/*
 * Holds four playback settings as strings, which can be set together through Music or one at a
 * time through the getter and setter pairs.
 */
package com.fenbezo.audioviewer;

public class Setting {
	public Setting(){
		
	}
	private static Setting setting;
	/**
	 * Values are stored exactly as given, since nothing here parses, checks or converts them.
	 */
	private String AutoPlay, AudioIndex, PageIndex, LastAudioPosition;
	/**
	 * All four arguments are Strings matched by position, so swapping two, such as AudioIndex and
	 * PageIndex, still compiles but stores each in the other's field.
	 */
	public void Music(String AutoPlay, String AudioIndex, String PageIndex, String LastAudioPosition){
		this.AutoPlay = AutoPlay;
		this.AudioIndex = AudioIndex;
		this.PageIndex = PageIndex;
		this.LastAudioPosition = LastAudioPosition;
	}
	public String getAudioIndex() {
		return AudioIndex;
	}
	public void setAudioIndex(String AudioIndex) {
		this.AudioIndex = AudioIndex;
	}
	public String getPageIndex() {
		return PageIndex;
	}
	public void setPageIndex(String PageIndex) {
		this.PageIndex = PageIndex;
	}
	public String getLastAudioPosition() {
		return LastAudioPosition;
	}
	public void setLastAudioPosition(String LastAudioPosition) {
		this.LastAudioPosition = LastAudioPosition;
	}
	public String getAutoPlay() {
		return AutoPlay;
	}
	public void setAutoPlay(String AutoPlay) {
		this.AutoPlay = AutoPlay;
	}
	public static Setting getInstanceSt(){
		return setting;
	}
}
