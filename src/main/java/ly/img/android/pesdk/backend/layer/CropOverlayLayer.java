/*
 * Draws the crop frame over the editor preview and turns touch gestures into crop-rectangle
 * changes. createScreenRect maps the crop rect from TransformSettings into screen space with a
 * given matrix, and onDrawUI paints the dimming, corner marks, grid and border lines around that
 * rect. onMotionEvent handles a gesture in three phases. When motionEvent.isFinished() holds it
 * records the starting state and picks either a corner within snap distance or a whole-rect move.
 * Later events drag that corner through moveHandle and commitCropRect, or pan and zoom a copy of
 * startRect. On action-up it pushes the final rect to the show state. The fields matrix,
 * anchorX/anchorY, startRect, activeEdge and startZoom carry state between the phases, so each
 * move event depends on the earlier start event.
 */
package ly.img.android.pesdk.backend.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.AbstractLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.GeometryUtils;
import ly.img.android.pesdk.utils.PooledMotionEvent;

import export.GlCanvas;
import transform.FrameRect;
import transform.TransformMatrix;

public class CropOverlayLayer extends AbstractLayer {

    /**
     * The sizes below are in density-independent units, and each one is multiplied by uiDensity
     * where it is used.
     */
    public static float cornerHeight = 14;
    public static float snapDistance = 40;
    public static float handleOffset = 8;
    public static int frameColor = 0x99FFFFFF;
    public static int dimColor = 0xAA000000;
    public static int framePaintColor = 0x66FFFFFF;

    public static int cornerColor = 0xFFFFFFFF;
    public static float cornerStrokeWidth = 2f;
    public static float borderWidth = 2f;
    public static float gridStrokeWidth = 1f;

    /**
     * These are computed once, when the class is initialised. Changing cornerHeight or borderWidth
     * later does not update them. The inset is the corner length plus the border width, so the
     * border lines in drawCorners start beyond the corner strokes.
     */
    public static float cornerWidth = cornerHeight;
    public static float cornerInsetX = cornerHeight + borderWidth;
    public static float cornerInsetY = cornerHeight + borderWidth;

    /**
     * This is set by setImageRect and is null until then, so applyCropRect does nothing before it
     * is set. moveHandle and adjustEdgePair clamp points against it after mapping them through the
     * inverse of the screen matrix.
     */
    private Rect imageRect;
    /**
     * In corner mode this is the screen position of the grabbed corner at gesture start. In move
     * mode it is the crop rect's center at gesture start.
     */
    private float anchorX, anchorY;
    /**
     * A copy of screenMatrix taken at gesture start. Later move events use this copy rather than
     * screenMatrix, so the handle math stays in the frame the gesture began in.
     */
    private TransformMatrix matrix = TransformMatrix.obtainPermanent();

    private final TransformSettings transformSettings = getStateHandler().getStateModel(TransformSettings.class);

    private float scale = 1;
    private float[] offset = {0, 0};
    /**
     * The crop rect at gesture start. Move mode rebuilds the rect from this copy on every event,
     * so zoom and offset are applied to the original rect and do not accumulate.
     */
    private FrameRect startRect = FrameRect.obtain();
    /**
     * The corner being dragged. It is null during a whole-rect move, and it is forced to null when
     * more than one pointer is down.
     */
    private GlCanvas activeEdge = null;

    /**
     * This is true only until the first refreshEnabled call, which then pushes the crop rect with
     * commit set to false.
     */
    private boolean initialized = true;
    /**
     * A scratch rect reused by moveHandle on each call. Only the active corner is copied back from
     * it.
     */
    private FrameRect tempRect = FrameRect.obtain();

    private Paint framePaint;
    private Path path;
    private Paint paint;
    private Paint clearPaint;

    @Override
    public boolean isRelativeToCrop() {
        return false;
    }

