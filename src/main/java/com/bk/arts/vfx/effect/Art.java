/*
 * Themed ground arts. themedWave hands EffectTicker a TravellingWave of the variant, laid from
 * `from` along the caster's planar aim, hurting for `power`, its chips packed ice for a frost trail,
 * amethyst for a crystal trail and deepslate otherwise.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Art {
    private Art() {}

    public static void themedWave(ServerLevel level, LivingEntity caster, Vec3 from, float power, WaveVariant variant) {
        Vec3 forward = WeaponDirection.planar(caster, AimLock.lookOr(caster));
        BlockState chips = switch (variant.trail()) {
            case FROST -> Blocks.PACKED_ICE.defaultBlockState();
            case CRYSTAL -> Blocks.AMETHYST_BLOCK.defaultBlockState();
            default -> TravellingWave.deepslate();
        };
        EffectTicker.add(new TravellingWave(level, caster, Bursts.damage(caster), power, from, forward, chips, variant));
    }
}
