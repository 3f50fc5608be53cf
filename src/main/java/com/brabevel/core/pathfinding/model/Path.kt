/*
 * Wraps a native path object, held through a shared pointer, and exposes its data as Kotlin
 * properties. Each getter calls into native code on every read and caches nothing. List getters
 * pass an empty list to orDefault, and destination passes null. The class also acts as a map line
 * drawable: its points come from the node locations, while the interactive flag and identifier
 * live only on the Kotlin side. Parceling writes a native-serialized byte array, and CREATOR
 * rebuilds a fresh native object from it.
 */
package com.brabevel.core.pathfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.dataaccess.models.poi.ZoomLevel
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.orDefault
import java.util.Collections

class Path internal constructor(private val cppSharedPtr: CppSharedPtr) : Parcelable, LineMapDrawable {
    private var isPathInteractive: Boolean = false
    
    /**
     * Stays null until setIdentifier is called, and identifier returns it unchanged.
     */
    private var pathIdentifier: String? = null
    
    val destination: Poi?
        get() = getDestination0(cppSharedPtr) orDefault { null }
    
    val directionNodes: List<NodeBase>
        get() = getDirectionNodes0(cppSharedPtr) orDefault { Collections.emptyList() }
    
    val directions: List<PathDirection>
        get() = getDirections0(cppSharedPtr) orDefault { Collections.emptyList() }
    
    val travelCost: Float
        get() = getTravelCost0(cppSharedPtr)
    
    val walkingDistance: Float
        get() = getWalkingDistance0(cppSharedPtr)
    
    val travelTime: Float
        get() = getTravelTime0(cppSharedPtr)
    
    val userToPathDirection: Float
        get() = getUserToPathDirection0(cppSharedPtr)
    
    val nodes: List<NodeBase>
        get() = getNodes0(cppSharedPtr) orDefault { Collections.emptyList() }
    
    val visualNodes: List<NodeBase>
        get() = getVisualNodes0(cppSharedPtr) orDefault { Collections.emptyList() }
    
    val simplifiedNodes: List<NodeBase>
        get() = getSimplifiedNodes0(cppSharedPtr) orDefault { Collections.emptyList() }
    
    internal var isSuspended: Boolean = false
    
    /**
     * This reads nodes, so every access makes a full native getNodes0 call. It is null when the
     * path has no nodes.
     */
    val lastNode: NodeBase?
        get() = nodes.lastOrNull()
    
    /**
     * Builds a new list in node order on each access, with one location per node.
     */
    override val pointsArray: List<Location>
        get() = nodes.map { it.location }
    
    override val minZoomLevel: ZoomLevel
        get() = ZoomLevel.out
    
    override val maxZoomLevel: ZoomLevel
        get() = ZoomLevel.`in`
    
    override val isInteractive: Boolean
        get() = isPathInteractive
    
    override val identifier: String?
        get() = pathIdentifier
    
    internal fun setIdentifier(identifier: String) {
        pathIdentifier = identifier
    }
    
    override val isRotatable: Boolean
        get() = true
    
    override fun describeContents(): Int = 0
    
    /**
     * Only the native serialization is written. Identifier, interactive flag and isSuspended are
     * lost, so a Path recreated from the parcel starts with their defaults.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeByteArray(serializePath0(cppSharedPtr))
    
    private external fun getDirections0(cppPtr: CppSharedPtr): List<PathDirection>
    private external fun getDirectionNodes0(cppPtr: CppSharedPtr): List<NodeBase>
    private external fun getTravelCost0(cppPtr: CppSharedPtr): Float
    private external fun getWalkingDistance0(cppPtr: CppSharedPtr): Float
    private external fun getTravelTime0(cppPtr: CppSharedPtr): Float
    private external fun getDestination0(cppPtr: CppSharedPtr): Poi
    private external fun getUserToPathDirection0(cppPtr: CppSharedPtr): Float
    private external fun getNodes0(cppPtr: CppSharedPtr): List<NodeBase>
    private external fun getVisualNodes0(cppPtr: CppSharedPtr): List<NodeBase>
    private external fun getSimplifiedNodes0(cppPtr: CppSharedPtr): List<NodeBase>
    private external fun serializePath0(cppPtr: CppSharedPtr): ByteArray
    
    companion object {
        private external fun deserializePath0(serializedPath: ByteArray): CppSharedPtr
        
        @JvmField
        val CREATOR: Parcelable.Creator<Path> = object : Parcelable.Creator<Path> {
            override fun createFromParcel(parcel: Parcel): Path {
                // createByteArray returns null when a null array was written. An empty array is
                // then passed to the native deserializer instead.
                val byteArray = parcel.createByteArray() ?: ByteArray(0)
                return Path(deserializePath0(byteArray))
            }
            
            override fun newArray(size: Int): Array<out Path?> = arrayOfNulls(size)
        }
        
        init {
            // Runs once when Path's class is initialized, so the library is loaded before any
            // external function here is called.
            System.loadLibrary("multiplatform")
        }
    }
}
