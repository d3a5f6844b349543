/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder can't
 * load on the JVM. It decodes the GIF's frames with the JDK's GIF reader (javax.imageio), lays
 * each frame over the ones before it, and draws the frame of the time since it was made.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class GifDrawable extends Drawable {
    private final List<Bitmap> frames = new ArrayList<>();
    /** The time at which each frame ends, in ms from the start. */
    private final List<Integer> frameEnds = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final long startTime = SystemClock.uptimeMillis();
    private final int width;
    private final int height;

    public GifDrawable(byte[] bytes) throws IOException {
        this(new ByteArrayInputStream(bytes));
    }

    /**
     * Any stream is read here, where the library turns down a stream without mark and reset
     * support with IllegalArgumentException.
     */
    public GifDrawable(InputStream stream) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        ImageInputStream input = ImageIO.createImageInputStream(stream);
        if (input == null || !readers.hasNext()) throw new IOException("No GIF reader");
        ImageReader reader = readers.next();
        try {
            reader.setInput(input);
            int count = reader.getNumImages(true);
            if (count <= 0) throw new IOException("Not a readable GIF");
            Element screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            int screenWidth = screen == null ? 0 : Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            int screenHeight = screen == null ? 0 : Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            width = screenWidth > 0 ? screenWidth : reader.getWidth(0);
            height = screenHeight > 0 ? screenHeight : reader.getHeight(0);
            BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = canvas.createGraphics();
            int time = 0;
            for (int i = 0; i < count; i++) {
                Element tree = (Element) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Element descriptor = node(tree, "ImageDescriptor");
                Element control = node(tree, "GraphicControlExtension");
                int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
                int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
                BufferedImage image = reader.read(i);
                graphics.drawImage(image, left, top, null);
                int[] pixels = canvas.getRGB(0, 0, width, height, null, 0, width);
                frames.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
                // Delays are in hundredths of a second; browsers show 0 or 1 as 10.
                int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime"));
                time += (delay <= 1 ? 10 : delay) * 10;
                frameEnds.add(time);
                // Only restore-to-background disposal is handled here. A frame marked
                // restoreToPrevious stays on the canvas, where the library puts back the picture
                // from before that frame.
                if (control != null && "restoreToBackgroundColor".equals(control.getAttribute("disposalMethod"))) {
                    graphics.setComposite(AlphaComposite.Clear);
                    graphics.fillRect(left, top, image.getWidth(), image.getHeight());
                    graphics.setComposite(AlphaComposite.SrcOver);
                }
            }
            graphics.dispose();
        } finally {
            reader.dispose();
        }
    }

    private static Element node(Node tree, String name) {
        NodeList list = ((Element) tree).getElementsByTagName(name);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /** The length of one loop in ms. */
    public int getDuration() {
        return frameEnds.get(frameEnds.size() - 1);
    }

    /** The frame shown at [position] ms into the loop. */
    private Bitmap frameAt(int position) {
        int frame = 0;
        while (frame < frames.size() - 1 && frameEnds.get(frame) <= position) frame++;
        return frames.get(frame);
    }

    /** A copy of the frame shown at [position] ms into the loop. */
    public Bitmap seekToPositionAndGet(int position) {
        return frameAt(position).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        // The time wraps with the loop length, so the animation repeats forever and ignores the
        // GIF's loop count, which the library honours by stopping after the last loop.
        canvas.drawBitmap(frameAt((int) ((SystemClock.uptimeMillis() - startTime) % getDuration())), null, getBounds(), paint);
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
