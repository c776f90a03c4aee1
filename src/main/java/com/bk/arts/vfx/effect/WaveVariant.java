/*
 * Tuning of a TravellingWave: row pacing and size, vents, spike shape and timing, surges, the
 * trail (spike block, vent particle, extra dressing) and the travel sound. of(id) gives the
 * variant ElementalArts picks per element: 3 wind (no element), 11 fire, 12 frost, 14 sculk
 * (poison), 15 ender (dark), 16 crystal (glint); any other id gives a plain stone wave.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.VfxDensity;

import java.util.function.Supplier;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Every variant that of(id) returns is built by make, so only the trail, sound style, length,
 * width, rowsPerTick, surges, nearRise, farRise and sizeBase differ between ids; all other
 * components hold the shared values set there.
 */
public record WaveVariant(double standoff, int length, double width, double rowsPerTick, double rowStep,
                          int spikeDelay, SoundStyle soundStyle, int travelEvery, int smokeTicks,
                          int openingPuffs, int puffsPerTick, double spawnHeight, double riseSpeed,
                          boolean surges, int spikeHold, int spikeSink, int stoneChips, float surgeScale,
                          int nearRise, int farRise, double[] rankOffsets, float[] rankLeans,
                          float sizeBase, float sizeSpread, float skewRange, Trail trail) {

    /**
     * Worked example: id 14 gives a sculk trail with the SOUL sound, length 14, width 3.0, 0.75
     * rows per tick, no surges, nearRise 1, farRise 3 and sizeBase 0.6.
     */
    public static WaveVariant of(int id) {
        return switch (id) {
            case 3 -> make(Trail.WIND, SoundStyle.WIND, 10, 2.0, 1.5, false, 1, 3, 0.55F);
            case 11 -> make(Trail.FIRE, SoundStyle.FIRE, 12, 2.6, 1.0, true, 2, 5, 0.75F);
            case 12 -> make(Trail.FROST, SoundStyle.FROST, 12, 2.4, 1.0, true, 2, 4, 0.7F);
            case 14 -> make(Trail.SCULK, SoundStyle.SOUL, 14, 3.0, 0.75, false, 1, 3, 0.6F);
            case 15 -> make(Trail.ENDER, SoundStyle.SOUL, 12, 2.6, 1.0, true, 2, 5, 0.7F);
            case 16 -> make(Trail.CRYSTAL, SoundStyle.CRYSTAL, 11, 2.4, 1.25, true, 2, 5, 0.8F);
            // Any id not listed, including 0 or a negative one, lands here.
            default -> make(Trail.STONE, SoundStyle.STONE, 10, 2.2, 1.0, false, 1, 4, 0.65F);
        };
    }

    /** Shared pacing: a row per block, spikes two ticks after their row, three ranks a side. */
    private static WaveVariant make(Trail trail, SoundStyle sound, int length, double width, double rowsPerTick,
                                    boolean surges, int nearRise, int farRise, float sizeBase) {
        // smokeTicks is 0 only for the wind trail and 6 for all others, and stoneChips is 1 with
        // surges and 3 without. travelEvery 3 makes WaveSounds.travel sound on rows 1, 4, 7 and so
        // on. Each call creates new offset and lean arrays, so no two variants share them.
        return new WaveVariant(1.0, length, width, rowsPerTick, 1.0, 2, sound, 3,
                trail == Trail.WIND ? 0 : 6, 4, 1, 0.2, 0.05, surges, 6, 4, surges ? 1 : 3, 0.8F,
                nearRise, farRise, new double[]{0.25, 0.65, 1.0}, new float[]{4F, 10F, 18F},
                sizeBase, 0.3F, 8F, trail);
    }

    public enum Trail {
        FIRE("minecraft:magma_block"), FROST("minecraft:packed_ice"), ENDER("minecraft:end_stone"),
        WIND("minecraft:calcite"), SCULK("minecraft:sculk"), CRYSTAL("minecraft:amethyst_block"),
        STONE("minecraft:deepslate");

        /**
         * A block id in "namespace:path" form.
         */
        private final String spikeId;

        Trail(String spikeId) {
            this.spikeId = spikeId;
        }

        public String spikeId() {
            return spikeId;
        }

        /** Vent smoke. */
        public ParticleOptions particle() {
            // FIRE, WIND and STONE have no case of their own and get CLOUD.
            return switch (this) {
                case FROST -> ParticleTypes.SNOWFLAKE;
                case ENDER, CRYSTAL -> ParticleTypes.END_ROD;
                case SCULK -> ParticleTypes.WHITE_ASH;
                default -> ParticleTypes.CLOUD;
            };
        }

        /** Extra per-tick dressing over a vent: embers, the odd sculk boom, block dust. */
        public void dress(ServerLevel level, Vec3 at) {
            // This is chosen on every call, so SCULK rolls its 8% sonic-boom chance each tick it
            // is dressed.
            ParticleOptions extra = switch (this) {
                case FIRE -> ParticleTypes.WHITE_ASH;
                case SCULK -> level.random.nextFloat() < 0.08F ? ParticleTypes.SONIC_BOOM : null;
                case CRYSTAL -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_BLOCK.defaultBlockState());
                case STONE -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
                default -> null;
            };
            // A null value means no dressing: FROST, ENDER and WIND always, and SCULK whenever its
            // roll fails.
            if (extra != null) {
                VfxDensity.send(level, extra, at.x, at.y, at.z, 1, 0.15, 0.05, 0.15, 0.02);
            }
        }
    }

    /** Sound of the released rows (WaveSounds.travel). */
    public enum SoundStyle {
        /**
         * The suppliers defer reading SoundEvents until a sound is actually played. SOUL and WIND
         * call value() because those two constants are holders, not plain events.
         */
        STONE(() -> SoundEvents.DEEPSLATE_BREAK, 0.8F), FIRE(() -> SoundEvents.BLAZE_SHOOT, 0.9F),
        FROST(() -> SoundEvents.PLAYER_HURT_FREEZE, 1.0F), SOUL(() -> SoundEvents.SOUL_ESCAPE.value(), 0.8F),
        CRYSTAL(() -> SoundEvents.ENCHANTMENT_TABLE_USE, 1.3F), WIND(() -> SoundEvents.TRIDENT_RIPTIDE_1.value(), 1.2F);

        /**
         * Read directly by WaveSounds.travel, which scales pitch by a random factor from 0.9 to
         * 1.1; for CRYSTAL's 1.3 that gives 1.17 to 1.43.
         */
        final Supplier<SoundEvent> sound;
        final float pitch;

        SoundStyle(Supplier<SoundEvent> sound, float pitch) {
            this.sound = sound;
            this.pitch = pitch;
        }
    }
}
