/*
 * Exercises the SelectedBeam cast variants from a wielder at z -8, aiming along +z at mobs. The
 * tests read mob health and the FlightPacket kinds queued on the level. kinds keeps the first
 * appearance of each kind in order, so comparing it with List.of(BEAM, BEAM_END) checks order as
 * well as presence. The cases cover repeated and single hits, blocking by walls, forward beams
 * bound to the playing clip, and argument validation that must throw before anything is queued.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.example.Example.FLOOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightPacket.Kind;
import com.bk.arts.vfx.flight.School;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class SelectedBeamTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0, -8);
    private final EffectCombatProfile profile = EffectCombatProfile.named("selected_beam");
    /**
     * chest is half a block ahead of the wielder at z -8 and 1.2 above the floor; the fixed and
     * forward variants take it as their origin, with ahead as a unit +z direction.
     */
    private final Vec3 chest = new Vec3(0, FLOOR + 1.2, -7.5), ahead = new Vec3(0, 0, 1);

    @AfterEach
    void stop() {
        level.getServer().stop();
    }

    private List<Kind> kinds() {
        return level.packets.stream().map(p -> ((FlightPacket) p).kind()).distinct().toList();
    }

    @Test
    void selectedbeamJobHitsOnItsCadenceOnceForSingleFormsAndStopsAtWalls() {
        Mob line = Example.target(level, 0, FLOOR, 0), aside = Example.target(level, 3, FLOOR, 0);
        SelectedBeam.cast(level, wielder, Element.FIRE, 2, 20, 5, profile, 1, 16, false);
        Example.tick(level, 22);
        // Worked number: over 22 ticks the mob on the line takes three hits of 2.8, 8.4 in total,
        // while the mob 3 blocks to the side takes none.
        assertEquals(20 - 3 * 2.8f, line.getHealth(), 1e-4);
        assertEquals(20f, aside.getHealth());
        assertEquals(21, level.packets.size());
        // The 21 packets run from index 0 to 20, so the BEAM_END is the very last packet queued.
        assertEquals(Kind.BEAM_END, ((FlightPacket) level.packets.get(20)).kind());
        Mob once = Example.target(level, 0, FLOOR, 2);
        SelectedBeam.castOnce(level, wielder, Element.FROST, 2, 10, profile, 1, 16, false);
        Example.tick(level, 12);
        assertEquals(20 - 2.8f, once.getHealth(), 1e-4);
        // The stone at z -2 lies between the fixed origin at z -7.5 and the mob at z 4, which must
        // then take no damage.
        level.setBlock(new BlockPos(0, FLOOR + 1, -2), Blocks.STONE.defaultBlockState(), 3);
        Mob behind = Example.target(level, 0, FLOOR, 4);
        // Clearing the list makes index 0 the first packet of the fixed-stage cast.
        level.packets.clear();
        SelectedBeam.castFixedStage(level, wielder, School.DARK, 2, 10, 2, profile, 1, 16, false, chest, ahead);
        Example.tick(level, 12);
        assertEquals(20f, behind.getHealth());
        assertEquals(-2, ((FlightPacket) level.packets.get(0)).dir().z, 1e-6);
    }

    @Test
    void bladeBeamEndsWithItsClipOrAtAWallOrWithoutAFrame() {
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        Mob line = Example.target(level, 0, FLOOR, 0);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        // The true argument goes with the clip started just above; over 40 ticks the beam lands
        // exactly one 2.8 hit, then ends with BEAM_END after 24 packets in total.
        SelectedBeam.castForwardOnce(level, wielder, Element.HOLY, 2, 60, profile, 1, 16, true, chest, ahead);
        Example.tick(level, 40);
        assertEquals(20 - 2.8f, line.getHealth(), 1e-4);
        assertEquals(List.of(Kind.BEAM, Kind.BEAM_END), kinds());
        assertEquals(24, level.packets.size());
        // The list is cleared here, so the final checks cover two casts: one made after the first
        // clip had run out, and one made behind the wall at z -7, just ahead of chest at z -7.5.
        // Together they queue only two packets, both BEAM_END.
        level.packets.clear();
        SelectedBeam.castForwardOnce(level, wielder, Element.HOLY, 2, 60, profile, 1, 16, true, chest, ahead);
        Example.tick(level, 2);
        for (int x = -2; x < 2; x++) level.setBlock(new BlockPos(x, FLOOR + 1, -7), Blocks.STONE.defaultBlockState(), 3);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        SelectedBeam.castForwardOnce(level, wielder, Element.HOLY, 2, 60, profile, 1, 16, true, chest, ahead);
        Example.tick(level, 2);
        assertEquals(List.of(Kind.BEAM_END), kinds());
        assertEquals(2, level.packets.size());
    }

    @Test
    void badStageValuesThrowAndQueueNothing() {
        // The rejected values across these calls are NONE, 0, 1201, a null profile, 0, a zero
        // direction and 129; none of them may reach the packet queue.
        List<Executable> bad = List.of(
                () -> SelectedBeam.cast(level, wielder, Element.NONE, 2, 20, 5, profile, 1, 16, false),
                () -> SelectedBeam.cast(level, wielder, Element.FIRE, 2, 20, 0, profile, 1, 16, false),
                () -> SelectedBeam.castOnce(level, wielder, Element.FIRE, 2, 1201, profile, 1, 16, false),
                () -> SelectedBeam.castForwardOnce(level, wielder, Element.FIRE, 2, 10, null, 1, 16, false, chest, ahead),
                () -> SelectedBeam.castFixedOnce(level, wielder, School.FIRE, 2, 10, profile, 0, 16, false, chest, ahead),
                () -> SelectedBeam.castFixedOnce(level, wielder, School.FIRE, 2, 10, profile, 1, 16, false, chest, Vec3.ZERO),
                () -> SelectedBeam.castFixedStage(level, wielder, School.FIRE, 2, 10, 4, profile, 1, 129, false, chest, ahead));
        bad.forEach(cast -> assertThrows(IllegalArgumentException.class, cast));
        // A zero direction passed to castForwardOnce does not throw, unlike castFixedOnce above,
        // but after two ticks it has still queued nothing.
        SelectedBeam.castForwardOnce(level, wielder, Element.FIRE, 2, 10, profile, 1, 16, false, chest, Vec3.ZERO);
        Example.tick(level, 2);
        assertEquals(List.of(), level.packets);
        // cast accepts a null profile and the minimum values 0, 1 and 1, and within three ticks it
        // still sends a BEAM followed by a BEAM_END.
        SelectedBeam.cast(level, wielder, Element.FIRE, 0, 1, 1, null, 1, 16, false);
        Example.tick(level, 3);
        assertEquals(List.of(Kind.BEAM, Kind.BEAM_END), kinds());
    }
}
