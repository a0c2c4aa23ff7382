/*
 * Holds compile-time constants shared across the app: paging sizes, the base and step for message
 * ordering values, identifiers and keys for push and messaging SDKs, an app store page address,
 * and a long sample HTML string for rich-text testing. Every member is a const val, so the
 * compiler copies each value into the code that reads it. A change here only takes effect in code
 * rebuilt against it.
 */
package com.raltadex.distribution.config

/**
 * Declared as an object, so there is a single instance and members are read as Setting.NAME
 * without constructing anything.
 */
object Setting {
    /**
     * An Int constant inlined at each use site, not looked up at run time.
     */
    const val PAGE_SIZE=10
    /**
     * Page numbering begins at 1, so the second page is START_PAGE + 1 = 2, not 1.
     */
    const val START_PAGE=1
    //消息页
    const val MESSAGE_ORDER_START=1.000
    /**
     * MESSAGE_ORDER_START and this step are both Double literals, so adding them is inexact in
     * binary floating point. For example, 1.0 + 0.0001 gives a value close to but not exactly
     * 1.0001, and the error can grow over repeated steps. Compare such values with a tolerance
     * rather than with ==.
     */
    const val MESSAGE_STEP=0.0001
    /**
     * Kept separate from PAGE_SIZE even though both are 10, so message paging can be changed
     * without affecting other page sizes.
     */
    const val MESSAGE_SIZE=10

    //小米推送的APP id
    const val MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID"
    //小米推送的APPKey
    const val MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY"
    //腾讯IM MI离线推送ID
    const val TIM_OFFLINE_MI_BUZID = 5581L
    //华为离线推送ID
    const val TIM_OFFLINE_HUAWEI_BUZID = 5584L
    //Oppo离线推送ID
    const val TIM_OFFLINE_OPPO_BUZID = 5583L
    //oppo推送的APPKey
    const val OPPO_PUSH_APP_KEY = "YOUR_OPPO_PUSH_APP_KEY"
    //oppo推送的APPSecret
    const val OPPO_PUSH_APP_SECRET = "YOUR_OPPO_PUSH_APP_SECRET"
    //微信APP id
    const val WX_APP_ID="YOUR_WX_APP_ID"
    //腾讯IM sdk app id
    const val TIM_APP_ID=0
    //应用宝地址
    const val PLATFORM_ADDRESS="https://a.app.qq.com/o/simple.jsp?pkgname=com.raltadex.distribution"

    //测试用的富文本HTML
    const val TEST_HTML="<p style=\"white-space: normal;\"><span style=\"font-family: &quot;PingFang SC&quot;; font-size: 14px; text-indent: 28px; background-color: rgb(255, 255, 255);\">简称UM,是为满足广大门户网站对于简单发帖框，或者回复框需求所定制的在线富文本编辑器。 UM的主要特点就是容量和加载速度上的改变，主文件的代码量为139k，而且放弃了使用传统的iframe模式，采用了div的加载方式，" +

            " 以达到更快的加载速度和零加载失败率。现在UM的第一个使用者是百度贴吧，贴吧每天几亿的pv是对UM各种指标的最好测试平台。" +

            " 当然随着代码的减少，UM的功能对于UE来说还是有所减少，但我们经<img src=\"https://images.example/images/f1556720-ced6-11e9-850a-f112a734a5b5.png\" width=\"100%\" height=\"auto\"/>过调研和大家对于UM提出的各种意见，提供了现在UM的功能版本，" +
            " 虽然有删减，但也有增加，比如拖拽图片上传，chrome的图片拖动改变大小等。让UM能在功能和体积上达到一个平衡。UM还会提供 CDN方式，减少大家部署的成本。我们的目标不仅是要提高在线编辑的编辑体验，也希望能改变前端技术中关于富" +
            "</span></p><p style=\"white-space: normal;\"><span style=\"font-family: &quot;PingFang SC&quot;; font-size: 14px; text-indent: 28px; background-color: rgb(255, 255, 255);\"><img src=\"https://images.example/images/ed390110-ced6-11e9-850a-f112a734a5b5.png\"/></span></p><p><br/></p>" +

            "<p style=\"white-space: normal;\"><span style=\"font-family: &quot;PingFang SC&quot;; font-size: 14px; text-indent: 28px; background-color: rgb(255, 255, 255);\">简称UM,是为满足广大门户网站对于简单发帖框，或者回复框需求所定制的在线富文本编辑器。 UM的主要特点就是容量和加载速度上的改变，主文件的代码量为139k，而且放弃了使用传统的iframe模式，采用了div的加载方式，" +
            " 以达到更快的加载速度和零加载失败率。现在UM的第一个使用者是百度贴吧，贴吧每天几亿的pv是对UM各种指标的最好测试平台。" +
            " 当然随着代码的减少，UM的功能对于UE来说还是有所减少，但我们经<img src=\"https://images.example/images/f1556720-ced6-11e9-850a-f112a734a5b5.png\" width=\"286\" height=\"247\"/>过调研和大家对于UM提出的各种意见，提供了现在UM的功能版本，" +
            " 虽然有删减，但也有增加，比如拖拽图片上传，chrome的图片拖动改变大小等。让UM能在功能和体积上达到一个平衡。UM还会提供 CDN方式，减少大家部署的成本。我们的目标不仅是要提高在线编辑的编辑体验，也希望能改变前端技术中关于富" +
            "</span></p><p style=\"white-space: normal;\"><span style=\"font-family: &quot;PingFang SC&quot;; font-size: 14px; text-indent: 28px; background-color: rgb(255, 255, 255);\"><img src=\"https://images.example/images/ed390110-ced6-11e9-850a-f112a734a5b5.png\"/></span></p><p><br/></p>" +

            "<p style=\"white-space: normal;\"><span style=\"font-family: &quot;PingFang SC&quot;; font-size: 14px; text-indent: 28px; background-color: rgb(255, 255, 255);\">简称UM,是为满足广大门户网站对于简单发帖框，或者回复框需求所定制的在线富文本编辑器。 UM的主要特点就是容量和加载速度上的改变，主文件的代码量为139k，而且放弃了使用传统的iframe模式，采用了div的加载方式，" +
            " 以达到更快的加载速度和零加载失败率。现在UM的第一个使用者是百度贴吧，贴吧每天几亿的pv是对UM各种指标的最好测试平台。" +
            " 当然随着代码的减少，UM的功能对于UE来说还是有所减少，但我们经<img src=\"https://images.example/images/f1556720-ced6-11e9-850a-f112a734a5b5.png\" width=\"286\" height=\"247\"/>过调研和大家对于UM提出的各种意见，提供了现在UM的功能版本，" +
            " 虽然有删减，但也有增加，比如拖拽图片上传，chrome的图片拖动改变大小等。让UM能在功能和体积上达到一个平衡。UM还会提供 CDN方式，减少大家部署的成本。我们的目标不仅是要提高在线编辑的编辑体验，也希望能改变前端技术中关于富" +
            "</span></p><p style=\"white-space: normal;\"><span style=\"font-family: &quot;PingFang SC&quot;; font-size: 14px; text-indent: 28px; background-color: rgb(255, 255, 255);\"><img src=\"https://images.example/images/ed390110-ced6-11e9-850a-f112a734a5b5.png\"/></span></p><p><br/></p>"
}
