/*
 * Callbacks receiving a pressed key's KeysModel, or a Float maximum value reached.
 */
package com.rentatro.apollo.interfaces

import com.rentatro.apollo.models.KeysModel

interface OnKeyPressListener {
    fun onKeyPressed(data: KeysModel)
    fun onMaxValueReached(maxValue: Float)
}
