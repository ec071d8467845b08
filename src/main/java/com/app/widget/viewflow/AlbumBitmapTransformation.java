/*
 * A Glide transformation that copies the bitmap it is given at its own size, ignoring outWidth and
 * outHeight. It then draws a translucent dark circle with a white right-pointing triangle at the
 * centre.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Marks an album thumbnail as a video: a play sign in a dark circle over the middle of the
 * (already cropped) cover.
 */
public class AlbumBitmapTransformation extends BitmapTransformation {

    public AlbumBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // A pooled bitmap of the same size is reused when the pool has one, and otherwise a new
        // one is allocated.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The radius is a sixth of the shorter side, so a 300x200 cover gives a circle of radius
        // about 33 px.
        float radius = Math.min(w, h) / 6f;
        float cx = w / 2f;
        float cy = h / 2f;
        paint.setColor(0x88000000);
        canvas.drawCircle(cx, cy, radius, paint);
        Path play = new Path();
        // The triangle runs from 0.35r left of the centre to 0.55r right of it and half the radius
        // up and down, so it points right.
        play.moveTo(cx - radius * 0.35f, cy - radius * 0.5f);
        play.lineTo(cx + radius * 0.55f, cy);
        play.lineTo(cx - radius * 0.35f, cy + radius * 0.5f);
        play.close();
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(play, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide keys its cache on this id. It is constant because the output depends on no
        // setting.
        return "AlbumBitmapTransformation.play";
    }
}
