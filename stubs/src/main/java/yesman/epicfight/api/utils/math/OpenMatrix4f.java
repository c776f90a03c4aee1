/* Stand-in for the host: Epic Fight's 4x4 matrix, column-vector convention (transform(m, v) = m * (v, 1)).
   In-place operations return this: mulBack(m) is this = this * m, mulFront(m) is this = m * this,
   rotateDeg post-multiplies a right-handed rotation. */
package yesman.epicfight.api.utils.math;

import net.minecraft.world.phys.Vec3;

public class OpenMatrix4f {
    private final double[] m = new double[16]; // row-major: m[row * 4 + col]

    public OpenMatrix4f() {
        m[0] = m[5] = m[10] = m[15] = 1;
    }

    public OpenMatrix4f(OpenMatrix4f other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public OpenMatrix4f copy() { return new OpenMatrix4f(this); }

    public static OpenMatrix4f createTranslation(float x, float y, float z) {
        OpenMatrix4f t = new OpenMatrix4f();
        t.m[3] = x;
        t.m[7] = y;
        t.m[11] = z;
        return t;
    }

    public OpenMatrix4f rotateDeg(float degrees, Vec3f axis) {
        double len = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double x = axis.x / len, y = axis.y / len, z = axis.z / len;
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a), t = 1 - c;
        OpenMatrix4f r = new OpenMatrix4f();
        r.m[0] = t * x * x + c;     r.m[1] = t * x * y - s * z; r.m[2] = t * x * z + s * y;
        r.m[4] = t * x * y + s * z; r.m[5] = t * y * y + c;     r.m[6] = t * y * z - s * x;
        r.m[8] = t * x * z - s * y; r.m[9] = t * y * z + s * x; r.m[10] = t * z * z + c;
        return mulBack(r);
    }

    public OpenMatrix4f mulBack(OpenMatrix4f other) {
        set(product(this, other));
        return this;
    }

    public OpenMatrix4f mulFront(OpenMatrix4f other) {
        set(product(other, this));
        return this;
    }

    public static Vec3 transform(OpenMatrix4f t, Vec3 v) {
        double[] m = t.m;
        return new Vec3(m[0] * v.x + m[1] * v.y + m[2] * v.z + m[3],
                m[4] * v.x + m[5] * v.y + m[6] * v.z + m[7],
                m[8] * v.x + m[9] * v.y + m[10] * v.z + m[11]);
    }

    private static double[] product(OpenMatrix4f a, OpenMatrix4f b) {
        double[] out = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) sum += a.m[r * 4 + k] * b.m[k * 4 + c];
                out[r * 4 + c] = sum;
            }
        }
        return out;
    }

    private void set(double[] values) { System.arraycopy(values, 0, m, 0, 16); }
}
