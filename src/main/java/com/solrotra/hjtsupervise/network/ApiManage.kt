/*
 * Declares the app's Retrofit HTTP endpoints, each returning an RxJava Observable that sends its
 * request when subscribed. NetWorkUtil.create() turns this interface into a proxy bound to the
 * current base host, so relative paths resolve against that host, while methods taking an @Url
 * argument go wherever the caller points them. Bodies typed Any are serialized by the converter
 * configured on the client. Most responses arrive inside Entity, EntityList or EntityRows
 * wrappers, but faceCompare and firCheckUpdate yield the body as a String and downloadFile yields
 * the raw ResponseBody.
 */
package com.solrotra.hjtsupervise.network

import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.domain.Entity
import com.solrotra.hjtsupervise.domain.EntityList
import com.solrotra.hjtsupervise.domain.EntityRows
import com.solrotra.hjtsupervise.domain.GjtDictList
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.domain.GjtMessageDeatil
import com.solrotra.hjtsupervise.domain.HelpAndFeedback
import com.solrotra.hjtsupervise.domain.HomeData
import com.solrotra.hjtsupervise.domain.HomeModule
import com.solrotra.hjtsupervise.domain.HomeXjData
import com.solrotra.hjtsupervise.domain.IndustrySector
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.solrotra.hjtsupervise.domain.TechData
import com.solrotra.hjtsupervise.domain.UnreadMsgCount
import com.solrotra.hjtsupervise.domain.UploadFileResult
import com.solrotra.hjtsupervise.domain.UserInfo
import com.solrotra.hjtsupervise.domain.upgrade
import com.solrotra.hjtsupervise.util.AppUtil

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Paths here have no leading slash, so they are appended to the base URL's own path instead of
 * replacing it. Kotlin default arguments below are filled in on the caller's side before Retrofit
 * sees the call.
 */
interface ApiManage {

    /**
     * Omitting business and type sends RESET_SECRET and SUPERV_APP, so a caller sending a code for
     * any other flow must pass business explicitly.
     */
    @GET("hjt/sms/getverifycode")
    fun sendSms(@Query("phone") mobile: String, @Query("business") business: String = "RESET_SECRET", @Query("plat") type: String = "SUPERV_APP"): Observable<Entity<Any>>

    /**
     * Unlike sendSms, business has no default here, so every check names the flow whose code it
     * verifies.
     */
    @GET("hjt/sms/checkverifycode")
    fun mobileSafeCheck(@Query("phone") mobile: String, @Query("verifycode") verifycode: String, @Query("business") business: String, @Query("plat") type: String = "SUPERV_APP"): Observable<Entity<String>>

    /**
     * The body is typed Any, so any object the converter can serialize is accepted, and its field
     * names are decided by the caller; register and the login calls take their bodies the same
     * way.
     */
    @POST("app/superv/account/resetpassword")
    fun resetPassword(@Body map: Any): Observable<Entity<String>>

    @POST("app/superv/account/register")
    fun register(@Body map: Any): Observable<Entity<String>>

    @POST("app/superv/account/login")
    fun postLogin(@Body map: Any): Observable<Entity<String>>

    @GET("app/project/equ/monitor/help")
    fun getHelpInfo(): Observable<Entity<HelpAndFeedback>>

    /**
     * Takes the same kind of body as postLogin but posts to a V2 path; both return their result as
     * a String inside Entity.
     */
    @POST("app/superv/account/V2/login")
    fun postLoginV2(@Body map: Any): Observable<Entity<String>>

    @GET("admin/user/loginRecord")
    fun loginRecord(): Observable<Entity<String>>

    /**
     * Shares its path with resetPassword but uses GET, so the map entries become query parameters
     * instead of a request body.
     */
    @GET("app/superv/account/resetpassword")
    fun getResetPassword(@QueryMap map: Map<String, String>): Observable<Entity<Any>>

