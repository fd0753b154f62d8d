package com.torveza.ui

//小米
const val XIAOMI = "com.xiaomi.market"

//华为
const val HUAWEI = "com.huawei.appmarket"

//OPPO
const val OPPO = "com.oppo.market"

//VIVO
const val VIVO = "com.bbk.appstore"

//豌豆荚Assistant
const val WANDOUJIAASSISTANT = "com.wandoujia.phoenix2"

//百度手机Assistant
const val BAIDUASSISTANT = "com.baidu.appsearch"

//应用宝Assistant
const val YYB = "com.tencent.android.qqdownloader"

//HEYTOP
const val HEYTOPMARKET = "com.heytop.market"

//OPPO手机
const val HEYTAPMARKET = "com.heytap.market"

//应用宝   https://sj.qq.com/
const val WEB_YINGYONGBAO_MARKET_URL = "https://sj.qq.com/appdetail/com.ysxsoft.lock2"


//蒲公英  https://www.pgyer.com/

const val DOWNLOAD_PUGONGYING_URL = "https://www.pgyer.com/app/installUpdate/APP_KEY_PLACEHOLDER?sig=SIGNATURE_PLACEHOLDER"


//自己服务器

const val DOWNLOAD_OURSERVICE_URL = "http://app.download-host.example/app.apk"

/**
 * The part after '#' is a URL fragment. Browsers do not send it to the server, so only the root
 * path is requested.
 */
const val WEB_OURSERVICE_URL="http://app.download-host.example/#/"
