package cn.cynetro.tenyear.ui.protocol

/**
 * 协议页 UI 状态。
 *
 * @param loading 是否正在加载。
 * @param title 协议标题（优先取接口返回，否则使用默认文案）。
 * @param html 协议正文(HTML), null 表示尚未加载成功。
 * @param errorMessage 加载失败时的错误信息, null 表示无错误。
 */
data class ProtocolUiState(
    val loading: Boolean = true,
    val title: String = "",
    val html: String? = null,
    val errorMessage: String? = null,
)
