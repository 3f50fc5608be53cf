/*
 * Implements an int-backed enumeration in which each value is a single registered instance. Every
 * constructor call, from the fixed constants or from forValue, adds the new instance to a shared
 * map keyed by its int. Lookups therefore return the same object for the same number, and that
 * object can be compared by identity.
 */
package com.zennorel.mobile.models

class AuthVisible private constructor(val value: Int) {

    /**
     * Registering under the class lock makes a later forValue(value) return this exact instance.
     * The lock is reentrant, so the call from inside forValue's synchronized block doesn't
     * deadlock.
     */
    init {
        synchronized(AuthVisible::class.java) {
            getMappings()?.put(value, this)
        }
    }

    companion object {
        /**
         * Declared before the constants so that it is already initialised, as null, when their
         * constructors call getMappings.
         */
        private var mappings: HashMap<Int, AuthVisible>? = null
        val authSelf: AuthVisible
            get() {
                return AuthSelf
            }
        val authProxy: AuthVisible
            get() {
                return AuthProxy
            }
        val auth: AuthVisible
            get() {
                return Auth
            }
        val unAuth: AuthVisible
            get() {
                return UnAuth
            }
        val any: AuthVisible
            get() {
                return Any
            }
        val none: AuthVisible
            get() {
                return None
            }
        /**
         * Creating these in companion initialisation registers all six values before any outside
         * lookup. For example, forValue(7) returns Any.
         */
        private val AuthSelf = AuthVisible(1)
        private val AuthProxy = AuthVisible(2)
        private val Auth = AuthVisible(3)
        private val UnAuth = AuthVisible(4)
        private val Any = AuthVisible(7)
        private val None = AuthVisible(0)

        /**
         * Uses double-checked lazy creation: the map is made once under the class lock.
         */
        private fun getMappings(): HashMap<Int, AuthVisible>? {
            if (mappings == null) {
                synchronized(AuthVisible::class.java) {
                    if (mappings == null) {
                        mappings = HashMap()
                    }
                }
            }
            return mappings
        }

        fun forValue(value: Int): AuthVisible {
            synchronized(AuthVisible::class.java) {
                val mappings = getMappings()
                // An unknown number creates and registers a new instance. For example, the first
                // forValue(5) builds AuthVisible(5), and every later forValue(5) returns that same
                // object.
                return mappings?.get(value) ?: AuthVisible(value)
            }
        }
    }
}
