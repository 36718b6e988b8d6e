/*
 * Converts second-based delays to milliseconds for the timer functions in TimerKt. For example,
 * 1.5 s becomes 1500 ms, with any fraction of a millisecond truncated.
 */
package com.sydarel.tools

import java.util.Timer

class TimerHelper {
    companion object {

        fun executeAfter(theseSecs: Double, whatToDo: () -> Unit):Timer{
            return mySetTimer((1000*theseSecs).toLong()){
                whatToDo()
            }
        }

        fun infiniteExecution(intervalSecs: Double, whatToDo: () -> Unit):Timer{
            return myInfiniteSetTimer(0,(1000*intervalSecs).toLong()){
                whatToDo()
            }
        }

        fun removeTimer(t: Timer?) {
            t?.cancel()
            t?.purge()
        }

        /**
         * Only checks for null, so a cancelled timer still counts as valid.
         */
        fun isValidTimer(t: Timer?): Boolean {
            return t != null
        }

    }
}
