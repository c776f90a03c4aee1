/* Stand-in for the host: Epic Fight's server-side player patch. modifyLivingMotionByCurrentItem rebuilds
   the living animations (host default: none) and hands them to the stand-in hook livingMotionOverride,
   whose non-null answer replaces them (the point where a mod may choose a patch's living motions). */
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    /** Stand-in hook: the motions to use instead of the given ones, or null to keep them. */
    public static BiFunction<LivingEntity, Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>,
            Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> livingMotionOverride;

    private Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingAnimations = Map.of();

    public ServerPlayerPatch(ServerPlayer player) { super(player); }

    public void modifyLivingMotionByCurrentItem() {
        Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> rebuilt = Map.of();
        var hook = livingMotionOverride;
        var chosen = hook == null ? null : hook.apply(getOriginal(), rebuilt);
        livingAnimations = chosen == null ? rebuilt : Map.copyOf(chosen);
    }

    public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingAnimations() { return livingAnimations; }
}
