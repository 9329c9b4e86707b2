/*
 * Keeps one process-wide stack of activities that callers push and remove, so code can finish one
 * activity by class or finish them all at once.
 */
package com.torverex.base.utils

import android.app.Activity
import java.util.Stack

//activity栈管理
object ActivityManager {
    private val activityStack: Stack<Activity> by lazy { Stack() }

    val activityCount get() = activityStack.size

    fun pushActivity(activity: Activity) {
        activityStack.push(activity)
    }

    fun <T : Activity> finishActivity(clazz: Class<T>) {
        // Finishes only the first match in Stack iteration order, which is the oldest pushed, and
        // leaves that entry in the stack.
        for (activity in activityStack) {
            if (clazz.name == activity.javaClass.name) {
                activity.finish()
                break
            }
        }
    }

    fun removeActivity(activity: Activity) {
        activity.finish()
        activityStack.remove(activity)
    }

    fun finishAll() {
        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }
}
