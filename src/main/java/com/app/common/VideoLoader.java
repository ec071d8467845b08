/*
 * Lists every video in the external MediaStore as VideoInfoLocal objects holding file path,
 * duration and, when the provider has one, a thumbnail path; the list is empty if the query
 * returns null or no rows.
 */
package com.app.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;

import com.app.entity.model.VideoInfoLocal;

import java.util.ArrayList;
import java.util.List;

public class VideoLoader {

	public static List<VideoInfoLocal> loadLocalVideos(Context context) {
		List<VideoInfoLocal> videoInfoLocals = new ArrayList<>();
		String[] thumbColumns = new String[] { Video.Thumbnails.DATA,
				Video.Thumbnails.VIDEO_ID };

		String[] mediaColumns = new String[] { Video.Media._ID,
				Video.Media.DATA, Video.Media.DURATION };

		// No selection or sort order is given, so rows come in the provider's default order.
		Cursor cursor = context.getContentResolver().query(
				Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null,
				null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				VideoInfoLocal videoInfoLocal = new VideoInfoLocal();

				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media._ID));
				// A separate thumbnail query runs for each video, filtered by its numeric id, and
				// is closed after at most its first row is read.
				Cursor thumbCursor = context.getContentResolver().query(
						Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
						Video.Thumbnails.VIDEO_ID + "=" + id, null, null);

				if (thumbCursor.moveToFirst()) {
					videoInfoLocal.setThumbPath(thumbCursor.getString(thumbCursor
							.getColumnIndex(Video.Thumbnails.DATA)));
				}
				thumbCursor.close();

				videoInfoLocal.setFilePath(cursor.getString(cursor
						.getColumnIndexOrThrow(Video.Media.DATA)));
				videoInfoLocal.setFileDuration(cursor.getInt(cursor
						.getColumnIndexOrThrow(Video.Media.DURATION)));

				videoInfoLocals.add(videoInfoLocal);
			} while (cursor.moveToNext());

		}

		if (cursor != null) {
			cursor.close();
		}

		return videoInfoLocals;
	}
}
