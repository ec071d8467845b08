package com.base.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.app.network.ImageLoader;

/**
 * Listeners of the image loader that put a loaded picture into an ImageView. A view whose tag is
 * a URL (set by the caller before loading) only takes the picture of that URL, so a recycled row
 * keeps the picture it asked for last.
 */
public class ImageDisplayHelper {

	/**
	 * Shows defaultBitmap (if any) until the picture comes, the picture when it comes, and
	 * errorBitmap (if any) when it fails.
	 */
	public static ImageLoader.ImageListener buildOptions(final ImageView view, final Bitmap defaultBitmap, final Bitmap errorBitmap) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response == null ? null : response.getBitmap();
				if (bitmap != null) {
					Object tag = view.getTag();
					if (tag == null || isTagMatch(tag.toString(), response.getRequestUrl())) {
						view.setImageBitmap(bitmap);
					}
				} else if (defaultBitmap != null) {
					view.setImageBitmap(defaultBitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorBitmap != null) {
					view.setImageBitmap(errorBitmap);
				}
			}
		};
	}

	public static ImageLoader.ImageListener createOptions(ImageView view, Bitmap defaultBitmap, Bitmap errorBitmap) {
		return buildOptions(view, defaultBitmap, errorBitmap);
	}

	/** Shows the picture when it comes; the view keeps what it showed until then and on failure. */
	public static ImageLoader.ImageListener callbackFor(ImageView view) {
		return buildOptions(view, null, null);
	}

	public static ImageLoader.ImageListener getImageListener(ImageView view) {
		return callbackFor(view);
	}

	/** Whether the view tag names the URL a picture was loaded from. */
	public static boolean isTagMatch(String viewTag, String requestUrl) {
		return viewTag != null && viewTag.equals(requestUrl);
	}
}
