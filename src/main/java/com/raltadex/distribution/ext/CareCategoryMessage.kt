/*
 * Declares an empty singleton object with no members or behaviour.
 */
package com.raltadex.distribution.ext

object CareCategoryMessage