    @GET("app/superv/account/querybaseinfo")
    fun queryBaseInfo(): Observable<Entity<UserInfo>>

    /**
     * orgType is nullable, and Retrofit leaves a null query value out of the URL, so passing null
     * sends only supervId.
     */
    @GET("hjt/superv/listtree")
    fun getSuperUnitList(@Query("orgType") orgType: Int?, @Query("supervId") supervId: String): Observable<Entity<SuperUnit>>

    /**
     * Both parameters are nullable here, so a call with two nulls requests the path with no query
     * string at all.
     */
    @GET("app/superv/account/listTree")
    fun getAppSuperUnitList(@Query("orgType") orgType: Int?, @Query("supervId") supervId: String?): Observable<Entity<SuperUnit>>

    @GET("app/superv/account/modifypassword")
    fun modifyPassword(@Query("newPassword") newPassword: String, @Query("oldPassword") oldPassword: String, @Query("passwordStr") passwordStr: String): Observable<Entity<Any>>

    /**
     * 首页数据
     */
    @GET("app/superv/indexsts/counttotalindex")
    fun getHomeData(): Observable<Entity<HomeData>>

    /**
     * 巡检首页
     */
    @GET("app/superv/project/report/mainPage")
    fun getHomeXjData(): Observable<Entity<HomeXjData>>

    /**
     * 获取科技部首页数据
     */
    @GET("app/superv/tech/queryindex")
    fun getTechIndex(): Observable<Entity<TechData>>

    /**
     * 地区筛选行业条件
     */
    @GET("app/sys/getIndustrySector")
    fun getIndustrySectorList(): Observable<EntityList<IndustrySector>>

    /**
     * 首页模块菜单
     */
    @GET("app/superv/index/listmenu")
    fun fetchHomeMenu(): Observable<EntityList<HomeModule>>


    /**
     * The defaults match NetPage's defaults (page size 20, first index 1), so a list screen can
     * pass page.current() and page.pageSize() straight through.
     */
    @GET("app/superv/project/pagefollowproject")
    fun getFollowProjectList(@Query("current") current: Int = 1, @Query("size") size: Int = 20): Observable<EntityList<Project>>

    @GET
    @Streaming
    fun downloadFile(@Url url: String): Observable<ResponseBody>

    @POST("app/msg/user/unreadCount")
    fun fetchUnreadMsgCount(@Body params: Any): Observable<Entity<UnreadMsgCount>>

    /**
     * 三代查询用户信息
     */
    @POST("CWRService/DictListCompany")
    fun getDictListCompany(@Body params: Any): Observable<Entity<GjtDictList>>

    /**
     * Each map entry becomes a query parameter, with its value converted to a string; the paging
     * and filter keys are chosen by the caller.
     */
    @GET("admin/sup/project/rangeProject")
    fun getRangeProject(@QueryMap params: HashMap<String, Any>): Observable<EntityList<Project>>

    /**
     * The fixed action query sits in the relative path itself, and Retrofit keeps it while the
     * body goes out as the POST payload; the other CWRService endpoints select their action the
     * same way.
     */
    @POST("CWRService/ServletUpdateUserInf?action=updateUserCompany")
    fun updateUserCompany(@Body params: Any): Observable<Entity<Any>>

    /**
     * 三代查询消息列表
     */
    @POST("CWRService/MessageShare?action=messageList")
    fun getMessageList(@Body params: Any): Observable<EntityRows<GjtMessage>>

    /**
     * 三代更新消息状态(已阅)
     */
    @POST("CWRService/MessageShare?action=updateMessageStatus")
    fun updateMessageStatus(@Body params: Any): Observable<EntityRows<GjtMessage>>

    /**
     * 三代更新消息状态(批量)
     */
    @POST("CWRService/MessageShare?action=updateMessageDeal")
    fun updateMessageDeal(@Body params: Any): Observable<EntityRows<GjtMessage>>

