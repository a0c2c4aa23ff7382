/*
 * Pairs a recommendation type with its mutable, nullable list of recommended entries.
 */
package com.raltadex.distribution.page.tabhome

data class GroupRecommendFeatureModel(
	/**
	 * 推荐类型
	 */
	val reType: FeatureType,
	/**
	 * 推荐列表
	 */
	var list: List<RecommendFeatureModel>?
)
