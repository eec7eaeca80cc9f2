package com.solrotra.hjtsupervise.domain

/**
 * Every field defaults to an empty string, so an instance can be built with no arguments.
 */
data class Adv (
     var id:String ="",//主键
     var title:String ="",//标题
     var imgurl:String ="",//图片url
     var linkurl:String ="",//跳转url
      var type:String =""//跳转链接类型
    ) {

}
