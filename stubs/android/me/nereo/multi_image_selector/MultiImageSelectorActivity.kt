// Stand-in for MultiImageSelector (me.nereo.multi_image_selector, not served by any reachable registry): only the members this app calls.
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import java.io.File

/**
 * 无界面的中转页：打开系统图片选择器（ACTION_GET_CONTENT，只列图片），把选回的图片复制到
 * cacheDir/multi_image_selector（file:// 直接用其路径），连同已选的路径一起，
 * 以 "select_result" 返回给启动方；未选任何图则返回 RESULT_CANCELED。
 * 须在清单里声明（无界面主题，如 @android:style/Theme.Translucent.NoTitleBar）。
 */
class MultiImageSelectorActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 重建时系统选择器已经打开着，不再重复打开
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(EXTRA_SELECT_MULTI, true))
            startActivityForResult(pick, REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val picked = if (resultCode == RESULT_OK && data != null) pickedUris(data) else emptyList()
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val max = intent.getIntExtra(EXTRA_SELECT_COUNT, 9)
        val result = ArrayList(intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST) ?: arrayListOf())
        for ((index, uri) in picked.withIndex()) {
            // Picks beyond the limit are dropped silently, because the system picker lets the user
            // choose any number.
            if (result.size >= max) break
            toPath(uri, index)?.let { result.add(it) }
        }
        setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULT, result))
        finish()
    }

    /** 多选结果在 clipData，单选在 data */
    private fun pickedUris(data: Intent): List<Uri> {
        val clip = data.clipData
        if (clip != null) return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
        return listOfNotNull(data.data)
    }

    /** file:// 取路径；content:// 复制到缓存目录后取路径；读不到返回 null */
    private fun toPath(uri: Uri, index: Int): String? {
        // Content images come back as copies in the app's cache, named by time and index, while
        // the library returns the gallery files' own paths.
        if (uri.scheme == "file") return uri.path
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
        val dir = File(cacheDir, "multi_image_selector").apply { mkdirs() }
        val file = File(dir, "${System.currentTimeMillis()}_$index.$ext")
        return try {
            val input = contentResolver.openInputStream(uri) ?: return null
            input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
            file.path
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    companion object {
        const val EXTRA_RESULT = "select_result"
        const val EXTRA_SELECT_COUNT = "max_select_count"
        const val EXTRA_SELECT_MULTI = "select_count_mode"
        const val EXTRA_DEFAULT_SELECTED_LIST = "default_list"
        private const val REQUEST_PICK = 1
    }
}
