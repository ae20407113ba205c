/*
 * Serves songs added at run time through a cursor, under whichever authority a test registers the
 * provider.
 */
package com.pelletia.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import java.util.ArrayList;
import java.util.List;

/** The device's media store: serves the songs added, with the columns getSongList reads. */
public class MediaStoreProvider extends ContentProvider {
	private final List<Object[]> songs = new ArrayList<Object[]>();

	/** Adds a song: _id, title, size, duration in ms, path, artist, is_music. */
	public void addSong(Object... song) {
		songs.add(song);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The columns are fixed in this order, so each addSong call must give its values in the
		// same order. Projection, selection and sort order are ignored, and every row is returned.
		MatrixCursor cursor = new MatrixCursor(new String[] { Media._ID, Media.TITLE, Media.SIZE,
				Media.DURATION, Media.DATA, Media.ARTIST, Media.IS_MUSIC });
		for (Object[] song : songs) {
			cursor.addRow(song);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		// Reports success so the provider can be registered; the write methods below change
		// nothing.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
