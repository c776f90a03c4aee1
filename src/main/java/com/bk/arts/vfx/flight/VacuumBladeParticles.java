/*
 * Draws a client-side blade trail while a living entity performs the greatsword vacuum-slash
 * weapon art. started records the entity and its patch once that animation begins in the current
 * client level. On each client tick, tick walks the recorded entries, drops any that are stale,
 * and emits a trail along the held weapon between elapsed times 0.2 and 1. The map and the
 * remembered level are shared, and both methods reset the map whenever the client level changes.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.Element;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class VacuumBladeParticles {
    /**
     * Entries are keyed by entity identity, so one entity holds at most one entry and a repeated
     * start replaces its patch.
     */
    private static final Map<LivingEntity, LivingEntityPatch<?>> ACTIVE = new IdentityHashMap<>();
    private static ClientLevel world;

    public static void started(LivingEntityPatch<?> patch, ResourceLocation animation) {
        // Accepts only the two listed namespaces combined with the vacuum-slash path suffix. tick
        // applies the same test again to the animation that is currently playing.
        if (animation == null || !(animation.getNamespace().equals("bks_weapon_arts") || animation.getNamespace().equals("er_animations")) || !animation.getPath().endsWith("/biped_greatsword_weapon_art_vacuum_slash")) return;
        Minecraft mc = Minecraft.getInstance();
        if (patch == null || patch.getOriginal() == null || patch.getOriginal().level() != mc.level) return;
        // Resetting before the put ensures that entries left over from a previous level are never
        // mixed with new ones.
        resetWorld(mc.level);
        ACTIVE.put(patch.getOriginal(), patch);
    }

    // Drops all tracked entities when the client level changes
    private static void resetWorld(ClientLevel level) {
        // When the client leaves a world, level is null, which also empties the map.
        if (world != level) { ACTIVE.clear(); world = level; }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The reset runs before the null check so that leaving a world clears the tracked entries.
        resetWorld(mc.level);
        if (mc.level == null || mc.isPaused() || mc.player == null || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<LivingEntity, LivingEntityPatch<?>>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, LivingEntityPatch<?>> entry = it.next();
            LivingEntity entity = entry.getKey();
            LivingEntityPatch<?> patch = entry.getValue();
            if (entity.isRemoved() || !entity.isAlive() || entity.level() != mc.level) { it.remove(); continue; }
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            ResourceLocation animation = player == null || player.getRealAnimation() == null ? null : player.getRealAnimation().registryName();
            // An entity is dropped as soon as its current animation stops being the vacuum slash.
            if (animation == null || !(animation.getNamespace().equals("bks_weapon_arts") || animation.getNamespace().equals("er_animations")) || !animation.getPath().endsWith("/biped_greatsword_weapon_art_vacuum_slash")) { it.remove(); continue; }
            float time = player.getElapsedTime();
            if (time > 1f) { it.remove(); continue; }
            // Before 0.2 the entry is kept but no trail is drawn. Entities farther than 48 blocks
            // from the local player are also skipped, by comparing the squared distance with 2304.
            if (time < 0.2f || entity.distanceToSqr(mc.player) > 48D * 48D) continue;
            Joint hand = patch.getArmature().searchJointByName("Tool_R");
            if (hand == null || hand == Joint.EMPTY) continue;
            Pose pose = patch.getClientAnimator().getPose(1F);
            // Builds the entity's world origin by translating to its position, rotating 180
            // degrees around Y, then applying the model matrix at partial tick 1.
            OpenMatrix4f origin = OpenMatrix4f.createTranslation((float)entity.getX(), (float)entity.getY(), (float)entity.getZ())
                .rotateDeg(180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1F));
            // Places the Tool_R joint's bound transform for the current pose in world space.
            OpenMatrix4f transform = patch.getArmature().getBoundTransformFor(pose, hand).mulFront(origin);
            RenderItemBase renderer = RenderEngine.getInstance().getItemRenderer(entity.getMainHandItem());
            TrailInfo trail = renderer == null ? null : renderer.trailInfo();
            // When the held item's renderer gives no trail, the blade segment defaults to running
            // from -0.4 to -1.4 along local Z.
            Vec3 start = trail != null && trail.start() != null ? trail.start() : new Vec3(0D, 0D, -0.4D);
            Vec3 end = trail != null && trail.end() != null ? trail.end() : new Vec3(0D, 0D, -1.4D);
            Vec3 base = OpenMatrix4f.transform(transform, start);
            Vec3 tip = OpenMatrix4f.transform(transform, end);
            // Skips a degenerate segment whose ends lie less than 0.01 apart.
            if (base.distanceToSqr(tip) < 1.0E-4D) continue;
            Element element = Element.of(entity);
            // Entities with no element get the wind school.
            School school = element == Element.NONE ? School.WIND : element.school();
            FlightSpec spec = FlightSpec.of(school, FlightSpec.Tier.SMALL, 0.25F, 0.1F, 2, 5F, 0, 0);
            // The trail runs from base to tip, and its direction is the normalized vector between
            // those two points.
            Flight.trail(spec, List.of(base, tip), tip.subtract(base).normalize(), false, entity.tickCount, entity.getId());
        }
    }
}
