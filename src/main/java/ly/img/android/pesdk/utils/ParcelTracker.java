package ly.img.android.pesdk.utils;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows the Uris of the app's assets (file:///android_asset/...), which are read through the
 * AssetManager and never copied into the file cache, and collects the tags that are written while
 * a settings list is parceled.
 */
public final class ParcelTracker {
    private static final String ASSET_PREFIX = "/android_asset/";
    private static final Set<String> liveTags = new HashSet<>();
    @Nullable
    private static Set<String> trackingTags = null;

    private ParcelTracker() {
    }

    public static boolean isTracked(@Nullable Uri uri) {
        return getAssetPath(uri) != null;
    }

    /**
     * @return the path of the asset inside the assets folder, or null if uri is no asset uri.
     */
    @Nullable
    public static String getAssetPath(@Nullable Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) return null;
        String path = uri.getPath();
        return path != null && path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : null;
    }

    /**
     * While set, every tag passed to {@link #tag(String)} is added to the given set too; null stops
     * collecting.
     */
    public static synchronized void setTrackingTags(@Nullable Set<String> tags) {
        trackingTags = tags;
    }

    public static synchronized void tag(String tag) {
        liveTags.add(tag);
        if (trackingTags != null) trackingTags.add(tag);
    }

    public static synchronized void releaseTags(Set<String> tags) {
        liveTags.removeAll(tags);
    }
}
