/*
 * Immutable data holder of contract fields, all typed as non-null strings.
 */
package com.raltadex.distribution.ext

data class ContractMessage(
    val url:String,val contractState:String,
    val contractType:String,
    val isIncludeTax:String,
    val text: String,
    val image: String,
    val contract: String
)
