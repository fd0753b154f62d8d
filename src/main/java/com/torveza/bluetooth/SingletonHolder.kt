package com.torveza.bluetooth

/**
 * Builds one T from the first argument passed. Later arguments are ignored.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private  var creator: ((A) -> T)? = creator
    @Volatile private  var instance: T? = null

    fun getInstance(arg:A): T = instance ?: synchronized(this) {
        // Dropping the creator after use releases whatever the lambda captured.
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }

    /**
     * Same double-checked creation, but the creator is kept.
     */
    fun getInstance2(arg:A): T {
        val i = instance
        if (i != null) {
            return i
        }
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                created
            }
        }
    }
}
