/*
 * Mutable holder for a media item's title, artist, album, genre and path.
 */
package com.rensario.encchat.model2;

public class MediaTags {

	private String artist, album, path, title, genre;

	/**
	 * Arguments go in the order title, artist, album, genre, path, not the field declaration
	 * order, so callers must follow this order.
	 */
	public MediaTags(String title, String artist, String album, String genre, String path) {

		this.artist = artist;
		this.title = title;
		this.path = path;
		this.genre = genre;
		this.album = album;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getAlbum() {
		return album;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final String getGenre() {
		return genre;
	}

	public final void setGenre(String genre) {
		this.genre = genre;
	}


	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getArtist() {
		return artist;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

}
