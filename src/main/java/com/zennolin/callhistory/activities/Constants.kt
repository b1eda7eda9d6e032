/*
 * Holds a private "position" key string in a singleton object.
 */
package com.zennolin.callhistory.activities

object Constants {

    private val positionKey: String = "position"
}
