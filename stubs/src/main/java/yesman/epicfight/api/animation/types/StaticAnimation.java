/* Stand-in for the host: a registered clip. Its stand-in pose is a horizontal swing: Tool_R turns the blade
   from the right side (-60 deg) to the left (+60 deg) over the clip, pointing ahead at mid-time. */
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    private final AnimationManager.AnimationAccessor<?> accessor;
    private final List<AnimationEvent<?, ?>> events = new ArrayList<>();

    public StaticAnimation(AnimationManager.AnimationAccessor<?> accessor, float totalTime) {
        super(totalTime);
        this.accessor = accessor;
    }

    /** The stand-in's animator plays each clip once and never reads the repeat flag, so it is not kept. */
    public StaticAnimation(AnimationManager.AnimationAccessor<?> accessor, float totalTime, boolean isRepeat) {
        this(accessor, totalTime);
    }

    public ResourceLocation getRegistryName() { return accessor.registryName(); }

    @SuppressWarnings("unchecked")
    public <V extends StaticAnimation> V addEvents(AnimationEvent<?, ?>... added) {
        events.addAll(Arrays.asList(added));
        return (V) this;
    }

    public List<AnimationEvent<?, ?>> getEvents() { return events; }

    public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partial) {
        float progress = getTotalTime() <= 0 ? 1 : Math.max(0, Math.min(1, time / getTotalTime()));
        Pose pose = new Pose();
        pose.putJointData("Tool_R", Armature.toolR(-60 + 120 * progress));
        return pose;
    }

    @Override
    public String toString() { return String.valueOf(getRegistryName()); }
}
