package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.AppContext;
import app.export.ViewState;
import geometry.ImageSize;
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;
import ly.img.android.pesdk.backend.decoder.vector.XmlDrawableDecoder;
import transform.FrameRect;

/**
 * An image from a resource id or a Uri. The decoder that reads it (raster, GIF, XML drawable or
 * none) is chosen from the file's format on first use.
 */
public class ImageSource implements Parcelable {

    /**
     * The context whose theme resolves XML drawables.
     */
    public static Context defaultThemeContext = AppContext.getContext();

    private final int resourceId;
    @Nullable
    private final Uri uri;
    @NonNull
    private final Map<String, String> metadata;
    private Context context;
    private Decoder decoder;
    private ImageFileFormat imageFormat;

    protected ImageSource(int resourceId, @Nullable Uri uri, @Nullable Map<String, String> metadata) {
        this.resourceId = resourceId;
        this.uri = uri;
        this.metadata = metadata != null ? metadata : new HashMap<>();
    }

    @NonNull
    public static ImageSource create(int resourceId) {
        return new ImageSource(resourceId, null, null);
    }

    @NonNull
    public static ImageSource create(@Nullable Uri uri) {
        return new ImageSource(0, uri, null);
    }

    /**
     * The same image as source, carrying metadata.
     */
    @NonNull
    public static ImageSource create(@NonNull ImageSource source, @Nullable Map<String, String> metadata) {
        return new ImageSource(source.resourceId, source.uri, metadata != null ? new HashMap<>(metadata) : null);
    }