    public CropOverlayLayer(StateHandler stateHandler) {
        super(stateHandler);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(framePaintColor);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame stroke around the image is one density-independent pixel wide.
        framePaint.setStrokeWidth(uiDensity);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        // The CLEAR transfer mode erases the pixels it covers. drawCircleMask uses it to punch a
        // circle out of the dim fill.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Returns a FrameRect from the pool, which the caller must recycle. When the aspect is fixed,
     * both the current and the fixed ratio are set so that later handle edits keep it. The handle
     * size is handleOffset scaled by density, for example 8 × 3 = 24 px.
     */
    private FrameRect createScreenRect(TransformMatrix matrix) {
        FrameRect out = transformSettings.getTransformedCropRect(FrameRect.obtainEmpty(), matrix);

        if (transformSettings.isAspectFixed()) {
            out.setAspectRatio((float) transformSettings.getAspectRatio());
            out.setFixedAspectRatio((float) transformSettings.getAspectRatio());
        }

        out.setHandleSize(handleOffset * uiDensity);
        return out;
    }

    @Override
    protected void onShowStateChanged(EditorShowState showState) {
        super.onShowStateChanged(showState);
    }


    @Override
    public boolean doRespondOnClick(@NonNull PooledMotionEvent motionEvent) {
        return false;
    }

    @Override
    protected void onAttachedToUI(StateHandler stateHandler) {
        super.onAttachedToUI(stateHandler);
    }

    @Override
    protected void onDetachedFromUI(StateHandler stateHandler) {
        super.onDetachedFromUI(stateHandler);
    }

    /**
     * Pushes the stored crop rect to the show state with commit set to true as soon as the layer
     * becomes active.
     */
    @Override
    public void onActivated() {
        super.onActivated();
        applyCropRect(true, true);
        invalidate();
    }

    /**
     * Notifies that the crop rect changed before pushing it with commit set to false.
     * applyCropRect notifies again unless it returns early.
     */
    @Override
    public void onDeactivated() {
        super.onDeactivated();
        transformSettings.onCropRectChanged();
        applyCropRect(false, true);
        invalidate();
    }

    /**
     * After the first call, enabling passes commit true. Disabling always passes commit false and
     * also resets initialized.
     */
    protected void refreshEnabled() {
        if (!initialized && isEnabled) {
            applyCropRect(isEnabled, true);
        } else {
            initialized = false;
            applyCropRect(isEnabled, false);
        }
        invalidate();
    }

    /**
     * Returns early while the image or the view has zero or negative size, for example before
     * layout when viewBounds is empty. In that case the show state and settings are left
     * untouched. The commit flag is passed to applyToShowState as its immediate flag.
     */
    private void applyCropRect(boolean animate, boolean commit) {
        if (imageRect == null || imageRect.width() <= 0 || imageRect.height() <= 0
                || viewBounds.width() <= 0 || viewBounds.height() <= 0) {
            return;
        }

        // Reset DisplayState
        scale = 1;
        offset[0] = 0;
        offset[1] = 0;

        FrameRect cropRect = transformSettings.getCropRect();

        applyToShowState(cropRect, animate, commit);
        // The rect from getCropRect is recycled by the caller, here and in every other use in this
        // class.
        cropRect.recycle();

        transformSettings.onCropRectChanged();
    }

    protected void invalidateView() {
        invalidate();
    }

    /**
     * The order matters. The mask and the dimming are painted first, so that the corners, grid and
     * border lines are drawn on top of the dark fill. The image frame is drawn in image
     * coordinates through concat(screenMatrix), and save/restore keeps the rest of the drawing in
     * screen coordinates.
     */
    @Override
    public void onDrawUI(Canvas canvas) {
        if (isEnabled) {

            if (getShowState().isGridVisible()) {
                canvas.save();
                canvas.concat(screenMatrix);
                canvas.drawRect(imageRect, framePaint);
                canvas.restore();
            }

            FrameRect cropRect = createScreenRect(screenMatrix);

            // For aspects with a crop mask, the whole canvas is dimmed first and a circle is then
            // cleared inside the crop rect.
            if (transformSettings.getCurrentAspect().isCropMaskEnabled())
                drawCircleMask(canvas, cropRect);

            drawDimOutside(canvas, cropRect);

            drawCorner(canvas, cropRect, GlCanvas.TOP_LEFT);
            drawCorner(canvas, cropRect, GlCanvas.TOP_RIGHT);
            drawCorner(canvas, cropRect, GlCanvas.BOTTOM_RIGHT);
            drawCorner(canvas, cropRect, GlCanvas.BOTTOM_LEFT);

            drawGrid(canvas, cropRect);

            drawCorners(canvas, cropRect);

            cropRect.recycle();
        }
    }


    @Override
    public void onMotionEvent(@NonNull PooledMotionEvent motionEvent) {
        super.onMotionEvent(motionEvent);

        // Corner drags read the mapped finger point and the transform diff from this parent event.
        // Whole-rect moves read the diff from motionEvent itself.
        PooledMotionEvent event = motionEvent.getParent();

        if (isEnabled) {
            FrameRect cropRect = transformSettings.getCropRect();
            // When the finger lifts, the final crop rect is pushed to the show state with
            // immediate set to true.
            if (motionEvent.isActionUp()) {
                FrameRect rect = transformSettings.getCropRect();
                applyToShowState(rect, true, true);
                rect.recycle();
            } else if (motionEvent.isFinished()) {
                matrix.set(screenMatrix);
                FrameRect screenRect = createScreenRect(matrix);
                activeEdge = (motionEvent.getPointerCount() == 1) ? findNearestEdge(screenRect, event.getMappedPoint(0)) : null;
                if (activeEdge != null) {
                    float[] point = screenRect.getEdgePoint(activeEdge);
                    anchorX = point[0];
                    anchorY = point[1];

                    // The zoom at gesture start is kept so that applyZoomedMove works relative to
                    // it rather than to the zoom the drag has already changed.
                    startZoom = getShowState().getZoom();
                    matrix.set(screenMatrix);
                    startRect.set(cropRect);
                } else {
                    anchorX = cropRect.centerX();
                    anchorY = cropRect.centerY();
                    startRect.set(cropRect);
                }
                screenRect.recycle();
            } else {
                FrameRect screenRect = createScreenRect(matrix);

                if (activeEdge != null) {

                    PooledMotionEvent.TransformDiff diff = event.getTransformDiff();

                    // The target is the start corner plus the finger displacement. For example, an
                    // anchor of (100, 200) with a diff of (15, −5) gives (115, 195).
                    float[] point = new float[]{anchorX + diff.xDiff, anchorY + diff.yDiff};
                    diff.recycle();

                    // moveHandle clamps the corner to the image, and commitCropRect then writes
                    // the screen rect back into the settings through the same matrix.
                    boolean changed = moveHandle(matrix, screenRect, point, transformSettings.isAspectFixed());
                    commitCropRect(matrix, screenRect);

                    // With a fixed aspect that wasn't clamped, the view is not moved. Otherwise
                    // the corner's final screen point is mapped back through the inverse matrix
                    // and then through the settings' transformation, and the show state moves to
                    // keep it under the finger.
                    if (!transformSettings.isAspectFixed() || changed) {
                        float[] mappedPoint = screenRect.getEdgePoint(activeEdge);
                        TransformMatrix inv = matrix.getInverse();
                        inv.mapPoints(mappedPoint);
                        inv.recycle();
                        TransformMatrix transformation = transformSettings.getTransformation();
                        transformation.mapPoints(mappedPoint);
                        transformation.recycle();
                        getShowState().applyZoomedMove(startZoom, mappedPoint, point);
                    }
                } else {
                    PooledMotionEvent.TransformDiff diff = motionEvent.getTransformDiff();
                    cropRect.set(startRect);
                    // The inverse of the pinch factor is passed, so a pinch factor of 2 gives
                    // zoom(0.5).
                    cropRect.zoom(1 / diff.scale);
                    // The center moves opposite to the finger diff. A diff of (30, 0) shifts the
                    // center 30 left of the anchor.
                    cropRect.setCenter(anchorX - diff.xDiff, anchorY - diff.yDiff);
                    diff.recycle();
                    setCropRect(cropRect);

                    FrameRect rect = transformSettings.getCropRect();
                    // During a move, the rect is pushed with immediate set to false. The immediate
                    // push happens on action-up.
                    applyToShowState(rect, true, false);
                    rect.recycle();
                }
                screenRect.recycle();
            }
            cropRect.recycle();
            invalidate();
        }
    }

    /**
     * Each hit lowers the limit, so the closest corner strictly within snapDistance × density
     * wins. With a density of 2 the radius is 80 px. On a tie the earlier corner in EDGES is kept,
     * and null is returned when no corner is close enough.
     */
    public GlCanvas findNearestEdge(FrameRect frameRect, float[] fingerPos) {
        float distLimit = snapDistance * uiDensity;
        GlCanvas nearestEdge = null;

        for (GlCanvas edge : GlCanvas.EDGES) {
            float distance = distance(fingerPos, frameRect.getEdgePoint(edge));
            if (distance < distLimit) {
                distLimit = distance;
                nearestEdge = edge;
            }
        }
        return nearestEdge;
    }

    private float distance(float[] a, float[] b) {
        float _x = a[0] - b[0];
        float _y = a[1] - b[1];
        return (float) Math.sqrt(_x * _x + _y * _y);
    }

    /**
     * Returns whether any clamp happened. The result is false when the final corner has a NaN or
     * infinite coordinate, and screenRect is then left unchanged.
     */
    private boolean moveHandle(TransformMatrix matrix, FrameRect screenRect, float[] point,
                               boolean preserveAspect) {
        tempRect.set(screenRect);

        boolean isLimited = false;
        if (preserveAspect) {
            TransformMatrix inv = matrix.getInverse();
            float[] tempPoint = new float[4];

            // Each side of the image is tested in turn against the target point mapped into image
            // space.
            for (Side side : Side.values()) {
                tempPoint[0] = point[0];
                tempPoint[1] = point[1];
                inv.mapPoints(tempPoint);

                // When the target is beyond a side, the corner and its opposite corner are mapped
                // to image space. clampToSide then places the first point on that side, and the
                // result is mapped back to become the corner.
                if (side.isBeyond(tempPoint, imageRect)) {
                    float[] self = tempRect.getEdgePoint(activeEdge);
                    float[] opposite = tempRect.getEdgePoint(activeEdge.opposite());

                    tempPoint[0] = self[0];
                    tempPoint[1] = self[1];
                    tempPoint[2] = opposite[0];
                    tempPoint[3] = opposite[1];
                    inv.mapPoints(tempPoint);
                    side.clampToSide(tempPoint, imageRect);

                    if (isFinite(tempPoint[0]) && isFinite(tempPoint[1])) {
                        matrix.mapPoints(tempPoint);
                        tempRect.setEdgePoint(activeEdge, tempPoint[0], tempPoint[1]);
                        isLimited = true;
                    }
                }
            }
            // The target is used as it is only if no side clamped it.
            if (!isLimited) {
                tempRect.setEdgePoints(activeEdge, point);
            }
            inv.recycle();
        } else {
            tempRect.setEdgePoints(activeEdge, point);

            // The single | is used rather than ||, so all three adjustments run even after one of
            // them reports a limit. The two neighbouring corners are adjusted first, then the
            // dragged corner itself.
            isLimited =
                    adjustEdgePair(matrix, activeEdge.previous(), activeEdge.previous().next(), tempRect)
                            | adjustEdgePair(matrix, activeEdge.next(), activeEdge.next().previous(), tempRect)
                            | adjustEdgePair(matrix, activeEdge, activeEdge.opposite(), tempRect);
        }

        float[] finalPoint = tempRect.getEdgePoint(activeEdge);
        if (isFinite(finalPoint[0]) && isFinite(finalPoint[1])) {
            screenRect.setEdgePoints(activeEdge, finalPoint);
            return isLimited;
        }

        return false;
    }

    /**
     * NaN fails the self-comparison, and both infinities fail the MAX_VALUE bound.
     */
    public static boolean isFinite(float value) {
        return value == value && Math.abs(value) <= Float.MAX_VALUE;
    }

    /**
     * Only edgeA's point is ever moved. The points are re-read on every side iteration, so each
     * check sees the clamps made before it. Returns true if any side clamped.
     */
    public boolean adjustEdgePair(TransformMatrix mat, GlCanvas edgeA, GlCanvas edgeB, FrameRect rect) {
        TransformMatrix inv = mat.getInverse();

        boolean isLimited = false;

        float[] tempPoint = new float[4];

        for (Side side : Side.values()) {
            float[] selfPoint = rect.getEdgePoint(edgeA);
            float[] nextPoint = rect.getEdgePoint(edgeB);
            tempPoint[0] = selfPoint[0];
            tempPoint[1] = selfPoint[1];
            tempPoint[2] = nextPoint[0];
            tempPoint[3] = nextPoint[1];

            inv.mapPoints(tempPoint);

            if (side.isBeyond(tempPoint, imageRect)) {
                side.clampToSide(tempPoint, imageRect);
                if (isFinite(tempPoint[0]) && isFinite(tempPoint[1])) {
                    mat.mapPoints(tempPoint);

                    rect.setEdgePoint(edgeA, tempPoint[0], tempPoint[1]);
                    isLimited = true;
                }
            }
        }

        inv.recycle();

        return isLimited;
    }

    /**
     * The radius is half the width less the scaled border, floored. For example, a width of 300
     * with a border of 2 × 2 gives floor(296 / 2) = 148.
     */
    private void drawCircleMask(Canvas canvas, RectF cropRect) {
        float radius = (float) Math.floor((cropRect.width() - (borderWidth * uiDensity))
                / 2);
        canvas.drawColor(Color.parseColor("#99000000"));
        canvas.drawCircle(cropRect.centerX(), cropRect.centerY(), radius, clearPaint);
    }

    /**
     * The top and bottom bands span the full width, while the side bands cover only the rows
     * between them. No area is painted twice, so the dim stays even.
     */
    private void drawDimOutside(Canvas canvas, RectF cropRect) {
        paint.setColor(dimColor);
        paint.setStyle(Paint.Style.FILL);

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // Top
        canvas.drawRect(0, 0, w, cropRect.top, paint);

        // Left
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, paint);

        // Right
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, paint);

