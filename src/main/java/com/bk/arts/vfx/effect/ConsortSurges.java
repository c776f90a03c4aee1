/*
 * Loads a bundled JSON graph of source nodes and releases once, at class load, and launches it
 * from a caster's chest at an animation's release moment. cast checks the caster's Epic Fight
 * animation state, poses the chest joint at the release time, builds a fixed origin and heading,
 * and then registers a Controller with EffectTicker. Each tick the Controller drives a
 * ConsortSurgeGraph session and serves as its World. It answers terrain collision queries, decides
 * whether and where children spawn, sends visuals when nodes are born, and applies damage along
 * each node's swept segment. Any unloaded chunk on a node's path halts the whole controller.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Server runtime for the consort source graph loaded from the bundled JSON resource. */
public final class ConsortSurges {
    private ConsortSurges() {}

    /**
     * Static fields initialise in textual order, so DATA is read before GRAPH and the chest
     * vectors are parsed from it; a missing or malformed resource fails class loading.
     */
    private static final JsonObject DATA = read();
    private static final ConsortSurgeGraph GRAPH = graph();
    /**
     * OFFSET is a point in the chest joint's space where sources start. FORWARD is a point whose
     * displacement from the joint origin gives the launch heading.
     */
    private static final Vec3 OFFSET = vector(DATA.getAsJsonArray("chestOffset"));
    private static final Vec3 FORWARD = vector(DATA.getAsJsonArray("chestForward"));

    private static JsonObject read() {
        try (InputStream in = ConsortSurges.class
                .getResourceAsStream("/assets/bks_weapon_arts/consort_surge_sources.json")) {
            // A missing resource makes requireNonNull throw NullPointerException, which the
            // IOException handler does not wrap.
            return JsonParser.parseReader(new InputStreamReader(
                    Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Consort source graph unavailable", e);
        }
    }

    private static ConsortSurgeGraph graph() {
        // Node ids come from the JSON object's keys, and LinkedHashMap keeps file order. Every
        // field read here is required: an absent key makes get return null and the accessor then
        // throws.
        Map<Integer, ConsortSurgeGraph.Spec> nodes = new LinkedHashMap<>();
        for (var e : DATA.getAsJsonObject("nodes").entrySet()) {
            JsonObject n = e.getValue().getAsJsonObject();
            int id = Integer.parseInt(e.getKey());
            nodes.put(id, new ConsortSurgeGraph.Spec(id, d(n, "seconds"), d(n, "speed"),
                    d(n, "gravity"), d(n, "radius"), d(n, "yaw"), d(n, "yawStep"),
                    d(n, "elevation"), i(n, "count"), i(n, "child"), i(n, "intervalChild"),
                    d(n, "interval"), d(n, "intervalWait"), i(n, "attack"),
                    n.get("shared").getAsBoolean(), n.get("penetrateMap").getAsBoolean(),
                    i(n, "launchCondition")));
        }
        List<ConsortSurgeGraph.Release> releases = new ArrayList<>();
        for (JsonElement value : DATA.getAsJsonArray("releases")) {
            JsonObject r = value.getAsJsonObject();
            releases.add(new ConsortSurgeGraph.Release(r.get("clip").getAsString(),
                    i(r, "event"), d(r, "seconds"), i(r, "bullet")));
        }
        return new ConsortSurgeGraph(nodes, releases);
    }

    private static double d(JsonObject o, String key) { return o.get(key).getAsDouble(); }
    private static int i(JsonObject o, String key) { return o.get(key).getAsInt(); }

    private static Vec3 vector(JsonArray a) {
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }

    private static Vec3 vec(ConsortSurgeGraph.V p) { return new Vec3(p.x(), p.y(), p.z()); }
    private static ConsortSurgeGraph.V value(Vec3 p) { return new ConsortSurgeGraph.V(p.x, p.y, p.z); }

    /** Starts one release-locked source graph at the caster's chest joint. */
    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, int event,
                               JsonObject row, FlightSpec visual, float damage,
                               EffectCombatProfile profile, boolean preview) {
        // A damaging live cast needs a profile whose sourceAttackId matches the row's
        // sourceAttack; previews and zero-damage casts skip this check.
        if (!preview && damage > 0.0f && (profile == null
                || profile.sourceAttackId() != i(row, "sourceAttack"))) return false;
        AnimationManager.AnimationAccessor<? extends StaticAnimation> animation = RosterAnimations.byName(clip);
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (animation == null || patch == null || patch.getArmature() == null
                || patch.getServerAnimator() == null) return false;
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        // Outside preview the caster must currently be playing this exact clip, not a link
        // blending into it, so the pose sampled below matches what is shown.
        if (!preview && (player == null || player.getRealAnimation() == null
                || player.getRealAnimation().get() != animation.get()
                || player.getAnimation().get().isLinkAnimation())) return false;
        float release = (float) d(row, "release");
        // partial is the fraction of the current tick at which the release time falls between the
        // previous and current elapsed times; previews use the end of the tick.
        float partial = preview ? 1.0f : WeaponPathSample.frameFraction(
                release, player.getPrevElapsedTime(), player.getElapsedTime());

        Armature arm = patch.getArmature();
        Joint chest = arm.searchJointByName("Chest");
        if (chest == null || chest == Joint.EMPTY || chest == arm.rootJoint) return false;
        Pose pose = animation.get().getPoseByTime(patch, release, partial);
        // The model matrix at that partial tick, preceded by a 180-degree turn about Y, is
        // combined with the chest's bound transform to place the joint in world orientation.
        OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180.0f, Vec3f.Y_AXIS)
                .mulBack(patch.getModelMatrix(partial));
        OpenMatrix4f matrix = arm.getBoundTransformFor(pose, chest).mulFront(world);
        Vec3 origin = OpenMatrix4f.transform(matrix, Vec3.ZERO);
        Vec3 heading = OpenMatrix4f.transform(matrix, FORWARD).subtract(origin);
        // A nearly vertical heading has no usable horizontal direction: a squared horizontal
        // length under 1e-8, meaning under 0.0001 blocks, aborts the cast.
        if (heading.x * heading.x + heading.z * heading.z < 1e-8) return false;
        // The caster's position, interpolated to the same partial tick, is added to the
        // transformed offset to give the world-space launch point.
        Vec3 matrixOrigin = new Vec3(patch.getXOld(), patch.getYOld(), patch.getZOld()).lerp(caster.position(), partial);
        ConsortSurgeGraph.Frame frame = new ConsortSurgeGraph.Frame(
                value(OpenMatrix4f.transform(matrix, OFFSET).add(matrixOrigin)), value(heading));
        EffectTicker.add(new Controller(level, caster, clip, event, d(row, "release"), visual, damage,
                profile, preview, frame, row.has("impactSound") && row.get("impactSound").getAsBoolean()));
        return true;
    }

