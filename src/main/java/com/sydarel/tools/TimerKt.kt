/*
 * Each call creates its own Timer and background thread and returns it so the caller can cancel
 * it.
 */
package com.sydarel.tools

import java.util.Timer
import java.util.TimerTask

fun mySetTimer(retrasoMs: Long, whatToDo: () -> Unit): Timer {
    val t = Timer()

    t.schedule(object : TimerTask() {
        override fun run() {
            whatToDo()
            // Cancelling after the single run ends the timer's thread.
            t.cancel()
        }
    }, retrasoMs)

    return t
}


fun myInfiniteSetTimer(delayMs: Long,intervalMs: Long, whatToDo: () -> Unit): Timer {
    val t = Timer()

    t.schedule(object : TimerTask() {
        override fun run() {
            whatToDo()
        }
    }, delayMs, intervalMs)

    return t
}
