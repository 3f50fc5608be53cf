/*
 * Turns path session callbacks into PathUpdate events for a listener that is held only weakly, and
 * tags each event with a per-instance id. Calculated paths are forwarded straight away on the
 * calling thread. State changes go through the executor and are mapped state by state. If the data
 * a state needs is null, a warning is logged and the listener is not notified.
 */
package com.brabevel.core.map.widget.path

import com.brabevel.ExecutorRunner
import com.brabevel.NullCheckRunner
import com.brabevel.TaskExecutor
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionListener
import com.brabevel.core.pathfinding.session.PathSessionState
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

class PathSessionListenerImpl(
    pathUpdateListener: PathUpdateListener,
    private val executor: TaskExecutor
) : PathSessionListener
{
    companion object
    {
        // Shared by all instances, so each one gets a distinct, increasing number; for example,
        // the first is PATH-1 and the second is PATH-2.
        val counter = AtomicInteger()
    }

    // Held weakly, so once the listener has been collected every callback becomes a no-op.
    private val pathUpdateListener: WeakReference<PathUpdateListener?> = WeakReference(pathUpdateListener)
    val id = "PATH-${counter.incrementAndGet()}"

    override fun onPathSessionCalculatedPath(pathSession: PathSession, calculatedPath: Path)
    {
        // Unlike state changes, this is not routed through the executor and runs on the caller's
        // thread.
        pathUpdateListener.get()?.onPathUpdated(PathUpdate.PathUpdated(calculatedPath), id)
    }

    override fun onPathSessionUpdatedState(pathSession: PathSession, sessionState: PathSessionState)
    {
        ExecutorRunner.execute(executor) {
            when(sessionState)
            {
                PathSessionState.Active ->
                {
                    NullCheckRunner.runIfNull(pathSession.currentPath?.let { path ->
                        pathUpdateListener.get()?.onPathUpdated(PathUpdate.PathUpdated(path), id)
                    }) {
                        Plog.w("Session currentPath is null")
                    }
                }
                PathSessionState.Arrived ->
                {
                    pathUpdateListener.get()?.onPathUpdated(
                        PathUpdate.DestinationReached(pathSession.destination), id)
                }
                PathSessionState.Faded ->
                {
                    NullCheckRunner.runIfNull(pathSession.currentPath?.let { path ->
                        path.isSuspended = true
                        pathUpdateListener.get()?.onPathUpdated(PathUpdate.PathUpdated(path), id)
                    }) {
                        Plog.w("Session currentPath is null")
                    }
                }
                PathSessionState.Aborted -> pathUpdateListener.get()?.onPathUpdated(PathUpdate.PathAborted, id)
                PathSessionState.Failed ->
                {
                    NullCheckRunner.runIfNull(pathSession.failureMessage?.let { failureMessage ->
                        pathUpdateListener.get()?.onPathUpdated(PathUpdate.PathFailed(failureMessage), id)
                    }) {
                        Plog.w("Session failureMessage is null")
                    }
                }
                // Init passes the session itself, so the receiver gets the session rather than a
                // path.
                PathSessionState.Init -> pathUpdateListener.get()?.onPathUpdated(PathUpdate.PathSessionStarted(pathSession), id)

            }
        }
    }
}
