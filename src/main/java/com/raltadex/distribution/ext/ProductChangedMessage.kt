/*
 * Stateless singleton message that carries no data; only its type matters.
 */
package com.raltadex.distribution.ext

object ProductChangedMessage
