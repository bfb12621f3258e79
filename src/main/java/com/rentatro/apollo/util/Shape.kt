/*
 * Declares an empty class with no members or behavior.
 */
package com.rentatro.apollo.util

class Shape
