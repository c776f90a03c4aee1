/*
 * Destined Death started as the game starts it: the wielder's Epic Fight patch plays the clip, whose
 * timeline drives the damaging trail (two strokes) and the aftermath burst (event 40 at 2.05 s).
 * Prints health on each tick something changed, the live threats and the visuals sent.
 */
package com.bk.arts.example;

import static com.bk.arts.example.Example.FLOOR;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.effect.DestinedDeathTrail;
import com.bk.arts.vfx.entity.VfxEntity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

final class DeathJobs {
    static final String CLIP = "biped_weapon_skill_destined_death_attack1";

    private DeathJobs() {}

    /** Wielder at x 0.35 (attack 5): in the first stroke's path, beside (burst only), behind the wall the blade ends in. */
    static void destineddeath(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0.35, 0);
        wielder.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(5);
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        level.setBlock(new BlockPos(0, FLOOR, 1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(0, FLOOR + 1, 1), Blocks.STONE.defaultBlockState(), 3);
        List<Mob> targets = List.of(Example.target(level, -0.6, FLOOR, 1.5), Example.target(level, 3.5, FLOOR, 0.5),
                Example.target(level, 1.3, FLOOR, 1.47));
        System.out.println("path, beside, behind the wall; before");
        Example.health(targets);
        patch.getAnimator().playAnimation(RosterAnimations.byName(CLIP), 0);
        String last = "";
        Set<VfxEntity> visuals = new LinkedHashSet<>();
        for (int tick = 1; tick <= 70; tick++) {
            Example.tick(level, 1);
            StringBuilder row = new StringBuilder();
            for (Mob t : targets) row.append(String.format(Locale.ROOT, " %5.2f", t.getHealth()));
            int threats = DestinedDeathTrail.pendingThreats(level, null).size();
            String now = row + " | threats " + threats + ", for path " + DestinedDeathTrail.pendingThreats(level, null,
                    targets.get(0).getUUID()).size();
            if (!now.equals(last)) System.out.printf(Locale.ROOT, "t%2d:%s%n", tick, now);
            last = now;
            level.getEntities(null, wielder.getBoundingBox().inflate(8), e -> e instanceof VfxEntity)
                    .forEach(e -> visuals.add((VfxEntity) e));
            if (tick == 12) DestinedDeathTrail.pendingThreats(level, null).stream().limit(1).forEach(th -> System.out.printf(
                    Locale.ROOT, "  t12 oldest strip: tip %.2f %.2f -> %.2f %.2f, %d ticks left%n", th.b().x, th.b().z, th.d().x, th.d().z, th.activeTicks()));
        }
        Example.print("visuals spawned", visuals.stream().map(v -> v.style() + " at " + v.position() + " " + v.look()).toList());
        Example.print("sounds", level.sounds);
        Example.print("packets", level.packets);
        System.out.println("coating " + wielder.getPersistentData().getString("bk_coating"));
    }
}
