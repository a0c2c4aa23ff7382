package com.raltadex.distribution.config

/**
 *网络常量
 */
object NetConst {
    /**
     * Compared with the HTTP status, not with the code in the JSON body.
     */
    const val SUCCESS = 200//http协议
    /**
     * This and FREEZE are codes in the JSON body, acted on by ErrorHandlerInterceptor only when
     * the HTTP status is 200.
     */
    const val TOKEN_FAILURE = 1008//token失效
    const val FREEZE = 9900//被冻结

    const val GET_VALIDATE_EXCEED = 1045//获取登录验证码 次数超过限制
    const val VALIDATE_EXCEED = 1046//登录验证码 错误次数

    /***********************版本管理区**************************************/

    val version = mapOf(
            "1.2" to listOf(
                    "gms/shop/shopGoods",//商铺的商品列表
                    "gms/shop/highQuality",//高端品牌精选、高定特色款式查询列表
                    "mms/shop/existIndustry",//商铺行业查询列表
                    "gms/shop/shopList",//根据行业商铺查询列表
                    "mms/shop/pointOne",//获取单个店铺
                    "mms/enterprise/elegantList",//熟人定制美衣裳列表
                    "mms/shop/existCate",//商铺分类查询列表
                    "mms/enterprise/displayShow",//根据展厅获取商品
                    "mms/collection/followShop",//用户关注的商铺
                    "gms/recommend/manager",//系统推荐位商品查询列表或行业推荐商品查询列表
                    "mms/appVersion/list",//app最新版本查询列表
                    "mms/shop/collection",//关注的商铺列表
                    "gms/info/goodsinfoList",//获取商品列表
                    "gms/shop/upLableList"//上新显示的品牌列表
            )
    )
}
