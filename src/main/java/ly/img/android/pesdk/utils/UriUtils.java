package ly.img.android.pesdk.utils;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import app.AppContext;

/**
 * Helpers for the Uris of media sources.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * @return true for an asset of the app (file:///android_asset/...).
     */
    public static boolean isAssetUri(@Nullable Uri uri) {
        return ParcelTracker.getAssetPath(uri) != null;
    }

    /**
     * @return true for a source read over the network (http, https, ftp).
     */
    public static boolean isRemoteUri(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme);
    }

    /**
     * A Uri with no scheme is a plain file path; it becomes a file Uri. Other Uris stay as they are.
     */
    @NonNull
    public static Uri resolveUri(@NonNull Uri uri) {
        String path = uri.getPath();
        if (uri.getScheme() == null && path != null && path.startsWith("/")) {
            return Uri.fromFile(new File(path));
        }
        return uri;
    }

    /**
     * @return the descriptor of an asset Uri, or null if uri is no asset or can't be opened.
     */
    @Nullable
    public static AssetFileDescriptor openAssetFileDescriptor(@NonNull Uri uri) {
        String assetPath = ParcelTracker.getAssetPath(uri);
        if (assetPath == null) return null;
        try {
            return AppContext.getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The Uri to write into a parcel; it is tagged in {@link ParcelTracker} so that what it points
     * to is kept while the parcel lives.
     */
    @Nullable
    public static Uri toParcelUri(@Nullable Uri uri) {
        if (uri != null) ParcelTracker.tag(uri.toString());
        return uri;
    }

    /**
     * The Uri read back from a parcel, resolved like {@link #resolveUri(Uri)}.
     */
    @Nullable
    public static Uri fromParcelUri(@Nullable Uri uri) {
        return uri != null ? resolveUri(uri) : null;
    }

    /**
     * @return the query parameter as a number, or null if it is missing or no number.
     */
    @Nullable
    public static Integer getIntQueryParameter(@NonNull Uri uri, @NonNull String name) {
        String value = uri.getQueryParameter(name);
        if (value == null) return null;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
