/*
 * Rows count as the same item only when they are the same object. Contents are compared by
 * data-class equality.
 */
package com.brabevel.core.map.widget.route

import androidx.recyclerview.widget.DiffUtil

class PathNodeDiffCallback : DiffUtil.ItemCallback<RouteStepNode>() {
    override fun areItemsTheSame(oldItem: RouteStepNode, newItem: RouteStepNode) = oldItem === newItem

    override fun areContentsTheSame(oldItem: RouteStepNode, newItem: RouteStepNode) = oldItem == newItem
}
