/*
 * One Materia element that Simple XML fills from its attributes and body text, and that Parcelable
 * lets travel between Android components. The parcel constructor must read the six strings in
 * exactly the order writeToParcel writes them.
 */
package com.maven.mavenflip.model.neoflipND

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.Serializable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Serializable
@Root(name = "Materia", strict = false)
class Subject() : Parcelable {

    @get:Attribute(name = "editoria")
    @set:Attribute(name = "editoria")
    var ed: String = ""
        get() = field

    @get:Attribute(name = "titulo")
    @set:Attribute(name = "titulo")
    var title: String = ""
        get() = field

    @get:Attribute(name = "autor")
    @set:Attribute(name = "autor")
    var author: String = ""
        get() = field

    @get:Attribute(name = "email")
    @set:Attribute(name = "email")
    var email: String = ""
        get() = field

    @get:Attribute(name = "pagina")
    @set:Attribute(name = "pagina")
    var page: String = ""
        get() = field

    /**
     * Body text is optional, so absent text keeps the empty default.
     */
    @get:Text(required = false, data = false)
    @set:Text(required = false, data = false)
    var text: String = ""
        get() = field

    /**
     * The order text, page, email, title, ed, author mirrors writeToParcel, and swapping one
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        text = parcel.readString().toString()
        page = parcel.readString().toString()
        email = parcel.readString().toString()
        title = parcel.readString().toString()
        ed = parcel.readString().toString()
        author = parcel.readString().toString()
    }

    /**
     * Strips every newline and tab, then leading whitespace, so "\n\t  Abc\n" becomes "Abc". It is
     * not written to the parcel and is recomputed from text.
     */
    val textFormatted: String
        get() = if (text.isEmpty())
            ""
        else
            text.replace("\n", "").replace("\t", "").trimStart()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(page)
        parcel.writeString(email)
        parcel.writeString(title)
        parcel.writeString(ed)
        parcel.writeString(author)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR lets Parcel rebuild Subject instances through the parcel constructor and size new
     * Subject arrays.
     */
    companion object CREATOR : Parcelable.Creator<Subject> {
        override fun createFromParcel(parcel: Parcel): Subject {
            return Subject(parcel)
        }

        override fun newArray(size: Int): Array<Subject?> {
            return arrayOfNulls(size)
        }
    }
}
