/*
 * Parcelable error carrying a message, a numeric code and a list of error strings; the setters are
 * private, so values are set only by the Parcel constructor.
 */
package br.com.dorratro.model

import android.os.Parcel
import android.os.Parcelable

class ErrorObject : Parcelable {

    var message: String? = null
        private set

    var code: Int = 0
        private set

    var errors: List<String>? = null
        private set

    constructor() {}

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other misreads the data.
     */
    constructor(`in`: Parcel) {
        message = `in`.readString()
        code = `in`.readInt()
        errors = `in`.createStringArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeInt(code)
        dest.writeStringList(errors)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {


        @JvmField
        val CREATOR: Parcelable.Creator<ErrorObject> = object : Parcelable.Creator<ErrorObject> {
            override fun createFromParcel(source: Parcel): ErrorObject {
                return ErrorObject(source)
            }

            override fun newArray(size: Int): Array<ErrorObject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
