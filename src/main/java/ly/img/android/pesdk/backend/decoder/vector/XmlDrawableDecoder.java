/*
 * Turns a drawable XML, given as a resource id or a URI, into bitmaps, sizes and state lists for
 * the vector decoding base class. getDrawable loads the drawable lazily and loads it again when
 * the night mode of the default theme context changes. decodeAsBitmap, decodeSize, getStateList
 * and isStateful all go through getDrawable and share one fair ReentrantLock, which also guards
 * the drawable's mutable state while it is set and drawn. When loading a resource fails,
 * compatGetDrawable walks the XML's items, pushes each referenced drawable into the platform's
 * preloaded drawable cache by reflection, and retries, with a fixed fallback drawable id as the
 * last resort. After large draws, freeUpDrawableCache drops the cached bitmap of a
 * VectorDrawableCompat.
 */
package ly.img.android.pesdk.backend.decoder.vector;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.util.Xml;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import compat.DrawableLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.VectorDecoder;
import ly.img.android.pesdk.utils.Log2;

import app.AppContext;
import textures.RenderTarget;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import geometry.ImageSize;

import app.export.ViewState;

/**
 * XmlDrawableDecoder can decode all Xml sources to bitmaps.
 *
 * @see ImageSource
 */
@Keep
public class XmlDrawableDecoder extends VectorDecoder {

    /**
     * Logical density of the display.
     */
    private static float density = AppContext.getResources().getDisplayMetrics().density;
    /**
     * Pixel count above which the cached bitmap of a drawn drawable is freed.
     */
    private static int maxCacheSize = (int) Math.ceil(16384.0F * density * density);
    /**
     * Lazily parsed state sets cached by getStateList: null means not computed yet, and an empty
     * array means the drawable is not stateful.
     */
    private ViewState[] stateList = null;
    /**
     * Drawable built by getDrawable and reused by later calls; recycle clears it so the next call
     * builds it again.
     */
    private Drawable drawable;
    /**
     * Fair reentrant lock. It must be reentrant because decodeSize, isStateful and getStateList
     * hold it while calling getDrawable, which locks it again.
     */
    private Lock lock = new ReentrantLock(true);
    /**
     * Night mode in effect when the drawable was last loaded from a resource; it is set only on
     * the resource path, and a mismatch makes getDrawable load again.
     */
    private boolean isDrawableDarkMode;

    @Keep
    public XmlDrawableDecoder(@NonNull Resources resources, int resDrawableId) {
        super(resources, resDrawableId);
    }

    @Keep
    public XmlDrawableDecoder(@NonNull Resources resources, @NonNull Uri uri) {
        super(resources, uri);
    }

