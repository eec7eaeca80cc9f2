/*
 * Holds the integer codes that tell events apart, such as UPDATE_APP, which BaiduUpdateUtil posts
 * inside a MessageEvent. All codes sit in a companion named Cont. Java sees the @JvmField ones as
 * static fields, the plain vars through getters on Cont, and the two const vals as compile-time
 * constants. Receivers match on these numbers, so each code must stay distinct.
 */
package com.solrotra.hjtsupervise.util

class EventCode {

    companion object Cont {
        // 事件定义
        @JvmField var GET_LOCATION_CITY = 10103

        @JvmField var LOGIN_STATUS_CHANGE = 10104

        @JvmField var USER_INFO_CHANGE = 10105 //工人信息变更
        @JvmField var USER_INFO_UPDATE = 10106

        @JvmField var UPDATE_APP = 10107

        @JvmField var FACE_CHECK = 2000
        @JvmField var FACE_CHECK2 = 1999

        @JvmField var FACE_CHECK_SKDK_INIT_SUCCESS = 2003 //人脸检测SDK 初始化成功
        @JvmField var FACE_CHECK_SKDK_INIT_FAIL = 2004 //人脸检测SDK 初始化失败
        @JvmField var FACE_RESET_PWD_SUCCESS = 2005 //重置密码 人脸检测

        @JvmField var FACE_COMPARE_SUCCESS = 30008 //活体比对 人证比对，并返回成功

        @JvmField var BIND_MOBILE_CHANGE = 30009 //绑定/解绑手机成功


        @JvmField var MESSAGE_IS_READ = 30010 //消息是否已读

        @JvmField var LOCATION_FAIL_NET = 30011 //定位失败  网络定位
        @JvmField var LOCATION_FAIL = 30012 //定位失败  unknow

        @JvmField var MESSAGE_SIGN_SUCCESS = 30014 //发送签到通知


        @JvmField var UPDATE_MY_FRAGMENT_UI = 30018 //更新我的tab

        @JvmField var RECEIVE_PUSH_MSG = 30019 //收到推送消息


        @JvmField var FRAGMENT_PROJECT_PARAMS_ATTE = 4001 //考勤外勤模块
        var FRAGMENT_PROJECT_PARAMS_REAL_NAME = 4002 //实名认证
        var FRAGMENT_PROJECT_PARAMS_PAY = 4003 //工资功能模块
        var FRAGMENT_PROJECT_PARAMS_BIND_BANK = 4004 //绑定银行卡
        var FRAGMENT_PROJECT_PARAMS_PROV_COM = 4005 //亲情账户模块 ？？
        var FRAGMENT_PROJECT_PARAMS_NAME = 4006 //意见建议 ？？

        var UPDATE_APPROVAL_LIST = 4007 //审批已办列表

        var UPDATE_BIND_CARD_RADIO_CONFIG = 4008 //亲情卡支械码设置 工资卡设置

        /**
         * A const val is inlined at every use site, so changing its value needs every caller to be
         * recompiled.
         */
        const val EXIT_GUIDE_ACTIVIE = 30048 //退出引导页

        const val TOW_FACETOR_SMS = 30050 //双因子短信
    }
}
