/*
 * Part of the stand-in for the positioning SDK's native library: the shortest walk over the
 * venue's graph (Dijkstra), and the steps of it, as the SDK's Path reads them.
 */
package stub.multiplatform;

import com.brabevel.core.pathfinding.model.NodeType;
import com.brabevel.core.pathfinding.model.PathDirectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

final class Pathfinder {
    /** What taking a lift or stairs from one floor to the next costs, in metres of walking. */
    static final double PORTAL_COST = 15;

    static final class Step {
        PathDirectionType type;
        NodeType nodeType;
        LocationData location;
        float distance;
        String message;
    }

    static final class PathData {
        final List<LocationData> points = new ArrayList<>();
        final List<NodeType> pointTypes = new ArrayList<>();
        final List<Step> steps = new ArrayList<>();
        Content.PoiData destination;
        double walkingDistance, cost;
    }

    private Pathfinder() {
    }

    /** The path from the location to the point, or null when the graph does not join them. */
    static PathData find(Content content, LocationData from, Content.PoiData to) {
        final Map<Content.NodeData, Double> starts = attach(content, from);
        final Map<Content.NodeData, Double> ends = attach(content, to);
        final Map<Content.NodeData, Double> cost = new HashMap<>(starts);
        final Map<Content.NodeData, Content.NodeData> previous = new HashMap<>();
        final PriorityQueue<Content.NodeData> queue = new PriorityQueue<>((a, b) -> Double.compare(cost.get(a), cost.get(b)));
        queue.addAll(starts.keySet());
        while (!queue.isEmpty()) {
            final Content.NodeData node = queue.poll();
            for (Content.NodeData next : node.neighbours) {
                final double newCost = cost.get(node) + edgeCost(node, next);
                if (newCost < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, newCost);
                    previous.put(next, node);
                    queue.remove(next);
                    queue.add(next);
                }
            }
        }
        Content.NodeData end = null;
        for (Content.NodeData candidate : ends.keySet()) {
            if (cost.containsKey(candidate) && (end == null || cost.get(candidate) + ends.get(candidate) < cost.get(end) + ends.get(end))) {
                end = candidate;
            }
        }
        if (end == null) {
            return null;
        }
        final List<Content.NodeData> nodes = new ArrayList<>();
        for (Content.NodeData node = end; node != null; node = previous.get(node)) {
            nodes.add(node);
        }
        Collections.reverse(nodes);
        final PathData path = new PathData();
        path.destination = to;
        path.cost = cost.get(end) + ends.get(end);
        add(path, from, NodeType.Regular);
        for (Content.NodeData node : nodes) {
            add(path, LocationData.on(node.level, node.x, node.y), NodeType.valueOf(node.type));
        }
        add(path, LocationData.on(to.level, to.x, to.y), NodeType.Regular);
        describe(path);
        return path;
    }

    /** The ends of the corridor nearest to the place, with how far each is from it. */
    private static Map<Content.NodeData, Double> attach(Content content, Content.Placed place) {
        final Map<Content.NodeData, Double> ends = new HashMap<>();
        double nearest = Double.MAX_VALUE;
        for (Content.NodeData a : content.nodes) {
            for (Content.NodeData b : a.neighbours) {
                if (a.level == place.level && b.level == place.level) {
                    final double distance = distanceToSegment(place, a, b);
                    if (distance < nearest) {
                        nearest = distance;
                        ends.clear();
                        ends.put(a, place.distanceTo(a));
                        ends.put(b, place.distanceTo(b));
                    }
                }
            }
        }
        return ends;
    }

    private static double distanceToSegment(Content.Placed p, Content.Placed a, Content.Placed b) {
        final double w = p.level.facility.width(), h = p.level.facility.height();
        final double dx = (b.x - a.x) * w, dy = (b.y - a.y) * h;
        final double length = dx * dx + dy * dy;
        final double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * w * dx + (p.y - a.y) * h * dy) / length));
        return Math.hypot((a.x - p.x) * w + t * dx, (a.y - p.y) * h + t * dy);
    }

    private static void add(PathData path, LocationData point, NodeType type) {
        final int last = path.points.size() - 1;
        if (last >= 0 && path.points.get(last).level == point.level && path.points.get(last).distanceTo(point) < 0.5) {
            return;
        }
        path.points.add(point);
        path.pointTypes.add(type);
    }

    private static double edgeCost(Content.NodeData a, Content.NodeData b) {
        return a.level == b.level ? a.distanceTo(b) : PORTAL_COST * Math.abs(a.level.index - b.level.index);
    }

    /** The steps: set off, each turn, each change of floor, and the arrival. */
    private static void describe(PathData path) {
        final List<LocationData> points = path.points;
        path.steps.add(step(PathDirectionType.GoStraight, NodeType.Regular, points.get(0), "Go straight"));
        for (int i = 1; i < points.size() - 1; i++) {
            final LocationData before = points.get(i - 1), here = points.get(i), after = points.get(i + 1);
            if (here.level != after.level) {
                int last = i + 1;
                while (last + 1 < points.size() && points.get(last + 1).level != points.get(last).level) {
                    last++;
                }
                final NodeType type = path.pointTypes.get(i);
                final boolean up = points.get(last).level.index > here.level.index;
                final String by = type.name().contains("Lift") ? "lift" : type == NodeType.Escalator ? "escalator" : "stairs";
                path.steps.add(step(up ? PathDirectionType.UpwardPortal : PathDirectionType.DownwardPortal, type, here,
                        "Take the " + by + " " + (up ? "up" : "down") + " to " + points.get(last).level.title));
                i = last - 1;
            } else if (before.level == here.level) {
                final PathDirectionType turn = turn(before, here, after);
                if (turn != null) {
                    path.steps.add(step(turn, NodeType.Regular, here, message(turn)));
                }
            }
        }
        path.steps.add(step(PathDirectionType.Destination, NodeType.Regular, points.get(points.size() - 1),
                "Arrive at " + path.destination.name));
        int stepIndex = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            if (stepIndex + 1 < path.steps.size() && points.get(i) == path.steps.get(stepIndex + 1).location) {
                stepIndex++;
            }
            if (points.get(i).level == points.get(i + 1).level) {
                final double length = points.get(i).distanceTo(points.get(i + 1));
                path.steps.get(stepIndex).distance += length;
                path.walkingDistance += length;
            }
        }
    }

    /** The turn at here, by how far the heading changes (screen y grows southwards): none below 20 degrees. */
    static PathDirectionType turn(LocationData before, LocationData here, LocationData after) {
        final double width = here.level.facility.width(), height = here.level.facility.height();
        final double in = Math.atan2((here.y - before.y) * height, (here.x - before.x) * width);
        final double out = Math.atan2((after.y - here.y) * height, (after.x - here.x) * width);
        double change = Math.toDegrees(out - in);
        change = (change + 540) % 360 - 180;
        final double size = Math.abs(change);
        if (size < 20) {
            return null;
        } else if (size > 150) {
            return PathDirectionType.RotateBack;
        } else if (size < 60) {
            return change > 0 ? PathDirectionType.TurnSlightlyRight : PathDirectionType.TurnSlightlyLeft;
        }
        return change > 0 ? PathDirectionType.TurnRight : PathDirectionType.TurnLeft;
    }

    private static String message(PathDirectionType turn) {
        switch (turn) {
            case RotateBack:
                return "Turn around";
            case TurnSlightlyRight:
                return "Turn slightly right";
            case TurnSlightlyLeft:
                return "Turn slightly left";
            case TurnRight:
                return "Turn right";
            default:
                return "Turn left";
        }
    }

    private static Step step(PathDirectionType type, NodeType nodeType, LocationData location, String message) {
        final Step step = new Step();
        step.type = type;
        step.nodeType = nodeType;
        step.location = location;
        step.message = message;
        return step;
    }
}
