/* Stand-in for the host: a pose stack holding one pose (identity until changed). */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Holds one pose only, without the game's pushPose and popPose.
 */
public class PoseStack {
    private final Pose last = new Pose(new Matrix4f(), new Matrix3f());

    public Pose last() { return last; }

    public void translate(double x, double y, double z) { last.pose.translate((float) x, (float) y, (float) z); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }

        public Matrix3f normal() { return normal; }
    }
}
