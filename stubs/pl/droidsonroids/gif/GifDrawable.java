/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder can't
 * load on the JVM. It decodes the GIF with the platform's android.graphics.Movie and draws the
 * current frame, advancing with the time since it was made.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final long startTime = SystemClock.uptimeMillis();

    public GifDrawable(InputStream stream) throws IOException {
        movie = Movie.decodeStream(stream);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("Not a readable GIF");
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
        Rect bounds = getBounds();
        Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.draw(new Canvas(frame), 0, 0);
        canvas.drawBitmap(frame, null, bounds, paint);
        frame.recycle();
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
