/*
 * Gson-mapped home banner entry holding the picture, title and target url strings read from JSON.
 */
package com.raltadex.distribution.page.tabhome

import com.google.gson.annotations.SerializedName

data class HomeBannerModel(
	/**
	 * 图片
	 */
	@SerializedName("bannerPicture")
	val bannerPicture: String,

	/**
	 * 标题
	 */
	@SerializedName("title")
	val title: String,

	/**
	 * 链接
	 */
	@SerializedName("url")
	val url: String
)