    /**
     * One running cast. It owns the graph session and tracks the terrain face each node hit, the
     * ticks since release, whether an unloaded chunk halted it, and whether the impact sound has
     * played.
     */
    static final class Controller implements TickingEffect, ConsortSurgeGraph.World {
        final ServerLevel level;
        final LivingEntity caster;
        final FlightSpec visual;
        final float damage;
        final EffectCombatProfile profile;
        final boolean preview, impactSound;
        final double release;
        final ConsortSurgeGraph.Frame frame;
        final ConsortSurgeGraph.Session session;
        /**
         * Keyed by node identity; collision fills it and allowChild reads it.
         */
        final Map<ConsortSurgeGraph.Node, Direction> terrainFaces = new IdentityHashMap<>();
        int age;
        boolean unloaded, heard;

        Controller(ServerLevel level, LivingEntity caster, String clip, int event, double release,
                   FlightSpec visual, float damage, EffectCombatProfile profile, boolean preview,
                   ConsortSurgeGraph.Frame frame, boolean impactSound) {
            this.level = level;
            this.caster = caster;
            this.release = release;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.preview = preview;
            this.frame = frame;
            this.impactSound = impactSound;
            // The zero-second advance runs immediately, so sources due exactly at release start on
            // the cast tick. The frame supplier always returns the fixed cast frame, so later
            // sources do not follow the caster.
            session = GRAPH.eventSession(clip, event, this);
            session.advance(release, 0.0, time -> frame);
        }

