/*
 * Holds the absolute and relative URLs of an uploaded file.
 */
package com.solrotra.hjtsupervise.domain

data class UploadFileResult(
    var absoluteUrl : String = "",
    var relativeUrl : String = ""
)
