/*
 * Describes an icon pack: count, source, optional category, sample icon filenames.
 */
package app.editor.model

data class IconPackDescriptor(
    val id: String,
    val name: String,           // 显示名称
    val total: Int,
    val source: String,
    val category: String?,      // 分类
    val samples: List<String>   // 采样图标文件名
)
