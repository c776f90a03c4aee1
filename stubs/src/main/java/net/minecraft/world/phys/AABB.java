/* Stand-in for the host: axis-aligned box with the vanilla overlap, containment and ray-entry math. */
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB inflate(double dx, double dy, double dz) { return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

    public AABB expandTowards(Vec3 v) {
        return new AABB(v.x < 0 ? minX + v.x : minX, v.y < 0 ? minY + v.y : minY, v.z < 0 ? minZ + v.z : minZ,
                v.x > 0 ? maxX + v.x : maxX, v.y > 0 ? maxY + v.y : maxY, v.z > 0 ? maxZ + v.z : maxZ);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public double getSize() { return ((maxX - minX) + (maxY - minY) + (maxZ - minZ)) / 3.0; }

    public double min(Direction.Axis axis) { return axis.choose(minX, minY, minZ); }
    public double max(Direction.Axis axis) { return axis.choose(maxX, maxY, maxZ); }

    /** Point where the segment first enters this box (empty when it starts inside or never enters). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        if (entryFace(this, from, t, null, dx, dy, dz) == null) return Optional.empty();
        return Optional.of(from.add(t[0] * dx, t[0] * dy, t[0] * dz));
    }

    /** Nearest entry of the segment into any of the boxes offset to {@code pos}, or null. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] t = {1.0};
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        Direction face = null;
        for (AABB box : boxes) {
            face = entryFace(box.move(pos.getX(), pos.getY(), pos.getZ()), from, t, face, dx, dy, dz);
        }
        return face == null ? null : new BlockHitResult(from.add(t[0] * dx, t[0] * dy, t[0] * dz), face, pos, false);
    }

    private static Direction entryFace(AABB b, Vec3 s, double[] t, Direction face, double dx, double dy, double dz) {
        if (dx > 1.0E-7) face = clipPlane(t, face, dx, dy, dz, b.minX, b.minY, b.maxY, b.minZ, b.maxZ, Direction.WEST, s.x, s.y, s.z);
        else if (dx < -1.0E-7) face = clipPlane(t, face, dx, dy, dz, b.maxX, b.minY, b.maxY, b.minZ, b.maxZ, Direction.EAST, s.x, s.y, s.z);
        if (dy > 1.0E-7) face = clipPlane(t, face, dy, dz, dx, b.minY, b.minZ, b.maxZ, b.minX, b.maxX, Direction.DOWN, s.y, s.z, s.x);
        else if (dy < -1.0E-7) face = clipPlane(t, face, dy, dz, dx, b.maxY, b.minZ, b.maxZ, b.minX, b.maxX, Direction.UP, s.y, s.z, s.x);
        if (dz > 1.0E-7) face = clipPlane(t, face, dz, dx, dy, b.minZ, b.minX, b.maxX, b.minY, b.maxY, Direction.NORTH, s.z, s.x, s.y);
        else if (dz < -1.0E-7) face = clipPlane(t, face, dz, dx, dy, b.maxZ, b.minX, b.maxX, b.minY, b.maxY, Direction.SOUTH, s.z, s.x, s.y);
        return face;
    }

    private static Direction clipPlane(double[] t, Direction prev, double d, double da, double db, double plane,
                                       double minA, double maxA, double minB, double maxB, Direction side,
                                       double s, double sa, double sb) {
        double k = (plane - s) / d;
        double a = sa + k * da, b = sb + k * db;
        if (0.0 < k && k < t[0] && minA - 1.0E-7 < a && a < maxA + 1.0E-7 && minB - 1.0E-7 < b && b < maxB + 1.0E-7) {
            t[0] = k;
            return side;
        }
        return prev;
    }

    @Override
    public boolean equals(Object o) {
        // Bounds are compared with ==, so -0.0 equals 0.0 and a NaN bound never matches, unlike
        // Minecraft's AABB, which compares each bound with Double.compare.
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
