/*
 * Drives the surge node graph against a fake world to check release timing and fanning, gravity,
 * wall contact, child spawning, periodic children and once-only target claims. run builds a graph
 * from the given specs and three fixed releases, opens a session for event c, index 1, and
 * advances it in 0.05 steps. The fake world records each born node and each swept segment end into
 * lists that the tests then read.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.vfx.effect.ConsortSurgeGraph.Contact;
import com.bk.arts.vfx.effect.ConsortSurgeGraph.Frame;
import com.bk.arts.vfx.effect.ConsortSurgeGraph.Node;
import com.bk.arts.vfx.effect.ConsortSurgeGraph.Release;
import com.bk.arts.vfx.effect.ConsortSurgeGraph.Spec;
import com.bk.arts.vfx.effect.ConsortSurgeGraph.V;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.DoubleFunction;

import org.junit.jupiter.api.Test;

/** A fake world: a wall across z = 3; children start where their parent stopped; frames head along +z. */
class ConsortSurgeGraphTest {
    /**
     * Not cleared by run, so tests that run more than once clear it themselves.
     */
    final List<Node> born = new ArrayList<>();
    final List<Double> sweptTo = new ArrayList<>();
    boolean allow = true;
    /**
     * Reports contact when a step crosses z 3, at the fraction of the step where the crossing
     * happens, and places children at the contact point or else at the parent's current position.
     */
    final ConsortSurgeGraph.World world = new ConsortSurgeGraph.World() {
        public Contact collision(Node n, double a, double b) {
            double za = n.position(a).z(), zb = n.position(b).z();
            return za < 3 && zb >= 3 ? new Contact((3 - za) / (zb - za), new V(0, 0, 3)) : null;
        }
        public boolean allowChild(Node n, Spec child, double collided, Contact c) { return allow; }
        public Frame childFrame(Node n, Spec child, double t, Contact c) { return new Frame(c != null ? c.at() : n.position(t), n.heading); }
        public void born(Node n) { born.add(n); }
        public void sweep(Node n, double a, double b, V first, V second) { sweptTo.add(second.z()); }
    };

    /**
     * Only the parameters named here vary between tests and every other Spec field stays fixed;
     * one of the fixed slots scales with count.
     */
    static Spec spec(int id, double seconds, double speed, int count, int child, int periodic, boolean shared) {
        return new Spec(id, seconds, speed, 2.0, 0.5, -5.0 * (count - 1), 10, 0, count, child, periodic, 0.1, 0.1, 2, shared, false, 0);
    }

    final DoubleFunction<Frame> frame = t -> new Frame(new V(0, 0, 0), new V(0, 0, 5));

    /** Releases of (c, 1) at 0.5 (node 1) and 0.7 (node 2), of (c, 2) at 0.5; the row releases at 0.5. */
    ConsortSurgeGraph.Session run(double until, Spec... specs) {
        Map<Integer, Spec> nodes = new LinkedHashMap<>();
        for (Spec s : specs) nodes.put(s.id(), s);
        ConsortSurgeGraph.Session session = new ConsortSurgeGraph(nodes, List.of(new Release("c", 1, 0.5, 1),
                new Release("c", 2, 0.5, 1), new Release("c", 1, 0.7, 2))).eventSession("c", 1, world);
        // The small tolerance keeps the final step at exactly until from being lost to
        // floating-point drift in tick × 0.05.
        for (int tick = 0; tick * 0.05 <= until + 1e-9; tick++) session.advance(0.5, tick * 0.05, frame);
        return session;
    }

    @Test
    void releasesStartAtTheirTimeFannedAndFallUnderGravity() {
        ConsortSurgeGraph.Session session = run(0.15, spec(1, 0.3, 5, 3, 0, 0, false), spec(2, 0.1, 0, 1, 0, 0, false));
        assertEquals(3, born.size());
        assertEquals(Math.sin(Math.toRadians(10)), born.get(0).heading.x(), 1e-9);
        assertEquals(-Math.sin(Math.toRadians(10)), born.get(2).heading.x(), 1e-9);
        // Node 1 is born at 0.5, so at 0.8 it is 0.3 old and has dropped 0.5 × 2.0 × 0.3² = 0.09
        // below its start.
        assertEquals(-0.5 * 2.0 * 0.09, born.get(1).position(0.8).y(), 1e-9);
        session.advance(0.5, 0.2, frame);
        assertEquals(4, born.size());
        assertEquals(0.7, born.get(3).born, 1e-9);
        assertFalse(session.done());
        session.advance(0.5, 0.3, frame);
        assertTrue(session.done());
    }

    @Test
    void terrainStopsANodeAndItsChildStartsThereWhenAllowed() {
        run(1.0, spec(1, 1.0, 10, 1, 3, 0, false), spec(3, 0.1, 0, 1, 0, 0, false));
        // At speed 10 for one second the node would reach z 10, but the sweep never goes past the
        // wall at z 3.
        assertEquals(3.0, sweptTo.stream().mapToDouble(z -> z).max().getAsDouble(), 1e-9);
        assertEquals(new V(0, 0, 3), born.get(1).origin);
        born.clear();
        allow = false;
        run(1.0, spec(1, 1.0, 10, 1, 3, 0, false), spec(3, 0.1, 0, 1, 0, 0, false));
        assertEquals(1, born.size());
        born.clear();
        allow = true;
        // With lifetime 0.2 at speed 10 the node stops at z 2, short of the wall, and the child
        // starts where it ended.
        run(1.0, spec(1, 0.2, 10, 1, 3, 0, false), spec(3, 0.1, 0, 1, 0, 0, false));
        assertEquals(2.0, born.get(1).origin.z(), 1e-9);
    }

    @Test
    void periodicChildrenLaunchAfterTheWaitEveryInterval() {
        run(0.5, spec(1, 0.25, 4, 1, 0, 3, false), spec(3, 0.05, 0, 1, 0, 0, false));
        assertEquals(3, born.size());
        // At speed 4, origins at z 0.4 and 0.8 place the two periodic launches 0.1 and 0.2 after
        // the parent's birth.
        assertEquals(0.4, born.get(1).origin.z(), 1e-9);
        assertEquals(0.8, born.get(2).origin.z(), 1e-9);
    }

    @Test
    void claimsAreOncePerNodeOrPerSharedVolley() {
        UUID target = UUID.randomUUID();
        run(0.0, spec(1, 0.2, 0, 2, 0, 0, false));
        assertTrue(born.get(0).claim(target));
        assertFalse(born.get(0).claim(target));
        // Unshared nodes keep separate claim sets, so the second node may claim the same target;
        // with shared set, the whole volley has one set.
        assertTrue(born.get(1).claim(target));
        born.clear();
        run(0.0, spec(1, 0.2, 0, 2, 0, 0, true));
        assertTrue(born.get(0).claim(target));
        assertFalse(born.get(1).claim(target));
    }
}
