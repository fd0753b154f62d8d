/*
 * Keeps a global list of registered activities so that finishAll can finish every one not already
 * finishing and then empty the list. Duplicates are allowed.
 */
package com.torveza.utils

import android.app.Activity

import java.util.ArrayList

object ActivityCollector {

    private val activities = ArrayList<Activity>()

    fun addActivit(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        for (activity in activities) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activities.clear()
    }
}
