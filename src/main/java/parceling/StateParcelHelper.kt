package parceling

import android.os.Parcel

/**
 * Writes and reads the class head of a state model in a parcel, so that a parcel read into another
 * class than the one written is noticed.
 */
object StateParcelHelper {
  @JvmStatic
  fun writeToParcel(stateClass: Class<*>, dest: Parcel) {
    dest.writeString(stateClass.name)
  }

  @JvmStatic
  fun readFromParcel(stateClass: Class<*>, source: Parcel) {
    val name = source.readString()
    if (name != stateClass.name) {
      throw IllegalStateException("Parcel holds $name, not ${stateClass.name}")
    }
  }
}
