/*
 * Holds one advertisement's name, order, picture, URL, URL type and id, all defaulting to empty
 * strings.
 */
package com.solrotra.hjtsupervise.domain

data class Advert(
    var advertName:String ="",
    var advertOrder:String ="",
    var advertPicture:String ="",
    var advertPositionName:String="",
    var advertUrl:String ="",
    var advertUrlType:String ="",
    var id:String =""
)
