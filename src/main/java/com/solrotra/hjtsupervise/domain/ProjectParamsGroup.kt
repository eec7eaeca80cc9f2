/*
 * Holds one titled group of ProjectParamsChild entries, whose child list defaults to null rather
 * than empty.
 */
package com.solrotra.hjtsupervise.domain

data class ProjectParamsGroup(var child: MutableList<ProjectParamsChild>? = null,
                              var title:String = "",
                              var value:String = "",
                              var type:String = "")
