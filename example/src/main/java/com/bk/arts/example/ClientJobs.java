/*
 * Client draws: the crucible wings rendered for an effect entity that follows an actor playing the
 * wings attack, and the vacuum blade trail drawn each client tick while the local player's patch
 * plays the greatsword vacuum slash.
 */
package com.bk.arts.example;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.client.CrucibleWingsDraw;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

final class ClientJobs {
    private ClientJobs() {}

    /** A fresh client level (stone floor) with the local player (patched) at the origin, facing +Z. */
    static LivingEntityPatch<Player> client() {
        ClientLevel client = new ClientLevel();
        for (int x = -4; x < 4; x++) {
            for (int z = -4; z < 4; z++) client.setBlock(new BlockPos(x, Example.FLOOR - 1, z), Blocks.STONE.defaultBlockState(), 3);
        }
        Minecraft mc = Minecraft.getInstance();
        mc.level = client;
        mc.player = new Player(client, "local");
        mc.player.setPos(0, Example.FLOOR, 0);
        client.addFreshEntity(mc.player);
        return new LivingEntityPatch<>(mc.player);
    }

    static void wings(ServerLevel level) {
        LivingEntityPatch<Player> patch = client();
        Player actor = patch.getOriginal();
        VfxEntity vfx = VfxEntity.of(actor.level(), actor.position().add(0, 1, 0), VfxStyle.CORE).follow(actor).spawn();
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1"), 0);
        int ticks = 0;
        for (int at : new int[] {2, 5, 30, 58}) {
            for (; ticks < at; ticks++) Minecraft.getInstance().tick();
            MultiBufferSource.Recording buffers = MultiBufferSource.recording();
            CrucibleWingsDraw.render(vfx, new PoseStack(), buffers, 1f); // partial 1: the current elapsed time
            double minX = buffers.vertices.stream().mapToDouble(v -> v.x).min().orElse(0);
            double maxX = buffers.vertices.stream().mapToDouble(v -> v.x).max().orElse(0);
            System.out.printf(Locale.ROOT, "  %.2f s: %d quads, alpha %.2f, span x %.2f..%.2f%n", at * 0.05,
                    buffers.quadCount(), buffers.vertices.isEmpty() ? 0 : buffers.vertices.get(0).a, minX, maxX);
        }
    }

    static void vacuumtrail(ServerLevel level) {
        LivingEntityPatch<Player> patch = client();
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
