/*
 * Geometry of a cursed blood slice strip: a quad between two parallel edges a-b (previous blade
 * sample) and c-d (current one), made of the triangles a-b-d and a-d-c, tested against entity
 * boxes with a thickness radius.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CursedBloodSlice {
    private CursedBloodSlice() {}

    public record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        public AABB bounds(double radius) {
            return new AABB(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)) - radius,
                    Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)) - radius,
                    Math.min(Math.min(a.z, b.z), Math.min(c.z, d.z)) - radius,
                    Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)) + radius,
                    Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)) + radius,
                    Math.max(Math.max(a.z, b.z), Math.max(c.z, d.z)) + radius);
        }

        /** The quad thickened by radius touches the box. */
        public boolean intersects(AABB box, double radius) {
            double limit = radius * radius;
            return distanceSqr(a, b, d, box) <= limit || distanceSqr(a, d, c, box) <= limit;
        }

        public Vec3 closest(Vec3 point) {
            Vec3 first = closestOnTriangle(point, a, b, d), second = closestOnTriangle(point, a, d, c);
            return first.distanceToSqr(point) <= second.distanceToSqr(point) ? first : second;
        }
    }

    /**
     * Squared distance between a triangle and a box: the nearest pair is an edge of the triangle
     * against the box, or a box corner against the triangle, unless a box edge pierces it (0).
     */
    private static double distanceSqr(Vec3 p, Vec3 q, Vec3 r, AABB box) {
        double best = Math.min(segmentSqr(p, q, box), Math.min(segmentSqr(q, r, box), segmentSqr(r, p, box)));
        Vec3[] corners = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = new Vec3((i & 1) == 0 ? box.minX : box.maxX, (i & 2) == 0 ? box.minY : box.maxY,
                    (i & 4) == 0 ? box.minZ : box.maxZ);
            best = Math.min(best, closestOnTriangle(corners[i], p, q, r).distanceToSqr(corners[i]));
        }
        for (int i = 0; i < 8 && best > 0; i++)
            for (int axis = 1; axis <= 4; axis <<= 1)
                if ((i & axis) == 0 && pierces(corners[i], corners[i | axis], p, q, r)) return 0;
        return best;
    }

    /** Point-box distance is convex along a segment, so a ternary search finds its minimum. */
    private static double segmentSqr(Vec3 from, Vec3 to, AABB box) {
        double lo = 0, hi = 1;
        for (int i = 0; i < 60; i++) {
            double m1 = lo + (hi - lo) / 3, m2 = hi - (hi - lo) / 3;
            if (pointSqr(from.lerp(to, m1), box) <= pointSqr(from.lerp(to, m2), box)) hi = m2;
            else lo = m1;
        }
        return pointSqr(from.lerp(to, (lo + hi) / 2), box);
    }

    private static double pointSqr(Vec3 p, AABB box) {
        double dx = Math.max(Math.max(box.minX - p.x, 0), p.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - p.y, 0), p.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - p.z, 0), p.z - box.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Segment from-to crosses the triangle (Möller–Trumbore); degenerate triangles never do. */
    private static boolean pierces(Vec3 from, Vec3 to, Vec3 p, Vec3 q, Vec3 r) {
        Vec3 dir = to.subtract(from), e1 = q.subtract(p), e2 = r.subtract(p);
        Vec3 h = dir.cross(e2);
        double det = e1.dot(h);
        if (Math.abs(det) < 1.0E-12) return false;
        Vec3 s = from.subtract(p);
        double u = s.dot(h) / det;
        if (u < 0 || u > 1) return false;
        Vec3 k = s.cross(e1);
        double v = dir.dot(k) / det, t = e2.dot(k) / det;
        return v >= 0 && u + v <= 1 && t >= 0 && t <= 1;
    }

    /** Nearest triangle point by Voronoi regions; a degenerate triangle uses its edges. */
    private static Vec3 closestOnTriangle(Vec3 x, Vec3 a, Vec3 b, Vec3 c) {
        Vec3 ab = b.subtract(a), ac = c.subtract(a);
        if (ab.cross(ac).lengthSqr() < 1.0E-18) {
            Vec3 best = closestOnSegment(x, a, b);
            for (Vec3 other : new Vec3[] {closestOnSegment(x, b, c), closestOnSegment(x, c, a)})
                if (other.distanceToSqr(x) < best.distanceToSqr(x)) best = other;
            return best;
        }
        Vec3 ax = x.subtract(a);
        double d1 = ab.dot(ax), d2 = ac.dot(ax);
        if (d1 <= 0 && d2 <= 0) return a;
        Vec3 bx = x.subtract(b);
        double d3 = ab.dot(bx), d4 = ac.dot(bx);
        if (d3 >= 0 && d4 <= d3) return b;
        double vc = d1 * d4 - d3 * d2;
        if (vc <= 0 && d1 >= 0 && d3 <= 0) return a.add(ab.scale(d1 / (d1 - d3)));
        Vec3 cx = x.subtract(c);
        double d5 = ab.dot(cx), d6 = ac.dot(cx);
        if (d6 >= 0 && d5 <= d6) return c;
        double vb = d5 * d2 - d1 * d6;
        if (vb <= 0 && d2 >= 0 && d6 <= 0) return a.add(ac.scale(d2 / (d2 - d6)));
        double va = d3 * d6 - d5 * d4;
        if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0)
            return b.add(c.subtract(b).scale((d4 - d3) / ((d4 - d3) + (d5 - d6))));
        double denom = 1.0 / (va + vb + vc);
        return a.add(ab.scale(vb * denom)).add(ac.scale(vc * denom));
    }

    private static Vec3 closestOnSegment(Vec3 x, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lengthSqr = ab.lengthSqr();
        return lengthSqr < 1.0E-18 ? a : a.add(ab.scale(Math.max(0, Math.min(1, x.subtract(a).dot(ab) / lengthSqr))));
    }
}
