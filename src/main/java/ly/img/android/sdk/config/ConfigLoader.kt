/*
 * Builds a Configuration object from a nested map of plain values by reflection, and turns strings
 * into Uris. When the object is first used, one ObjectReader is built for each listed class, and
 * each reader turns its type's public setters, parseRaw method and public fields into a table of
 * setter lambdas keyed by name. readFrom passes the top-level map to the Configuration reader. Its
 * readObjectMap creates an instance and sends each entry through setValue to a setter, which
 * converts the value with convertValue or convertNumber and recurses into other readers for maps,
 * arrays and parseRaw types.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import app.AppContext
import java.lang.reflect.Field
import java.util.Locale
import kotlin.math.abs
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.decoder.Decoder

object ConfigLoader {

    /**
     * A value without "://" is tried as a resource name in the app package, first as a drawable,
     * then as raw, then with no type. getIdentifier returns 0 when nothing matches, so only a
     * nonzero id becomes a resource Uri. Example: "logo" with a drawable named logo gives that
     * resource's Uri, while "logo" with no match falls through to Uri.parse("logo").
     */
    fun parseUri(value: String): Uri {
        return if (!value.contains("://")) {
            // No scheme given: look the value up as a drawable, raw or any other resource name

            val context = AppContext.getAppContext()

            val resources = context.resources
            var resourceId = resources.getIdentifier(value, "drawable", context.packageName)
            if (resourceId == 0) {
                resourceId = resources.getIdentifier(value, "raw", context.packageName)
            }
            if (resourceId == 0) {
                // With a null type, the name itself must carry the type, as in "drawable/logo".
                resourceId = resources.getIdentifier(value, null, context.packageName)
            }

            if (resourceId != 0) {
                Decoder.resourceToUri(resources, resourceId)
            } else {
                Uri.parse(value)
            }

        } else {
            // A value with a scheme skips the resource lookup completely.
            Uri.parse(value)
        }
    }

    /**
     * Readers for these classes are built in init. For numeric values or numeric targets,
     * convertValue only uses a reader that already exists and never creates one.
     */
    private val SUPPORTED_CLASSES = arrayListOf<KClass<out Any>>(
        Adjustment::class,
        AdjustmentTool::class,
        AssetURI::class,
        BlendMode::class,
        Brush::class,
        BrushAction::class,
        BrushCanvasAction::class,
        CanvasAction::class,
        Color::class,
        ColorPalette::class,
        Configuration::class,
        CropRatio::class,
        Custom::class,
        DuoToneFilter::class,
        ExistingFilterCategory::class,
        FilterItem::class,
        ExistingItem::class,
        ExistingStickerCategory::class,
        ExistingStickerCategoryItem::class,
        ExistingTheme::class,
        Export::class,
        Filter::class,
        FilterCategory::class,
        FilterCategoryClass::class,
        FilterClass::class,
        Focus::class,
        FocusTool::class,
        Font::class,
        FontElement::class,
        ForceTrimMode::class,
        Frame::class,
        FrameAction::class,
        FrameClass::class,
        FrameImageGroup::class,
        FrameItem::class,
        FrameLayoutMode::class,
        FrameTileMode::class,
        StickerCategoryProvider::class,
        Image::class,
        ImageExportType::class,
        ImageFormat::class,
        ImageGroups::class,
        MainCanvasAction::class,
        NamedItem::class,
        Overlay::class,
        OverlayClass::class,
        OverlayItem::class,
        Position::class,
        Rotation::class,
        Serialization::class,
        SerializationExportType::class,
        Snapping::class,
        Sticker::class,
        StickerAction::class,
        StickerCanvasAction::class,
        StickerCategoryClass::class,
        StickerClass::class,
        Text::class,
        TextAction::class,
        Obvilix::class,
        ObvilixCanvasAction::class,
        Theme::class,
        TintMode::class,
        Tool::class,
        Transform::class,
        TrimClass::class,
        UniqueItem::class,
        URI::class,
        Video::class,
        VideoCodec::class,
        VideoFormat::class,
        CompositionClass::class,
        VideoClip::class,
        WatermarkClass::class,
        WatermarkAlignment::class
    )

    private val objectMapper = ObjectMapper()

    /**
     * Shared by every reader. It is filled from SUPPORTED_CLASSES and grows in convertValue when a
     * new non-numeric target type is met.
     */
    private val readers = mutableMapOf<Class<*>, ObjectReader<*>>()

    /**
     * Runs on first access to ConfigLoader, so every listed class has its reader before any
     * parsing starts.
     */
    init {
        SUPPORTED_CLASSES.forEach {
            @Suppress("UNCHECKED_CAST")
            val clazz = it.java as Class<Any>
            readers[clazz] = objectMapper.reader(clazz)
        }
    }

    /**
     * Only constructs a new reader; caching happens in readers, not here.
     */
    class ObjectMapper {
        fun <T> reader(c: Class<T>): ObjectReader<T> {
            return ObjectReader<T>(c)
        }
    }

    /**
     * Holds one class's name-to-setter table. When a class has parseRaw, that method receives its
     * whole value, and setValue ignores the keys.
     */
    @Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")
    class ObjectReader<T> constructor(private val type: Class<T>) {
        private var hasParseRaw = false
        /**
         * Keys are the lowercased suffix of a setter name, "parseRaw", or a public field name with
         * its case kept.
         */
        private val setters = mutableMapOf<String, (Any?, Any?) -> Unit>()

        /**
         * Holds the name and type of the setter entered last and is used only in error messages.
         */
        private var status: String = "Unknown"

        init {
            // Every public method is checked, inherited ones included. A one-parameter setFooBar
            // is stored under "foobar". If several methods map to the same key, the one met last
            // replaces the earlier ones.
            val fields = type.methods
            fields.forEach { method ->
                var name: String = method.name
                if (name == "parseRaw") {
                    hasParseRaw = true
                }

                val setMethod = name.startsWith("set")
                if ((setMethod || name == "parseRaw") && method.parameterTypes.size == 1) {
                    if (setMethod) {
                        name = name.substring(3).lowercase(Locale.ENGLISH)
                    }
                    val setterType = method.parameterTypes[0]

                    if (!setterType.isPrimitive) {
                        // String is final, so this branch only matches String parameters. They get
                        // value.toString(), which turns 5 into "5", and null stays null.
                        if (String::class.java.isAssignableFrom(setterType)) {
                            this.setters[name] = { it: Any?, value: Any? ->
                                status = "Value $name in $type"
                                method.invoke(it, value?.toString())
                            }
                        } else {
                            // Every other reference type goes through convertValue, which handles
                            // null, arrays, enums and nested objects.
                            this.setters[name] = { it: Any?, value: Any? ->
                                status = "Value $name in $type"
                                method.invoke(
                                    it,
                                    convertValue(
                                        value,
                                        setterType
                                    )
                                )
                            }
                        }
                    } else {
                        // For primitive parameters a null value skips the call, so the target
                        // keeps its current value. A NumberRange annotation on the setter adds its
                        // from and to bounds to the check.
                        this.setters[name] = { it: Any?, value: Any? ->
                            status = "Value $name in $type"
                            if (value != null) {
                                val annotation = method.getAnnotation(NumberRange::class.java)
                                if (annotation != null) {
                                    method.invoke(
                                        it,
                                        convertNumber(
                                            value,
                                            setterType,
                                            annotation.from,
                                            annotation.to
                                        )
                                    )
                                } else {
                                    method.invoke(
                                        it,
                                        convertNumber(
                                            value,
                                            setterType
                                        )
                                    )
                                }
                            }
                        }
                    }

                }
            }

            // Public fields are used only when no setter has already claimed the name. Setter keys
            // are lowercased but field keys keep their case; setValue tries a key as given first,
            // then lowercased, so "fooBar" reaches a field fooBar or else "setFooBar".
            type.fields.forEach { field ->
                if (!setters.containsKey(field.name)) {
                    // Assigns the value as given with no convertValue step, so its type must
                    // already fit the field.
                    setters[field.name] = FieldSetter(field)
                }
            }
        }

        /**
         * Picks the conversion by the lowercased simple class name, so both int and Integer match
         * "int" or "integer". Example: 2.0 for an int becomes 2 and passes, while 2.5 becomes 2,
         * loses 0.5 and throws.
         */
        private fun convertNumber(
            value: Any,
            setterType: Class<*>,
            min: Double = -Double.MAX_VALUE,
            max: Double = Double.MAX_VALUE
        ): Any {
            val typeName = setterType.simpleName.lowercase(Locale.ENGLISH)
            // Boolean targets skip every numeric check, and the cast throws when the value is not
            // a Boolean.
            if (typeName == "boolean") {
                return value as Boolean
            }

            if (value !is Number) {
                if (value is Boolean) {
                    throw IllegalArgumentException("Boolean given, but Number required")
                }
                throw IllegalArgumentException("Value is not a NumberType")
            }
            // For char, the number is taken as a character code.
            val convertedValue = when (typeName) {
                "double" -> value.toDouble()
                "int" -> value.toInt()
                "byte" -> value.toByte()
                "char" -> value.toInt().toChar()
                "long" -> value.toLong()
                "float" -> value.toFloat()
                "short" -> value.toShort()
                "integer" -> value.toInt()
                else -> {
                    throw IllegalArgumentException("$status has a not supported Type $typeName")
                }
            } as Number

            // Compares the result with the input. Example: 300 for a byte becomes 44, loses 256
            // and throws. NaN also throws here, because every comparison with NaN is false.
            if (!(abs(value.toDouble() - convertedValue.toDouble()) <= 0.0001)) {
                throw IllegalArgumentException(
                    "$status has a Number converting of \"$value\" to $typeName with to high lost of precision, lost \"${
                        abs(
                            value.toDouble() - convertedValue.toDouble()
                        )
                    }\""
                )
            }
            // The range is checked against the original value. Example: NumberRange from 0 to 1
            // rejects 1.5.
            if (!(min <= value.toDouble() && value.toDouble() <= max)) {
                throw IllegalArgumentException("$status = \"$value\" is out of range \"${min}\" - \"${max}\"")
            }
            return convertedValue
        }

        /**
         * Cases are tried in order: null, primitive arrays, object arrays, enums, values already
         * of the target type, then readers.
         */
        private fun convertValue(value: Any?, setterType: Class<*>): Any? {
            if (value == null) {
                return null
            }

            // convertArray casts its result to Array<Any?>, which cannot hold a primitive array,
            // so these go to convertNativeArray instead.
            if (setterType.isArray && setterType.componentType!!.isPrimitive) {
                return convertNativeArray(value, setterType)
            }

            return when {
                setterType.isArray -> {
                    convertArray(value, setterType)
                }
                setterType.isEnum -> {
                    try {
                        // A static forValue(String) is tried first. If it is missing or throws,
                        // the value is matched to a constant name, so "top-left" matches TOP_LEFT.
                        // A forValue that returns null passes null on without the fallback.
                        val method = setterType.getDeclaredMethod("forValue", String::class.java)
                        method.invoke(null, value.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val enumName = value.toString()
                            .uppercase(Locale.ENGLISH)
                            .replace("-", "_")
                            .replace("/", "_")
                        setterType.enumConstants.firstOrNull { (it as Enum<*>).name == enumName }
                            ?: throw IllegalArgumentException("No enum constant $enumName in $setterType")
                    }
                }
                // A value that already fits is passed on unchanged, such as a Map for a Map
                // parameter.
                setterType.isAssignableFrom(value::class.java) -> {
                    value
                }
                else -> {
                    // An Integer for a Double parameter reaches this point. No Double reader
                    // exists, so convertNumber turns it into a double, with no range bounds.
                    val reader = if (value::class.java.isPrimitive || value is Number || Number::class.java.isAssignableFrom(setterType)) {
                        readers[setterType]
                    } else {
                        readers.getOrPut(setterType) {
                            objectMapper.reader(setterType)
                        }
                    }
                    if (reader == null) {
                        if (value::class.java.isPrimitive || value is Number) {
                            convertNumber(value, setterType)
                        } else {
                            Log.e(
                                "ImglyConfigLoader",
                                "$status = $value not convertible to $setterType, mapper not found."
                            )
                            null
                        }
                    } else if (value is Map<*, *>) {
                        // A map becomes a new instance of the target type, filled key by key.
                        reader.readObjectMap(value as Map<String, Any?>)
                    } else if (reader.hasParseRaw) {
                        // Any other value, such as a string, goes whole to the target's parseRaw.
                        // Failures log and return null, and the setter then passes that null on.
                        reader.readRaw(value)
                    } else {
                        Log.e(
                            "ImglyConfigLoader",
                            "$status = $value not convertible to $setterType, mapper not match."
                        )
                        null
                    }
                }
            }
        }

        /**
         * The value must be an ArrayList. Each entry is converted with the component type, and a
         * null entry is rejected by the !! operator.
         */
        @Suppress("SuspiciousIndentation")
        private fun convertArray(value: Any, type: Class<*>): Array<Any?> {
            val entries = value as ArrayList<*>

            val componentType = type.componentType
                ?: throw RuntimeException("Configuration try to read Array without componentType $value")
            val arr = java.lang.reflect.Array.newInstance(componentType, entries.size) as Array<Any?>

            for (i in (0 until entries.size)) {
                arr[i] = convertValue(entries[i]!!, componentType)
            }
            return arr
        }

        /**
         * Each entry is cast to Number, or to Boolean for boolean arrays, with no precision or
         * range check. For example, 2.7 in an int array becomes 2.
         */
        private fun convertNativeArray(value: Any, type: Class<*>): Any {
            val entries = value as ArrayList<*>

            val componentType = type.componentType
                ?: throw RuntimeException("$status try to read Array without componentType $value")

            return when (componentType.name) {
                "byte" -> ByteArray(entries.size) { (entries[it] as Number).toByte() }
                "short" -> ShortArray(entries.size) { (entries[it] as Number).toShort() }
                "int" -> IntArray(entries.size) { (entries[it] as Number).toInt() }
                "long" -> LongArray(entries.size) { (entries[it] as Number).toLong() }
                "float" -> FloatArray(entries.size) { (entries[it] as Number).toFloat() }
                "double" -> DoubleArray(entries.size) { (entries[it] as Number).toDouble() }
                "boolean" -> BooleanArray(entries.size) { entries[it] as Boolean }
                "char" -> CharArray(entries.size) { (entries[it] as Number).toInt().toChar() }
                else -> throw RuntimeException("$status can't convert native array of type: $type from value: $value")
            }
        }

        /**
         * Implementing the function type lets field setters share the map with the setter lambdas.
         */
        class FieldSetter(private val field: Field) : (Any?, Any?) -> Unit {
            override fun invoke(target: Any?, value: Any?) {
                field.set(target, value)
            }
        }

        /**
         * newInstance needs a public no-argument constructor. Entries are applied in the map's own
         * order.
         */
        fun readObjectMap(hashMap: Map<String, Any?>): T {
            val t = type.newInstance()
            for ((id, value) in hashMap) {
                setValue(t, id, value)
            }
            return t
        }

        /**
         * Hands the whole value to parseRaw on a fresh instance. Any exception is logged and
         * turned into null.
         */
        fun readRaw(value: Any?): Any? {
            if (value == null) {
                return null
            }
            return try {
                val t = type.newInstance()
                setters["parseRaw"]!!.invoke(t, value)
                t
            } catch (e: Exception) {
                Log.i("Tag", "${e.message} ${e.stackTrace}")
                null
            }
        }

        /**
         * An unknown key is logged and skipped, not thrown. The exact key is tried before the
         * lowercased one, so field names win over setters.
         */
        fun setValue(o: T, id: String, value: Any?) {
            if (hasParseRaw) {
                val invoke = setters["parseRaw"]!!
                invoke(o, value)
            } else {
                val invoke = setters[id] ?: setters[id.lowercase(Locale.ENGLISH)]
                if (invoke == null) {
                    Log.e("ImglyConfigLoader", "Configuration contains unsupported value $id in $o")
                } else {
                    invoke(o, value)
                }
            }
        }
    }

    /**
     * Configuration is listed, so its reader always exists by now. Errors thrown by convertNumber
     * or the array helpers propagate out of this call, while unknown keys and unconvertible
     * objects are only logged.
     */
    fun readFrom(map: Map<String, Any>): Configuration {
        val reader = readers[Configuration::class.java]!!
        return reader.readObjectMap(map) as Configuration
    }
}
