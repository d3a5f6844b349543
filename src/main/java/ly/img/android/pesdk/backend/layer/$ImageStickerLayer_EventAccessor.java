/*
 * Builds ImageStickerLayer's event tables by copying the tables of one TransformCallbacks instance
 * into new TreeMaps and then adding four main-thread calls of its own. Because these are copies,
 * the additions leave the maps of TransformCallbacks unchanged, and a put on a copied key would
 * replace that entry. The init call is the one TransformCallbacks gives.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes editor events to the ImageStickerLayer: the transformation of the editor through
 * TransformCallbacks; a new sticker source loads its picture again; a new colour, place or flip
 * draws it again.
 */
public class $ImageStickerLayer_EventAccessor implements EventAccessor {
    /**
     * Made once when the class loads; its maps are copied below, so later changes to them are not
     * seen here.
     */
    private static final TransformCallbacks transformCallbacks = new TransformCallbacks();
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>(transformCallbacks.getSynchronyCalls());
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>(transformCallbacks.getMainThreadCalls());
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>(transformCallbacks.getWorkerThreadCalls());
    private static final Call initCall = transformCallbacks.getInitCall();

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static {
        // Only a config change calls refresh, which loads the sticker's picture again through its
        // load task; the colour, position and flip changes call render instead.
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", (Call) (h, o, lifecycle) ->
                ((ImageStickerLayer) o).refresh());
        mainThreadCalls.put("ImageStickerLayerSettings.COLOR_FILTER", (Call) (h, o, lifecycle) ->
                ((ImageStickerLayer) o).render());
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.POSITION", (Call) (h, o, lifecycle) ->
                ((ImageStickerLayer) o).render());
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.FLIP", (Call) (h, o, lifecycle) ->
                ((ImageStickerLayer) o).render());
    }
}
