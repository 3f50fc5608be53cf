/*
 * Part of the stand-in for the positioning SDK's native library: the native methods of paths and
 * path sessions, as Robolectric shadows.
 */
package stub.multiplatform;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.pathfinding.model.NodeBase;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.model.PathDirection;
import com.brabevel.core.pathfinding.session.PathSession;
import com.brabevel.core.pathfinding.session.PathSessionListener;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric shadows that answer the native calls of the path manager, paths and path sessions
 * from Java objects kept in NativeHeap: each CppSharedPtr argument is looked up there, and each
 * result is wrapped back into it.
 */
public final class ShadowPathfinding {
    private ShadowPathfinding() {
    }

    @Implements(com.brabevel.core.pathfinding.PathManagerImpl.class)
    public static class ShadowPathManagerImpl {
        @Implementation
        protected CppSharedPtr startPathSession0(CppSharedPtr core, String[] destinationPoiIds) {
            return NativeHeap.wrap(NativeHeap.<Core>get(core).startSession(destinationPoiIds));
        }
    }

    @Implements(Path.class)
    public static class ShadowPath {
        private static Pathfinder.PathData path(CppSharedPtr ptr) {
            return NativeHeap.get(ptr);
        }

        private static List<NodeBase> nodes(Pathfinder.PathData path, boolean stepsOnly) {
            final List<NodeBase> nodes = new ArrayList<>();
            if (stepsOnly) {
                for (Pathfinder.Step step : path.steps) {
                    nodes.add(new NodeBase(new Location(NativeHeap.wrap(step.location)), step.nodeType));
                }
            } else {
                for (int i = 0; i < path.points.size(); i++) {
                    nodes.add(new NodeBase(new Location(NativeHeap.wrap(path.points.get(i))), path.pointTypes.get(i)));
                }
            }
            return nodes;
        }

        @Implementation
        protected List<PathDirection> getDirections0(CppSharedPtr ptr) {
            final List<PathDirection> directions = new ArrayList<>();
            for (Pathfinder.Step step : path(ptr).steps) {
                directions.add(new PathDirection(step.type, step.nodeType, new Location(NativeHeap.wrap(step.location)), step.distance, step.message));
            }
            return directions;
        }

        @Implementation
        protected List<NodeBase> getDirectionNodes0(CppSharedPtr ptr) {
            return nodes(path(ptr), true);
        }

        @Implementation
        protected float getTravelCost0(CppSharedPtr ptr) {
            return (float) path(ptr).cost;
        }

        @Implementation
        protected float getWalkingDistance0(CppSharedPtr ptr) {
            return (float) path(ptr).walkingDistance;
        }

        /** At a walking speed of 1.4 m/s, with a minute for each change of floor. */
        @Implementation
        protected float getTravelTime0(CppSharedPtr ptr) {
            return (float) (path(ptr).walkingDistance / 1.4 + 60 * (path(ptr).cost - path(ptr).walkingDistance) / Pathfinder.PORTAL_COST);
        }

        @Implementation
        protected Poi getDestination0(CppSharedPtr ptr) {
            return new Poi(NativeHeap.wrap(path(ptr).destination));
        }

        /** The heading of the first leg, in degrees clockwise from north. */
        @Implementation
        protected float getUserToPathDirection0(CppSharedPtr ptr) {
            final List<LocationData> points = path(ptr).points;
            if (points.size() < 2 || points.get(0).level != points.get(1).level) {
                return 0f;
            }
            final Content.FacilityData facility = points.get(0).level.facility;
            final double east = (points.get(1).x - points.get(0).x) * facility.width();
            final double south = (points.get(1).y - points.get(0).y) * facility.height();
            return (float) ((Math.toDegrees(Math.atan2(east, -south)) + 360) % 360);
        }

        @Implementation
        protected List<NodeBase> getNodes0(CppSharedPtr ptr) {
            return nodes(path(ptr), false);
        }

        @Implementation
        protected List<NodeBase> getVisualNodes0(CppSharedPtr ptr) {
            // In this stub, visual nodes are the same full point list that getNodes0 returns.
            return nodes(path(ptr), false);
        }

        @Implementation
        protected List<NodeBase> getSimplifiedNodes0(CppSharedPtr ptr) {
            // In this stub, simplified nodes are the same step locations that getDirectionNodes0
            // returns.
            return nodes(path(ptr), true);
        }
    }

    @Implements(PathSession.class)
    public static class ShadowPathSession {
        @RealObject
        private PathSession realSession;

        private Session session(CppSharedPtr ptr) {
            final Session session = NativeHeap.get(ptr);
            session.javaSession = realSession;
            return session;
        }

        @Implementation
        protected void abort0(CppSharedPtr ptr) {
            session(ptr).abort();
        }

        @Implementation
        protected Path getCurrentPath0(CppSharedPtr ptr) {
            final Pathfinder.PathData path = session(ptr).path;
            return path == null ? null : new Path(NativeHeap.wrap(path));
        }

        @Implementation
        protected Location getSource0(CppSharedPtr ptr) {
            return new Location(NativeHeap.wrap(session(ptr).source));
        }

        @Implementation
        protected Location getDestination0(CppSharedPtr ptr) {
            return new Location(NativeHeap.wrap(session(ptr).destination()));
        }

        @Implementation
        protected int getState0(CppSharedPtr ptr) {
            return session(ptr).state.ordinal();
        }

        @Implementation
        protected String getFailureMessage0(CppSharedPtr ptr) {
            return session(ptr).failureMessage;
        }

        /** The listener hears at once of the path and state the session has. */
        @Implementation
        protected CppSharedPtr addListener0(CppSharedPtr ptr, PathSessionListener listener) {
            final Session session = session(ptr);
            session.listeners.add(listener);
            session.notifyListeners(Collections.singletonList(listener));
            return NativeHeap.wrap(listener);
        }

        @Implementation
        protected void removeListener0(CppSharedPtr ptr, CppSharedPtr wrapper) {
            session(ptr).listeners.remove(NativeHeap.<PathSessionListener>get(wrapper));
        }
    }
}