        // Bottom
        canvas.drawRect(0, cropRect.bottom, w, h, paint);
    }

    /**
     * The L-shape is built at the origin and then offset to the corner. Arm lengths are capped at
     * half the rect size. At a density of 3 an arm is 42 px, but it becomes 30 px on a rect 60 px
     * wide.
     */
    private void drawCorner(Canvas canvas, FrameRect frameRect, @NonNull GlCanvas edge) {
        paint.setColor(cornerColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cornerStrokeWidth * uiDensity);

        path.reset();

        float width = Math.min(cornerWidth * uiDensity, frameRect.getWidth() / 2);
        float height = Math.min(cornerHeight * uiDensity, frameRect.getHeight() / 2);

        switch (edge) {
            case TOP_LEFT:
                path.moveTo(0f, height);
                path.lineTo(0, 0);
                path.lineTo(width, 0);
                break;
            case TOP_RIGHT:
                path.moveTo(0f, height);
                path.lineTo(0, 0);
                path.lineTo(-width, 0);
                break;
            case BOTTOM_RIGHT:
                path.moveTo(0f, -height);
                path.lineTo(0, 0);
                path.lineTo(-width, 0);
                break;
            case BOTTOM_LEFT:
                path.moveTo(0f, -height);
                path.lineTo(0, 0);
                path.lineTo(width, 0);
                break;
            default:
                // Only the four corner values are drawn, and any other value throws.
                throw new RuntimeException("EDGE unknown");
        }

        float[] point = frameRect.getEdgePoint(edge);

        path.offset(point[0], point[1]);
        canvas.drawPath(path, paint);
    }

    /**
     * Each side's line is inset at both ends by the corner inset. Math.max keeps the end from
     * passing the start on small rects, which leaves a zero-length line.
     */
    private void drawCorners(Canvas canvas, RectF rect) {
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth * uiDensity);

        float xOffset = cornerInsetX * uiDensity;
        float yOffset = cornerInsetY * uiDensity;

        canvas.drawLines(new float[] {

                rect.left + xOffset, rect.top,
                Math.max(rect.right - xOffset, rect.left + xOffset), rect.top,

                rect.left, rect.top + yOffset,
                rect.left, Math.max(rect.bottom - yOffset, rect.top + yOffset),

                rect.right, rect.top + yOffset,
                rect.right, Math.max(rect.bottom - yOffset, rect.top + yOffset),

                rect.left + xOffset, rect.bottom,
                Math.max(rect.right - xOffset, rect.left + xOffset), rect.bottom,

        }, paint);
    }

    /**
     * Two horizontal and two vertical lines split the rect into thirds.
     */
    private void drawGrid(Canvas canvas, RectF rect) {
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(gridStrokeWidth * uiDensity);

        canvas.drawLines(new float[] {
                rect.left, rect.top + (rect.height() * 1f / 3f),
                rect.right, rect.top + (rect.height() * 1f / 3f),

                rect.left, rect.top + (rect.height() * 2f / 3f),
                rect.right, rect.top + (rect.height() * 2f / 3f),

                rect.left + (rect.width() * 1f / 3f), rect.top,
                rect.left + (rect.width() * 1f / 3f), rect.bottom,


                rect.left + (rect.width() * 2f / 3f), rect.top,
                rect.left + (rect.width() * 2f / 3f), rect.bottom,

        }, paint);

    }

    /**
     * Set when a corner grab starts, and read by applyZoomedMove on each later drag event.
     */
    private float startZoom = 1;

    protected void commitCropRect(final TransformMatrix cropMatrix, FrameRect screenRect) {
        transformSettings.applyScreenTransformation(cropMatrix, screenRect);
    }

    protected void setCropRect(FrameRect cropRect) {
        transformSettings.setCropRect(cropRect);
    }


    /**
     * If the show state isn't attached yet, the exception is swallowed, so calls made before
     * attachment change nothing.
     */
    private void applyToShowState(FrameRect cropRect, boolean animate, boolean immediate) {
        try {
            getShowState().setCropRect(cropRect, getShowState().getCropRectSource(), immediate);
        } catch (SettingsState.UnattachedStateException ignored) {
        }
    }

    @Override
    public void setImageRect(@NonNull Rect rect) {
        // The reference is stored as it is. Later clamping reads whatever the passed Rect holds at
        // that time.
        imageRect = rect;
    }

    /**
     * Each constant tests a point against one image edge and moves it onto that edge, taking the
     * other coordinate from GeometryUtils at that edge.
     */
    private enum Side {
        TOP {
            @Override
            boolean isBeyond(float[] point, Rect time) {
                return point[1] < time.top;
            }

            @Override
            void clampToSide(float[] point, Rect time) {
                point[0] = GeometryUtils.xAtY(point, time.top);
                point[1] = time.top;
            }
        }, BOTTOM {
            @Override
            boolean isBeyond(float[] point, Rect time) {
                return point[1] > time.bottom;
            }

            @Override
            void clampToSide(float[] point, Rect time) {
                point[0] = GeometryUtils.xAtY(point, time.bottom);
                point[1] = time.bottom;
            }
        }, LEFT {
            @Override
            boolean isBeyond(float[] point, Rect time) {
                return point[0] < time.left;
            }

            @Override
            void clampToSide(float[] point, Rect time) {
                // y is computed before x is overwritten, because yAtX reads the point.
                point[1] = GeometryUtils.yAtX(point, time.left);
                point[0] = time.left;
            }
        }, RIGHT {
            @Override
            boolean isBeyond(float[] point, Rect time) {
                return point[0] > time.right;
            }

            @Override
            void clampToSide(float[] point, Rect time) {
                point[1] = GeometryUtils.yAtX(point, time.right);
                point[0] = time.right;
            }
        };

        abstract boolean isBeyond(float[] point, Rect time);

        abstract void clampToSide(float[] point, Rect time);
    }


    /**
     * Equality depends only on the runtime class. Any two instances of exactly this class compare
     * equal, while subclasses do not.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass();
    }
}
