/*
 * Runs a two-step ground-slam art on the server. cue plays the wind-up effects. erupt builds a
 * forward cone from the wielder's position and body facing, spawns shards, a ring and particles
 * along it, cracks the floor at three points, and then damages every grounded, reachable enemy
 * inside the cone. The optional entity types and the poise hook are looked up the first time they
 * are needed and cached in static fields for the rest of the run, so an absent piece is searched
 * for only once. cue and erupt return at once when the wielder's level is not a ServerLevel.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.effect.SkillHealth;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import yesman.epicfight.api.utils.LevelUtil;
import yesman.epicfight.network.EntityPairingPacketTypes;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPEntityPairingPacket;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * The crucible quake: a cone of deepslate shards erupts from the floor ahead of the wielder.
 * Enemies standing on the floor inside the cone take the wielder's ATTACK_DAMAGE and, when the
 * external poise addon is present, a knockdown-staged poise/stance chip. Shards and the shockwave
 * ring are er_animations entities, looked up by id; without them only particles are shown.
 */
public final class CrucibleQuake {
    private CrucibleQuake() {}

    /** The cone reach along the facing. */
    private static final double LENGTH = 5.85;
    /** The cone half-width at its far edge. */
    private static final double END_HALF_WIDTH = 3.9;
    /** The cone half-width at the wielder. */
    private static final double APEX_HALF_WIDTH = 2.28;
    /** Victims this far or more above their floor are not hit. */
    private static final double CLEARS_AT = 0.6;

    /**
     * Multiplies the wielder's ATTACK_DAMAGE attribute in strike; at 1.0 the hit deals exactly the
     * attribute value.
     */
    private static final float DAMAGE_MULT = 1.0f;
    /**
     * Poise and stance amounts passed to the external hook in chip for every struck victim.
     */
    private static final double POISE_MULT = 1.5;
    private static final double STANCE_MULT = 1.5;

    // er_animations spike entity, looked up once by id; absent = particles only
    private static EntityType<?> spikeType;
    /**
     * Set on the first spawnShard call whether or not the id is registered, so a missing spike
     * type is never searched for again and spikeType stays null.
     */
    private static boolean spikeLookupDone;

    /** The external poise hook, resolved once by reflection. */
    private static Method weaponScaled;
    /**
     * Set on the first chip call, so a failed class or method lookup is never retried.
     */
    private static boolean poiseResolved;

    /**
     * Packed colour value passed as both Color and ColorTo of the shockwave ring.
     */
    private static final int DUST_PALE = 0xC8B79A;

    private static final int STYLE_SHOCKWAVE = 0;

    private static EntityType<?> vfxType;
    /**
     * Uses the same once-only lookup as the spike type, here for the ring entity; unlike the
     * spike, its absence is not logged.
     */
    private static boolean vfxLookupDone;

