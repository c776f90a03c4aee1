/*
 * Crucible quake (cue, erupt, groundShatter from the wielder's Epic Fight patch) and the frost storm
 * (a Blizzard handed to EffectTicker by its owner, then ticked): health before/after and what was sent.
 */
package com.bk.arts.example;

import static com.bk.arts.example.Example.FLOOR;

import com.bk.arts.art.CrucibleQuake;
import com.bk.arts.vfx.effect.Blizzard;
import com.bk.arts.vfx.effect.EffectTicker;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

final class QuakeJobs {
    private QuakeJobs() {}

    /** Wielder facing +Z, attack damage 5: near, far, beside, behind, on a 2-block pillar, 1 up in the air, ally. */
    static void quake(ServerLevel level) {
        ServerPlayer wielder = Example.wielder(level, 0.5, 0.5);
        // Base attack damage 5 for the quake's hits.
        wielder.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(5);
        // The wielder and the ally at 322 share team "red", so the ally's row shows how the quake
        // treats a teammate.
        wielder.setTeam("red");
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        // Two stone blocks stacked at x -2, z 3; the pillar target at (-1.5, FLOOR + 2, 3.5)
        // stands centred on top of them.
        level.setBlock(new BlockPos(-2, FLOOR, 3), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-2, FLOOR + 1, 3), Blocks.STONE.defaultBlockState(), 3);
        Mob ally = Example.target(level, 1.5, FLOOR, 3.5);
        ally.setTeam("red");
        // The ally is added last, so its health prints in the same row, in the order given by the
        // label at 326.
        List<Mob> targets = List.of(Example.target(level, 0.5, FLOOR, 2.5), Example.target(level, 3.5, FLOOR, 6.0),
                Example.target(level, 6.5, FLOOR, 1.5), Example.target(level, 0.5, FLOOR, -2.5),
                Example.target(level, -1.5, FLOOR + 2, 3.5), Example.target(level, 1.5, FLOOR + 1, 1.5), ally);
        System.out.println("near, far, beside, behind, on the pillar, in the air, ally; before");
        Example.health(targets);
        // The steps run in sequence on one patch: cue, then erupt, then groundShatter; sounds and
        // particles are cleared between them, so each print shows only that step's output.
        CrucibleQuake.cue(patch);
        Example.print("cue: sounds", level.sounds);
        Example.print("cue: packets", level.packets);
        System.out.println("cue: particles " + level.particles.size() + ", first " + level.particles.get(0));
        level.sounds.clear();
        level.particles.clear();
        CrucibleQuake.erupt(patch);
        Example.print("erupt: sounds", level.sounds);
        System.out.println("erupt: particles " + level.particles.size());
        // Block particles are left out of the listing but still counted in the total above.
        level.particles.stream().filter(p -> !p.startsWith("minecraft:block")).forEach(p -> System.out.println("  " + p));
        // Prints the first target's motion after erupt.
        System.out.println("after erupt (motion kept: " + targets.get(0).getDeltaMovement() + ")");
        Example.health(targets);
        level.sounds.clear();
        level.particles.clear();
        CrucibleQuake.groundShatter(patch);
        Example.print("groundShatter: sounds", level.sounds);
        Example.print("groundShatter: particles", level.particles);
    }

    /** Storm of radius 4 (damage 2) 6 ahead of the caster: a rooted and a plain target inside, one at 5, one far. */
    static void blizzard(ServerLevel level) {
        ServerPlayer caster = Example.wielder(level, 0.5, 0.5);
        Vec3 centre = new Vec3(0.5, FLOOR, 6.5);
        // Distances from the centre: 0 for the first target, sqrt(2.5^2 + 1^2) ≈ 2.69 for the
        // second (both inside radius 4), 5 for the third and 8 for the last.
        List<Mob> targets = List.of(Example.target(level, 0.5, FLOOR, 6.5), Example.target(level, 3.0, FLOOR, 7.5),
                Example.target(level, 5.5, FLOOR, 6.5), Example.target(level, 0.5, FLOOR, 14.5));
        // Full knockback resistance roots the first target, while the second can be pushed, which
        // shows up in the z column.
        targets.get(0).getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        EffectTicker.add(new Blizzard(level, caster, centre, 4.0, 2.0F));
        // Printed before any tick, so this shows the sounds made when the storm is created and
        // handed to the ticker.
        Example.print("opening sound", level.sounds);
        System.out.println("rooted, plain (knocked back), at 5, far: health, slowed, frozen ticks, z");
        String last = "";
        for (int age = 1; age <= 72; age++) {
            Example.tick(level, 1);
            StringBuilder row = new StringBuilder();
            for (Mob t : targets) {
                row.append(String.format(Locale.ROOT, " %5.2f %s", t.getHealth(), t.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) ? "S" : "-"));
            }
            // The printed row depends only on health and the slowness mark, so changes in frozen
            // ticks or z alone print nothing; ages 6 and 72 always print.
            if (!row.toString().equals(last) || age == 6 || age == 72) {
                System.out.printf(Locale.ROOT, "age %2d:%s   f%s z%s%n", age, row, targets.stream().map(t -> "" + t.getTicksFrozen()).toList(),
                        targets.stream().map(t -> String.format(Locale.ROOT, "%.1f", t.getZ())).toList());
            }
            last = row.toString();
        }
        Example.print("sounds", level.sounds);
        // Particles are counted by name prefix; the total also includes any other kinds.
        System.out.println("particles " + level.particles.size() + ": snowflake "
                + level.particles.stream().filter(p -> p.startsWith("minecraft:snowflake")).count() + ", white_ash "
                + level.particles.stream().filter(p -> p.startsWith("minecraft:white_ash")).count());
    }
}
