/*
 * The host's part, kept short: loads the mod through BKWeaponArts as NeoForge would, builds a flat
 * stone world with a wielder and targets, starts the named job from its entry point as the game
 * would, ticks the server, and prints what came back: health, sounds, particles and packets.
 */
package com.bk.arts.example;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.ApprovedSchoolSoundPolicy;
import com.bk.arts.vfx.BloodSkillSlash;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/**
 * Entry point and shared host helpers: main looks up a job by name in JOBS, builds a world and
 * hands it to that job, while wielder, target, tick, health and print are used by every job class.
 */
public final class Example {
    /** The floor's top face: blocks fill y = 63, so feet stand at 64. */
    public static final int FLOOR = 64;

    /**
     * Insertion order is kept, so the unknown-job message lists the names in the order they are
     * registered below; the keys are the command-line names.
     */
    public static final Map<String, Consumer<ServerLevel>> JOBS = new LinkedHashMap<>();

    static {
        JOBS.put("sounds", Example::sounds);
        JOBS.put("stamp", StanceJobs::stamp);
        JOBS.put("stance", StanceJobs::stance);
        JOBS.put("surge", EffectJobs::surge);
        JOBS.put("beam", EffectJobs::beam);
        JOBS.put("bursts", EffectJobs::bursts);
        JOBS.put("explosion", EffectJobs::explosion);
        JOBS.put("quake", QuakeJobs::quake);
        JOBS.put("blizzard", QuakeJobs::blizzard);
        JOBS.put("flamingstrike", FireJobs::flamingstrike);
        JOBS.put("redmanes", FireJobs::redmanes);
        JOBS.put("pebble", FireJobs::pebble);
        JOBS.put("gravitypulse", FireJobs::gravitypulse);
        JOBS.put("moonfire", FireJobs::moonfire);
        JOBS.put("weaponblizzard", FireJobs::weaponblizzard);
        JOBS.put("destineddeath", DeathJobs::destineddeath);
        JOBS.put("wave", WaveJobs::wave);
        JOBS.put("consort", WaveJobs::consort);
        JOBS.put("morph", MorphJobs::morph);
        JOBS.put("infused", MorphJobs::infused);
        JOBS.put("selectedbeam", IgnitionJobs::selectedbeam);
        JOBS.put("ignition", IgnitionJobs::ignition);
        JOBS.put("wings", ClientJobs::wings);
        JOBS.put("vacuumtrail", ClientJobs::vacuumtrail);
    }

    private Example() {
    }

    public static void main(String[] args) {
        // With no argument, the sounds job runs.
        String job = args.length > 0 ? args[0] : "sounds";
        Consumer<ServerLevel> run = JOBS.get(job);
        if (run == null) {
            System.out.println("unknown job " + job + "; jobs: " + JOBS.keySet());
            return;
        }
        // world() is only called after the name is found, so an unknown name prints the list
        // without loading the mod or building a level.
        run.accept(world());
    }

    /** Loads the mod once and builds a fresh 32 × 32 stone floor around the origin. */
    public static ServerLevel world() {
        ModLoader.load(BKWeaponArts.class);
        ServerLevel level = new ServerLevel(new MinecraftServer());
        // x and z run -16..15, so any position outside that span has no floor under it; the bursts
        // job probes x 40 for that case.
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                level.setBlock(new BlockPos(x, FLOOR - 1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return level;
    }

    /** A player standing at (x, floor, z), facing +Z. */
    public static ServerPlayer wielder(ServerLevel level, double x, double z) {
        ServerPlayer player = new ServerPlayer(level, "wielder");
        player.setPos(x, FLOOR, z);
        return player;
    }

    /** A zombie target standing at (x, y, z). */
    public static Mob target(ServerLevel level, double x, double y, double z) {
        Mob mob = new Mob(EntityType.ZOMBIE, level);
        mob.setPos(x, y, z);
        // Adding the mob to the level lets the level's entity queries find it, which the area
        // effects and the effect counts rely on.
        level.addFreshEntity(mob);
        return mob;
    }

    public static void tick(ServerLevel level, int ticks) {
        // Each tick is one full server tick from the level's server, not a tick of the level
        // alone.
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    static void print(String title, List<?> lines) {
        // The title carries the line count; each line is then indented by two spaces.
        System.out.println(title + " (" + lines.size() + ")");
        lines.forEach(line -> System.out.println("  " + line));
    }

    static void health(List<? extends LivingEntity> targets) {
        for (LivingEntity t : targets) {
            // Locale.ROOT fixes the decimal point so outputs can be compared across machines.
            System.out.printf(Locale.ROOT, "  %s at %.1f %.1f %.1f: health %.2f%n", t, t.getX(), t.getY(), t.getZ(), t.getHealth());
        }
    }

    /** Reviewed sound cues: several schools and roles, one unknown role. */
    static void sounds(ServerLevel level) {
        // Every cue plays at the same point; the DARK cue passes a null size and the VELVET cue a
        // null role, and all played sounds are printed together at the end from level.sounds.
        Vec3 at = new Vec3(0, FLOOR, 0);
        ReviewedIgnitionSounds.play(level, at, School.FIRE, "launch");
        ReviewedIgnitionSounds.play(level, at, School.FROST, "explosion");
        ReviewedIgnitionSounds.play(level, at, School.POISON, "impact");
        ReviewedIgnitionSounds.play(level, at, School.FIRE, "explosion", ApprovedSchoolSoundPolicy.Size.LARGE);
        ReviewedSkillSounds.play(level, at, School.BLOOD, "launch", EffectStageConfig.SizeClass.HEAVY);
        ReviewedSkillSounds.play(level, at, School.DARK, "explosion", null);
        ReviewedSkillSounds.play(level, at, School.HOLY, "wobble", EffectStageConfig.SizeClass.MEDIUM);
        ReviewedSkillSounds.play(level, at, School.VELVET, null, EffectStageConfig.SizeClass.SMALL);
        BloodSkillSlash.play(level, at, 0.8f);
        print("sounds played", level.sounds);
    }
}
