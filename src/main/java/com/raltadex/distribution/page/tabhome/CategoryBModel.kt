/*
 * Gson-mapped category record with a name, optional picture, id and a sort key read from "sortB".
 */
package com.raltadex.distribution.page.tabhome

import com.google.gson.annotations.SerializedName

data class CategoryBModel(

	/** name */
	@SerializedName("cateName")
	val name: String,

	/** img */
	@SerializedName("picture")
	val img: String?,

	/** 升序 */
	@SerializedName("sortB")
	val order: Long,

	/** id */
	@SerializedName("id")
	val id: Long
)
