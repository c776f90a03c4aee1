/* Stand-in for the host: vertex buffers by render type. recording() gives a buffer source that keeps every
   vertex (position after the pose matrix, rgba, render type) so a run can count quads and read alpha. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static Recording recording() { return new Recording(); }

    final class Vertex {
        public final RenderType type;
        public final float x, y, z;
        public float r = 1, g = 1, b = 1, a = 1;

        Vertex(RenderType type, Vector3f at) {
            this.type = type;
            this.x = at.x;
            this.y = at.y;
            this.z = at.z;
        }
    }

    final class Recording implements MultiBufferSource {
        public final List<Vertex> vertices = new ArrayList<>();

        /**
         * Counts only whole quads by integer division, so 10 recorded vertices give 2.
         */
        public int quadCount() { return vertices.size() / 4; }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                private Vertex last;

                @Override
                public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                    last = new Vertex(type, pose.transformPosition(x, y, z, new Vector3f()));
                    vertices.add(last);
                    return this;
                }

                @Override
                public VertexConsumer setColor(float r, float g, float b, float a) {
                    last.r = r;
                    last.g = g;
                    last.b = b;
                    last.a = a;
                    return this;
                }

                // The texture coordinates, overlay, light and normal given to this consumer are
                // dropped, where the game's buffers write them into the vertex.
                @Override
                public VertexConsumer setUv(float u, float v) { return this; }

                @Override
                public VertexConsumer setOverlay(int overlay) { return this; }

                @Override
                public VertexConsumer setLight(int light) { return this; }

                @Override
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }
    }
}
