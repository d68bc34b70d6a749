/*
 * Marker class with no fields; only its type carries any meaning.
 */
package com.maven.mavenflip.events

class EventUpdatedCompleted
