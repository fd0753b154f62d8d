package com.torveza.ui.setting

/**
 * Package names of app market clients. HEYTOP and HEYTAP differ by one letter and are kept as
 * separate entries.
 */
const val BAIDUASSISTANT = "com.baidu.appsearch"
const val WANDOUJIAASSISTANT = "com.wandoujia.phoenix2"
const val YYB = "com.tencent.android.qqdownloader"
const val HUAWEI = "com.huawei.appmarket"
const val OPPO = "com.oppo.market"
const val VIVO = "com.bbk.appstore"
const val XIAOMI = "com.xiaomi.market"
const val HEYTOPMARKET = "com.heytop.market"
const val HEYTAPMARKET = "com.heytap.market"

const val WEB_YINGYONGBAO_MARKET_URL =
    "https://sj.qq.com/appdetail/com.ysxsoft.lock2"

const val WEB_OURSERVICE_URL =
    "http://app.community-portal.example/#/"

const val DOWNLOAD_OURSERVICE_URL =
    "http://app.community-portal.example/app.apk"
const val DOWNLOAD_PUGONGYING_URL ="https://www.pgyer.com/app/installUpdate/APP_KEY_PLACEHOLDER?sig=SIG_PLACEHOLDER"
