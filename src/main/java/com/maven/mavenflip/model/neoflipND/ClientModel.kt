/*
 * Simple XML mapping of a Cliente element whose optional Revista child fills magazine, else null.
 */
package com.maven.mavenflip.model.neoflipND

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@SuppressWarnings("unused")
@Root(name = "Cliente", strict = false)
class ClientModel {
    @get:Element(name = "Revista", required = false)
    @set:Element(name = "Revista", required = false)
    var magazine: MagazineModel? = null
}
