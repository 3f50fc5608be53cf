/*
 * Shows route steps as a RecyclerView list, with one extra row after the submitted items for the
 * user's position. getItemCount adds that row, and getItemViewType types the last position as the
 * user pin and every other row by its node subtype. onCreateViewHolder inflates the matching
 * layout, and each holder's bind reads its own item through getItem. The diff callback given to
 * ListAdapter decides which rows rebind when a new list is submitted.
 */
package com.brabevel.core.map.widget.route

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.PathDirectionIcons
import com.brabevel.core.R
import com.brabevel.core.map.util.inflate
import com.brabevel.core.map.util.setResText
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.NodeType
import com.brabevel.core.pathfinding.model.PathDirectionType

class PathDirectionListAdapter : ListAdapter<RouteStepNode, PathDirectionListAdapter.PathNodeViewHolder>(PathNodeDiffCallback()) {

    companion object {
        private const val ITEM_DEFAULT = 0
        private const val ITEM_DISTANCE = 1
        private const val ITEM_USER_POSITION = 2

        /**
         * Applied to both axes of the icon only for portal directions other than
         * InterFacilityPortal; for example, 0.8 draws a 40 px icon at 32 px.
         */
        private const val SCALING_FACTOR = 0.8f
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathNodeViewHolder {
        return when (viewType) {
            ITEM_DISTANCE -> {
                DistanceViewHolder(parent.inflate(R.layout.item_duration_view))
            }
            ITEM_USER_POSITION -> {
                UserPinViewHolder(parent.inflate(R.layout.item_user_position))
            }
            else -> {
                PathDirectionViewHolder(parent.inflate(R.layout.item_path_direction))
            }
        }
    }

    override fun onBindViewHolder(holder: PathNodeViewHolder, position: Int) {
        // Delegates to the holder, which looks up its own item; the user-pin holder must not call
        // getItem, because its position equals super.getItemCount(), one past the list end.
        holder.bind(position)
    }

    override fun onBindViewHolder(holder: PathNodeViewHolder, position: Int, payloads: MutableList<Any>) {
        // ListAdapter's default ends in the two-argument overload, so payloads never change how a
        // row is bound.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemViewType(position: Int): Int {
        // the extra last row shows the user position
        val userMarkerPosition = 1
        // With 3 submitted steps, itemCount is 4 and last is 3, the appended row; positions 0 to 2
        // are typed through getItem. Testing position == last first keeps getItem from being
        // called with an index past the list. An empty list gives last 0, so only the pin row
        // appears.
        val last = itemCount - userMarkerPosition

        return when {
            position == last -> ITEM_USER_POSITION
            getItem(position) is RouteStepNode.DistanceNode -> ITEM_DISTANCE
            else -> ITEM_DEFAULT
        }
    }

    override fun getItemCount(): Int {
        // Always one more than the submitted list, so even an empty list shows the user pin row.
        return super.getItemCount() + 1
    }


    abstract inner class PathNodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(position: Int)

    }

    inner class PathDirectionViewHolder(view: View) : PathNodeViewHolder(view) {

        private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        private val directionIconImageView: ImageView = view.findViewById(R.id.pathDirectionImageView)

        override fun bind(position: Int) {
            // The cast relies on getItemViewType having typed this position ITEM_DEFAULT, which
            // covers any item that is not a DistanceNode.
            val item = getItem(position) as RouteStepNode.PathNode

            itemView.contentDescription = item.pathDirection.hashCode().toString()

            val pdt = item.pathDirection.directionType

            // Non-portal directions take the icon for their direction type, and
            // InterFacilityPortal takes the train icon. Every other portal direction picks its
            // icon by node type and is scaled down.
            when {
                !item.pathDirection.isPortalType -> {
                    titleTextView.text = item.pathDirection.message
                    val drawableResId = PathDirectionIcons.getIconRes(item.pathDirection.directionType)
                    directionIconImageView.setImageResource(drawableResId)
                }
                pdt == PathDirectionType.InterFacilityPortal -> {
                    titleTextView.text = item.pathDirection.message
                    directionIconImageView.setImageResource(R.drawable.train_3x)
                }
                else -> {
                    val nodeType = item.pathDirection.nodeType

                    Plog.v("Direction type ($pdt) Node type $nodeType")

                    // Several node types share one icon: Lift and ServiceLift both use lift, and
                    // four kinds of stairs or steps use stairs. Any type not listed here gets the
                    // generic icon.
                    when(nodeType) {
                        NodeType.Unknown -> directionIconImageView.setImageResource(R.drawable.walk)
                        NodeType.Regular -> directionIconImageView.setImageResource(R.drawable.walk)
                        NodeType.Lift -> directionIconImageView.setImageResource(R.drawable.lift)
                        NodeType.Escalator -> directionIconImageView.setImageResource(R.drawable.escalator)
                        NodeType.AngularStairs -> directionIconImageView.setImageResource(R.drawable.stairs)
                        NodeType.RotationalStairs -> directionIconImageView.setImageResource(R.drawable.stairs)
                        NodeType.ServiceLift -> directionIconImageView.setImageResource(R.drawable.lift)
                        NodeType.SecurityControl -> directionIconImageView.setImageResource(R.drawable.security_control)
                        NodeType.BorderControl -> directionIconImageView.setImageResource(R.drawable.security_control)
                        NodeType.Ramp -> directionIconImageView.setImageResource(R.drawable.ramp)
                        NodeType.Steps -> directionIconImageView.setImageResource(R.drawable.stairs)
                        NodeType.ServiceStairs -> directionIconImageView.setImageResource(R.drawable.stairs)
                        NodeType.Train -> directionIconImageView.setImageResource(R.drawable.train_3x)
                        else -> directionIconImageView.setImageResource(R.drawable.icon_generic)
                    }

                    titleTextView.text = item.pathDirection.message
                    directionIconImageView.scaleX = SCALING_FACTOR
                    directionIconImageView.scaleY = SCALING_FACTOR
                }
            }
        }

    }

    inner class DistanceViewHolder(view: View) : PathNodeViewHolder(view) {

        private val distanceView: TextView = view.findViewById(R.id.distanceView)

        override fun bind(position: Int) {
            val item = getItem(position) as RouteStepNode.DistanceNode

            // Fills the string template with distanceInMeters.
            distanceView.setResText(R.string.distance_estimation_template, item.distanceInMeters)

        }

    }

    inner class UserPinViewHolder(view: View) : PathNodeViewHolder(view) {

        private val userPinImageView = view.findViewById<ImageView>(R.id.pathDirectionImageView)

        /**
         * Loaded once for each holder and restarted on every bind.
         */
        private val pulseAnimation = AnimationUtils.loadAnimation(view.context, R.anim.pulse)

        override fun bind(position: Int) {
            // Restarts the pulse each time the appended row binds; position is ignored because
            // this row has no item behind it.
            userPinImageView.startAnimation(pulseAnimation)
        }

    }

}
