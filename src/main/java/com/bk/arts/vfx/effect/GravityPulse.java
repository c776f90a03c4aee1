/*
 * Damages living entities around a center once, then pushes or pulls the damaged ones sideways
 * over a fixed number of ticks. cast parses and checks the bands from JSON, sends a visual sized
 * to the outermost band, and registers the effect with EffectTicker. On the first tick, begin
 * picks the targets and puts each one in the innermost band that holds its center. It damages each
 * through that band's combat profile and records a Travel for it. Every tick, including the first,
 * moves each recorded target an equal share of its distance, so the full distance is covered after
 * duration ticks.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GravityPulse implements TickingEffect {
    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 center;
    private final List<Band> bands;
    private final List<Travel> movements = new ArrayList<>();
    private final float damage;
    /**
     * +1 pushes away from the center and -1 pulls toward it; cast rejects any other value.
     */
    private final int sign;
    private final int duration;
    private int age;

    private GravityPulse(ServerLevel level, LivingEntity caster, Vec3 center,
                         List<Band> bands, float damage, int sign, int duration) {
        this.level = level; this.caster = caster; this.center = center;
        this.bands = List.copyOf(bands); this.damage = damage;
        this.sign = sign; this.duration = duration;
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 center, FlightSpec visual,
                            JsonArray bandArray, float damage, int sign, int durationTicks) {
        List<Band> parsed = new ArrayList<>();
        for (JsonElement element : bandArray) {
            JsonObject object = element.getAsJsonObject();
            // Each band needs "radius", "distance" and "profile"; a missing key or wrong type
            // throws.
            parsed.add(new Band(object.get("radius").getAsDouble(),
                    object.get("distance").getAsDouble(),
                    EffectCombatProfile.named(object.get("profile").getAsString())));
        }
        // Sorted by radius, so the first band that matches is the innermost and the last one is
        // the outermost.
        parsed.sort(Comparator.comparingDouble(Band::radius));
        // Allows 1 to 40 ticks; radius must be above 0 and distance at least 0, both up to 32
        // blocks.
        if (parsed.isEmpty() || durationTicks < 1 || durationTicks > 40 || Math.abs(sign) != 1) {
            throw new IllegalArgumentException("Invalid gravity pulse");
        }
        for (Band band : parsed) {
            if (!Double.isFinite(band.radius) || band.radius <= 0.0 || band.radius > 32.0
                    || !Double.isFinite(band.distance) || band.distance < 0.0
                    || band.distance > 32.0) {
                throw new IllegalArgumentException("Invalid gravity band");
            }
        }
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART,
                visual, center, new Vec3(0.0, 0.0, 1.0), 0, 4.0f,
                (float) parsed.get(parsed.size() - 1).radius, sign, durationTicks));
        ReviewedIgnitionSounds.play(level, center, visual.school(), "impact");
        EffectTicker.add(new GravityPulse(level, caster, center, parsed, damage,
                sign, durationTicks));
    }

    private boolean eligible(LivingEntity entity) {
        return entity != caster && entity.isAlive() && !entity.isRemoved() && !entity.isSpectator()
                && !caster.isAlliedTo(entity) && !entity.isAlliedTo(caster)
                && (!(caster instanceof Player attacker) || !(entity instanceof Player target)
                        || attacker.canHarmPlayer(target));
    }

    @Override public boolean tick() {
        // Ends early if the caster dies, is removed or changes level.
        if (age >= duration || !caster.isAlive() || caster.isRemoved()
                || caster.level() != level) return true;
        // Targets are chosen only once; entities that enter the area later are never affected.
        if (age == 0) begin();
        for (Travel travel : movements) {
            // A target that has become ineligible is skipped on that tick and does not make up the
            // lost distance.
            if (!eligible(travel.target) || travel.target.level() != level) continue;
            Vec3 velocity = travel.target.getDeltaMovement();
            // Moves distance/duration per tick, so 3 blocks over 10 ticks is 0.3 per tick. The
            // move collides with blocks, so a wall can cut the trip short. The old velocity is
            // then put back, so the move adds no momentum.
            travel.target.move(MoverType.SELF, travel.direction.scale(travel.distance / duration));
            travel.target.setDeltaMovement(velocity);
            travel.target.hurtMarked = true;
        }
        return ++age >= duration;
    }

    private void begin() {
        // Broad phase is a cube around the center; the band test uses the target box's center
        // distance.
        double outer = bands.get(bands.size() - 1).radius;
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(outer), this::eligible);
        for (LivingEntity target : targets) {
            Vec3 offset = target.getBoundingBox().getCenter().subtract(center);
            double distance = offset.length();
            Band selected = null;
            // Targets beyond the outermost radius get no band and are skipped.
            for (Band band : bands) if (distance <= band.radius) { selected = band; break; }
            if (selected == null) continue;
            // A block between the center and the target's center shields the target entirely.
            if (level.clip(new ClipContext(center,
                    target.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    caster)).getType() != HitResult.Type.MISS) continue;
            Vec3 velocity = target.getDeltaMovement();
            // A one-element array, because the lambda cannot assign a local variable.
            final boolean[] hit = { false };
            EffectCombatProfile profile = selected.profile;
            DamageSource source = caster instanceof Player player
                    ? caster.damageSources().playerAttack(player)
                    : caster.damageSources().mobAttack(caster);
            try {
                profile.run(() -> {
                    if (target.hurt(source, SkillHealth.health(damage))) {
                        hit[0] = true;
                        profile.hit(target, caster, center);
                    }
                });
            } finally {
                // Vanilla knockback is undone; displacement is applied over the pulse duration instead.
                target.setDeltaMovement(velocity);
                target.hurtMarked = true;
            }
            // Only targets that actually took damage are moved.
            if (!hit[0]) continue;
            Vec3 lateral = new Vec3(offset.x, 0.0, offset.z);
            double horizontal = lateral.length();
            // A target straight above or below the center has no sideways direction, so it is not
            // moved.
            if (horizontal < 1.0E-6) continue;
            double resistance = Math.max(0.0, Math.min(1.0,
                    target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));
            // A pull is capped so the target stops 0.6 blocks short of the center horizontally; a
            // push uses the full band distance. Example: band distance 4 and horizontal 2.6 give
            // min(4, 2.0) = 2.0, and 0.5 resistance halves that to 1.0.
            double requested = Math.min(selected.distance, sign < 0 ? Math.max(0.0, horizontal - 0.6) : selected.distance)
                    * (1.0 - resistance);
            // Unit horizontal vector, pointing away from the center when sign is +1 and toward it
            // when sign is -1.
            if (requested > 0.0) movements.add(new Travel(target,
                    lateral.scale(sign / horizontal), requested));
        }
    }

    /**
     * A pending move: horizontal unit direction and total blocks to cover.
     */
    private record Travel(LivingEntity target, Vec3 direction, double distance) {}

    /**
     * A damage ring: entities within radius take this profile's hit and move up to distance
     * blocks.
     */
    public record Band(double radius, double distance, EffectCombatProfile profile) {}
}