        @Override public boolean tick() {
            // A hard limit of 160 ticks (eight seconds) ends the run even if the session never
            // reports done; a caster that is removed or leaves the level also ends it.
            if (caster.isRemoved() || caster.level() != level || age >= 160 || unloaded) return true;
            // Advance the graph by elapsed seconds since release.
            session.advance(release, ++age / 20.0, time -> frame);
            return unloaded || session.done();
        }

        /**
         * Checks every chunk covering the segment's horizontal bounds padded by pad, using block
         * coordinates shifted right by 4. For example, x from 15.5 to 16.5 with pad 0 spans chunks
         * 0 and 1. A missing chunk sets unloaded, which ends the controller on its next tick and
         * silences born and sweep.
         */
        private boolean loaded(Vec3 first, Vec3 last, double pad) {
            int minX = BlockPos.containing(Math.min(first.x, last.x) - pad, first.y,
                    Math.min(first.z, last.z) - pad).getX() >> 4;
            int maxX = BlockPos.containing(Math.max(first.x, last.x) + pad, first.y,
                    Math.max(first.z, last.z) + pad).getX() >> 4;
            int minZ = BlockPos.containing(first.x, first.y,
                    Math.min(first.z, last.z) - pad).getZ() >> 4;
            int maxZ = BlockPos.containing(first.x, first.y,
                    Math.max(first.z, last.z) + pad).getZ() >> 4;
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (!level.hasChunk(x, z)) { unloaded = true; return false; }
                }
            }
            return true;
        }

        @Override public ConsortSurgeGraph.Contact collision(ConsortSurgeGraph.Node node, double a, double b) {
            Vec3 first = vec(node.position(a)), second = vec(node.position(b));
            if (!loaded(first, second, node.spec.radius())) return null;
            // Map-penetrating nodes ignore terrain. The exception is launchCondition 5, which
            // reports contact at the start of the interval as soon as any collision shape overlaps
            // the radius-inflated box.
            if (node.spec.penetrateMap()) {
                if (node.spec.launchCondition() == 5) {
                    for (VoxelShape shape : level.getBlockCollisions(caster, new AABB(first, second).inflate(node.spec.radius()))) {
                        if (!shape.isEmpty()) return new ConsortSurgeGraph.Contact(0.0, node.position(a));
                    }
                }
                return null;
            }
            // The interval is split into ceil((b - a) * 240) raycasts so curved paths are
            // followed; a one-tick step of 0.05 seconds gives 12 segments.
            int n = Math.max(1, (int) Math.ceil((b - a) * 240));
            for (int i = 1; i <= n; i++) {
                Vec3 next = vec(node.position(a + (b - a) * i / n));
                BlockHitResult hit = level.clip(new ClipContext(first, next,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (hit.getType() != HitResult.Type.MISS) {
                    terrainFaces.put(node, hit.getDirection());
                    double total = first.distanceTo(next);
                    double part = total < 1e-9 ? 0 : first.distanceTo(hit.getLocation()) / total;
                    // Returns how far through a..b the hit lies, from 0 to 1. A hit halfway along
                    // the third of 12 segments gives (2 + 0.5) / 12, about 0.21. The face that was
                    // hit is stored for allowChild.
                    return new ConsortSurgeGraph.Contact((i - 1 + Math.max(0, Math.min(1, part))) / n,
                            value(hit.getLocation()));
                }
                first = next;
            }
            return null;
        }

        @Override public boolean allowChild(ConsortSurgeGraph.Node node, ConsortSurgeGraph.Spec child,
                double collided, ConsortSurgeGraph.Contact contact) {
            // Children spawn when the node hit nothing, or when its recorded terrain hit was the
            // top face of a block.
            return contact == null || terrainFaces.get(node) == Direction.UP;
        }

        @Override public ConsortSurgeGraph.Frame childFrame(ConsortSurgeGraph.Node node,
                ConsortSurgeGraph.Spec child, double time, ConsortSurgeGraph.Contact contact) {
            Vec3 point = contact == null ? vec(node.position(time)) : vec(contact.at());
            // Contact points get a 0.02 lift so a child starts just above the surface. A falling
            // child from a stationary parent starts a further 0.75 up. Children inherit the
            // parent's heading.
            if (contact != null) point = point.add(0, 0.02, 0);
            if (child.gravity() > 0 && node.spec.speed() == 0) point = point.add(0, 0.75, 0);
            return new ConsortSurgeGraph.Frame(value(point), node.heading);
        }

        @Override public void born(ConsortSurgeGraph.Node node) {
            if (unloaded) return;
            Vec3 position = vec(node.origin);
            // Only stationary nodes produce a visual here. Nodes with attack id 1 show a short
            // marker lasting ceil(seconds * 20) ticks, capped at 6, so a 0.5-second node shows for
            // 6 ticks; other stationary nodes show a burst sized by their radius.
            if (node.spec.speed() == 0 && node.spec.attack() == 1) {
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                        position.add(0, 0.08, 0), Vec3.ZERO, 0, 6.0f, 0.45f,
                        Math.min(6, (int) Math.ceil(node.spec.seconds() * 20)), 3.0f));
            } else if (node.spec.attack() != 1 && node.spec.speed() == 0) {
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                        position, vec(node.heading), 0, 7.0f, 8.4f, (float) node.spec.radius()));
                // heard limits the explosion sound to one play per controller.
                if (impactSound && !heard) {
                    ReviewedIgnitionSounds.play(level, position, visual.school(), "explosion");
                    heard = true;
                }
            }
        }

        /**
         * Excludes the caster, dead, spectator and invulnerable entities, allies in either
         * direction, players with instabuild, and players the casting player may not harm.
         */
        private boolean eligible(LivingEntity entity) {
            return entity != caster && entity.isAlive() && !entity.isSpectator()
                    && !entity.isInvulnerable() && !entity.isAlliedTo(caster)
                    && !caster.isAlliedTo(entity)
                    && (!(entity instanceof Player player) || !player.getAbilities().instabuild)
                    && (!(caster instanceof Player self)
                    || !(entity instanceof Player other)
                    || self.canHarmPlayer(other));
        }

        @Override public void sweep(ConsortSurgeGraph.Node node, double a, double b,
                ConsortSurgeGraph.V first, ConsortSurgeGraph.V second) {
            // Nodes with attack id 1 never deal damage here. For the rest, the chunk check runs
            // even in preview, so an unloaded path still halts the controller.
            if (unloaded || node.spec.attack() == 1) return;
            Vec3 start = vec(first), end = vec(second);
            double radius = node.spec.radius();
            if (!loaded(start, end, radius)) return;
            // Damage needs a live cast with a profile whose id matches this node's attack.
            if (preview || damage <= 0.0f || profile == null) return;
            if (profile.sourceAttackId() != node.spec.attack()) return;
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(start, end).inflate(radius), this::eligible)) {
                // Inflating the target's box by the node radius turns the test into a segment
                // against a fattened box: the target counts if the segment starts inside it or
                // passes through it.
                AABB box = target.getBoundingBox().inflate(radius);
                Optional<Vec3> hit = box.clip(start, end);
                if (!box.contains(start) && hit.isEmpty()) continue;
                Vec3 entryPoint = box.contains(start) ? start : hit.get();
                // A collider between the entry point and the target's centre blocks the hit.
                if (level.clip(new ClipContext(entryPoint, target.getBoundingBox().getCenter(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                        .getType() != HitResult.Type.MISS) continue;
                // claim decides repeat hits: a target it refuses is skipped.
                if (!node.claim(target.getUUID())) continue;
                DamageSource source = caster instanceof Player player
                        ? caster.damageSources().playerAttack(player) : caster.damageSources().mobAttack(caster);
                // Velocity is saved and restored in finally, so any motion change from hurt is
                // undone; hurtMarked flags the restored motion for syncing to clients.
                Vec3 motion = target.getDeltaMovement();
                try {
                    // profile.hit runs only when hurt reports that the damage landed.
                    profile.run(() -> {
                        if (target.hurt(source, SkillHealth.health(damage))) profile.hit(target, caster, entryPoint);
                    });
                } finally {
                    target.setDeltaMovement(motion);
                    target.hurtMarked = true;
                }
            }
        }
    }
}
