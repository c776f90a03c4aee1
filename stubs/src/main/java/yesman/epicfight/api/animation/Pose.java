/* Stand-in for the host: a pose, the model-space transform of each posed joint by joint name. */
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Pose {
    private final Map<String, OpenMatrix4f> joints = new HashMap<>();

    public void putJointData(String joint, OpenMatrix4f transform) { joints.put(joint, transform); }

    /** The joint's transform in this pose, or null when the pose leaves it at bind. */
    public OpenMatrix4f get(String joint) { return joints.get(joint); }
}
