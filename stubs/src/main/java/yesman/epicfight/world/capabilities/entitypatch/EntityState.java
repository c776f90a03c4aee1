/* Stand-in for the host: a patch's combat state. An invulnerable or (stand-in flag) dodging entity is missed. */
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.damagesource.DamageSource;
import yesman.epicfight.api.utils.AttackResult;

public class EntityState {
    private final LivingEntityPatch<?> patch;
    public boolean dodging;

    public EntityState(LivingEntityPatch<?> patch) { this.patch = patch; }

    public AttackResult.ResultType attackResult(DamageSource source) {
        return dodging || patch.getOriginal().isInvulnerable() ? AttackResult.ResultType.MISSED : AttackResult.ResultType.SUCCESS;
    }
}
