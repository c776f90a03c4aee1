/*
 * Sends a wave of spike rows out along a direction, one row at a time. Each tick adds a fractional
 * row budget and spends it in whole rows. Each row sits a fixed distance further from the origin
 * and is snapped to the ground. A row opens a smoke vent, queues its spikes to appear after a
 * delay, and damages nearby living entities, each at most once per wave. tick reports completion
 * only after every row is laid, every vent has expired and every queued row of spikes has been
 * released.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TravellingWave implements TickingEffect {

    /**
     * Size multiplier per rank, used only with surges; ranks beyond the third reuse the last entry
     * through Math.min.
     */
    private static final float[] RANK_SCALE = {1.0f, 0.857f, 0.714f};

    private static final double STEP = 1.0;

    private final ServerLevel level;
    private final LivingEntity caster;
    private final String reaction;
    private final DamageSource damageSource;
    private final float damage;
    private final Vec3 origin;
    private final Vec3 forward;
    private final Vec3 side;
    private final int length;
    private final double halfWidth;
    private final BlockState spikeBlock;
    private final String spikeBlockId;
    private final WaveVariant variant;
    private final School schoolOverride;
    /**
     * Shared across all rows, so an entity caught by several rows is damaged only by the first
     * one.
     */
    private final Set<LivingEntity> alreadyHit = new HashSet<>();
    private final List<Vent> vents = new ArrayList<>();
    private final List<PendingSpikes> pending = new ArrayList<>();
    private int step;
    /**
     * Carries the fraction between ticks: with rowsPerTick 0.5 a row is laid every second tick,
     * and with 2.5 ticks alternate between two and three rows.
     */
    private double rowBudget;
    /**
     * Counts rows in the order their spikes are released rather than the order they are laid; its
     * parity and modulo pick surges, skipped ranks and chips.
     */
    private int releasedRows;

    public static BlockState deepslate() {
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    public TravellingWave(ServerLevel level, LivingEntity caster, DamageSource damageSource, float damage, Vec3 start, Vec3 forward, BlockState spikeBlock, WaveVariant variant) {
        this(level, caster, damageSource, damage, start, forward, spikeBlock, variant, null);
    }

    public TravellingWave(ServerLevel level, LivingEntity caster, DamageSource damageSource, float damage, Vec3 start, Vec3 forward, BlockState spikeBlock, WaveVariant variant, School schoolOverride) {
        this.level = level;
        this.caster = caster;
        this.reaction = StaggerContext.capture(caster);
        this.damageSource = damageSource;
        this.damage = damage;
        this.forward = forward;
        // forward turned a quarter turn about the vertical axis, e.g. forward (1,0,0) gives side
        // (0,0,1); the y component of forward is dropped.
        this.side = new Vec3(-forward.z, 0, forward.x);
        this.variant = variant;
        // The first row is laid one rowStep beyond this point, not at it, because step is
        // incremented before its distance is computed.
        this.origin = start.add(forward.scale(variant.standoff()));
        this.length = variant.length();
        this.halfWidth = variant.width() / 2.0;
        this.spikeBlock = spikeBlock;
        this.spikeBlockId = variant.trail().spikeId();
        this.schoolOverride = schoolOverride;
    }

    @Override
    public boolean tick() {
        rowBudget += variant.rowsPerTick();
        // Stopping at length caps the wave, and any leftover budget is ignored once every row is
        // laid.
        while (rowBudget >= 1.0 && step < length) {
            rowBudget -= 1.0;
            step++;
            // e.g. step 3 with rowStep 1.5 puts the row 4.5 units along forward, scaled by
            // forward's length.
            double distance = step * STEP * variant.rowStep();
            Vec3 at = origin.add(forward.scale(distance));
            double groundY = groundLevelNear(at);
            at = new Vec3(at.x, groundY, at.z);
            openVents(at);
            // progress runs from 1/length for the first row to 1.0 for the last and drives the
            // rise interpolation.
            pending.add(new PendingSpikes(at, step, (float) step / length, variant.spikeDelay()));
            hit(at);
        }
        releasePending();
        smoke();
        return step >= length && vents.isEmpty() && pending.isEmpty();
    }

    private void releasePending() {
        Iterator<PendingSpikes> it = pending.iterator();
        while (it.hasNext()) {
            PendingSpikes p = it.next();
            // The counter is decremented before the test, so a delay of 1, 0 or less releases on
            // the same tick it was queued; a delay of 3 releases two ticks later.
            if (--p.ticksLeft > 0) {
                continue;
            }
            spikes(p.at, p.progress);
            WaveSounds.travel(level, p.at, variant.soundStyle(), p.row, variant.travelEvery());
            it.remove();
        }
    }

    private void openVents(Vec3 groundAt) {
        if (variant.smokeTicks() <= 0) {
            return;
        }
        vents.add(new Vent(groundAt, variant.smokeTicks()));
    }

    private void smoke() {
        for (Vent vent : vents) {
            // A vent still at full ticksLeft is on its first tick, so it emits the larger opening
            // burst.
            int burst = vent.ticksLeft == variant.smokeTicks() ? variant.openingPuffs() : variant.puffsPerTick();
            for (int i = 0; i < burst; i++) {
                // Offsets fall within ±0.175, and the velocity reuses them at 0.3 scale, so puffs
                // drift away from the vent centre.
                double dx = (level.random.nextDouble() - 0.5) * 0.35;
                double dz = (level.random.nextDouble() - 0.5) * 0.35;
                VfxDensity.send(level, variant.trail().particle(), vent.pos.x + dx, vent.pos.y + variant.spawnHeight(), vent.pos.z + dz, 0, dx * 0.3, variant.riseSpeed(), dz * 0.3, 1.0);
            }
            variant.trail().dress(level, vent.pos.add(0, variant.spawnHeight(), 0));
            vent.ticksLeft--;
        }
        // Expired vents are removed after the loop rather than inside it, which keeps the for-each
        // iteration valid.
        vents.removeIf(v -> v.ticksLeft <= 0);
    }

    private double groundLevelNear(Vec3 anchor) {
        return Bursts.groundNear(level, anchor);
    }

    private void spikes(Vec3 at, float progress) {
        int row = releasedRows++;
        // Surges fire on released rows 1, 5, 9 and so on.
        if (variant.surges() && row % 4 == 1) {
            surges(at, progress, row);
        }
        // Linear blend by progress, e.g. nearRise 2, farRise 6 and progress 0.5 give 4.
        int rise = Math.round(variant.nearRise() + progress * (variant.farRise() - variant.nearRise()));
        int hold = variant.spikeHold() + 2;
        int sink = variant.spikeSink();
        BlockParticleOption shards = new BlockParticleOption(ParticleTypes.BLOCK, spikeBlock);
        // Heading in degrees from forward: (0,0,1) gives 0 and (1,0,0) gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
        double[] rankOffsets = variant.rankOffsets();
        float[] rankLeans = variant.rankLeans();
        // Runs -1 and then 1, mirroring both the side offset and the lean onto the two sides of
        // the centre line.
        for (int sideSign = -1; sideSign <= 1; sideSign += 2) {
            for (int rank = 0; rank < rankOffsets.length; rank++) {
                // With surges, one rank per row is left out on each side
                if (variant.surges() && rank == row % rankOffsets.length) continue;
                // Offsets are fractions of the half width, so an offset of 1 puts the column on
                // the wave's edge.
                Vec3 column = at.add(side.scale(sideSign * rankOffsets[rank] * halfWidth));
                float lean = sideSign * rankLeans[rank];
                float size = (variant.sizeBase() + level.random.nextFloat() * variant.sizeSpread()) * (variant.surges() ? RANK_SCALE[Math.min(rank, RANK_SCALE.length - 1)] : 1.0f);
                float spin = variant.surges() ? 0 : level.random.nextFloat() * 360.0f;
                float skew = (level.random.nextFloat() - 0.5f) * 2 * variant.skewRange();
                SpikeEntity spike = new SpikeEntity(level, column.x, column.y, column.z, size, spin, yaw, lean, skew, rise, hold, sink);
                spike.setBlockId(spikeBlockId);
                if (variant.surges()) {
                    spike.setNeedle(true);
                    spike.setBuried(0.5f);
                }
                level.addFreshEntity(spike);
                // Chips are thrown only on even released rows.
                int chipsForRow = (row & 1) == 0 ? variant.stoneChips() : 0;
                for (int i = 0; i < chipsForRow; i++) {
                    // Each chip flies 0.08 to 0.24 toward its own side, with a small random push
                    // along forward.
                    double outward = sideSign * (0.08 + level.random.nextDouble() * 0.16);
                    Vec3 chipVelocity = side.scale(outward).add(forward.scale((level.random.nextDouble() - 0.5) * 0.16));
                    VfxDensity.send(level, shards, column.x, column.y + 0.15 + level.random.nextDouble() * 0.5, column.z, 0, chipVelocity.x, 0.16 + level.random.nextDouble() * 0.16, chipVelocity.z, 1.0);
                }
                VfxDensity.send(level, shards, column.x, column.y + 0.1, column.z, variant.surges() ? 1 : 2, 0.25, 0.05, 0.25, 0.02);
            }
        }
    }

    /**
     * row is accepted but does not affect the surge.
     */
    private void surges(Vec3 anchor, float progress, int row) {
        surgeAt(anchor, progress);
    }

    private void surgeAt(Vec3 anchor, float progress) {
        int rise = Math.round(variant.nearRise() + progress * (variant.farRise() - variant.nearRise()));
        // Maps the trail to a school; any unlisted trail falls back to the fire spec.
        FlightSpec surge = switch (variant.trail()) {
            case FROST -> FlightSpec.of(School.FROST, FlightSpec.Tier.MID, 1.35F, 0.2F, 0, 0F, 0, 0);
            case ENDER -> FlightSpec.of(School.GRAVITY, FlightSpec.Tier.MID, 1.35F, 0.2F, 0, 0F, 0, 0);
            case WIND -> FlightSpec.of(School.WIND, FlightSpec.Tier.MID, 1.35F, 0.2F, 0, 0F, 0, 0);
            case SCULK -> FlightSpec.of(School.DARK, FlightSpec.Tier.MID, 1.35F, 0.2F, 0, 0F, 0, 0);
            case CRYSTAL -> FlightSpec.of(School.GLINT, FlightSpec.Tier.MID, 1.35F, 0.2F, 0, 0F, 0, 0);
            default -> FlightSpec.fire(FlightSpec.Tier.MID, 1.35F, 0.2F, 0, 0F, 0, 0);
        };
        // An override replaces the trail-based spec entirely.
        if (schoolOverride != null) surge = FlightSpec.of(schoolOverride, FlightSpec.Tier.MID, 1.35F, 0.2F, 0, 0F, 0, 0);
        double groundY = Bursts.groundNear(level, anchor);
        FlightPacket.surge(level, surge, new Vec3(anchor.x, groundY, anchor.z), forward, rise, variant.spikeHold(), variant.spikeSink(), variant.surgeScale());
    }

    private void hit(Vec3 at) {
        // A non-finite or non-positive damage skips hitting altogether, so alreadyHit stays empty.
        if (!Float.isFinite(damage) || damage <= 0F) return;
        // The box is axis-aligned and pads halfWidth plus 0.5 in both x and z whatever the
        // heading, spanning from 1 below the row to 2.5 above it.
        AABB area = new AABB(at.x - halfWidth - 0.5, at.y - 1.0, at.z - halfWidth - 0.5, at.x + halfWidth + 0.5, at.y + 2.5, at.z + halfWidth + 0.5);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != caster && e.isAlive() && !e.isAlliedTo(caster))) {
            // Set.add returns false for an entity already recorded, which skips repeat hits.
            if (!alreadyHit.add(target)) continue;
            // Clearing the damage cooldown keeps a recent unrelated hit from blocking this one.
            target.invulnerableTime = 0;
            // Poise applies only when hurt reports that the damage landed.
            if (target.hurt(damageSource, SkillHealth.health(damage))) {
                VfxPoise.effectHit(target, caster, damage, reaction, at);
            }
        }
    }

    /**
     * Ground point that emits smoke for a set number of ticks.
     */
    private static final class Vent {

        final Vec3 pos;
        int ticksLeft;

        Vent(Vec3 pos, int ticksLeft) {
            this.pos = pos;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * A row laid by tick, waiting ticksLeft more ticks before its spikes and sound appear.
     */
    private static final class PendingSpikes {

        final Vec3 at;
        final int row;
        final float progress;
        int ticksLeft;

        PendingSpikes(Vec3 at, int row, float progress, int ticksLeft) {
            this.at = at;
            this.row = row;
            this.progress = progress;
            this.ticksLeft = ticksLeft;
        }
    }
}
