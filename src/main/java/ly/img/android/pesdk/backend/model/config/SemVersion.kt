/*
 * Holds a changeable major.minor.patch version that can be compared, hashed, printed and parsed
 * from text. The static parse builds a 0.0.0 instance, then set overwrites all three numbers from
 * the first digit run it finds. Equality, hashing and ordering all use the same three fields.
 */
package ly.img.android.pesdk.backend.model.config

import java.text.ParseException

open class SemVersion(
    var major: Int = 0,
    var minor: Int = 0,
    var patch: Int = 0
) : Comparable<SemVersion> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so a subclass instance never equals a plain SemVersion
        // with the same numbers.
        if (javaClass != other?.javaClass) return false

        other as SemVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    /**
     * A later field decides only when the earlier ones tie. For example, 1.10.0 against 1.9.5
     * gives 1 at the minor step.
     */
    override fun compareTo(other: SemVersion) = when {
        this.major > other.major -> 1
        this.major < other.major -> -1

        this.minor > other.minor -> 1
        this.minor < other.minor -> -1

        this.patch > other.patch -> 1
        this.patch < other.patch -> -1
        else -> 0
    }

    @Throws(ParseException::class)
    fun set(version: String) {
        // find searches anywhere in the string, so "v1.2.3-beta" yields 1.2.3. Only a string with
        // no digit at all throws, with offset 0.
        val match: MatchResult = REGEX.find(version) ?: throw ParseException("""Version string "$version" is not in SemVersion Format""", 0)

        val groups = match.groupValues
        // Empty groups, and numbers too big for Int, become 0. For example, "4.1" gives 4.1.0.
        major = groups[1].toIntOrNull() ?: 0
        minor = groups[2].toIntOrNull() ?: 0
        patch = groups[3].toIntOrNull() ?: 0
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {

        /**
         * Parses a version string into a SemVersion.
         * Missing minor or patch parts are set to 0.
         * @param version the version string that looks like "0", "0.1" or "0.1.2"
         *
         * @throws ParseException if version could not be parsed
         */
        @JvmStatic
        @Throws(ParseException::class)
        fun parse(version: String): SemVersion {
            return SemVersion().also { it.set(version) }
        }

        private val REGEX = """([0-9]+)[.]?([0-9]*)[.]?([0-9]*)""".toRegex()
    }
}
