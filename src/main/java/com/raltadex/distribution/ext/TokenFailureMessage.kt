/*
 * Declares an empty singleton object with no properties or functions.
 */
package com.raltadex.distribution.ext

object TokenFailureMessage
