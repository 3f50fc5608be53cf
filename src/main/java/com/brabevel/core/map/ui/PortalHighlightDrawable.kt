/*
 * A map drawable at a fixed x and y for one portal node, with an icon chosen from its node type.
 */
package com.brabevel.core.map.ui

import com.brabevel.core.R
import com.brabevel.core.pathfinding.model.NodeType

/** Marks a portal (lift, stairs, ...) on the map. */
class PortalHighlightDrawable(
    override val identifier: String?,
    override val x: Float,
    override val y: Float,
    val nodeType: NodeType
) : MapDrawable {
    val imageResourceIdForPortalDrawable: Int
        get() = when (nodeType) {
            NodeType.Lift, NodeType.ServiceLift, NodeType.SkewedLift -> R.drawable.lift
            NodeType.Escalator -> R.drawable.escalator
            NodeType.AngularStairs, NodeType.RotationalStairs, NodeType.ServiceStairs, NodeType.Steps -> R.drawable.stairs
            else -> R.drawable.icon_generic
        }
}
