package com.raltadex.distribution.base

/**
 * 分页功能接口
 */
interface Page<T> {
    //刷新列表
    fun refreshList(list: List<T>)
    //渲染更多列表
    fun renderMoreList(list: List<T>)
    //加载失败
    fun loadError()
}
