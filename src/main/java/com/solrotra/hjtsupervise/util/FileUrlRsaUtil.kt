/*
 * Adds an RSA-based sign query parameter to attachment links, but only in the gx and gxb build
 * flavors and only for hosts in a fixed list. fixAttachmentRsaFilePath lets empty and non-HTTP
 * paths through unchanged before delegating. The non-null overload forwards to the nullable one,
 * which encrypts a string built from the path, the current time and a per-flavor app id. Any
 * exception returns the input URL as it was.
 */
package com.solrotra.hjtsupervise.util

import android.net.Uri
import android.util.Log
import com.solrotra.hjtsupervise.BuildConfig
import encrypt.RSAUtils

class FileUrlRsaUtil {

	/**
	 * RSA 加密工具
	 */
	companion object RsaUtil{

		@JvmStatic
		fun fixAttachmentRsaFilePath(filePath: String?) : String?{
			if(StringUtil.isEmpty(filePath)){
				return filePath
			}
			val lowerPath = filePath!!.toLowerCase()
			if(!(lowerPath.startsWith("http://") || lowerPath.startsWith("https://"))){
				return filePath
			}
			return fixAttachmentRsaUrl(filePath)
		}


		@JvmStatic
		@JvmName("fixAttachmentRsaUrlNotNull")
		fun fixAttachmentRsaUrl(url: String): String = fixAttachmentRsaUrl(url as String?)!!

		/**
		 * 为白名单主机上的附件链接追加RSA签名参数 sign
		 */
		@JvmStatic
		fun fixAttachmentRsaUrl(url: String?) : String? {
			if(StringUtil.isEmpty(url)){
				return url
			}
			if(!(arrayOf("gx","gxb").contains(BuildConfig.FLAVOR))){
				return url
			}
			val hosts = arrayOf("10.96.200.178","10.96.200.176","10.96.200.175",
			"attach-a.example","attach-b.example","attach-c.example","attach-d.example","attach-e.example","10.96.133.39","attach-f.example")
			try {
				val rsaPAttachAppId = Constants.Cont.getRsaPAttachAppId(BuildConfig.FLAVOR)
				val uri = Uri.parse(url)
				var path = (if(uri == null) "" else uri.path) ?: ""
				var host = (if(uri == null) "" else uri.host) ?: ""
				Log.e("fixAttachmentRsaUrl","host:${host}")
				Log.e("fixAttachmentRsaUrl","checked:${hosts.indexOf(host)}")
				// Links with no path, or only the root path, are left unsigned.
				if(StringUtil.isEmpty(path) || "/" == path || hosts.indexOf(host) < 0){
					return url
				}
				if(!path.startsWith("/")){
					path = "/$path"
				}
				// For example, /doc/a.pdf becomes /doc/a.pdf_<millis>_<appId>, and that string is
				// what gets encrypted.
				path = path +"_" +System.currentTimeMillis().toString() +"_" +rsaPAttachAppId
				val sign = RSAUtils.encrypt(path,Constants.Cont.getRsaPAttachKey(BuildConfig.FLAVOR))
				Log.e("fixAttachmentRsaUrl","originStr:${path}")
				Log.e("fixAttachmentRsaUrl","sign:${sign}")
				var builder = uri.buildUpon()
				// The query is cleared and rebuilt so that an existing sign is replaced where it
				// stood, while every other key keeps all its values in their original order.
				builder.clearQuery()
				var signReplaced = false
				for(key:String in uri.queryParameterNames){
					if(key == "sign"){
						builder.appendQueryParameter(key, sign)
						signReplaced = true
					}else{
						for(value:String in uri.getQueryParameters(key)) {
							builder.appendQueryParameter(key, value)
						}
					}
				}
				// When the URL had no sign key, the new sign is appended as the last parameter.
				if(!signReplaced){
					builder.appendQueryParameter("sign",sign)
				}
				var rsaUrl = builder.build().toString()
				Log.e("fixAttachmentRsaUrl","url:${url}")
				Log.e("fixAttachmentRsaUrl","rsaUrl:${rsaUrl}")
				return rsaUrl
			}catch (e:Exception){
				e.printStackTrace()
				return url
			}
		}

	}

}
