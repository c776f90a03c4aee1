package com.bk.arts.vfx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

class CrucibleWingsDrawTest {
    private final Minecraft mc = Minecraft.getInstance();
    private final LivingEntityPatch<Player> patch = actor();
    private final VfxEntity vfx = VfxEntity.of(mc.level, mc.player.position(), VfxStyle.CORE).follow(mc.player).spawn();
    private int ticks;

    private LivingEntityPatch<Player> actor() {
        Example.world();
        mc.level = new ClientLevel();
        mc.player = new Player(mc.level, "local");
        mc.level.addFreshEntity(mc.player);
        return new LivingEntityPatch<>(mc.player);
    }

    private MultiBufferSource.Recording renderAt(int tick) {
        for (; ticks < tick; ticks++) mc.tick();
        MultiBufferSource.Recording buffers = MultiBufferSource.recording();
        CrucibleWingsDraw.render(vfx, new PoseStack(), buffers, 1f);
        return buffers;
    }

    @Test
    void wingsFadeInOpenAndFadeOut() {
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1"), 0);
        assertEquals(0, renderAt(2).quadCount());
        MultiBufferSource.Recording fadingIn = renderAt(5);
        assertEquals(48, fadingIn.quadCount());
        assertEquals(0.5f, fadingIn.vertices.get(0).a, 1e-4);
        assertEquals(VfxRenderTypes.solidGlass(), fadingIn.vertices.get(0).type);
        assertEquals(1f, renderAt(30).vertices.get(0).a, 1e-4);
        assertEquals(0.2f, renderAt(58).vertices.get(0).a, 1e-4);
    }

    @Test
    void nothingBeforeOrAfterTheWindow() {
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1"), 0);
        assertEquals(0, renderAt(3).quadCount());
        assertEquals(48, renderAt(4).quadCount());
        assertEquals(0, renderAt(60).quadCount());
        assertEquals(0, renderAt(64).quadCount());
    }

    @Test
    void nothingForAnotherAnimationOrWithoutAFollowedActor() {
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        assertEquals(0, renderAt(10).quadCount());
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1"), 0);
        assertEquals(48, renderAt(20).quadCount());
        MultiBufferSource.Recording lone = MultiBufferSource.recording();
        CrucibleWingsDraw.render(VfxEntity.of(mc.level, mc.player.position(), VfxStyle.CORE), new PoseStack(), lone, 1f);
        assertEquals(0, lone.quadCount());
    }
}
