/*
 * Holds a single nullable text value for a step, null by default.
 */
package com.rentatro.apollo.models

class StepModel {

    var text: String? = null
}
