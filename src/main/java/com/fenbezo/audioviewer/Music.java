/*
 * Holds one track's title, singer, checked flag and link fields, plus linkDecypt and an isDecypt
 * flag. PlayerListActivity reads isDecypt to choose between playing the track at once or running
 * decryptMusic on it first.
 */
package com.fenbezo.audioviewer;

public class Music {
	
	/**
	 * title and singer are public, so other code can set them directly as well as through the
	 * setters.
	 */
	public String title;
	public String singer;
	private String link;
	private String titleLink;
	private String linkDecypt;
	private boolean checked;
	private boolean isDecypt;

	
	public Music(){
		
	}
	
	/**
	 * Starts with link and linkDecypt null and isDecypt false; these are filled in later through
	 * the setters.
	 */
	public Music(String title, String singer, String titleLink, boolean checked) {
		super();		
		this.title = title;
		this.singer = singer;	
		this.titleLink = titleLink;
		this.checked = checked;
		this.link = null;
		this.linkDecypt = null;
		this.isDecypt = false;
	}
	
	/**
	 * titleLink, link and linkDecypt stay null and isDecypt false through field defaults.
	 */
	public Music(String title, String singer,boolean checked) {
		super();		
		this.title = title;
		this.singer = singer;	
		this.checked = checked;

	}

	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	public boolean isChecked(){
		return this.checked;
	}
	public void setLink(String link){
		this.link = link;
	}	
	public void setLinkDecypt(String linkDecypt){
		this.linkDecypt = linkDecypt;
	}
		
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public boolean isDecypt() {
		return isDecypt;
	}
	public void setDecypt(boolean isDecypt) {
		this.isDecypt = isDecypt;
	}	
	public String getLink() {
		return link;
	}		
	public String getLinkDecypt() {
		return linkDecypt;
	}
	public String getTitleLink() {
		return titleLink;
	}
	public void setTitleLink(String titleLink) {
		this.titleLink = titleLink;
	}
}
