package com.raltadex.distribution.page.tabhome

import com.google.gson.annotations.SerializedName

/**
 * 分类
 */
data class CategoryAModel(
	/** 名字 */
	@SerializedName("cateName")
	val name: String,

	/** 图片 */
	@SerializedName("picture")
	val img: String?,

	/** 升序 */
	@SerializedName("sortA")
	val order: Long,

	/** id */
	@SerializedName("id")
	val id: Long,

	var check: Boolean = false
)
