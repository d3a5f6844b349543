/*
 * Keeps the crop, rotation, horizontal flip, aspect and crop-mask state of an image, and turns it
 * into pixel crop rectangles and rotation matrices. The crop is stored as a RelativeRect holding
 * fractions of the image size. computeCropRect maps it onto the pixel image rect from LoadState,
 * and fitCropToAspect shrinks and recentres the result so it keeps the chosen aspect and, once
 * rotated, stays inside the image. The last pixel result is cached in cachedCropRect. Most setters
 * clear cacheValid and call markChanged with an event name so listeners refresh. Three fair
 * read-write locks guard the image rect, the rotation pair and the crop cache.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import config.ConfigOption

import transform.FrameRect
import transform.RelativeRect
import transform.TransformMatrix

import ly.img.android.pesdk.utils.MathUtils

/**
 * Holds the current state of a Transformation
 */
open class TransformSettings : AbsLayerSettings {
  val settingsId: Int? get() = 48
  override val toolId: String get() = "imgly_tool_transform"
  /**
   * Enabled only when the configuration supports ConfigOption.TRANSFORM; onReset checks this
   * before resetting crop and orientation.
   */
  fun isToolEnabled(): Boolean = supports(ConfigOption.TRANSFORM)

  constructor() : super()

  /**
   * Used by CREATOR to rebuild the settings from a Parcel.
   */
  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * The rotation of the image counted in steps of 90 degrees
   */
  protected var orientationRotationValue: Int by PropertyBuilder(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * The aspect the user chose; null means currentAspect derives one from the crop shape and the
   * aspect asset list.
   */
  private var aspect: CropAspect? by PropertyBuilder(
    null, CropAspect::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )
  /**
   * -1.0 marks that no ratio is stored, and aspectRatio then falls back to the LoadState image
   * aspect.
   */
  private var aspectRatioValue: Double by PropertyBuilder(
    -1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf<String>(), null, null, null, null, null
  )
  open val aspectRatio: Double get() {
    return if (aspectRatioValue != -1.0) {
      aspectRatioValue
    } else {
      getStateModel(LoadState::class.java).imageSize.aspect
    }
  }
  private var horizontalFlippedValue: Boolean by PropertyBuilder(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )
  /**
   * True only while a non-free aspect is set; setOrientation uses it to choose between freely
   * swapping width and height and searching for a matching aspect asset.
   */
  private var hasFixedAspect: Boolean by PropertyBuilder(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )
  /**
   * Fine rotation in degrees that effectiveRotation adds to the quarter-turn
   * orientationRotationValue.
   */
  private var orientationOffset: Float by PropertyBuilder(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * The crop in fractions of the image size, starting as the full image; every pixel crop rect is
   * derived from this value.
   */
  private var currentRelativeCropRect: RelativeRect by PropertyBuilder(
    RelativeRect(0.0, 0.0, 1.0, 1.0, 1.0), RelativeRect::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>(),
    null, null, null, null, null
  )

  /**
   * Last computed pixel crop; it is used only while cacheValid is true and it is not empty.
   */
  private val cachedCropRect = FrameRect.permanent(0f, 0f, 0f, 0f)
  private val cacheValid = AtomicBoolean(false)
  /**
   * Pixel bounds of the image, filled lazily by imageRect or replaced by applyLoadState.
   */
  private val cachedImageRect = Rect()
  /**
   * Scratch rect reused by applyScreenTransformation instead of allocating per call.
   */
  private val cachedScreenRect = RectF()

  /**
   * When forcePortraitCrop is non-null, currentAspect picks one of these two by crop orientation
   * instead of searching the asset list.
   */
  private val forcePortraitCrop: CropAspect? by PropertyBuilder(
    null, CropAspect::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )
  private val forceLandscapeCrop: CropAspect? by PropertyBuilder(
    null, CropAspect::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Scratch matrix reused by every fitCropToAspect call rather than obtained per call.
   */
  private val transformMatrix: TransformMatrix = TransformMatrix.obtainPermanent()
  /**
   * imageRectLock guards cachedImageRect, rotationLock guards the orientation value and offset
   * pair, and cropRectLock guards the crop cache.
   */
  private val imageRectLock = ReentrantReadWriteLock(true)
  private val rotationLock = ReentrantReadWriteLock(true)
  private val cropRectLock = ReentrantReadWriteLock(true)

  private var isCropMaskEnabled: Boolean by PropertyBuilder(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  private var shouldExportWithCropMask: Boolean by PropertyBuilder(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Copied from the aspect in setAspect; readable from outside but set only in this class.
   */
  var cropMaskColor: Int by PropertyBuilder(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )
    private set

  private var cropMaskCornerRadius: Float by PropertyBuilder(
    0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Flags the crop as changed on creation so listeners compute it once at start.
   */
  init {
    markChanged("TransformSettings.CROP_RECT")
  }

  // Lazily takes the image size from the LoadState
  private val imageRect: Rect
    get() {
      // An empty rect means no size has been loaded yet, so it is read from LoadState under the
      // write lock. Once it is filled, only applyLoadState replaces it.
      if (cachedImageRect.isEmpty) {
        imageRectLock.write {
          val imageSize = getStateModel(LoadState::class.java).imageSize
          cachedImageRect.set(0, 0, imageSize.width, imageSize.height)
        }
      }
      return cachedImageRect
    }

  /**
   * Returns the rectangle that holds the current RELATIVE crop in image coordinates.
   */
  open fun getRelativeCropRect(imageRect: Rect): RelativeRect {
    // Fits the stored relative crop to the given image, then writes the fitted pixel rect back as
    // the relative crop, so the stored value matches what is shown; applyCropRect also enforces
    // minCropScale.
    val cropRect = computeCropRect(FrameRect.obtain(), imageRect)
    val relativeCropRectValue = currentRelativeCropRect
    relativeCropRectValue.setRelativeToRect(imageRect, cropRect)

    applyCropRect(relativeCropRectValue)
    cropRect.recycle()
    cacheValid.set(false)
    return relativeCropRectValue
  }

  /**
   * Returns a pooled FrameRect that the caller must recycle, as getTransformation and
   * setOrientation do.
   */
  open fun getCropRect(): FrameRect = getCachedCropRect(FrameRect.obtain())

  open fun setCropRect(cropRect: FrameRect) {
    val relativeRect = currentRelativeCropRect
    imageRectLock.read {
      // Converts pixels to fractions under the read lock so applyLoadState cannot resize the image
      // mid-conversion.
      relativeRect.setRelativeToRect(imageRect, cropRect)
    }
    applyCropRect(relativeRect)
  }

  open fun onCropRectChanged() {
    markChanged("TransformSettings.CROP_RECT")
  }

  /**
   * A double-checked cache: the read lock serves a copy of a valid cache, and otherwise the write
   * lock recomputes. Inside the write block, compareAndSet flips cacheValid to true for the first
   * writer, which computes into multiRect and copies that into the cache. A later writer that
   * finds the cache already valid just copies it out. Every path leaves the result in multiRect
   * and returns it.
   */
  open fun getCachedCropRect(multiRect: FrameRect): FrameRect {
    cropRectLock.read {
      if (cacheValid.get() && !cachedCropRect.isEmpty()) {
        multiRect.set(cachedCropRect)
        return multiRect
      }
    }

    cropRectLock.write {
      if (cacheValid.compareAndSet(false, true) || cachedCropRect.isEmpty()) {
        imageRectLock.read {
          cachedCropRect.set(computeCropRect(multiRect, imageRect))
          cacheValid.set(true)
        }
      } else {
        multiRect.set(cachedCropRect)
      }
    }

    return multiRect
  }

  /**
   * Rotates by effectiveRotation around the crop centre, then mirrors across the vertical line
   * through that centre when flipped; the returned matrix is pooled.
   */
  open fun getTransformation(): TransformMatrix {
    val cropRect = getCropRect()
    val cropRectX = cropRect.centerX()
    val cropRectY = cropRect.centerY()
    cropRect.recycle()

    val matrix = TransformMatrix.obtain()
    matrix.setRotate(effectiveRotation, cropRectX, cropRectY)
    if (isHorizontallyFlipped()) {
      matrix.postScale(-1f, 1f, cropRectX, cropRectY)
    }

    return matrix
  }

  open fun getTransformedCropRect(cropRect: FrameRect, transformation: TransformMatrix): FrameRect =
    imageRectLock.read {
      computeTransformedCropRect(cropRect, transformation, imageRect)
    }

  open fun computeCropRectForTransformation(transformation: TransformMatrix): FrameRect =
    imageRectLock.read {
      computeTransformedCropRect(FrameRect.obtain(), transformation, imageRect)
    }

  /**
   * Fills cropRect with the fitted pixel crop, then lets the transformation's mapRectSize change
   * its size; cropRect is both the input buffer and the result.
   */
  open fun computeTransformedCropRect(cropRect: FrameRect, transformation: TransformMatrix, imageRect: Rect): FrameRect {

    computeCropRect(cropRect, imageRect)

    transformation.mapRectSize(cropRect, false)

    return cropRect
  }

  /**
   * With fitToAspect false, this returns the raw mapped crop, which isAspectChanged compares
   * against the chosen aspect.
   */
  open fun computeCropRect(multiRect: FrameRect, imageRect: Rect, fitToAspect: Boolean = true): FrameRect {
    currentRelativeCropRect.mapInto(multiRect, imageRect)

    if (fitToAspect) {
      fitCropToAspect(multiRect, imageRect)
    }

    return multiRect
  }


  /**
   * First, forces the chosen ratio by shrinking one side: a 400×200 crop (ratio 2) with required
   * ratio 1 becomes 200×200, and with required ratio 3 it becomes 400×133.3. Second, asks
   * fitRectInto for the largest size that fits the image at effectiveRotation, and shrinks again
   * if needed. Third, rotates the result, limits it to the image, and moves the unrotated crop to
   * that centre, so that step changes only the position.
   */
  private fun fitCropToAspect(cropRect: FrameRect, imageRect: Rect) {
    var cropWidth = cropRect.width().toDouble()
    var cropHeight = cropRect.height().toDouble()
    var cropAspectRatio = cropWidth / cropHeight

    val aspect = this.currentAspect
    var newSize = false

    if (aspect.isFreeCrop.not()) {
      val requiredAspectRatio = aspect.aspectRatio.toDouble()
      if (cropAspectRatio != requiredAspectRatio) {
        if (requiredAspectRatio >= cropAspectRatio) {
          cropHeight = cropWidth / requiredAspectRatio
          newSize = true
        } else if (requiredAspectRatio < cropAspectRatio) {
          cropWidth = cropHeight * requiredAspectRatio
          newSize = true
        }
        cropAspectRatio = requiredAspectRatio
      }
    }

    val rotated = FrameRect.obtain(cropRect)

    // The rotation centre is the crop centre, so fitRectInto measures how large this crop may be
    // at the current angle.
    transformMatrix.setRotate(effectiveRotation, cropRect.centerX(), cropRect.centerY())
    transformMatrix.fitRectInto(rotated, imageRect, true)

    val newMaxWidth = rotated.width().toDouble()
    val newMaxHeight = rotated.height().toDouble()
    val rotatedAspectRatio = newMaxWidth / newMaxHeight

    // Comparing ratios shows which side limits the crop: a crop wider than the fitted box is bound
    // by its width, otherwise by its height, and the other side follows from cropAspectRatio.
    if (cropAspectRatio >= rotatedAspectRatio && cropWidth > newMaxWidth) {
      newSize = true

      cropHeight = newMaxWidth / cropAspectRatio
      cropWidth = newMaxWidth
    } else if (cropAspectRatio <= rotatedAspectRatio && cropHeight > newMaxHeight) {
      newSize = true

      cropHeight = newMaxHeight
      cropWidth = newMaxHeight * cropAspectRatio
    }


    // Resizes around the old centre; the position is corrected in the next step.
    if (newSize) {
      val centerX = cropRect.centerX().toDouble()
      val centerY = cropRect.centerY().toDouble()
      val cropSizeX = cropWidth / 2.0
      val cropSizeY = cropHeight / 2.0

      cropRect.set(
        (centerX - cropSizeX).toFloat(),
        (centerY - cropSizeY).toFloat(),
        (centerX + cropSizeX).toFloat(),
        (centerY + cropSizeY).toFloat()
      )
    }

    // Rotates a copy to find where the crop lands inside the image; only its clamped centre is
    // copied back.
    rotated.set(cropRect)

    transformMatrix.setRotate(effectiveRotation, rotated.centerX(), rotated.centerY())
    transformMatrix.mapRect(rotated)

    rotated.limitTo(imageRect)
    cropRect.setCenter(rotated.centerX(), rotated.centerY())
    rotated.recycle()
  }

  /**
   * The flip is stored only as a flag; getTransformation turns it into a mirror around the crop
   * centre.
   */
  fun flipHorizontal(isFlipped: Boolean) {
    horizontalFlippedValue = isFlipped
    cacheValid.set(false)
    markChanged("TransformSettings.HORIZONTAL_FLIP")
  }

  /**
   * This method rotates the current image from what ever angle it is currently to the given [newOrientation]
   */
  open fun setOrientation(newOrientation: Int) {
    // The same parity (0↔180, 90↔270) keeps the crop as it is. Otherwise the crop's width and
    // height are swapped around its centre, for example 400×200 becomes 200×400.
    val lastOrientation = orientationRotationValue
    if (lastOrientation % 180 == newOrientation % 180) {
      orientationRotationValue = newOrientation
      cacheValid.set(false)

      markChanged("TransformSettings.ROTATION")
      markChanged("TransformSettings.ORIENTATION")
    } else {
      val rect = getCropRect()
      rect.set(
        rect.centerX() - rect.height() / 2f,
        rect.centerY() - rect.width() / 2f,
        rect.centerX() + rect.height() / 2f,
        rect.centerY() + rect.width() / 2f
      )

      // With a free aspect, the swapped crop is stored and the ratio inverted. With a fixed
      // aspect, the code looks for an asset whose ratio is within 0.01 of the inverted one, the
      // last match in the list wins, and the crop is swapped only if one is found.
      if (hasFixedAspect.not()) {
        setCropRect(rect)
        aspectRatioValue = 1.0 / aspectRatioValue
        orientationRotationValue = newOrientation
        cacheValid.set(false)

        markChanged("TransformSettings.ROTATION")
        markChanged("TransformSettings.ORIENTATION")
        markChanged("TransformSettings.CROP_RECT_TRANSLATE")
      } else {
        val currentAspect = 1.0 / aspectRatioValue
        var aspectChanged = false
        getStateModel(AssetConfig::class.java).getConfigList(CropAspect::class.java).forEach {
          if (abs(it.aspectRatio.toDouble() - currentAspect) < 0.01) {
            aspect = it
            aspectRatioValue = it.aspectRatio.toDouble()
            aspectChanged = true
          }
        }

        orientationRotationValue = newOrientation

        markChanged("TransformSettings.ROTATION")
        markChanged("TransformSettings.ORIENTATION")
        if (aspectChanged) {
          setCropRect(rect)
          cacheValid.set(false)

          markChanged("TransformSettings.CROP_RECT_TRANSLATE")
          markChanged("TransformSettings.ASPECT")
        }
      }
      rect.recycle()
    }
  }

  open fun getOrientation(): Int = orientationRotationValue

  // Splits the angle into a multiple of 90 degrees and the remaining offset
  fun setRotationAngle(rotationAngle: Float) {
    rotationLock.write {
      // For example, 135 gives 135 / 90 = 1.5, which rounds to 2, so the orientation is 180 and
      // the offset -45. For -100 the orientation is -90 and the offset -10.
      orientationRotationValue = 90 * (rotationAngle % 360 / 90.0).roundToInt()
      orientationOffset = rotationAngle - orientationRotationValue
      cacheValid.set(false)
    }
    markChanged("TransformSettings.ROTATION")
  }

  fun setRotation(newRotation: Float) {
    rotationLock.write {
      orientationOffset = newRotation
      cacheValid.set(false)
    }
    markChanged("TransformSettings.ROTATION")
    markChanged("TransformSettings.ORIENTATION_OFFSET")
  }

  /**
   * Adding 360 once and taking the remainder keeps results in [0, 360) for sums down to -360; for
   * example, 90 + (-100) = -10 gives 350.
   */
  val effectiveRotation: Float
    get() {
      val offset = rotationLock.read {
        orientationRotationValue + orientationOffset
      }
      return (offset + 360f) % 360f
    }

  @Synchronized
  open fun setAspect(aspect: CropAspect): TransformSettings {
    this.aspect = aspect

    // Free crop leaves aspectRatioValue unchanged. A fixed aspect without a ratio stores -1.0, so
    // aspectRatio falls back to the image aspect.
    if (aspect.isFreeCrop) {
      hasFixedAspect = false
    } else {
      hasFixedAspect = true
      val aspectRatio = aspect.aspectRatio
      if (aspectRatio != null) {
        aspectRatioValue = aspectRatio.toDouble()
      } else {
        aspectRatioValue = -1.0
      }
    }
    cacheValid.set(false)

    // The crop-mask settings always follow the newly set aspect.
    cropMaskColor = aspect.cropMaskColor
    cropMaskCornerRadius = aspect.cropMaskCornerRadius
    shouldExportWithCropMask = aspect.shouldExportWithCropMask
    isCropMaskEnabled = aspect.isCropMaskEnabled

    markChanged("TransformSettings.ASPECT")

    return this
  }

  //**************************** INFOS / HELPERS ****************************//

  open fun isAspectChanged(): Boolean {
    // Compares the unfitted crop ratio with the aspect's ratio. The result is true only for a
    // non-free aspect that differs by more than 0.01, for example a 1.0 aspect with a 400×380 crop
    // (ratio 1.053).
    val aspect = this.aspect ?: currentAspect

    val theoreticalCrop = computeCropRect(FrameRect.obtain(), imageRect, false)
    val currentRatio = theoreticalCrop.width() / theoreticalCrop.height()
    theoreticalCrop.recycle()

    val distance = abs(aspect.aspectRatio.toFloat() - currentRatio)
    return aspect.isFreeCrop.not() && distance > 0.01
  }

  open fun isAspectFixed(): Boolean = hasFixedAspect

  fun getOrientationOffsetValue(): Float = orientationOffset

  fun isHorizontallyFlipped(): Boolean = horizontalFlippedValue

  //**************************** LOAD / CLONE / TEARDOWN ****************************//

  override fun initStateHandler(stateHandler: StateHandler) {
    super.initStateHandler(stateHandler)
  }

  override fun onReset() {
    super.onReset()
    if (isToolEnabled()) {
      resetTransform()
    }
  }

  /**
   * Clears the cache on save so the next read recomputes the pixel crop.
   */
  override fun onSaveState(saveState: Settings.SaveState) {
    super.onSaveState(saveState)
    cacheValid.set(false)
  }

  public override fun clone(): Any {
    return super.clone()
  }

  fun getLayerDefaultScale(): Float = defaultScale

  override fun createLayer(): CropOverlayLayer = CropOverlayLayer(stateHandler)

  /**
   * Replaces the image bounds, re-applies the current or derived aspect, and sets minCropScale to
   * minCropSide over the shorter image side, passed through MathUtils.limit with 1.0; for an
   * 800×600 image that is 8 / 600 ≈ 0.0133.
   */
  open fun applyLoadState(loadState: LoadState) {
    val imageSize = loadState.imageSize
    imageRectLock.write {
      imageRect.set(0, 0, imageSize.width, imageSize.height)
      cacheValid.set(false)
    }

    setAspect(currentAspect)
    minCropScale = MathUtils.limit(minCropSide.toDouble() / Math.min(imageSize.width, imageSize.height), 1.0)

    onCropRectChanged()
  }

  // Sets the crop rect from a rect in screen coordinates
  open fun applyScreenTransformation(transformation: TransformMatrix, screenRect: FrameRect) {
    // Maps the screen rect back through the inverse transformation, then stores it relative to the
    // image; the inverse matrix is pooled and recycled here.
    cachedScreenRect.set(screenRect)

    val inverse = transformation.inverse
    inverse.mapRectSize(cachedScreenRect, false)
    inverse.recycle()

    imageRectLock.read {
      currentRelativeCropRect.setRelativeToRect(imageRect, cachedScreenRect)
    }

    applyCropRect(currentRelativeCropRect)
  }

  /**
   * A crop narrower or shorter than minCropScale is regrown around its centre with the same ratio
   * and its shorter side set to minCropScale: with minCropScale 0.1, a 0.05×0.025 rect (ratio 2)
   * becomes 0.2×0.1. The given object itself becomes the stored crop.
   */
  fun applyCropRect(cropRect: RelativeRect) {
    if (cropRect.width < minCropScale || cropRect.height < minCropScale) {
      val ratio = cropRect.width / cropRect.height
      val newWidth: Double
      val newHeight: Double

      if (ratio > 1.0) {
        newWidth = minCropScale * ratio / 2.0
        newHeight = minCropScale / 2.0
      } else {
        newWidth = minCropScale / 2.0
        newHeight = minCropScale / ratio / 2.0
      }

      cropRect.set(
        cropRect.centerX - newWidth,
        cropRect.centerY - newHeight,
        cropRect.centerX + newWidth,
        cropRect.centerY + newHeight
      )
    }

    currentRelativeCropRect = cropRect

    cacheValid.set(false)
    markChanged("TransformSettings.CROP_RECT_TRANSLATE")
  }

  /**
   * Orientation is reset before the crop, so the final resetCrop overwrites any crop swap made by
   * setOrientation.
   */
  open fun resetTransform() {
    isCropMaskEnabled = false
    shouldExportWithCropMask = false
    resetOrientation()
    resetCrop()
  }

  open fun resetCrop() {
    // Clearing the aspect makes currentAspect derive one again from the full-image crop.
    aspect = null
    aspectRatioValue = -1.0
    hasFixedAspect = false

    currentRelativeCropRect = RelativeRect(0.0, 0.0, 1.0, 1.0, 1.0)
    cacheValid.set(false)

    markChanged("TransformSettings.ASPECT")
    markChanged("TransformSettings.CROP_RECT")
  }

  open fun resetOrientation() {
    // setRotationAngle(0) already zeroes both orientation and offset, so setOrientation(0) sees
    // the same parity and only marks the change.
    setRotationAngle(0f)
    flipHorizontal(false)
    setOrientation(0)
  }

  /**
   * This rotates the current image by 90 degrees.
   */
  open fun rotateImage() {
    // New orientation is left or right
    val newOrientation = when (getOrientation()) {
      // Unflipped, each call steps 0→270→180→90→0; flipped, it steps 0→90→180→270→0. Any other
      // stored value resets the orientation to 0.
      0 -> if (isHorizontallyFlipped()) 90 else 270
      90 -> if (isHorizontallyFlipped()) 180 else 0
      180 -> if (isHorizontallyFlipped()) 270 else 90
      270 -> if (isHorizontallyFlipped()) 0 else 180
      else -> 0
    }

    setOrientation(newOrientation)
  }

  open fun toggleHorizontalFlip() {
    flipHorizontal(isHorizontallyFlipped().not())
  }

  /**
   * Without a chosen aspect, the crop size in pixels picks an asset; the image size replaces any
   * side of 1 pixel or less. The pick is the asset with the nearest ratio, or the first free-crop
   * asset met, which ends the search. A zero side gives FREE_CROP, and finding no asset throws.
   */
  val currentAspect: CropAspect
    get() {
      val aspect: CropAspect? = this.aspect
      return if (aspect != null) {
        aspect
      } else {
        val aspectAssetConfig = getStateModel(AssetConfig::class.java)
        val loadState = getStateModel(LoadState::class.java)

        val tempCropRect = currentRelativeCropRect.mapInto(FrameRect.obtain(), imageRect)
        val widthFromCropRect = if (tempCropRect.width() > 1f) tempCropRect.width() else loadState.imageSize.width.toFloat()
        val heightFromCropRect = if (tempCropRect.height() > 1f) tempCropRect.height() else loadState.imageSize.height.toFloat()
        tempCropRect.recycle()

        if (heightFromCropRect != 0f && widthFromCropRect != 0f) {
          val aspectAssetOrNull: CropAspect? = if (forcePortraitCrop == null) {
            val ratio = widthFromCropRect / heightFromCropRect

            var currentAsset: CropAspect? = null
            var currentDiff = Float.MAX_VALUE
            // search for the aspect asset which has the lowest distance to the current crop window size,
            // a free crop asset is taken at once
            for (it in aspectAssetConfig.getConfigList(CropAspect::class.java)) {
              val distance = abs(it.aspectRatio.toFloat() - ratio)

              if (it.isFreeCrop) {
                currentAsset = it
                break
              }

              // Only a strictly smaller distance wins, so among equal distances the earlier asset
              // stays.
              if (currentDiff > distance) {
                currentDiff = distance
                currentAsset = it
              }
            }
            currentAsset
          } else {
            // When forced aspects are set, a crop taller than wide gets forcePortraitCrop,
            // otherwise forceLandscapeCrop.
            if (widthFromCropRect / heightFromCropRect < 1f) {
              forcePortraitCrop
            } else {
              forceLandscapeCrop
            }
          }

          aspectAssetOrNull ?: throw IllegalArgumentException("No CropAspectAsset found, please define one.")
        } else {
          CropAspect.FREE_CROP
        }
      }
    }

  // minimal crop width / height
  private var minCropScale = 0.0

  fun supportsMultipleInstances() = true

  /**
   * Any single differing part counts: a crop that is not nearly the full image, an offset over
   * 0.001 degrees, a non-free aspect set, a quarter-turn, or a flip. A null aspect does not count.
   */
  override fun hasChanges(): Boolean {
    return currentRelativeCropRect.nearlyEqualsValues(0.0, 0.0, 1.0, 1.0).not()
      || Math.abs(orientationOffset) > 0.001f
      || aspect?.isFreeCrop == false
      || orientationRotationValue != 0
      || horizontalFlippedValue
  }

  companion object {
    /**
     * Shared by all instances; getLayerDefaultScale returns it.
     */
    @JvmField
    var defaultScale = 1.25f

    /**
     * Shortest crop side in image pixels; applyLoadState turns it into minCropScale.
     */
    @JvmField
    var minCropSide = 8

    /**
     * Parcelable creator that calls the protected Parcel constructor.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
      override fun createFromParcel(`in`: Parcel): TransformSettings {
        return TransformSettings(`in`)
      }

      override fun newArray(size: Int): Array<TransformSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
