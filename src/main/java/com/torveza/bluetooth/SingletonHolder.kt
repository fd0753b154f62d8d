/*
 * Lazily builds one T from the argument of the first call and returns that same T to every later
 * call, whatever their argument. getInstance drops the creator once it has been used; getInstance2
 * keeps it.
 */
package com.torveza.bluetooth

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private  var creator: ((A) -> T)? = creator
    /**
     * Volatile so that the unlocked read sees an instance stored by another thread.
     */
    @Volatile private  var instance: T? = null

    fun getInstance(arg:A): T = instance ?: synchronized(this) {
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }

    fun getInstance2(arg:A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }
        return synchronized(this) {
            val stored = instance
            if (stored != null) {
                stored
            } else {
                val created = creator!!(arg)
                instance = created
                created
            }
        }
    }
}
