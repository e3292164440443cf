/*
 * Update and announcement check reply: whether there is an announcement and its address, whether
 * there is a new version and its address, the update text and an update type string.
 */
package com.dalrivia.sdk.model;

public class UpdateApp extends Msg {
	/**
	 * Boolean getters here use the get prefix, while the other models add an isResult alias.
	 */
	private boolean announcemenstatus;
	private String announcementurl;
	private String updatecontent;
	private boolean newversion;
	private String versionurl;
	/**
	 * A string code that this class does not interpret.
	 */
	private String updatetype;

	public boolean getAnnouncemenstatus() {
		return announcemenstatus;
	}

	public void setAnnouncemenstatus(boolean announcemenstatus) {
		this.announcemenstatus = announcemenstatus;
	}

	public String getAnnouncementurl() {
		return announcementurl;
	}

	public void setAnnouncementurl(String announcementurl) {
		this.announcementurl = announcementurl;
	}

	public String getUpdatecontent() {
		return updatecontent;
	}

	public void setUpdatecontent(String updatecontent) {
		this.updatecontent = updatecontent;
	}

	public boolean getNewversion() {
		return newversion;
	}

	public void setNewversion(boolean newversion) {
		this.newversion = newversion;
	}

	public String getVersionurl() {
		return versionurl;
	}

	public void setVersionurl(String versionurl) {
		this.versionurl = versionurl;
	}

	public String getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(String updatetype) {
		this.updatetype = updatetype;
	}
}
