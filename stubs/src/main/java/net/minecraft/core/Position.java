/* Stand-in for the host: a point in space (implemented by Vec3). */
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
