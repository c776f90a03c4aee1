/*
 * Checks the destined death aftermath burst and blade trail. The burst hits around the blade point
 * once per stage with its own damage type, refuses bad damage, and never hurts as a preview; the
 * timeline emits it once. The trail hits what the blade sweeps through a clear line, once per
 * stroke. A static event listener records damage type ids for the current test's level, and setUp
 * clears the static state of both effects so nothing carries between tests.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.example.Example.FLOOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;
import com.bk.arts.vfx.entity.VfxEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Wielder at x 0.35 facing +Z, attack 5: a trail hit deals 5 × 0.6 × 1.4 = 4.2; the burst centre is near (0.6, 65.1, 1). */
class DestinedDeathTest {
    /**
     * Shared by every test through the static listener; setUp empties it.
     */
    private static final List<String> TYPES = new ArrayList<>();
    private static ServerLevel current;

    static {
        // Registered once when the class loads; the level check drops events from any level other
        // than the current test's.
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, e -> {
            if (e.getEntity().level() == current)
                TYPES.add(((Holder.Reference<?>) e.getSource().typeHolder()).key().location().toString());
        });
    }

    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0.35, 0);
    private final ServerPlayerPatch patch = new ServerPlayerPatch(wielder);

    @BeforeEach
    void setUp() {
        // Both effects keep static state, cleared here so one test's emits cannot block or add to
        // the next.
        DestinedDeathAftermath.clear();
        DestinedDeathTrail.clear();
        TYPES.clear();
        current = level;
        wielder.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(5);
    }

    private Mob target(double x, double z) {
        return Example.target(level, x, FLOOR, z);
    }

    /**
     * Counts effect entities within 8 blocks of the wielder's bounding box.
     */
    private long visuals() {
        return level.getEntities(null, wielder.getBoundingBox().inflate(8), e -> e instanceof VfxEntity).size();
    }

    private void play() {
        patch.getAnimator().playAnimation(RosterAnimations.byName(DestinedDeathAftermath.CLIP), 0);
    }

    @Test
    void aftermathHurtsAroundTheBladePointWithTheDeathTypeAndShows() {
        Mob near = target(0.6, 2.5), far = target(6, 0.5);
        assertTrue(DestinedDeathAftermath.emit(level, wielder, DestinedDeathAftermath.CLIP, 40, 2f, false));
        Example.tick(level, 1);
        // Damage 2 lands as 2.8, a 1.4 factor, while the far target at x 6 is out of reach.
        assertEquals(20 - 2.8f, near.getHealth(), 1e-4);
        assertEquals(20, far.getHealth());
        assertEquals(List.of("bks_weapon_arts:destined_death"), TYPES);
        assertEquals(1, visuals());
        assertTrue(level.sounds.get(0).startsWith("bks_weapon_arts:reviewed.skill.death.impact.heavy"));
    }

    @Test
    void eachEntityIsHitOncePerStage() {
        Mob near = target(0.6, 2.5);
        near.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        DestinedDeathAftermath.emit(level, wielder, DestinedDeathAftermath.CLIP, 40, 1f, false);
        for (int i = 0; i < 30; i++) {
            near.invulnerableTime = 0; // only the burst's own rule decides
            Example.tick(level, 1);
        }
        // Damage 1 lands three times at 1.4 over the 30 ticks, one hit per stage.
        assertEquals(20 - 3 * 1.4f, near.getHealth(), 1e-4);
    }

    @Test
    void badDamageThrowsAndPreviewNeverHurts() {
        Mob near = target(0.6, 2.5);
        for (float bad : new float[] {Float.NaN, -1f, Float.POSITIVE_INFINITY})
            assertThrows(IllegalArgumentException.class,
                    () -> DestinedDeathAftermath.emit(level, wielder, DestinedDeathAftermath.CLIP, 40, bad, false));
        // NaN, negative and infinite damage each throw before anything spawns, so the visual count
        // stays 0.
        assertEquals(0, visuals());
        // A preview still spawns its visual but hurts nobody over the next 30 ticks.
        assertTrue(DestinedDeathAftermath.emit(level, wielder, DestinedDeathAftermath.CLIP, 40, 5f, true));
        assertEquals(1, visuals());
        Example.tick(level, 30);
        assertEquals(20, near.getHealth());
    }

    @Test
    void timelineEffectEmitsOnceAtItsStart() {
        Mob beside = target(3.5, 0.5);
        play();
        Example.tick(level, 40);
        // Nothing shows during the first 40 ticks; the emit comes on tick 41.
        assertEquals(0, visuals());
        Example.tick(level, 1);
        assertEquals(1, visuals());
        // beside lies outside the blade's sweep, as the trail test shows, so this 4.2 comes from
        // the burst.
        assertEquals(20 - 4.2f, beside.getHealth(), 1e-4);
        // A further emit for the same clip is refused and adds no second visual.
        assertFalse(DestinedDeathAftermath.emit(level, wielder, DestinedDeathAftermath.CLIP, 40, 5f, false));
        assertEquals(1, visuals());
    }

    @Test
    void trailHurtsWhatTheBladeSweepsAndListsItsStrips() {
        Mob path = target(-0.6, 1.5), beside = target(3.5, 0.5);
        play();
        Example.tick(level, 8);
        assertFalse(DestinedDeathTrail.pendingThreats(level, null).isEmpty());
        assertTrue(DestinedDeathTrail.pendingThreats(level, null, path.getUUID()).isEmpty()); // already hit this stroke
        Example.tick(level, 32);
        // One trail hit of 4.2 over the whole sweep, while beside stays out of the blade's path.
        assertEquals(20 - 4.2f, path.getHealth(), 1e-4);
        assertEquals(20, beside.getHealth());
    }

    @Test
    void trailNeedsAClearLine() {
        // The stone at x 0, z 1 stands between the wielder and the target and blocks the trail;
        // once it is removed, the replayed clip hits.
        level.setBlock(new BlockPos(0, FLOOR + 1, 1), Blocks.STONE.defaultBlockState(), 3);
        Mob walled = target(1.3, 1.47);
        play();
        Example.tick(level, 40);
        assertEquals(20, walled.getHealth());
        level.setBlock(new BlockPos(0, FLOOR + 1, 1), Blocks.AIR.defaultBlockState(), 3);
        play();
        Example.tick(level, 40);
        assertEquals(20 - 4.2f, walled.getHealth(), 1e-4);
    }

    @Test
    void trailHurtsOncePerStroke() {
        Mob both = target(0.05, 1.5);
        both.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        play();
        for (int i = 0; i < 40; i++) {
            both.invulnerableTime = 0;
            Example.tick(level, 1);
        }
        // Two strokes reach this target and each hits once, giving 20 − 8.4, even though the
        // damage cooldown is cleared every tick.
        assertEquals(20 - 2 * 4.2f, both.getHealth(), 1e-4);
    }
}
