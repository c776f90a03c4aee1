/*
 * Launches one projectile entity that moves 1.25 blocks per tick in a straight line. It damages
 * the first eligible living entity it reaches, stops at the first block, or dissolves after 12
 * ticks. cast moves the spawn point in front of the caster and pulls it back out of any block
 * between the caster's eyes and that point. It then spawns Body, and sends the launch visual and
 * sound only if the level accepted the entity. Body does its own swept collision each tick, and
 * finish plays the impact or dissolve effects once before removing it.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class GlintstonePebble {
    public static final float SPEED = 1.25f;
    /**
     * Lifetime in steps: 12 × 1.25 gives a range of 15 blocks.
     */
    public static final int LIFE = 12;
    public static final double RADIUS = 0.10;

    private GlintstonePebble() {}

    public static FlightSpec visual() {
        return SkillFx.spear(School.GLINT);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction,
                            float damage, EffectCombatProfile combat) {
        // Defaults to the GLINT school.
        cast(level, caster, origin, direction, damage, combat, School.GLINT);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction,
                            float damage, EffectCombatProfile combat, School school) {
        // Uses the spear visual of the given school.
        cast(level, caster, origin, direction, damage, combat, SkillFx.spear(school));
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction,
                            float damage, EffectCombatProfile combat, FlightSpec visual) {
        School school = visual.school();
        // A zero, NaN or infinite direction returns quietly instead of throwing.
        if (direction.lengthSqr() < 1.0E-8
                || !Double.isFinite(direction.lengthSqr())) return;
        origin = ForwardArcAim.frontOrigin(caster, origin);
        Vec3 eye = caster.getEyePosition();
        // Traces from the eyes to the spawn point. If a block lies between them, the spawn moves
        // to the block hit and steps back RADIUS toward the eyes, so the pebble does not start
        // inside the block.
        BlockHitResult wall = level.clip(new ClipContext(eye, origin,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (wall.getType() != HitResult.Type.MISS) {
            origin = wall.getLocation().add(eye.subtract(origin).normalize().scale(RADIUS));
        }
        Body body = new Body(level, caster, origin, direction.normalize(), damage, combat, visual);
        if (level.addFreshEntity(body)) {
            FlightPacket.launch(level, visual, origin, direction.normalize());
            ReviewedIgnitionSounds.play(level, origin, school, "launch");
        }
    }

    /**
     * Server-side projectile that keeps its own direction and age, and never bends or slows.
     */
    private static final class Body extends SurgeEntity {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final Vec3 direction;
        private final float damage;
        private final EffectCombatProfile profile;
        private final FlightSpec spec;
        private final School school;
        private int age;
        /**
         * Guards finish and tick, so the end effects run at most once.
         */
        private boolean ended;

        Body(ServerLevel world, LivingEntity caster, Vec3 origin, Vec3 direction,
             float damage, EffectCombatProfile profile, FlightSpec visual) {
            super(WAEntities.SURGE.get(), world);
            this.world = world;
            this.caster = caster;
            this.direction = direction;
            this.damage = damage;
            this.profile = profile;
            this.spec = visual;
            this.school = visual.school();
            setPos(origin.x, origin.y, origin.z);
            setOwner(caster);
            flight(visual).heading(direction, SPEED).lifetime(LIFE + 1);
        }

        /** Fraction of this tick's step at which the segment enters the inflated box. */
        private double contact(Vec3 start, Vec3 end, AABB box) {
            // Treats the pebble as a sphere of RADIUS by growing the target box. direction is unit
            // length, so the step is SPEED long, and distance divided by SPEED is a fraction of
            // the step. Entering 0.5 blocks along the step gives 0.4. A start already inside gives
            // 0, and no crossing gives infinity.
            AABB expanded = box.inflate(RADIUS);
            if (expanded.contains(start)) return 0.0;
            Optional<Vec3> point = expanded.clip(start, end);
            return point.map(value -> start.distanceTo(value) / SPEED)
                    .orElse(Double.POSITIVE_INFINITY);
        }

        private boolean canHit(LivingEntity entity) {
            // Keeps no hit set: the pebble ends on its first contact.
            return entity != caster && entity.isAlive() && !entity.isSpectator()
                    && !entity.isAlliedTo(caster) && !caster.isAlliedTo(entity)
                    && (!(caster instanceof Player attacker) || !(entity instanceof Player victim)
                            || attacker.canHarmPlayer(victim));
        }

        private void finish(Vec3 point, boolean contact) {
            if (ended) return;
            ended = true;
            if (contact) {
                FlightPacket.landing(world, spec, point, direction, true);
                ReviewedIgnitionSounds.play(world, point, school, "impact");
            } else {
                FlightPacket.dissolve(world, spec, point, direction);
            }
            discard();
        }

        @Override
        public void tick() {
            if (ended || isRemoved()) return;
            baseTick();
            // If the caster is gone, the pebble is removed without any impact or dissolve visual.
            if (!caster.isAlive() || caster.isRemoved() || caster.level() != world) {
                ended = true;
                discard();
                return;
            }
            Vec3 start = position();
            Vec3 end = start.add(direction.scale(SPEED));
            AABB swept = new AABB(start, end).inflate(RADIUS);
            double nearest = Double.POSITIVE_INFINITY;
            LivingEntity victim = null;
            // Blocks lower nearest but never set a victim. A closer block therefore stops the
            // pebble with no damage, and because entities need a strictly smaller time, a tie goes
            // to the block.
            for (VoxelShape shape : world.getBlockCollisions(this, swept)) {
                for (AABB box : shape.toAabbs()) {
                    double time = contact(start, end, box);
                    if (time < nearest) {
                        nearest = time;
                    }
                }
            }
            for (LivingEntity entity : world.getEntitiesOfClass(
                    LivingEntity.class, swept, this::canHit)) {
                double time = contact(start, end, entity.getBoundingBox());
                if (time < nearest) {
                    nearest = time;
                    victim = entity;
                }
            }
            if (Double.isFinite(nearest)) {
                // Places the pebble at the contact fraction along this step.
                Vec3 hit = start.add(end.subtract(start).scale(nearest));
                setPos(hit.x, hit.y, hit.z);
                // With zero damage the pebble still stops on contact but hurts nothing.
                if (victim != null && damage > 0.0f) {
                    DamageSource source = caster instanceof Player player
                            ? caster.damageSources().playerAttack(player)
                            : caster.damageSources().mobAttack(caster);
                    LivingEntity target = victim;
                    // The profile wraps the hurt call, and its hit callback runs only if the
                    // damage landed. Without a profile, plain damage is applied.
                    if (profile != null) profile.run(() -> {
                        if (target.hurt(source, SkillHealth.health(damage))) {
                            profile.hit(target, caster, hit);
                        }
                    });
                    else victim.hurt(source, SkillHealth.health(damage));
                }
                finish(hit, true);
                return;
            }
            // No contact, so it advances the full step. The velocity and hasImpulse let clients
            // follow the motion.
            setPos(end.x, end.y, end.z);
            setDeltaMovement(direction.scale(SPEED));
            hasImpulse = true;
            // After 12 clear steps it dissolves at its last position.
            if (++age >= LIFE) finish(end, false);
        }
    }
}
