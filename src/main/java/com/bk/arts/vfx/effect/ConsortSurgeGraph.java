/*
 * Simulation engine of the consort source graph. Times are clip seconds. A release due at its
 * time launches `count` nodes of its spec from the frame, fanned by yaw + i*yawStep at elevation.
 * Each node flies from its birth along heading*speed under gravity, reports its covered segment to
 * the World (sweep) and ends at terrain contact or after `seconds`, then launches its `child`
 * (0 = none) when allowed; `intervalChild` nodes launch every `interval` s after `intervalWait`.
 */
package com.bk.arts.vfx.effect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleFunction;

public final class ConsortSurgeGraph {
    private final Map<Integer, Spec> nodes;
    private final List<Release> releases;

    public ConsortSurgeGraph(Map<Integer, Spec> nodes, List<Release> releases) {
        this.nodes = nodes;
        this.releases = releases;
    }

    /** A session of the releases of (clip, event), in time order. */
    public Session eventSession(String clip, int event, World world) {
        List<Release> due = new ArrayList<>();
        for (Release r : releases) {
            if (r.clip().equals(clip) && r.event() == event) due.add(r);
        }
        due.sort(Comparator.comparingDouble(Release::seconds));
        return new Session(new ArrayDeque<>(due), world);
    }

    /** Speeds in blocks/s, gravity in blocks/s², angles in degrees (yaw clockwise from the frame's heading, elevation up). */
    public record Spec(int id, double seconds, double speed, double gravity, double radius, double yaw, double yawStep,
                       double elevation, int count, int child, int intervalChild, double interval, double intervalWait,
                       int attack, boolean shared, boolean penetrateMap, int launchCondition) {}

    public record Release(String clip, int event, double seconds, int bullet) {}

    public record V(double x, double y, double z) {}

    public record Frame(V origin, V heading) {}

    /** fraction: where in the queried interval [a, b] the contact lies, 0..1. */
    public record Contact(double fraction, V at) {}

    public interface World {
        Contact collision(Node node, double a, double b);

        boolean allowChild(Node node, Spec child, double collided, Contact contact);

        Frame childFrame(Node node, Spec child, double time, Contact contact);

        void born(Node node);

        void sweep(Node node, double a, double b, V first, V second);
    }

    public static final class Node {
        public final Spec spec;
        public final V origin;
        /** Unit launch direction. */
        public final V heading;
        final double born;
        final Set<UUID> claims;
        double at;
        double nextInterval;
        boolean ended;

        Node(Spec spec, V origin, V heading, double born, Set<UUID> claims) {
            this.spec = spec;
            this.origin = origin;
            this.heading = heading;
            this.born = born;
            this.claims = claims;
            this.at = born;
            this.nextInterval = born + spec.intervalWait();
        }

        public V position(double time) {
            double t = Math.max(0.0, time - born);
            double s = spec.speed() * t;
            return new V(origin.x() + heading.x() * s,
                    origin.y() + heading.y() * s - 0.5 * spec.gravity() * t * t,
                    origin.z() + heading.z() * s);
        }

        /** True the first time a target is claimed by this node (or its shared siblings). */
        public boolean claim(UUID target) {
            return claims.add(target);
        }
    }

    public final class Session {
        private final Deque<Release> pending;
        private final World world;
        private final List<Node> live = new ArrayList<>();
        private double now = Double.NaN;

        Session(Deque<Release> pending, World world) {
            this.pending = pending;
            this.world = world;
        }

        /** Advance to clip time releaseTime + elapsed; releases already past start at the session's start. */
        public void advance(double releaseTime, double elapsed, DoubleFunction<Frame> frameAt) {
            double target = releaseTime + elapsed;
            if (Double.isNaN(now)) now = target;
            while (!pending.isEmpty() && pending.peek().seconds() <= target) {
                Release r = pending.poll();
                double t = Math.max(r.seconds(), now);
                Spec spec = nodes.get(r.bullet());
                if (spec != null) launch(spec, frameAt.apply(t), t);
            }
            // Children launched while stepping are appended and stepped from their birth here too.
            for (int i = 0; i < live.size(); i++) step(live.get(i), target);
            live.removeIf(n -> n.ended);
            now = target;
        }

        public boolean done() {
            return pending.isEmpty() && live.isEmpty();
        }

        private void step(Node n, double target) {
            double end = n.born + n.spec.seconds();
            double a = n.at, b = Math.min(target, end), stop = b;
            Contact contact = null;
            if (b > a) {
                contact = world.collision(n, a, b);
                if (contact != null) stop = a + (b - a) * contact.fraction();
                world.sweep(n, a, stop, n.position(a), contact != null ? contact.at() : n.position(stop));
            }
            Spec periodic = nodes.get(n.spec.intervalChild());
            if (periodic != null && n.spec.interval() > 0) {
                for (; n.nextInterval <= stop; n.nextInterval += n.spec.interval()) {
                    launch(periodic, world.childFrame(n, periodic, n.nextInterval, null), n.nextInterval);
                }
            }
            n.at = stop;
            if (contact == null && stop < end) return;
            n.ended = true;
            Spec child = nodes.get(n.spec.child());
            if (child != null && world.allowChild(n, child, contact != null ? stop : Double.NaN, contact)) {
                launch(child, world.childFrame(n, child, stop, contact), stop);
            }
        }

        private void launch(Spec spec, Frame frame, double time) {
            Set<UUID> shared = spec.shared() ? new HashSet<>() : null;
            double base = Math.toDegrees(Math.atan2(-frame.heading().x(), frame.heading().z()));
            double pitch = Math.toRadians(spec.elevation());
            for (int i = 0; i < spec.count(); i++) {
                double yaw = Math.toRadians(base + spec.yaw() + i * spec.yawStep());
                V dir = new V(-Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
                Node node = new Node(spec, frame.origin(), dir, time, shared != null ? shared : new HashSet<>());
                live.add(node);
                world.born(node);
            }
        }
    }
}
