/*
 * Plays a GIF decoded with android.graphics.Movie, centred in the view. The movie is loaded in the
 * constructor and again whenever setGIF or setGIFResource changes the source. onDraw works out the
 * frame time from the first-draw timestamp kept in startTime and keeps calling invalidate until
 * playback ends, or without end when looping. doOnce chooses single playback (the default) or
 * looping, and scale is applied to the canvas on every draw.
 */
package com.yl.fadr.lorbelix.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    public String tag = "GifView";
    public Movie movie;
    public String assetName = "LorbeLix.gif";
    public long startTime;
    public boolean doOnce = true;
    public float scale = 1;
    public int gifResourceId;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMovie();
    }

    // Decodes the asset if one is set, otherwise falls back to the raw resource.
    public final void loadMovie() {
        InputStream is = null;
        try {
            if (assetName != null)
                is = getContext().getAssets().open(assetName);
        } catch (IOException e) {
            Log.e(tag, "initializeView: ", e);
        } finally {
            try {
                // Runs after the asset attempt whether or not it threw. The raw resource is opened
                // only when no asset stream was obtained, so setGIFResource takes effect only
                // after setGIF(null).
                if (is == null) is = getContext().getResources().openRawResource(gifResourceId);
                movie = Movie.decodeStream(is);
                is.close();
            } catch (Exception e) {
                Log.e(tag, "initializeView: ", e);
            }
        }
    }

    public int getGIFResource() {
        return gifResourceId;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        final long now = SystemClock.uptimeMillis();

        // Zero means the first draw, so timing starts then rather than at construction.
        if (startTime == 0) {
            startTime = now;
        }

        if (movie != null) {
            int time;
            int duration = movie.duration();
            if (doOnce) {
                // With a duration of 2000 ms, 2500 ms after the start gives 2500, which is clamped
                // to 2000. In loop mode it would give 2500 % 2000 = 500.
                time = (int) (now - startTime);
                if (time > duration) time = duration; // Do not exceed duration
            } else {
                // A still GIF (duration 0) stays at time 0, since modulo by zero throws.
                time = duration > 0 ? (int) ((now - startTime) % duration) : 0;
            }
            canvas.scale(scale, scale);

            movie.setTime(time);
            // A view 400 wide with a movie 100 wide gives x = 150. These offsets are computed in
            // unscaled units but are drawn after canvas.scale, so they are multiplied by scale as
            // well.
            movie.draw(canvas, getWidth() / 2 - movie.width() / 2, getHeight() / 2 - movie.height() / 2);

            // Redraws stop once single playback reaches the last frame.
            if (!doOnce || time < duration) invalidate();
        }
    }

    public void setDoOnce(boolean doOnce) {
        this.doOnce = doOnce;
    }

    public void setGIF(String name) {
        assetName = name;
        loadMovie();
    }

    public void setGIFResource(int resId) {
        gifResourceId = resId;
        loadMovie();
    }

    public void setScale(float loadingImgScale) {
        this.scale = loadingImgScale;
    }
}
