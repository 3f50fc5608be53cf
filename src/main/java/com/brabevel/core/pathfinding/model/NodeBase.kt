package com.brabevel.core.pathfinding.model

import com.brabevel.core.positioning.model.Location

/** A node of a path. */
class NodeBase(val location: Location, val nodeType: NodeType)