    /**
     * Writes the base64 encoded image into a cache file and makes a source of it; null (or bad
     * base64) gives an empty source.
     */
    @NonNull
    public static ImageSource createFromBase64String(@Nullable String base64) {
        if (base64 == null) return create(0);
        try {
            return createFromBytes(Base64.decode(base64, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return create(0);
        }
    }

    /**
     * The frame of the video at timeInMs (the nearest key frame), kept as a PNG in the cache; a
     * video without a readable frame gives an empty source.
     */
    @NonNull
    public static ImageSource create(@NonNull VideoSource videoSource, int timeInMs) {
        try (MediaMetadataRetriever retriever = videoSource.createMetadataRetriever()) {
            Bitmap frame = retriever.getFrameAtTime(timeInMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) return create(0);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.PNG, 100, png);
            return createFromBytes(png.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return create(0);
        }
    }

    /**
     * The cover picture embedded in the audio source; none gives an empty source.
     */
    @NonNull
    public static ImageSource create(@NonNull AudioSource audioSource) {
        byte[] cover = audioSource.fetchMetadata().getCover();
        return cover != null ? createFromBytes(cover) : create(0);
    }

    /**
     * Writes the encoded image into a cache file and makes a source of it.
     */
    @NonNull
    private static ImageSource createFromBytes(@NonNull byte[] bytes) {
        try {
            File file = new File(AppContext.getContext().getCacheDir(), "imgly_image_" + UUID.randomUUID());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return create(Uri.fromFile(file));
        } catch (IOException e) {
            e.printStackTrace();
            return create(0);
        }
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private Resources getResources() {
        return context != null ? context.getResources() : AppContext.getResources();
    }

    public int getResourceId() {
        return resourceId;
    }

    @Nullable
    public Uri getUri() {
        return uri;
    }

    @NonNull
    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * @return the format, read from the first bytes of the file once.
     */
    @NonNull
    public synchronized ImageFileFormat getImageFormat() {
        if (imageFormat == null) {
            if (resourceId == 0 && uri == null) {
                imageFormat = ImageFileFormat.UNSUPPORTED;
            } else if (resourceId != 0 && isXmlResource()) {
                imageFormat = ImageFileFormat.XML_DRAWABLE;
            } else {
                byte[] header = new byte[12];
                int length = 0;
                try (InputStream stream = getRawStream()) {
                    int read;
                    while (length < header.length && (read = stream.read(header, length, header.length - length)) > 0) {
                        length += read;
                    }
                } catch (Exception e) {
                    // An unreadable source (also a missing file) has no format.
                    length = 0;
                }
                imageFormat = ImageFileFormat.fromHeader(header, length);
            }
        }
        return imageFormat;
    }

    private boolean isXmlResource() {
        TypedValue value = new TypedValue();
        try {
            getResources().getValue(resourceId, value, true);
        } catch (Resources.NotFoundException e) {
            return false;
        }
        return value.string != null && value.string.toString().endsWith(".xml");
    }

    public boolean isSupportedImage() {
        return getImageFormat() != ImageFileFormat.UNSUPPORTED;
    }

    /**
     * @return the undecoded bytes of the image.
     */
    @NonNull
    public InputStream getRawStream() {
        if (uri != null) {
            return Decoder.getUncachedInputStream(uri);
        }
        return getResources().openRawResource(resourceId);
    }

    @NonNull
    public synchronized Decoder getDecoder() {
        if (decoder == null) {
            Resources resources = getResources();
            switch (getImageFormat()) {
                case XML_DRAWABLE:
                    decoder = uri != null ? new XmlDrawableDecoder(resources, uri) : new XmlDrawableDecoder(resources, resourceId);
                    break;
                case GIF:
                    decoder = uri != null ? new GifDecoder(resources, uri) : new GifDecoder(resources, resourceId);
                    break;
                case JPEG:
                case PNG:
                case WEBP:
                    decoder = uri != null ? new NativeSupportedDecoder(resources, uri) : new NativeSupportedDecoder(resources, resourceId);
                    break;
                default:
                    decoder = uri != null ? new NullDecoder(resources, uri) : new NullDecoder(resources, resourceId);
            }
        }
        return decoder;
    }

    @NonNull
    public ImageSize getSize() {
        return getDecoder().getSize();
    }

    /**
     * The number of pictures this source offers to choose from: one; several variants of a sticker
     * come as a StickerAssetList.
     */
    public int getVariantCount() {
        return 1;
    }

    public boolean isVector() {
        return getDecoder().isVector();
    }

    public boolean isStateful() {
        return getDecoder().isStateful();
    }

    public ViewState[] getStateList() {
        return getDecoder().getStateList();
    }

    public int getRotation() {
        return getDecoder().getRotation();
    }

    public void fixExifRotation() {
        getDecoder().fixExifRotation();
    }

    public Drawable getDrawable() {
        return getDecoder().getDrawable();
    }

    /**
     * @return the whole image at its own size.
     */
    @Nullable
    public Bitmap getBitmap() {
        ImageSize size = getSize();
        return size.width > 0 && size.height > 0 ? getBitmap(size.width, size.height, true) : null;
    }

    /**
     * @return the image to fit destWidth x destHeight: by the width if fitWidth, else by the height.
     */
    @Nullable
    public Bitmap getBitmap(int destWidth, int destHeight, boolean fitWidth) {
        return getBitmap(destWidth, destHeight, fitWidth, null);
    }

    @Nullable
    public Bitmap getBitmap(int destWidth, int destHeight, boolean fitWidth, @Nullable ViewState viewState) {
        return getDecoder().getBitmap(destWidth, destHeight, fitWidth, viewState);
    }

    /**
     * @return the part cropRect of the image shown in imageRect.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull RectF imageRect, @NonNull RectF cropRect) {
        return getDecoder().getBitmap(imageRect, cropRect);
    }

    @Nullable
    public Bitmap getBitmap(@NonNull FrameRect cropRect, int sampleSize) {
        return getDecoder().getBitmap(cropRect, sampleSize);
    }

    public void recycle() {
        if (decoder != null) decoder.recycle();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageSource)) return false;
        ImageSource that = (ImageSource) o;
        return resourceId == that.resourceId && (uri == null ? that.uri == null : uri.equals(that.uri));
    }

    @Override
    public int hashCode() {
        return 31 * resourceId + (uri != null ? uri.hashCode() : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return "ImageSource{" + (uri != null ? uri : "resource " + resourceId) + "}";
    }

    protected ImageSource(Parcel in) {
        resourceId = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
        metadata = new HashMap<>();
        in.readMap(metadata, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
        dest.writeParcelable(uri, flags);
        dest.writeMap(metadata);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel in) {
            return new ImageSource(in);
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };

    /**
     * Thrown by a decoder asked for a source type it can't read.
     */
    public static class UnsupportedSourceException extends RuntimeException {
        public UnsupportedSourceException() {
            super("Unsupported image source");
        }
    }
}
