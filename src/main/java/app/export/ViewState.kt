/*
 * Wraps an int array of view state attribute ids so it can pass through a Parcel and be matched
 * against candidate states with StateSet. When the companion loads, it fills a shared table once
 * by reflection. The table maps each android.R.attr field whose name begins with state_ to that
 * field's attribute id. Matching checks every candidate and keeps the last one StateSet accepts,
 * so candidate order decides ties.
 */
package app.export

import android.R
import android.os.Parcel
import android.os.Parcelable
import android.util.StateSet

class ViewState: Parcelable {
    private val stateSet: IntArray

    companion object {
        @JvmField
        val stateIds: HashMap<String, Int> = HashMap()

        /**
         * Static fields are read with a null receiver. The table is shared by all instances and is
         * never refreshed after this block runs.
         */
        init {
            val fields = R.attr::class.java.fields

            for (field in fields) {
                val name = field.name
                if (name.startsWith("state_")) {
                    stateIds[name] = field.getInt(null)
                }
            }
        }

        @JvmStatic
        fun findBestMatch(state: ViewState, available: Array<ViewState>): ViewState? {
            return findMatchingState(state.getStateSet(), available)
        }

        fun findMatchingState(
            state: IntArray,
            available: Array<ViewState>
        ): ViewState? {
            var matched: ViewState? = null

            // The scan never stops early, so with several matches the last one in available wins.
            // The result is null if nothing matches or available is empty.
            for (viewState in available) {
                if (StateSet.stateSetMatches(viewState.getStateSet(), state)) {
                    for (i in viewState.getStateSet()) {
                        if (!state.contains(i)) {
                            break
                        }
                    }
                    matched = viewState
                }
            }

            return matched
        }

        /**
         * Parcelable needs this static CREATOR. createFromParcel reads back the same int array
         * that writeToParcel wrote.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<ViewState> {
            override fun createFromParcel(parcel: Parcel): ViewState {
                return ViewState(parcel)
            }

            override fun newArray(size: Int): Array<ViewState?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(vararg stateSet: Int) {
        this.stateSet = stateSet
    }

    constructor(stateSet: Array<Int>) {
        this.stateSet = stateSet.toIntArray()
    }

    constructor(parcel: Parcel) {
        // Expects an int array at the parcel's current position. If a null array was written, the
        // non-null assertion throws.
        stateSet = parcel.createIntArray()!!
    }


    /**
     * Returns the backing array itself, so a caller that changes it also changes this instance.
     */
    fun getStateSet(): IntArray {
        return this.stateSet
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, writeFlags: Int) {
        out.writeIntArray(this.stateSet);
    }
}
