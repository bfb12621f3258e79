/*
 * Single callback that receives a step position as a nullable Int.
 */
package com.rentatro.apollo.interfaces

interface OnStepClickListener {
    fun onStepClick(position: Int?)
}
