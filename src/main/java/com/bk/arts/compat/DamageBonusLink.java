/*
 * Plain-skill damage bonus. No damage-bonus mod ships with this build, so the bonus is applied
 * directly: amount * (base + bonus).
 */
package com.bk.arts.compat;

import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class DamageBonusLink {
    private DamageBonusLink() {}

    public static float apply(LivingIncomingDamageEvent event, float amount, float base, float bonus) {
        return amount * (base + bonus);
    }
}