    /**
     * 三代更新用户头像
     */
    @POST("CWRService/ServletUpdateUserInf?action=updateUserPhoto")
    fun updateUserPhoto(@Body params: Any): Observable<Entity<Any>>

    /**
     * 三代查询消息详情
     */
    @POST("CWRService/MessageShare?action=queryMessageDetails")
    fun getMessageDetails(@Body params: Any): Observable<Entity<GjtMessageDeatil>>

    /**
     * 三代更新用户昵称
     */
    @POST("CWRService/ServletUpdateUserInf?action=updateUserName")
    fun updateUserName(@Body params: Any): Observable<Entity<Any>>

    /**
     * 三代更新绑定手机号
     */
    @POST("CWRService/ServletUpdateUserInf?action=currentBindPhone")
    fun checkBindPhone(@Body params: Any): Observable<Entity<Any>>

    /**
     * 三代绑定手机号
     */
    @POST("CWRService/MessageShare?action=updateBindPhone")
    fun bindMobile(@Body params: Any): Observable<Entity<Any>>

    /**
     * 搜索消息列表
     */
    @POST("CWRService/MessageShare?action=search")
    fun searchMessageList(@Body params: Any): Observable<EntityRows<GjtMessage>>

    /**
     * 三代首页流程数量
     */
    @POST("app/superv/projectaudit/toDoQuantityPrompt")
    fun getProjectPrompt(@Body params: HashMap<String, Any>): Observable<Entity<Int>>

    /**
     * 拨付比例数量
     */
    @POST("app/deposit/payment/count")
    fun getPaymentRatioPrompt(@Body params: HashMap<String, Any>): Observable<Entity<Int>>

    /**
     * 工期劝告数量
     */
    @POST("app/superv/process/warn/toDoQuantityPrompt")
    fun getWarnUrgingPrompt(@Body params: HashMap<String, Any>): Observable<Entity<Int>>

    /**
     * 项目专户待办数量
     */
    @POST("app/salary/prjbank/toDoQuantityPrompt")
    fun getPrjbankPrompt(@Body params: HashMap<String, Any>): Observable<Entity<Int>>

    /**
     * 农民工账户开立未审核数量
     */
    @POST("app/salary/prjbank/unapprovedAccounts")
    fun getUnapprovedAccountsPrompt(@Body params: HashMap<String, Any>): Observable<Entity<Int>>

    /**
     * 全量拨付比例监管项目
     */
    @POST("app/superv/project/report/list")
    fun getProjectList(@Body params: HashMap<String, Any>): Observable<EntityList<Project>>

    /**
     * 绑定手机号检重
     */
    @GET("app/superv/account/V2/checkMessageOfDeviceMark")
    fun checkMessageOfDeviceMark(@Query("token") token: String,
                                @Query("deviceId") deviceId: String,
                                @Query("verifyCode") verifyCode: String): Observable<Entity<String>>

    /**
     * 第三方扫脸认证
     */
    @POST
    fun faceCompare(@Url url: String, @Body params: Any): Observable<String>

    /**
     * 检测是否线上查询
     */
    @GET
    fun getThirdPartyToken(@Url url: String): Observable<Entity<String>>

    @GET
    @Headers("connectTimeout:1500", "readTimeout:1500", "writeTimeout:1500")
    fun getUpgradeInfo(@Url url: String,
                       @Query("packageName") packageName: String = AppUtil.getPackageName(App.app),
                       @Query("versionCode") versionCode: Int = AppUtil.getVersionCode(App.app)): Observable<Entity<upgrade>>

    /**
     * Returns the body as a String instead of an Entity, so parsing is left to the caller; it
     * sends the same three timing headers.
     */
    @GET
    @Headers("connectTimeout:1500", "readTimeout:1500", "writeTimeout:1500")
    fun firCheckUpdate(@Url url: String): Observable<String>

    /**
     * 上传单个文件
     */
    @POST("app/file/upload/single")
    fun uploadFile(@Body body: RequestBody): Observable<Entity<UploadFileResult>>
}
