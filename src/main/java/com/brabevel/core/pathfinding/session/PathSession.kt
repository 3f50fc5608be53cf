package com.brabevel.core.pathfinding.session

import android.util.ArrayMap
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.orDefault

/**
 * A Path Session represents the request and path finding from source to the
 * destination.
 *
 * It is used to track the updates of currently calculated path, accessing the
 * source and destination of the session, as well as aborting the request.
 */
class PathSession internal constructor(private val cppRef: CppSharedPtr) {
    
    /**
     * Maps each Kotlin listener to the native wrapper returned by addListener0, so the same
     * wrapper can be handed back on removal.
     */
    private val listeners: ArrayMap<PathSessionListener, CppSharedPtr> = ArrayMap()
    
    /**
     * Abort this session.
     */
    fun abort() = abort0(cppRef)
    
    /**
     * Currently calculated path.
     *
     * @return Currently calculated path or `null` if there is none.
     */
    val currentPath: Path?
        get() = getCurrentPath0(cppRef) orDefault { null }
    
    /**
     * Source of the session.
     *
     * @return The source of the session.
     */
    val source: Location
        get() = getSource0(cppRef)
    
    /**
     * Destination of the session.
     *
     * @return Destination point of the session.
     */
    val destination: Location
        get() = getDestination0(cppRef)
    
    /**
     * Current state of the session.
     *
     * @return Current state.
     */
    val state: PathSessionState
        get() = PathSessionState.getStateFromOrdinal(getState0(cppRef))
    
    /**
     * In case of an Error this returns the error message.
     *
     * @return Failure message, or `null` if there is none.
     */
    val failureMessage: String?
        get() = getFailureMessage0(cppRef).let {
            // An empty native message is reported as null, so callers check only for null.
            if (it.isNullOrEmpty()) {
                return@let null
            }
            return@let it
        }
    
    /**
     * Add a [PathSessionListener].
     *
     * @param listener Listener which will be called when an update occurs on the
     * session, i.e. the path updates.
     */
    @Synchronized
    fun addListener(listener: PathSessionListener) {
        // A listener already present is ignored, so registering twice creates one native wrapper
        // and one removal undoes it.
        listener.takeUnless(listeners::containsKey)?.let {
            listeners[it] = addListener0(cppRef, it)
        }
    }
    
    /**
     * Remove the listener from the listeners.
     *
     * @param listener Listener to be removed.
     */
    @Synchronized
    fun removeListener(listener: PathSessionListener) {
        // Only listeners that were registered reach the native removal; unknown listeners are a
        // no-op.
        val wrappedListener = listeners.remove(listener)
        if (wrappedListener != null) {
            removeListener0(cppRef, wrappedListener)
        }
    }
    
    private external fun abort0(cppObject: CppSharedPtr)
    private external fun getCurrentPath0(cppObject: CppSharedPtr): Path
    private external fun getSource0(cppObject: CppSharedPtr): Location
    private external fun getDestination0(cppObject: CppSharedPtr): Location
    private external fun getState0(cppObject: CppSharedPtr): Int
    private external fun getFailureMessage0(cppObject: CppSharedPtr): String?
    private external fun addListener0(cppObject: CppSharedPtr, pathSessionListener: PathSessionListener?): CppSharedPtr
    private external fun removeListener0(cppObject: CppSharedPtr, wrappedListener: CppSharedPtr?)
    
    companion object {
        // Loads the native library before any external method of this class can be called.
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
