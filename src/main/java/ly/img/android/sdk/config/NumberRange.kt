package ly.img.android.sdk.config

/**
 * Bounds, both inclusive, that ConfigLoader checks a number against before it calls the setter
 * carrying this annotation.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_SETTER)
annotation class NumberRange(val from: Double, val to: Double)
