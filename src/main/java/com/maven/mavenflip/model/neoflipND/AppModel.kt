/*
 * Simple XML root for an "app" element that reaches ClientModel through its Cliente child.
 */
package com.maven.mavenflip.model.neoflipND

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@SuppressWarnings("unused")
@Root(name = "app", strict = false)
class AppModel {
    /**
     * Annotating both getter and setter binds the property; a missing Cliente leaves client null.
     */
    @get:Element(name = "Cliente", required = false)
    @set:Element(name = "Cliente", required = false)
    var client: ClientModel? = null
}