    /**
     * Frees the cached bitmap of the given drawable, if it is a {@link VectorDrawableCompat}, via reflection.
     */
    protected static void freeUpDrawableCache(Drawable drawable) {
        if (drawable instanceof VectorDrawableCompat) {
            VectorDrawableCompat vectorDrawable = (VectorDrawableCompat) drawable;
            try {
                // The reflected Field objects are kept in static fields, so the lookup and
                // setAccessible call run only on first use.
                Field mVectorState = stateField;
                if (mVectorState == null) {
                    // getDeclaredField searches only the runtime class itself, not its
                    // superclasses; a NoSuchFieldException from the lookup is caught below.
                    mVectorState = vectorDrawable.getClass().getDeclaredField("mVectorState");
                    mVectorState.setAccessible(true);
                    stateField = mVectorState;
                }
                Object mVectorState_obj = mVectorState.get(vectorDrawable);
                if (mVectorState_obj != null) {
                    Field mCachedBitmap = bitmapCacheField;
                    if (mCachedBitmap == null) {
                        // The cache field is looked up on the class of the state object itself,
                        // the inner state class, not on the drawable.
                        mCachedBitmap = mVectorState_obj.getClass().getDeclaredField("mCachedBitmap");
                        mCachedBitmap.setAccessible(true);
                        bitmapCacheField = mCachedBitmap;
                    }
                    Bitmap cachedBitmap = (Bitmap) mCachedBitmap.get(mVectorState_obj);
                    if (cachedBitmap != null) {
                        // The field is cleared before recycling, so the drawable no longer holds a
                        // reference to the recycled bitmap.
                        mCachedBitmap.set(mVectorState_obj, null);
                        cachedBitmap.recycle();
                    }
                }
            } catch (NoSuchFieldException e) {
                // Reflection failures are only printed; the drawable keeps its cache and the draw
                // that already happened is unaffected.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by all instances and filled on first use by freeUpDrawableCache.
     */
    private static Field stateField = null;

    private static Field bitmapCacheField = null;

    /**
     * This method try to populate the given resID into the platform cache.
     */
    private void inflateDrawable(int resID) {
        // Resolves the resource with references followed, giving the asset cookie and data that
        // form the platform cache key.
        TypedValue value = new TypedValue();
        getResources().getValue(resID, value, true);

        // Colors are keyed by their value alone. Other resources put the asset cookie in the upper
        // 32 bits and the data in the lower ones: cookie 2 and data 5 give (2 << 32) | 5 =
        // 8589934597.
        boolean isColorDrawable = value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;

        final long key = isColorDrawable
                ? value.data
                : (((long) value.assetCookie) << 32) | value.data;

        // Loads the drawable through compatGetDrawable; its ConstantState is the entry stored
        // under the key.
        Drawable drawable = compatGetDrawable(resID);
        Drawable.ConstantState constantState = drawable.getConstantState();
        try {
            // Reads the private static preloaded drawable cache of Resources. Depending on the
            // platform it is a single LongSparseArray or an array of them; with an array the entry
            // is added to every element.
            Field sPreloadedDrawables = Resources.class.getDeclaredField("sPreloadedDrawables");
            sPreloadedDrawables.setAccessible(true);
            Object obj = sPreloadedDrawables.get(null);

            if (obj instanceof LongSparseArray[]) {
                LongSparseArray[] cache = (LongSparseArray[]) obj;
                for (int i = 0; i < cache.length; i++) {
                    cache[i].append(key, constantState);
                }
            } else if (obj instanceof LongSparseArray) {
                LongSparseArray cache = (LongSparseArray) obj;
                cache.append(key, constantState);
            } else {
                // Any other shape becomes an exception, so it ends in the same log-and-continue
                // path as reflection errors.
                throw new Exception("Unknown type of the field: " + (obj != null ? obj.getClass() : "null"));
            }
        } catch (Exception e) {
            Log2.log("ImageSource", "Unable to intercept VectorDrawable...");
            e.printStackTrace();
        }
    }

    /**
     * Parse all State sets from a xml
     *
     * @param xmlParser Xml witch content the State sets
     * @return all stated set witch are in the xml
     */
    private ViewState[] parseStatesFromXml(XmlPullParser xmlParser) {
        // Walks every start tag; each item tag yields exactly one ViewState, in document order.
        List<ViewState> stateArrays = new ArrayList<>();
        if (xmlParser != null) {
            try {
                int type = xmlParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        String tag = xmlParser.getName();

                        // A fresh list for each tag, so states from one item never carry over into
                        // the next.
                        List<Integer> stateList = new ArrayList<>();
                        if (tag.equals("item")) {
                            for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                                String key = xmlParser.getAttributeName(i);
                                // Attributes that are not in ViewState.stateIds, such as a
                                // drawable reference, are skipped.
                                Integer stateId = ViewState.stateIds.get(key);
                                if (stateId == null) {
                                    continue;
                                }
                                // Boolean.parseBoolean is true only for "true", ignoring case. A
                                // true value adds the state id, and any other value adds its
                                // negation, the state set convention for a state that must be
                                // absent: state_pressed="false" adds -stateId.
                                if (Boolean.parseBoolean(xmlParser.getAttributeValue(i))) {
                                    stateList.add(stateId);
                                } else {
                                    stateList.add(-stateId);
                                }
                            }
                            if (stateList.size() > 0) {
                                stateArrays.add(new ViewState(stateList.toArray(new Integer[0])));
                            } else {
                                // An item with no known state attribute gets a set holding only
                                // state_empty, so the number of state sets still equals the number
                                // of items.
                                stateArrays.add(new ViewState(new int[]{android.R.attr.state_empty}));
                            }
                        }
                    }
                    type = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stateArrays.toArray(new ViewState[0]);
    }

    /**
     * Populates the platform cache with all drawables referenced by the items of the given xml.
     */
    private void tryToFixVectorDrawableResourceLink(XmlPullParser xmlPullParser) {
        if (xmlPullParser != null) {
            try {
                int type = xmlPullParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        String tag = xmlPullParser.getName();
                        // All attached Drawable IDs are placed in items with this tag
                        if (tag.equals("item")) {
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                String key = xmlPullParser.getAttributeName(i);
                                if (key.equals("drawable")) {
                                    String ID = xmlPullParser.getAttributeValue(i);

                                    // First tries the value without its first character, as for a
                                    // leading reference sign, and then the full value.
                                    // getIdentifier returns 0 when nothing matches, and only a
                                    // found id is inflated.
                                    int resourceId = AppContext.getResources().getIdentifier(ID.substring(1), null, AppContext.getContext().getPackageName());
                                    if (resourceId == 0) {
                                        resourceId = AppContext.getResources().getIdentifier(ID, null, AppContext.getContext().getPackageName());
                                    }
                                    if (resourceId != 0) {
                                        // Stores the referenced drawable in the platform cache so
                                        // that the retry in compatGetDrawable can resolve it.
                                        inflateDrawable(resourceId);
                                    }
                                }
                            }
                        }
                    }
                    type = xmlPullParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected Drawable compatGetDrawable(int resDrawableId) {
        Drawable drawable;
        try {
            // First attempt, made through the themed default context.
            drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, resDrawableId);
        } catch (Exception e) {
            // On any failure, caches every drawable that the XML's items reference and then
            // retries once; the parser is closed even if that walk throws.
            XmlResourceParser parser = getResources().getXml(resDrawableId);
            try {
                tryToFixVectorDrawableResourceLink(parser);
            } finally {
                parser.close();
            }
            try {
                drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, resDrawableId);
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
                // If the retry still cannot find a resource, the fixed fallback drawable id is
                // loaded instead; other exception types from the retry propagate to the caller.
                drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, RenderTarget.fallbackDrawableId);
            }
        }
        return drawable;
    }

    @Override
    protected Bitmap decodeAsBitmap(int width, int height, RectF clipRect, ViewState viewState) {
        // Fetched before taking the lock, because getDrawable does its own locking.
        Drawable currentDrawable = getDrawable();
        if (currentDrawable != null) {
            Bitmap bitmap;
            Canvas canvas;
            // With a clip rect, the bitmap is only the clip's size, rounded up, and the canvas is
            // shifted so the clip's corner lands at the origin: clip (10, 20, 60.5, 80) gives a 51
            // x 60 bitmap and a translate by (-10, -20).
            if (clipRect != null) {
                bitmap = Bitmap.createBitmap(
                        (int) Math.ceil(clipRect.width()),
                        (int) Math.ceil(clipRect.height()),
                        Bitmap.Config.ARGB_8888
                );
                canvas = new Canvas(bitmap);
                canvas.translate(-clipRect.left, -clipRect.top);
            } else {
                bitmap = Bitmap.createBitmap(
                        width,
                        height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }

            // State, bounds and filtering are mutable settings of the one shared drawable, so they
            // are set and drawn under the lock as a single step.
            lock.lock();
            try {
            if (viewState != null) {
                try {
                    // Malformed XML can make setState throw a NullPointerException; it is logged,
                    // and drawing continues with the previous state.
                    currentDrawable.setState(viewState.getStateSet());
                } catch (NullPointerException e) {
                    Log.e("PESDK", "Vector drawable xml is not well formed", e);
                }
            }
            // Bounds always span the full width and height, even with a clip rect, so the clip
            // selects a window of the full-size drawing.
            currentDrawable.setBounds(0, 0, width, height);
            currentDrawable.setFilterBitmap(true);
            currentDrawable.draw(canvas);
            // Large drawings drop the drawable's cached bitmap to save memory
            if (width * height > maxCacheSize) {
                // Reached when width * height exceeds maxCacheSize. With density 2 the limit is
                // ceil(16384 * 4) = 65536 pixels, so a 256 x 256 draw keeps the cache and a 257 x
                // 256 draw frees it.
                freeUpDrawableCache(currentDrawable);
            }
            } finally {
                lock.unlock();
            }

            // Detaches the bitmap from the canvas before returning it.
            canvas.setBitmap(null);
            return bitmap;
        }
        return null;
    }

    @NotNull
    @Override
    protected ImageSize decodeSize() {
        lock.lock();
        try {
            Drawable currentDrawable = getDrawable();
            if (currentDrawable == null) {
                return ImageSize.EMPTY;
            }
            // Size is measured in the enabled state, because a state list drawable can report a
            // different intrinsic size for each state.
            currentDrawable.setState(new int[]{android.R.attr.state_enabled});

            // Intrinsic sizes are in pixels. A plain Drawable reports -1 for both, as the empty
            // drawable built in getDrawable does.
            return new ImageSize(currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Drawable getDrawable() {
        Drawable mDrawable = drawable;
        lock.lock();
        try {
        int UI_MODE_NIGHT_YES = 0x00000020;
        int UI_MODE_NIGHT_MASK = 0x00000030;
        // Reads night mode from the default theme context: the uiMode bits under the night mask
        // equal the night-yes value only when night mode is on. The two constants have the values
        // of the matching Configuration constants.
        boolean isDarkModeOn = (ImageSource.defaultThemeContext.getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK)
                == UI_MODE_NIGHT_YES;
        // Builds a drawable on first use, and again whenever night mode differs from the flag
        // recorded at the last resource load.
        if (mDrawable == null || isDarkModeOn != isDrawableDarkMode) {
            switch (sourceType) {
                case RESOURCE:
                    isDrawableDarkMode = isDarkModeOn;
                    // Records the current mode, then loads through DrawableLoader with the themed
                    // context.
                    mDrawable = DrawableLoader.getDrawable(ImageSource.defaultThemeContext, resourceId);
                    break;
                case URI:
                    try {
                        XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
                        // URI sources are parsed from the input stream with a namespace-aware pull
                        // parser.
                        xmlFactory.setNamespaceAware(true);

                        XmlPullParser xpp = xmlFactory.newPullParser();

                        InputStream inputStream = getInputStream();

                        xpp.setInput(inputStream, null);
                        // The parser reads from the stream, so it is closed only after parsing.
                        try {
                            // Moves to the root tag, the position createFromXmlInner starts
                            // reading from.
                            xpp.nextTag();
                            mDrawable = Drawable.createFromXmlInner(getResources(), xpp, Xml.asAttributeSet(xpp));
                        } finally {
                            inputStream.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any failure leaves mDrawable unchanged: null on the first load,
                        // otherwise the previously loaded drawable.
                        e.printStackTrace();
                    }
                    break;
            }

            if (mDrawable == null) {
                // When nothing could be loaded, a drawable that draws nothing and reports
                // transparent opacity is used, so this method never returns null.
                mDrawable = new Drawable() {
                    @Override
                    public void draw(@NonNull Canvas canvas) {
                    }

                    @Override
                    public void setAlpha(int alpha) {
                    }

                    @Override
                    public void setColorFilter(ColorFilter colorFilter) {
                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.TRANSPARENT;
                    }
                };
            }

            // Cached for later calls; recycle clears it.
            drawable = mDrawable;
        }
        } finally {
            lock.unlock();
        }
        return mDrawable;
    }

    @Override
    public ViewState[] getStateList() {
        ViewState[] mStateSets;
        mStateSets = stateList;
        // Checked first without the lock and again under it, so concurrent first calls parse the
        // XML only once.
        if (mStateSets == null) {
            lock.lock();
            try {
                mStateSets = stateList;
                if (mStateSets == null) {
                    Drawable stateSource = getDrawable();

                    if (stateSource.isStateful()) {
                        // State sets are read from the resource XML found by resourceId.
                        XmlResourceParser xmlPullParser = getResources().getXml(resourceId);
                        try {
                            mStateSets = parseStatesFromXml(xmlPullParser);
                        } finally {
                            xmlPullParser.close();
                        }
                        stateList = mStateSets;
                    } else {
                        // Drawables that are not stateful cache an empty array, so the check is
                        // not repeated.
                        stateList = mStateSets = new ViewState[0];
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return mStateSets;
    }

    @Override
    public boolean isStateful() {
        lock.lock();
        try {
            Drawable bd = getDrawable();
            if (bd != null) {
                // True for drawables, such as state lists, whose appearance depends on the state
                // set.
                return bd.isStateful();
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void recycle() {
        lock.lock();
        try {
            // Only drops the reference; the next getDrawable call loads the drawable again.
            drawable = null;
        } finally {
            lock.unlock();
        }
    }

}
