/*
 * Plain enum with no data. PathDirection and NodeBase each carry one to tell what kind of node a
 * step sits on.
 */
package com.brabevel.core.pathfinding.model

/** The kind of graph node, as the venue content names it. */
enum class NodeType {
    Unknown, Regular, Lift, ServiceLift, SkewedLift, Escalator, AngularStairs, RotationalStairs, ServiceStairs,
    Steps, Ramp, SecurityControl, BorderControl, Train, Bridge
}
