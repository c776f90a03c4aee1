/*
 * Client draws: the crucible wings drawn in the host's frames while the wielder plays the wings
 * attack, and the vacuum blade trail drawn each client tick while the local player's patch
 * plays the greatsword vacuum slash.
 */
package com.bk.arts.example;

import com.bk.arts.art.RosterAnimations;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class ClientJobs {
    private ClientJobs() {}

    /** The loopback client of the level (stone floor) with the local player (patched) at self's place, standing
     *  for self under its id, as the host logs a player in; facing +Z. */
    public static LivingEntityPatch<Player> client(ServerLevel level, ServerPlayer self) {
        ClientLevel client = new ClientLevel(level);
        for (int x = -4; x < 4; x++) {
            for (int z = -4; z < 4; z++) client.setBlock(new BlockPos(x, Example.FLOOR - 1, z), Blocks.STONE.defaultBlockState(), 3);
        }
        Minecraft mc = Minecraft.getInstance();
        mc.level = client;
        mc.player = new Player(client, "local");
        mc.player.setId(self.getId());
        mc.player.setPos(self.position());
        client.addFreshEntity(mc.player);
        return new LivingEntityPatch<>(mc.player);
    }

    /** The wielder plays the wings clip on the server and, as Epic Fight's play packet does, on his own client;
     *  server and client tick, and the host draws frames through the renderers the mod registered. */
    static void wings(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0, 0);
        ServerPlayerPatch server = new ServerPlayerPatch(wielder);
        LivingEntityPatch<Player> local = client(level, wielder);
        var clip = RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1");
        server.getAnimator().playAnimation(clip, 0);
        local.getAnimator().playAnimation(clip, 0);
        Minecraft mc = Minecraft.getInstance();
        int ticks = 0;
        for (int at : new int[] {2, 5, 30, 58, 60, 66}) {
            for (; ticks < at; ticks++) {
                Example.tick(level, 1);
                mc.tick();
            }
            MultiBufferSource.Recording buffers = MultiBufferSource.recording();
            mc.renderFrame(1f, buffers); // partial 1: the current elapsed time
            double minX = buffers.vertices.stream().mapToDouble(v -> v.x).min().orElse(0);
            double maxX = buffers.vertices.stream().mapToDouble(v -> v.x).max().orElse(0);
            System.out.printf(Locale.ROOT, "  %.2f s: client entities %s; %d quads, alpha %.2f, span x %.2f..%.2f%n", at * 0.05,
                    mc.level.getAllEntities(), buffers.quadCount(), buffers.vertices.isEmpty() ? 0 : buffers.vertices.get(0).a, minX, maxX);
        }
    }

    static void vacuumtrail(ServerLevel level) {
        LivingEntityPatch<Player> patch = client(level, Example.wielder(level, 0, 0));
        ClientLevel client = Minecraft.getInstance().level;
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        for (int tick = 1; tick <= 24; tick++) {
            int before = client.particles.size();
            Minecraft.getInstance().tick();
            var points = client.particles.subList(before, client.particles.size());
            System.out.printf(Locale.ROOT, "  tick %d (%.2f s): %d points%s%n", tick, tick * 0.05, points.size(),
                    points.isEmpty() ? "" : ", first " + points.get(0) + ", last " + points.get(points.size() - 1));
        }
    }
}
