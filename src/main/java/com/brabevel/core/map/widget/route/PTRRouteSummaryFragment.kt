package com.brabevel.core.map.widget.route

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.pathfinding.model.Path
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The steps of a path, each with the distance to the next. */
class PTRRouteSummaryFragment() : BottomSheetDialogFragment() {

    // The path is kept in the arguments, so a re-created sheet still lists its steps.
    constructor(path: Path?) : this() {
        arguments = Bundle().apply { putParcelable("path", path) }
    }

    private val path: Path? get() = arguments?.getParcelable("path")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PathDirectionListAdapter().also { adapter ->
                adapter.submitList(path?.directions?.flatMap { listOf(RouteStepNode.PathNode(it), RouteStepNode.DistanceNode(it.distanceInMeters)) })
            }
        }
}
