/*
 * Root of a Simple XML "Revista" document, where strict=false lets unknown content pass and
 * Materia children sit directly under the root.
 */
package com.maven.mavenflip.model.neoflipND

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "Revista", strict = false)
class MagazineModel() {

    /**
     * Missing Materia elements leave the list null rather than empty.
     */
    @get:ElementList(required = false, inline = true, name = "Materia", data = true)
    @set:ElementList(required = false, inline = true, name = "Materia", data = true)
    var listSubject: List<Subject>? = null
}
