/*
 * Singleton whose companion uses SingletonHolder to build a single instance from the first Context
 * passed.
 */
package com.torveza.bluetooth

import android.content.Context

/**
 * 自定义生成单例类
 * 用法 SkinManager.getInstance(context);获取实例
 */
class SkinManager private constructor(context: Context) {

    companion object : SingletonHolder<SkinManager,Context>(::SkinManager)

}
