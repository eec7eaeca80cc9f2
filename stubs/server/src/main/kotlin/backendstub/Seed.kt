// Stand-in for the app's backend (which can't be had), listening on localhost:8765 under /aigx/: the data it loads from seed.json.
package backendstub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** 账号（密码明文保存，登录时与 MD5 及 RSA 解密结果比对） */
data class Account(
    var loginName: String = "",
    var password: String = "",
    var mobile: String = "",
    var accountName: String = "",
    var orgType: Int = 0,
    var supervId: String = "",
    var supervName: String = "",
    var roles: JsonArray? = null,
    var companyName: String = "",
    var photo: String = "",
    /** true: 未登记的设备登录时要短信验证（40101） */
    var deviceCheck: Boolean = false,
    var devices: MutableList<String> = mutableListOf()
)

/** 监管单位树，字段同 app 的 SuperUnit */
data class SuperUnit(
    var orgType: Int = 0,
    var value: String = "",
    var title: String = "",
    var title2: String = "",
    var pid: String = "",
    var children: MutableList<SuperUnit> = mutableListOf()
) {
    fun find(id: String): SuperUnit? = if (value == id) this else children.asSequence().mapNotNull { it.find(id) }.firstOrNull()

    fun ids(): Set<String> = children.flatMapTo(mutableSetOf(value)) { it.ids() }
}

/** 首页指标的来源数据（每个工程一行） */
data class HomeSource(
    var projectId: String = "",
    var workerNum: Int = 0,
    var bindCardNum: Int = 0,
    var dayAttendNum: Int = 0,
    var salaryUserNum: Int = 0,
    var equNum: Int = 0,
    var monthPlanNum: Int = 0,
    var monthCompleteNum: Int = 0,
    var monthHideDangerNum: Int = 0,
    var monthCompleteRectNum: Int = 0
)

/** 待办：预警催办(dealStatus)、缴纳比例审批(auditStatus)、专户开立审批(status 0 未审核) */
data class Todo(var projectId: String = "", var dealStatus: Int = 0, var auditStatus: Int = 0, var status: Int = 0)

data class Todos(
    var warnUrging: List<Todo> = emptyList(),
    var paymentRatio: List<Todo> = emptyList(),
    var accountApproval: List<Todo> = emptyList()
)

data class Enclosure(var name: String = "", var type: String = "", var path: String = "")

/** 某个接收人对一条消息的处理情况 */
data class Deal(
    var loginName: String = "",
    var isRead: Int = 0,
    var status: Int = 0,
    var opinion: String = "",
    var confirmTime: String = ""
)

data class Message(
    var id: String = "",
    var title: String = "",
    var unitName: String = "",
    var sendTime: String = "",
    var content: String = "",
    var isReceipt: Int = 0,
    var enclosures: List<Enclosure> = emptyList(),
    var to: List<String> = emptyList(),
    var deals: MutableList<Deal> = mutableListOf()
)

data class Upgrade(
    var upgradeWay: Int = 1,
    var forceUpdate: Int = 0,
    var upgradeInfo: String = "",
    var versionName: String = "",
    var versionCode: Int = 0,
    var url: String = ""
)

/** seed.json 的全部内容；url 类字段是相对本服务根路径的地址 */
data class Seed(
    var rsaPrivateKey: String = "",
    var packageName: String = "",
    var accounts: MutableList<Account> = mutableListOf(),
    var superUnit: SuperUnit = SuperUnit(),
    var projects: List<JsonObject> = emptyList(),
    var homeSource: List<HomeSource> = emptyList(),
    var follows: MutableMap<String, List<String>> = mutableMapOf(),
    var homeMenu: JsonArray = JsonArray(),
    var thirdParty: Map<String, String> = emptyMap(),
    var todos: Todos = Todos(),
    var messages: List<Message> = emptyList(),
    var help: JsonObject = JsonObject(),
    var industrySectors: JsonArray = JsonArray(),
    var companies: JsonArray = JsonArray(),
    var upgrade: Upgrade = Upgrade(),
    var fir: JsonObject = JsonObject()
) {
    /** 每个接收人按 to 的顺序各有一条处理记录 */
    fun complete(): Seed {
        messages.forEach { m ->
            m.deals = m.to.mapTo(mutableListOf()) { name -> m.deals.firstOrNull { it.loginName == name } ?: Deal(name) }
        }
        return this
    }
}

/** 运行中的状态：seed 加上登录、验证码、上传等，reset() 时整体重建 */
class State(val seed: Seed) {
    val tokens = mutableMapOf<String, String>()                 // token -> loginName
    val pendingDevices = mutableMapOf<String, Pair<String, String>>() // 40101 的 token -> (loginName, deviceId)
    val smsCodes = mutableMapOf<String, String>()               // "phone|business" -> code
    val lastCodes = mutableMapOf<String, String>()              // phone -> 最近一次发出的 code
    val statusKeys = mutableMapOf<String, String>()             // mobileSafeCheck 的 statusKey -> phone
    val uploads = mutableMapOf<String, ByteArray>()             // "files/..." -> 内容
}
