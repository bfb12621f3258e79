/*
 * Holds a key's text, its Type and a drawable Int, each copied from the constructor arguments in
 * init.
 */
package com.rentatro.apollo.models

open class KeysModel(key: String?, type: Type, actionDrawable: Int) {


    enum class Type {
        TYPE_KEY_VALUE,
        TYPE_ACTION_DELETE
    }

    var text: String? = null
    var type: Type? = null
    var drawable : Int = -1

    init {
        this.type = type
        text = key
        drawable = actionDrawable
    }
}
