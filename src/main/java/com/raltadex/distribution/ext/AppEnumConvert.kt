package com.raltadex.distribution.ext

//E 转化为业务层枚举值 T转为为服务端枚举值
interface AppEnumConvert<E, T> {
    //服务器返回枚举值
    fun serialize(): T

    //默认值
    fun getDefault(): E

    //获取转化后的枚举值
    fun deserialize(label: T?): E
}
