/*
 * Holds one stored attachment as loadFiles builds it from a database record: its on-disk name, the
 * type code from StorageHelper.getMediaType, the measured byte size, and the conversation jid,
 * display name and file id used for grouping and deletion.
 */
package com.rensario.encchat.main.clearAllMedia;

import java.util.Date;

public class MediaFile {
	private String displayName;
	private String systemFileName;
	private Date date;
	/**
	 * Bytes measured on disk; groupFiles sums these per jid into MediaGroup sizes.
	 */
	private long size;
	private String jid;
	private int type;
	private String fileId;

	public String getFileId() {
		return this.fileId;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getJid() {
		return this.jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public int getType() {
		return this.type;
	}

	public void setSystemFileName(String systemFileName) {
		this.systemFileName = systemFileName;
	}

	public String getSystemFileName() {
		return this.systemFileName;
	}

	public long getSize() {
		return this.size;
	}

	public Date getDate() {
		return this.date;
	}
}
