/*
 * Part of the stand-in for the positioning SDK's native library: a path session. It finds the
 * path from each new position to the nearest destination and tells its listeners, until the user
 * is within three metres of the destination (Arrived) or it is aborted. The user faces the way
 * they last walked: where that is away from the path, its first step is to turn around.
 */
package stub.multiplatform;

import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.model.PathDirectionType;
import com.brabevel.core.pathfinding.session.PathSession;
import com.brabevel.core.pathfinding.session.PathSessionListener;
import com.brabevel.core.pathfinding.session.PathSessionState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class Session {
    static final double ARRIVAL_DISTANCE = 3;

    private final Core core;
    private final List<Content.PoiData> destinations;
    final List<PathSessionListener> listeners = new CopyOnWriteArrayList<>();
    final LocationData source;
    volatile Pathfinder.PathData path;
    volatile PathSessionState state = PathSessionState.Init;
    volatile String failureMessage;
    volatile PathSession javaSession;
    private LocationData last;

    Session(Core core, LocationData source, Collection<Content.PoiData> destinations) {
        this.core = core;
        this.source = source;
        this.last = source;
        this.destinations = new ArrayList<>(destinations);
        calculate(source);
    }

    LocationData destination() {
        final Content.PoiData poi = path != null ? path.destination : destinations.get(0);
        return LocationData.on(poi.level, poi.x, poi.y);
    }

    private void calculate(LocationData from) {
        Pathfinder.PathData best = null;
        for (Content.PoiData poi : destinations) {
            final Pathfinder.PathData candidate = Pathfinder.find(core.content(), from, poi);
            if (candidate != null && (best == null || candidate.cost < best.cost)) {
                best = candidate;
            }
        }
        if (best == null) {
            state = PathSessionState.Failed;
            failureMessage = "No path to the destination";
        } else {
            path = best;
            final Content.PoiData end = best.destination;
            state = from.level == end.level && from.distanceTo(end) <= ARRIVAL_DISTANCE ? PathSessionState.Arrived : PathSessionState.Active;
        }
    }

    void update(LocationData location) {
        if (state != PathSessionState.Active || location.level == null) {
            return;
        }
        calculate(location);
        faceThePath(location);
        notifyListeners(listeners);
    }

    private void faceThePath(LocationData from) {
        final LocationData before = last;
        last = from;
        if (state != PathSessionState.Active || before.level != from.level || before.distanceTo(from) < 1 || path.points.size() < 2) {
            return;
        }
        if (Pathfinder.turn(before, from, path.points.get(1)) == PathDirectionType.RotateBack) {
            path.steps.get(0).type = PathDirectionType.RotateBack;
            path.steps.get(0).message = "Turn around";
        }
    }

    void notifyListeners(List<PathSessionListener> targets) {
        final PathSession session = javaSession;
        if (session == null) {
            return;
        }
        for (PathSessionListener listener : targets) {
            if (state == PathSessionState.Active) {
                listener.onPathSessionCalculatedPath(session, new Path(NativeHeap.wrap(path)));
            }
            listener.onPathSessionUpdatedState(session, state);
        }
        if (state != PathSessionState.Active) {
            core.sessions.remove(this);
        }
    }

    void abort() {
        state = PathSessionState.Aborted;
        notifyListeners(listeners);
    }
}
