/* Stand-in for the host: the vanilla effects the mod applies (1.21.1 names, Holder-typed). */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("effect.minecraft.slowness"));

    private MobEffects() {}
}
