/*
 * Gathers the attachments of one conversation into a single list row: name is the first file's
 * display name, path holds the jid, size is the summed bytes and selected mirrors the row
 * checkbox. deleteSelected reads selected and size, and StorageHelper.deleteGroup walks files.
 */
package com.rensario.encchat.main.clearAllMedia;

import java.util.ArrayList;

public class MediaGroup {
	private String name;
	private String path;
	private boolean selected = false;
	private ArrayList<MediaFile> files;
	private long size;

	public MediaGroup(String name, ArrayList<MediaFile> files, long size,
			String path) {
		this.name = name;
		this.files = files;
		this.size = size;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFiles(ArrayList<MediaFile> files) {
		this.files = files;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public long getSize() {
		return this.size;
	}

	public String getName() {
		return this.name;
	}

	public ArrayList<MediaFile> getFiles() {
		return this.files;
	}

}
