/*
 * Wraps an Android MotionEvent with a transform matrix and hands out pooled, reusable instances
 * that report mapped pointer positions, gesture changes and tap or double-tap state. Each non-root
 * event obtained through obtain() pulls a root event for the same native event, and the two feed
 * separate static TransformTrackers: singleTracker for non-root events and multiTracker for roots.
 * A tracker records the pointers when a gesture starts or its pointer count changes, and
 * getTransformDiff() compares that record with the latest event to produce a pooled TransformDiff
 * of distance, scale, angle and centre movement. Tap timing and the trackers live in static fields
 * shared by every instance. Callers must recycle() each obtained event and each TransformDiff so
 * both pools can reuse them.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import transform.FrameRect;
import transform.TransformMatrix;
import transform.TransformNode;

public class PooledMotionEvent implements TransformNode {

	private TransformMatrix matrix;
	private MotionEvent event;
	private boolean recycled;
	private boolean finished;
	private PooledMotionEvent parent;
	private float[] mappedPoints;

	private boolean isRoot = false;
	private TransformNode attachedTo = null;

	/**
	 * Up to six recycled events wait here for reuse; a full pool simply drops the extra instance.
	 */
	private static final PooledMotionEvent[] pool = new PooledMotionEvent[6];
	private static final Matrix identityMatrix = new Matrix();
	/**
	 * Wall-clock time of the last ACTION_DOWN, or 0 after a multi-pointer event so that the next
	 * timing check exceeds the tap window.
	 */
	private static long lastEventTime = 0;
	@NonNull
	private static final TransformTracker singleTracker = new TransformTracker();
	@NonNull
	private static final TransformTracker multiTracker = new TransformTracker();
	private static boolean tapDetected = false;
	private static boolean doubleTapDetected = false;
	private static boolean tapPending = false;

	private PooledMotionEvent(MotionEvent source, Matrix matrix, boolean isRoot) {
		reset(source, matrix, isRoot);
	}

	/**
	 * Exponential smoothing with factor 0.1, written into from in place; e.g. from {100}, values
	 * {200} gives {110}. With no earlier values or a different length, values are returned
	 * unchanged and become the new cache.
	 */
	private static float[] smoothPoints(float[] values, float[] from) {
		if (from == null || from.length != values.length) {
			return values;
		}

		float smoothSize = 0.1f;

		for (int i = 0; i < values.length; i++) {
			from[i] += (values[i] - from[i]) * smoothSize;
		}

		return from;
	}

	public static PooledMotionEvent obtain(MotionEvent nativeEvent) {
		return obtainInternal(nativeEvent, identityMatrix, false);
	}

	public static PooledMotionEvent obtain(MotionEvent nativeEvent, Matrix matrix) {
		return obtainInternal(nativeEvent, matrix, false);
	}

	/**
	 * Every non-null slot it scans is cleared, and the first recycled one is reset and returned;
	 * only when none is found is a new instance built.
	 */
	private static PooledMotionEvent obtainInternal(MotionEvent nativeEvent, Matrix matrix, boolean isRoot) {
		synchronized (pool) {
			for (int i = 0; i < pool.length; i++) {
				PooledMotionEvent pooledMotionEvent = pool[i];
				if (pooledMotionEvent != null) {
					pool[i] = null;
					if (pooledMotionEvent.recycled) {
						pooledMotionEvent.reset(nativeEvent, matrix, isRoot);
						return pooledMotionEvent;
					}
				}
			}
		}
		return new PooledMotionEvent(nativeEvent, matrix, isRoot);
	}

	/**
	 * Clearing the cached smoothing values makes the next diff start fresh from this gesture's
	 * record instead of easing from the previous gesture.
	 */
	private void refreshTracker() {
		if (isRoot) {
			TransformTracker.cachedScaleMulti = null;
			multiTracker.record(this);
			finished = true;
		} else {
			TransformTracker.cachedScaleSingle = null;
			singleTracker.record(this);
			finished = true;
		}
	}

	/**
	 * The diff is computed before the switch, so at ACTION_DOWN it still compares against the
	 * earlier gesture's record. A non-root event always obtains its own root, so its recycle()
	 * also returns that root.
	 */
	private void reset(MotionEvent nativeEvent, Matrix matrix, boolean isRoot) {
		recycled = false;
		finished = false;
		mappedPoints = null;
		this.isRoot = isRoot;

		if (isRoot) {
			this.parent = this;
		} else {
			this.parent = obtainInternal(nativeEvent, identityMatrix, true);
		}
		this.event = nativeEvent;
		if (this.matrix == null) {
			this.matrix = TransformMatrix.obtainPermanent();
		}
		this.matrix.set(matrix);

		TransformDiff diff = getTransformDiff();
		// Milliseconds since the last ACTION_DOWN.
		long currentTime = System.currentTimeMillis() - lastEventTime;

		switch (getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isRoot) {
					// A double tap needs this DOWN within 200 ms of the previous DOWN right after
					// a tap, e.g. DOWN at 0, UP at 80, DOWN at 150 sets tapPending; an UP at 230
					// (80 ms later, moved under 15) then sets doubleTapDetected.
					tapPending = tapDetected && !doubleTapDetected && currentTime < 200 && diff.distanceDiff < 15;
				}
				tapDetected = false;
				doubleTapDetected = false;
				refreshTracker();
				lastEventTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				if (isRoot && currentTime < 200 && diff.distanceDiff < 15) {
					tapDetected = true;
					doubleTapDetected = tapPending;
				}
				break;
		}

		diff.recycle();

		if (getPointerCount() != 1) {
			lastEventTime = 0;
		}

		// Re-records when pointers are added or removed mid-gesture so diffs don't compare
		// different pointer sets, but not on ACTION_UP, which keeps the last gesture's record for
		// the tap check.
		if ((isRoot ? multiTracker : singleTracker).getPointerCount() != getPointerCount()) {
			if (!isActionUp()) {
				refreshTracker();
			}
		}
	}

	public float[] getMappedPoint(int index) {
		return fillMappedPoint(index, new float[2]);
	}

	/**
	 * Maps the raw pointer position through this event's matrix and writes it into outPoint, which
	 * must hold at least two floats.
	 */
	public float[] fillMappedPoint(int index, float[] outPoint) {
		outPoint[0] = event.getX(index);
		outPoint[1] = event.getY(index);

		matrix.mapPoints(outPoint);

		return outPoint;
	}

	public PooledMotionEvent getParent() {
		return parent;
	}

	public boolean isTapDetected() {
		// Tap state is kept only for root events, so a non-root event asks its root.
		return isRoot ? tapDetected : parent.isTapDetected();
	}

	public boolean isDoubleTapDetected() {
		return doubleTapDetected;
	}

	public boolean hasMappedPoints() {
		return mappedPoints != null;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Runs the raw pointer position through a pooled FocusTransform set up with matrixForTest, and
	 * checks the result against the frame; the finally block returns the transform even if the
	 * test throws.
	 */
	public boolean isPointerInside(final int pointerIndex, FrameRect frameToTest, TransformMatrix matrixForTest) {
		FocusTransform checkTransform = FocusTransform.obtain();
		try {
			checkTransform.setTransformation(matrixForTest, 1, 1);
			checkTransform.setPosition(event.getX(pointerIndex), event.getY(pointerIndex), 0, 0);

			return frameToTest.contains(
					checkTransform.getPositionX(),
					checkTransform.getPositionY());
		} finally {
			checkTransform.recycle();
		}
	}

	public boolean isFirstPointerInside(FrameRect frameToTest) {
		return isPointerInside(0, frameToTest, null);
	}

	public boolean isActionDown() {
		return getAction() == MotionEvent.ACTION_DOWN;
	}

	public boolean isActionUp() {
		return getAction() == MotionEvent.ACTION_UP;
	}

	@NonNull
	public TransformDiff getTransformDiff() {
		if (isRoot) {
			return multiTracker.computeDiff(this);
		} else {
			return singleTracker.computeDiff(this);
		}
	}

	/**
	 * Stores the given point mapped back by the inverse matrix into raw event coordinates, which
	 * switches the trackers to single-pointer mode on their next record. An event whose tracker
	 * was already recorded is re-recorded so the new point takes effect at once.
	 */
	public void setPoint(float x, float y) {
		mappedPoints = new float[]{x, y};
		TransformMatrix inverseMatrix = matrix.getInverse();
		inverseMatrix.mapPoints(mappedPoints);
		inverseMatrix.recycle();
		if (isFinished()) {
			refreshTracker();
		}
	}

	@Override
	public TransformNode getNodeParent() {
		return attachedTo;
	}

	@Override
	public void setParent(TransformNode node) {
		attachedTo = node;
	}

	@Override
	public void recycle() {
		// The flag is set before the parent is recycled, which stops a root, whose parent is
		// itself, from recursing forever.
		if (!recycled) {
			recycled = true;
			if (parent != null) {
				parent.recycle();
			}
			synchronized (pool) {
				for (int i = 0; i < pool.length; i++) {
					if (pool[i] == null) {
						pool[i] = this;
						break;
					}
				}
			}
		}
	}

	@Override
	public void onCleared() {

	}

	public int getAction() {
		// Masking drops the pointer index bits, so secondary-pointer actions come out as
		// ACTION_POINTER_DOWN or ACTION_POINTER_UP, never as DOWN or UP.
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	/**
	 * Takes the latest centre from a fresh diff and recycles the diff before returning, so the
	 * caller gets values without owning a pooled object.
	 */
	public float[] getTransformDiffPoints(float[] outValues) {
		TransformDiff transformDiff = getTransformDiff();
		transformDiff.getCurrentPoint(outValues);
		transformDiff.recycle();

		return outValues;
	}

	public int getPointerCount() {
		return event.getPointerCount();
	}

	/**
	 * Pooled result of TransformTracker.computeDiff, filled through setValues; holders must call
	 * recycle() when done, and its fields must not be read afterwards.
	 */
	public static class TransformDiff implements TransformNode {
		private static final TransformDiff[] pool = new TransformDiff[20];
		private volatile boolean recycled = false;
		private TransformNode parent = null;

		public float distance;
		public float distanceDiff;
		public float angleDiff;
		public float xDiff;
		public float yDiff;
		public float scale;
		public float currentX;
		public float currentY;
		public float startX;
		public float startY;
		public float previousX;
		public float previousY;

		private void getCurrentPoint(float[] outValues) {
			outValues[0] = currentX;
			outValues[1] = currentY;
		}

		private static TransformDiff obtain(float distance,
		                                    float distanceDiff,
		                                    float angleDiff,
		                                    float xDiff,
		                                    float yDiff,
		                                    float scale,
		                                    float currentX,
		                                    float currentY,
		                                    float startX,
		                                    float startY,
		                                    float previousX,
		                                    float previousY) {
			// Same reuse scheme as the event pool, with twenty slots.
			synchronized (pool) {
				for (int i = 0; i < pool.length; i++) {
					TransformDiff transformDiff = pool[i];
					if (transformDiff != null) {
						pool[i] = null;
						if (transformDiff.recycled) {
							transformDiff.recycled = false;
							return transformDiff.setValues(distance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, previousX, previousY);
						}
					}
				}
			}
			return new TransformDiff().setValues(distance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, previousX, previousY);
		}

		private TransformDiff setValues(float distance, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float previousX, float previousY) {
			this.distance = distance;
			this.distanceDiff = distanceDiff;
			this.angleDiff = angleDiff;
			this.xDiff = xDiff;
			this.yDiff = yDiff;
			this.scale = scale;
			this.currentX = currentX;
			this.currentY = currentY;
			this.startX = startX;
			this.startY = startY;
			this.previousX = previousX;
			this.previousY = previousY;

			return this;
		}

		@Override
		public TransformNode getNodeParent() {
			return parent;
		}

		@Override
		public void setParent(TransformNode node) {
			parent = node;
		}

		@Override
		public void recycle() {
			if (!recycled) {
				recycled = true;
				synchronized (pool) {
					for (int i = 0; i < pool.length; i++) {
						if (pool[i] == null) {
							pool[i] = this;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onCleared() {

		}

		@Override
		public String toString() {
			return "TransformDiff{" +
					"isRecycled=" + recycled +
					", distanceDiff=" + distanceDiff +
					", angleDiff=" + angleDiff +
					", xDiff=" + xDiff +
					", yDiff=" + yDiff +
					", scale=" + scale +
					", currentX=" + currentX +
					", currentY=" + currentY +
					", startX=" + startX +
					", startY=" + startY +
					'}';
		}
	}

	/**
	 * Holds the pointer positions recorded for one gesture; its previous tracker gets every later
	 * event with the same pointer count, so comparing the two gives the change since the last
	 * refreshTracker().
	 */
	private static class TransformTracker {

		private float[][] pointHistory;
		private TransformMatrix matrix;
		private TransformTracker previous;
		private boolean singlePointer = false;
		private static float[] cachedScaleSingle;
		private static float[] cachedScaleMulti;

		TransformTracker() {
			pointHistory = new float[1][2];
			matrix = TransformMatrix.obtainPermanent();
		}

		@NonNull
		TransformDiff computeDiff(@NonNull PooledMotionEvent pooledMotionEvent) {
			// On first use previous is created from this event, so the first diff has zero
			// movement and a scale of 1.
			TransformTracker tracker = previous;
			if (tracker == null) {
				tracker = new TransformTracker();
				tracker.record(pooledMotionEvent);
				previous = tracker;
			} else if (pooledMotionEvent.getPointerCount() == tracker.getPointerCount()) {
				tracker.record(pooledMotionEvent);
			}

			matrix.set(pooledMotionEvent.matrix);

			float[] currentCenterPoint = getCenter();
			float[] previousCenterPoint = tracker.getCenter();
			// Positive when the pointers have spread apart since the recorded start; the radius
			// mapping converts it into matrix space while copySign keeps the direction.
			float targetDistanceDiff = tracker.getDistance() - getDistance();
			float targetAngle = tracker.computeRotation(matrix) - computeRotation(matrix);

			matrix.mapPoints(previousCenterPoint);
			matrix.mapPoints(currentCenterPoint);
			targetDistanceDiff = Math.copySign(matrix.mapRadius(targetDistanceDiff), targetDistanceDiff);

			float currentDistance = tracker.getDistance();
			float currentDistanceDiff = targetDistanceDiff;
			float currentAngle = targetAngle;
			// Ratio of latest to recorded pointer distance, e.g. 300 over 150 gives a scale of 2;
			// getDistance never returns less than 1, so the division cannot be by zero.
			float currentScale = tracker.getDistance() / getDistance();

			float[] inValues = new float[]{
					currentDistance,
					currentDistanceDiff,
					currentScale
			};

			// Distance, distance change and scale are smoothed only in multi-pointer mode; the
			// angle is passed through unsmoothed.
			if (!singlePointer) {
				if (pooledMotionEvent.isRoot) {
					inValues = smoothPoints(inValues, cachedScaleMulti);
					cachedScaleMulti = inValues;
				} else {
					inValues = smoothPoints(inValues, cachedScaleSingle);
					cachedScaleSingle = inValues;
				}
			}

			float previousX = Float.NaN, previousY = Float.NaN;
			// Stays NaN unless the latest record holds two entries; in single-pointer mode index 0
			// is the raw pointer, otherwise index 1 is the second pointer.
			if (tracker.pointHistory.length > 1) {
				int previousPointerIndexForX;
				int previousPointerIndexForY;

				if (tracker.singlePointer) {
					previousPointerIndexForX = 0;
					previousPointerIndexForY = 0;
				} else {
					previousPointerIndexForX = 1;
					previousPointerIndexForY = 1;
				}

				previousX = tracker.pointHistory[previousPointerIndexForX][0];
				previousY = tracker.pointHistory[previousPointerIndexForY][1];
			}


			// The latest centre goes into currentX and currentY and the recorded centre into
			// startX and startY, so xDiff and yDiff are the latest centre minus the recorded one.
			return TransformDiff.obtain(
					inValues[0],
					inValues[1],
					currentAngle,
					previousCenterPoint[0] - currentCenterPoint[0],
					previousCenterPoint[1] - currentCenterPoint[1],
					inValues[2],
					previousCenterPoint[0],
					previousCenterPoint[1],
					currentCenterPoint[0],
					currentCenterPoint[1],
					previousX,
					previousY
			);
		}

		/**
		 * Angle in degrees in [0, 360) of the line between the two entries after mapping; e.g.
		 * (0,0) and (10,10) give atan2(-10,-10) = -135, returned as 225. Any other entry count
		 * yields 0.
		 */
		float computeRotation(Matrix matrix) {
			if (pointHistory.length == 2) {
				float[] a = pointHistory[0];
				float[] b = pointHistory[1];
				float[] testPoints = new float[]{a[0], a[1], b[0], b[1]};
				matrix.mapPoints(testPoints);

				float deltaY = testPoints[1] - testPoints[3];
				float deltaX = testPoints[0] - testPoints[2];
				float angle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
				//CHECKSTYLE:OFF
				return (angle < 0.0f) ? angle + 360.0f : angle;
				//CHECKSTYLE:ON
			} else {
				return 0;
			}
		}

		/**
		 * With three or more pointers only the first one is used as the centre.
		 */
		float[] getCenter() {
			if (singlePointer) {
				float[] point = pointHistory[1];
				return new float[]{
						point[0],
						point[1]
				};
			} else if (pointHistory.length == 2) {
				float[] a = pointHistory[0];
				float[] b = pointHistory[1];
				return new float[]{
						0.5f * (a[0] + b[0]),
						0.5f * (a[1] + b[1])
				};
			} else {
				float[] floats = pointHistory[0];
				return new float[]{
						floats[0],
						floats[1],
				};
			}
		}

		/**
		 * In single-pointer mode the two entries are the raw pointer and the setPoint position, so
		 * the distance is measured between those.
		 */
		public float getDistance() {
			if (pointHistory.length == 2) {
				float[] a = pointHistory[0];
				float[] b = pointHistory[1];
				float ax = a[0];
				float bx = b[0];
				float ay = a[1];
				float by = b[1];

				return Math.max(
						(float) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by)),
						1f
				);
			}

			return 1;
		}

		int getPointerCount() {
			return singlePointer ? 1 : pointHistory.length;
		}

		/**
		 * Recording cascades into previous first, so a refresh resets both the start record and
		 * the latest record to the same event.
		 */
		public void record(@NonNull PooledMotionEvent pooledMotionEvent) {
			if (previous != null) {
				previous.record(pooledMotionEvent);
			}

			singlePointer = pooledMotionEvent.hasMappedPoints();
			// Two slots in single-pointer mode: index 0 for the raw pointer and index 1 for the
			// setPoint position.
			pointHistory = new float[singlePointer ? 2 : pooledMotionEvent.getPointerCount()][];

			int len = Math.min(pooledMotionEvent.getPointerCount(), pointHistory.length);

			for (int i = 0; i < len; i++) {
				float[] pointerHistory = pointHistory[i];

				if (pointerHistory == null) {
					pointerHistory = new float[2];
					pointHistory[i] = pointerHistory;
				}

				pointerHistory[0] = pooledMotionEvent.event.getX(i);
				pointerHistory[1] = pooledMotionEvent.event.getY(i);
			}

			if (singlePointer) {
				pointHistory[1] = new float[]{
						pooledMotionEvent.mappedPoints[0],
						pooledMotionEvent.mappedPoints[1]
				};
			}
		}
	}
}