    /** The wind-up: sounds, a white flash on the wielder and a burst of floor particles. */
    public static void cue(LivingEntityPatch<?> wielder) {
        LivingEntity caster = wielder.getOriginal();
        // Effects and packets go out only from the server side; on a client level the cue does
        // nothing.
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        Sfx.play(level, caster.getX(), caster.getY(), caster.getZ(), EpicFightSounds.ENDURACNE.get(),
                caster.getSoundSource(), 1.0f, 1.0f);
        Sfx.play(level, caster.getX(), caster.getY(), caster.getZ(), EpicFightSounds.SLAM_LIGHT.get(),
                SoundSource.BLOCKS, 0.4f, 0.8f);
        // Pairing packet that makes tracking clients flash the wielder; the three ints and the
        // flag are written in the order the receiving side reads them.
        SPEntityPairingPacket flash = new SPEntityPairingPacket(caster.getId(), EntityPairingPacketTypes.FLASH_WHITE);
        flash.buffer().writeInt(9);
        flash.buffer().writeInt(15);
        flash.buffer().writeInt(1);
        flash.buffer().writeBoolean(true);
        EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(flash, caster);
        // The particle burst uses whatever block lies directly under the wielder's feet, and is
        // skipped over air or when particles are disabled in the config.
        BlockState floor = level.getBlockState(caster.blockPosition().below());
        if (!floor.isAir() && !ArtConfig.disableParticles()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                    caster.getX(), caster.getY() + 0.1, caster.getZ(), 24, 0.7, 0.1, 0.7, 0.12);
        }
    }

    /** Erupt: the shard wave, three slam fractures ahead of the wielder and the cone strike. */
    public static void erupt(LivingEntityPatch<?> wielder) {
        LivingEntity caster = wielder.getOriginal();
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        // Facing, its perpendicular and the wielder's position are taken once here, so the scenery
        // and the strike share the same cone.
        Vec3 forward = WeaponDirection.bodyForward(caster);
        Vec3 side = new Vec3(forward.z, 0.0, -forward.x); // perpendicular to forward, to the wielder's left
        Vec3 origin = caster.position();
        spawnScenery(level, origin, forward, side);
        // Three fractures step outward and widen: centres 1.5, 3.4 and 5.2 blocks ahead with radii
        // 1.4, 2.0 and 2.7. Only the nearest plays a slam sound; the others pass volume 0.
        slamFracture(caster, 1.5, 1.4, 0.2f);
        slamFracture(caster, 3.4, 2.0, 0.0f);
        slamFracture(caster, 5.2, 2.7, 0.0f);
        // Damage comes last, after all scenery and floor fractures have been spawned.
        strikeCone(level, caster, origin, forward, side);
    }

    private static void strikeCone(ServerLevel level, LivingEntity caster, Vec3 origin,
                                   Vec3 forward, Vec3 side) {
        // Broad phase: a box from the wielder to the cone's far tip, grown 4.9 sideways and 4 up
        // and down, covers the 3.9 far half-width plus a victim's own width. The exact cone test
        // follows for each victim.
        AABB box = new AABB(origin, origin.add(forward.scale(LENGTH))).inflate(4.9, 4.0, 4.9);
        // One damage source serves both the dodge check and the hit: a player attack for players,
        // a mob attack for anything else.
        DamageSource source = caster instanceof Player p
                ? level.damageSources().playerAttack(p) : level.damageSources().mobAttack(caster);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (victim == caster || victim.isDeadOrDying() || !victim.attackable()
                    || victim.isAlliedTo(caster)
                    || victim instanceof Player p && (p.isCreative() || p.isSpectator())) {
                continue;
            }
            // a victim whose state would take no damage (dodging, invulnerable) is skipped
            LivingEntityPatch<?> victimCap = EpicFightCapabilities.getEntityPatch(victim, LivingEntityPatch.class);
            if (victimCap != null && !victimCap.getEntityState().attackResult(source).dealtDamage()) {
                continue;
            }
            // along is the victim's horizontal distance along the facing; the sideways distance is
            // measured against side below. Only x and z are used, so height differences do not
            // shorten the reach.
            Vec3 delta = victim.position().subtract(origin);
            double along = delta.x * forward.x + delta.z * forward.z;
            double halfWidth = victim.getBbWidth() * 0.5;
            // Victims up to 0.25 behind the wielder still count, and the far limit grows by half
            // the victim's width so a body overlapping the edge is caught.
            if (along < -0.25 || along > LENGTH + halfWidth) {
                continue;
            }
            // the cone widens linearly from the wielder to the far edge
            double t = Mth.clamp(along, 0.0, LENGTH) / LENGTH;
            // Example: a victim 0.6 wide at along 2.925 gives t 0.5, so reach is 2.28 + 1.62 × 0.5
            // + 0.3 = 3.39 blocks to either side.
            double reach = APEX_HALF_WIDTH + (END_HALF_WIDTH - APEX_HALF_WIDTH) * t + halfWidth;
            if (Math.abs(delta.x * side.x + delta.z * side.z) > reach) {
                continue;
            }
            // only grounded victims are hit: no floor below, or standing too high above it, misses
            double floorY = floorYBelow(level, victim.getX(), victim.getY(), victim.getZ(), 3);
            // The search starts in the victim's own cell and looks at most three cells lower.
            // Standing exactly on a full block gives a gap of 0; being 0.6 or more above the found
            // top misses.
            if (Double.isNaN(floorY) || victim.getY() - floorY >= CLEARS_AT) {
                continue;
            }
            // a mob wielder must see its victim
            if (caster instanceof Mob mob && !mob.getSensing().hasLineOfSight(victim)) {
                continue;
            }
            strike(level, caster, victim, source);
        }
    }

    /** Poise/stance damage through the external poise addon, if installed; disabled after a failure. */
    private static void chip(LivingEntity victim, LivingEntity source, double poise, double stance) {
        // The reflective lookup runs once. Any Throwable, including a missing class or method,
        // leaves the hook null, and chip then returns without effect.
        if (!poiseResolved) {
            poiseResolved = true;
            try {
                weaponScaled = Class.forName("com.epicfightaddon.api.ExternalHitPoise")
                        .getMethod("weaponScaled", LivingEntity.class, LivingEntity.class,
                                double.class, double.class);
            } catch (Throwable absent) {
                weaponScaled = null;
            }
        }
        if (weaponScaled == null) {
            return;
        }
        try {
            // The victim is staged with the knockdown tag and the wielder's position before every
            // call, including one that then fails.
            StaggerContext.stage(victim, source, "knockdown", source.position());
            // weaponScaled is a static method, so it is invoked with a null receiver.
            weaponScaled.invoke(null, victim, source, poise, stance);
        } catch (Throwable failure) {
            // Any failure nulls the static hook, so every later quake in this run skips poise
            // entirely.
            weaponScaled = null;
            BKWeaponArts.LOGGER.warn("Poise bridge call failed; the quake pays no poise this session.", failure);
        }
    }

    private static void spawnScenery(ServerLevel level, Vec3 origin, Vec3 forward, Vec3 side) {
        RandomSource rng = level.random;
        Sfx.play(level, origin.x, origin.y, origin.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS, 1.2f, 1.0f);
        Sfx.play(level, origin.x, origin.y, origin.z, SoundEvents.DEEPSLATE_BREAK,
                SoundSource.PLAYERS, 1.4f, 0.55f);
        // one expanding shockwave ring, centred a little way into the cone
        spawnRing(level, origin.add(forward.scale(1.755)),
                0.5f, (float) LENGTH, 1.8f, DUST_PALE, 11);
        // The flying block pieces are thrown before the shard rows and draw from the same random
        // source as the shard jitter.
        shatterFan(level, origin, forward, side, rng);
        int rings = 5;
        // near→far: each ring of shards rises a little later and holds a little shorter
        for (int ring = 0; ring < rings; ring++) {
            // progress runs 0.2, 0.4 … 1.0, so the nearest row stands 1.17 blocks ahead and the
            // last stands at the far edge, 5.85.
            double progress = (double) (ring + 1) / rings;
            double distance = LENGTH * progress;
            double halfWidth = APEX_HALF_WIDTH + (END_HALF_WIDTH - APEX_HALF_WIDTH) * progress;
            // enough columns to span the ring at roughly 0.9 block spacing
            int columns = Math.max(2, (int) Math.round(halfWidth * 2.0 / 0.9));
            for (int column = 0; column < columns; column++) {
                // across spreads the columns evenly from −1 to +1 of the half-width, so the first
                // and last shard sit on the cone edges. Example: ring 0 has half-width 2.604 and
                // round(5.787) = 6 columns; ring 4 has 3.9 and 9 columns.
                double across = columns == 1 ? 0.0 : ((double) column / (columns - 1)) * 2.0 - 1.0;
                // Each shard is jittered up to ±0.175 along the facing so the rows are not
                // perfectly straight.
                Vec3 at = origin.add(forward.scale(distance + (rng.nextDouble() - 0.5) * 0.35))
                        .add(side.scale(across * halfWidth));
                // The floor is searched from half a block above the wielder's height, not the
                // shard's, so a spot whose floor block lies more than three cells below that start
                // gets no shard.
                double floorY = floorYBelow(level, at.x, origin.y + 0.5, at.z, 3);
                if (Double.isNaN(floorY)) {
                    continue;
                }
                // shards grow with range and lean away from the wielder
                float width = (float) ((0.85 + 0.5 * progress) * (0.85 + rng.nextFloat() * 0.3));
                // fromWielder is the shard's bearing seen from the wielder, in degrees: a shard
                // straight along +Z gives 0, and one along +X gives −90.
                float fromWielder = (float) Math.toDegrees(
                        Math.atan2(-(at.x - origin.x), at.z - origin.z));
                // Lean grows from 14.4 degrees on the first row to 32 on the last; width grows
                // from about 0.81–1.09 to about 1.15–1.55.
                float lean = (float) (10.0 + 22.0 * progress);
                float tilt = rng.nextFloat() * 360.0f;
                float skew = (rng.nextFloat() - 0.5f) * 20.0f;
                // The first row rises over 2 and holds 10, the last rises over 6 and holds 6, and
                // all sink over 6.
                spawnShard(level, at.x, floorY, at.z, width, tilt, fromWielder, lean, skew,
                        2 + ring, 10 - ring, 6);
            }
            Vec3 rowCentre = origin.add(forward.scale(distance));
            double rowFloor = floorYBelow(level, rowCentre.x, origin.y + 0.5, rowCentre.z, 3);
            // A dust puff is also sent at each row's centre, spread to just under half of that
            // row's half-width.
            if (!Double.isNaN(rowFloor) && !ArtConfig.disableParticles()) {
                level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                        rowCentre.x, rowFloor + 0.4, rowCentre.z, 8, halfWidth * 0.45, 0.25, halfWidth * 0.45, 0.08);
            }
        }
    }

    /** One er_animations deepslate spike with its own shape and rise/hold/sink timing.
     *  Without the entity this does nothing. */
    private static void spawnShard(ServerLevel level, double x, double topY, double z,
                                   float size, float tilt, float facing, float lean,
                                   float skew, int rise, int hold, int sink) {
        if (!spikeLookupDone) {
            spikeLookupDone = true;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("er_animations", "spike");
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                spikeType = BuiltInRegistries.ENTITY_TYPE.get(id);
            } else {
                BKWeaponArts.LOGGER.info("er_animations spike entity absent; crucible quake runs particles-only.");
            }
        }
        if (spikeType == null) {
            return;
        }
        var shard = spikeType.create(level);
        // A null from create skips the shard silently.
        if (shard == null) {
            return;
        }
        // The entity's own saved data is read first, so the tags below overwrite only the listed
        // keys.
        CompoundTag nbt = shard.saveWithoutId(new CompoundTag());
        nbt.putFloat("Size", size);
        nbt.putFloat("Tilt", tilt);
        nbt.putFloat("Facing", facing);
        nbt.putFloat("Lean", lean);
        nbt.putFloat("Skew", skew);
        nbt.putInt("Rise", rise);
        nbt.putInt("Hold", hold);
        nbt.putInt("Sink", sink);
        nbt.putString("Block", "minecraft:deepslate");
        nbt.putBoolean("Slender", false);
        shard.load(nbt);
        // setPos comes after load so that the position stored in the tag cannot override the
        // chosen spot.
        shard.setPos(x, topY, z);
        level.addFreshEntity(shard);
    }

    /** One er_animations vfx shockwave ring, set on the floor below {@code center}.
     *  Without the entity this does nothing. */
    private static void spawnRing(ServerLevel level, Vec3 center, float radiusMin,
                                  float radiusMax, float riseTo, int colorRgb, int lifetimeTicks) {
        if (!vfxLookupDone) {
            vfxLookupDone = true;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("er_animations", "vfx");
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                vfxType = BuiltInRegistries.ENTITY_TYPE.get(id);
            }
        }
        if (vfxType == null) {
            return;
        }
        var ring = vfxType.create(level);
        if (ring == null) {
            return;
        }
        CompoundTag nbt = ring.saveWithoutId(new CompoundTag());
        // For the quake these receive From 0.5, To 5.85, Extent 1.8 and Lifetime 11, with the same
        // colour for both colour tags.
        nbt.putInt("Style", STYLE_SHOCKWAVE);
        nbt.putInt("Color", colorRgb);
        nbt.putInt("ColorTo", colorRgb);
        nbt.putFloat("From", radiusMin);
        nbt.putFloat("To", radiusMax);
        nbt.putFloat("Extent", riseTo);
        nbt.putInt("Lifetime", lifetimeTicks);
        ring.load(nbt);
        double floorY = floorYBelow(level, center.x, center.y + 0.5, center.z, 3);
        // The ring sits 0.05 above the found floor; if no floor lies within reach, it keeps the
        // centre's own height.
        ring.setPos(center.x, Double.isNaN(floorY) ? center.y : floorY + 0.05, center.z);
        level.addFreshEntity(ring);
    }

    /** 22 random spots inside the cone each throw block pieces of their floor outward and up. */
    private static void shatterFan(ServerLevel level, Vec3 origin, Vec3 forward,
                                   Vec3 side, RandomSource rng) {
        if (ArtConfig.disableParticles()) {
            return;
        }
        // Each of the 22 spots lies 0.6 to 5.85 ahead and within 90% of the cone's half-width at
        // that distance, so pieces stay just inside the edges.
        for (int shard = 0; shard < 22; shard++) {
            double distance = 0.6 + rng.nextDouble() * (LENGTH - 0.6);
            double across = (rng.nextDouble() * 2.0 - 1.0)
                    * (APEX_HALF_WIDTH + (END_HALF_WIDTH - APEX_HALF_WIDTH) * (distance / LENGTH))
                    * 0.9;
            Vec3 at = origin.add(forward.scale(distance)).add(side.scale(across));
            double floorY = floorYBelow(level, at.x, origin.y + 0.5, at.z, 3);
            if (Double.isNaN(floorY)) {
                continue;
            }
            // floorY − 0.5 picks the block that forms the floor: a full block topped at 64 gives
            // cell 63, and a bottom slab topped at 64.5 gives cell 64 itself.
            BlockPos below = BlockPos.containing(at.x, floorY - 0.5, at.z);
            if (level.getBlockState(below).isAir()) {
                continue;
            }
            BlockParticleOption piece = new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(below));
            // The 0.001 lower bound keeps the division finite when a spot shares the wielder's x
            // and z.
            double reach = Math.max(0.001, Math.sqrt(
                    (at.x - origin.x) * (at.x - origin.x) + (at.z - origin.z) * (at.z - origin.z)));
            double outX = (at.x - origin.x) / reach;
            double outZ = (at.z - origin.z) / reach;
            // Three pieces per spot, each flung outward at 0.2–0.6 of the unit direction and
            // upward at 0.32–0.72, scaled by the final speed of 1.0.
            for (int burst = 0; burst < 3; burst++) {
                // count 0: the offsets are the particle's velocity
                level.sendParticles(piece, at.x, floorY + 0.2, at.z, 0,
                        outX * 0.40 * (0.5 + rng.nextDouble()), 0.40 * (0.8 + rng.nextDouble()),
                        outZ * 0.40 * (0.5 + rng.nextDouble()), 1.0);
            }
        }
    }

    /**
     * A single fracture 3 blocks ahead with radius 1.2 and a quiet slam sound, with no shards,
     * particles or damage.
     */
    public static void groundShatter(LivingEntityPatch<?> wielder) {
        slamFracture(wielder.getOriginal(), 3.0, 1.2, 0.12f);
    }

    /** A circular slam fracture centred {@code aheadDistance} blocks in front of the wielder.
     *  Volume 0 plays no sound. */
    private static void slamFracture(LivingEntity wielder, double aheadDistance,
                                     double radius, float volume) {
        Vec3 forward = WeaponDirection.bodyForward(wielder);
        // The centre snaps x and z to the nearest whole number and sits half a block under the
        // feet. Example: a wielder at x 10.3 facing +X with aheadDistance 1.5 gets x round(11.8) =
        // 12.
        Vec3 centre = new Vec3(Math.round(wielder.getX() + forward.x * aheadDistance),
                wielder.getY() - 0.5, Math.round(wielder.getZ() + forward.z * aheadDistance));
        LevelUtil.circleSlamFracture(
                wielder, wielder.level(), centre, radius, true, true, false);
        if (volume > 0.0f) {
            Sfx.play(wielder.level(), centre.x, centre.y, centre.z,
                    EpicFightSounds.SLAM_LIGHT.get(), SoundSource.BLOCKS, volume, 1.0f);
        }
    }

    /** The top of the first block with a collision shape at or below {@code y}, searching at most
     *  {@code fall} blocks down, or NaN if there is none. */
    private static double floorYBelow(ServerLevel level, double x, double y, double z, int fall) {
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos(
                Mth.floor(x), Mth.floor(y + 0.001), Mth.floor(z));
        // fall 3 checks four cells: the start cell and three below it. The first non-empty
        // collision shape wins and its top is returned, so a full block in cell 63 gives 64.0 and
        // a bottom slab there gives 63.5.
        for (int step = 0; step <= fall; step++) {
            VoxelShape shape = level.getBlockState(cell).getCollisionShape(level, cell);
            if (!shape.isEmpty()) {
                return cell.getY() + shape.max(Direction.Axis.Y);
            }
            cell.move(0, -1, 0);
        }
        return Double.NaN;
    }

    /** Hurts through invulnerability frames and without knockback, then chips poise. */
    private static void strike(ServerLevel level, LivingEntity caster, LivingEntity victim,
                               DamageSource source) {
        // Example: ATTACK_DAMAGE 7 gives 7.0, which is passed through SkillHealth.health before
        // the hurt call.
        float damage = (float) caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * DAMAGE_MULT;
        int lastInvul = victim.invulnerableTime;
        // Clearing invulnerableTime lets the hit land even inside another hit's invulnerability
        // window. The old value is put back right after, so this strike grants no new frames.
        victim.invulnerableTime = 0;
        // Motion and hurtMarked are saved so that whatever knockback hurt applies is undone right
        // after.
        Vec3 motion = victim.getDeltaMovement();
        boolean marked = victim.hurtMarked;
        victim.hurt(source, SkillHealth.health(damage));
        victim.invulnerableTime = lastInvul;
        victim.setDeltaMovement(motion);
        victim.hurtMarked = marked;
        // The poise chip runs after every hurt call, whatever that call returned.
        chip(victim, caster, POISE_MULT, STANCE_MULT);
    }

}
