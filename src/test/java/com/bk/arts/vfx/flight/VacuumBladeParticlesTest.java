/*
 * Checks the particles the client draws while the vacuum slash plays on a LivingEntityPatch for
 * the local player. actor switches the client to a fresh ClientLevel with a new player, and tick
 * records, for each client tick, the particle strings added during that tick. The tests cover when
 * the trail is drawn, the element choosing the particle type, another clip drawing nothing, and a
 * level change forgetting the slash.
 */
package com.bk.arts.vfx.flight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

class VacuumBladeParticlesTest {
    private final Minecraft mc = Minecraft.getInstance();
    private final ClientLevel client = new ClientLevel();
    private final LivingEntityPatch<Player> patch = actor();

    private LivingEntityPatch<Player> actor() {
        Example.world();
        mc.level = null;
        mc.tick(); // leaving any earlier world drops what other runs left lingering
        mc.level = client;
        mc.player = new Player(client, "local");
        client.addFreshEntity(mc.player);
        return new LivingEntityPatch<>(mc.player);
    }

    /** Points drawn on each of n client ticks. */
    private List<List<String>> tick(int n) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int before = client.particles.size();
            mc.tick();
            // subList is a view of the live particle list, so List.copyOf snapshots this tick's
            // additions before later ticks append more.
            out.add(List.copyOf(client.particles.subList(before, client.particles.size())));
        }
        return out;
    }

    private void slash() {
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
    }

    @Test
    void slashOnAClientPatchDrawsAWindTrailFromPointTwoToOneSecond() {
        slash();
        List<List<String>> ticks = tick(24);
        // Particles must appear on ticks 4 through 20 and on no others; at 20 ticks a second, that
        // is 0.2 s to 1 s.
        for (int t = 1; t <= 24; t++) assertEquals(t >= 4 && t <= 20, !ticks.get(t - 1).isEmpty(), "tick " + t);
        // Index 5 is the sixth tick, inside the drawing window.
        assertTrue(ticks.get(5).stream().anyMatch(p -> p.startsWith("minecraft:cloud")));
    }

    @Test
    void elementPicksTheSchoolAndAnotherClipDrawsNothing() {
        mc.player.getPersistentData().putString("bk_element", "frost");
        slash();
        // With frost set, the sixth tick draws snowflakes instead of clouds.
        assertTrue(tick(6).get(5).stream().anyMatch(p -> p.startsWith("minecraft:snowflake")));
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1"), 0);
        // Replacing the slash with another clip stops all drawing for the next 10 ticks.
        assertTrue(tick(10).stream().allMatch(List::isEmpty));
    }

    @Test
    void aClientLevelChangeForgetsTheSlash() {
        slash();
        tick(2);
        // A single tick on another level, followed by a return to the original level, is enough
        // for the slash not to be resumed.
        mc.level = new ClientLevel();
        mc.tick();
        mc.level = client;
        assertTrue(tick(10).stream().allMatch(List::isEmpty));
    }
}
