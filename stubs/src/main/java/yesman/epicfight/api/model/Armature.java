/* Stand-in for the host: the biped armature every patch uses. Model space: +Z forward, +Y up, +X left.
   Joints: Root (0,0,0), Chest (0,1.2,0), Arm_R (-0.35,1.35,0), Tool_R at the right hand in front of the
   body; in Tool_R space the blade runs along -Z (straight ahead at bind). */
package yesman.epicfight.api.model;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

public class Armature {
    public static final Armature BIPED = new Armature();

    private final Map<String, Joint> joints = new HashMap<>();
    private final Map<String, OpenMatrix4f> bind = new HashMap<>();
    public final Joint rootJoint;

    private Armature() {
        rootJoint = joint("Root", new OpenMatrix4f());
        joint("Chest", OpenMatrix4f.createTranslation(0, 1.2f, 0));
        joint("Arm_R", OpenMatrix4f.createTranslation(-0.35f, 1.35f, 0));
        joint("Tool_R", toolR(0));
    }

    private Joint joint(String name, OpenMatrix4f transform) {
        Joint joint = new Joint(name);
        joints.put(name, joint);
        bind.put(name, transform);
        return joint;
    }

    /** Tool_R at the right hand with the blade turned {@code degrees} from straight ahead toward the left (+X). */
    public static OpenMatrix4f toolR(float degrees) {
        return OpenMatrix4f.createTranslation(-0.3f, 1.1f, 0.4f).rotateDeg(180 + degrees, Vec3f.Y_AXIS);
    }

    /** Null for an unknown name. */
    public Joint searchJointByName(String name) { return joints.get(name); }

    /** A fresh copy of the joint's model-space transform in the pose (its bind transform when unposed). */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        OpenMatrix4f posed = pose == null ? null : pose.get(joint.getName());
        return (posed != null ? posed : bind.getOrDefault(joint.getName(), new OpenMatrix4f())).copy();
    }
}
