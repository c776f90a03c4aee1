/*
 * Turns a skill and its resolved element into one server-side art. castSelected resolves the
 * element and morph type, and looks up an optional page row keyed by skill and school. It then
 * dispatches to a template (slash, arc, beam, blast, field and so on) and finally coats the
 * weapon. The templates share the geometry helpers origin, heading and jetEnd, deal damage through
 * Bursts.hit or hitLine, and pick sounds through family. A page row, when present, replaces the
 * default FlightSpec and supplies tuning values from named sections, each with an inline fallback.
 * The slash look reaches an optional animation mod through a method handle that is resolved once
 * and dropped after any failure.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.VortexStats;
import com.bk.arts.compat.MagicParticlesLink;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.PageSpells;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * The shared cast of every command morph: each skill's element and
 * {@link Morphs.Type} pick the art that is thrown — slashes, arcs, beams,
 * lances, blasts, fields and conjurations — and the element's school colours
 * the packets and the coating left on the swung weapon.
 */
public final class ElementalArts {

    /**
     * Set by the first noDoor call, so the missing-arc warning is logged at most once per run;
     * compareAndSet keeps this true even when calls race.
     */
    private static final AtomicBoolean NO_DOOR_WARNED = new AtomicBoolean();

    /**
     * The class holds only static methods, and the private constructor prevents instances.
     */
    private ElementalArts() {}

    // ---- entry states ------------------------------------------------------

    /** Mark an infused swing and show the elemental slash look for the skill. */
    public static void begin(LivingEntity entity, Morphs.Skill skill) {
        // Marks the entity before showing the look. look itself never marks, so callers that only
        // want the visual call look directly.
        InfusedArts.mark(entity);
        look(entity, skill);
    }

    /**
     * Show the elemental slash look when the skill is an elemental page or
     * its morph type is a slash or spectral cast.
     */
    public static void look(LivingEntity entity, Morphs.Skill skill) {
        // The skill may override the entity's own element. The resolved element then picks the
        // morph type, so both lookups use it rather than Element.of(entity).
        Element element = Morphs.elementFor(skill, Element.of(entity));
        Morphs.Type type = Morphs.of(skill, element);
        boolean elementalPage = skill == Morphs.Skill.ELEMENTAL_SLASH
                || skill == Morphs.Skill.ELEMENTAL_STRIKE_2 || Morphs.trailOnly(skill);
        // NONE never shows a look, even on an elemental page. A page skill in FIRE passes on
        // elementalPage alone, whatever its type. A non-page skill needs type SLASH or SPECTRAL.
        if (element != Element.NONE && (elementalPage || type == Morphs.Type.SLASH || type == Morphs.Type.SPECTRAL)) {
            ElementalArts.slashLook(entity, element, Morphs.lookTicks(skill));
        }
    }

    // ---- feel --------------------------------------------------------------

    /** The chime of each element. */
    static SoundEvent chime(Element element) {
        // FRENZY, VELVET and NONE fall to the default riptide sound. DARK and OCCULT share one
        // sound, as do GLINT and MAGIC. The SOUL_ESCAPE and riptide entries are holders, hence
        // value().
        return switch (element) {
            case FIRE -> SoundEvents.BLAZE_SHOOT;
            case FROST -> SoundEvents.PLAYER_HURT_FREEZE;
            case LIGHTNING -> SoundEvents.TRIDENT_RETURN;
            case HOLY -> SoundEvents.ENCHANTMENT_TABLE_USE;
            case DARK -> SoundEvents.SOUL_ESCAPE.value();
            case OCCULT -> SoundEvents.SOUL_ESCAPE.value();
            case GLINT -> SoundEvents.EVOKER_CAST_SPELL;
            case MAGIC -> SoundEvents.EVOKER_CAST_SPELL;
            case BLOOD -> SoundEvents.MUD_STEP;
            case POISON -> SoundEvents.PUFFER_FISH_BLOW_OUT;
            default -> SoundEvents.TRIDENT_RIPTIDE_1.value();
        };
    }

    /**
     * Maps every element to a sound family for Sfx.moment. The switch has no default, so it must
     * list every Element constant; adding a constant without a case here fails to compile.
     */
    static Sfx.Family family(Element element) {
        return switch (element) {
            case FIRE -> Sfx.Family.FIRE;
            case FRENZY -> Sfx.Family.FIRE;
            case FROST -> Sfx.Family.FROST;
            case LIGHTNING -> Sfx.Family.LIGHTNING;
            case HOLY -> Sfx.Family.HOLY;
            case DARK, OCCULT -> Sfx.Family.DARK;
            case GLINT, MAGIC -> Sfx.Family.GLINT;
            case BLOOD -> Sfx.Family.BLOOD;
            case POISON -> Sfx.Family.POISON;
            case VELVET -> Sfx.Family.GLINT;
            case NONE -> Sfx.Family.NONE;
        };
    }

    // ---- geometry ----------------------------------------------------------

    static Vec3 origin(LivingEntity entity) {
        // An active art pivot wins over the muzzle. Either point is then moved to the front by
        // frontOrigin, so arcs, lances and shots start from there.
        Vec3 pivot = ArtOrigin.current();
        return ForwardArcAim.frontOrigin(entity, pivot != null ? pivot : Bursts.muzzle(entity));
    }

    static Vec3 heading(LivingEntity entity) {
        // Builds a unit vector from the aim-locked yaw and pitch, with the art's extra pitch
        // added. Yaw 0 and pitch 0 give (0, 0, 1), and yaw 90 gives (-1, 0, 0). Pitch 30 gives a y
        // of -0.5, so positive pitch points down.
        double yawRad = Math.toRadians(AimLock.yawOr(entity));
        double pitchRad = Math.toRadians(AimLock.pitchOr(entity) + ArtOrigin.currentPitch());
        return new Vec3(-Math.sin(yawRad) * Math.cos(pitchRad),
                -Math.sin(pitchRad),
                Math.cos(yawRad) * Math.cos(pitchRad)).normalize();
    }

    // ---- typed pages -------------------------------------------------------

    /** The page key of a skill, or null when the skill has no page. */
    static String pageKey(Morphs.Skill skill) {
        // Only skills listed here can have a page. Every other skill returns null, so rowFor
        // returns null and the templates keep their built-in defaults.
        return switch (skill) {
            case GS_STANCE_1 -> "gs_stance_1";
            case GS_STANCE_2 -> "gs_stance_2";
            case KATANA_STANCE_1 -> "katana_1";
            case KATANA_STANCE_2 -> "katana_2";
            case STOMP -> "stomp";
            case GROUND_SLAM -> "ground_slam";
            case IMPALING_THRUST -> "thrust";
            case VACUUM_SLASH -> "vacuum";
            case VORTEX -> "vortex";
            case SWORD_DANCE -> "sword_dance";
            case LIONS_CLAW -> "lions_claw";
            case ELEMENTAL_STRIKE_1 -> "strike_1";
            case ELEMENTAL_STRIKE_2 -> "strike_2";
            case ELEMENTAL_SLASH -> "elemental_slash";
            case SPINNING_SLASH_1, SPINNING_SLASH_2 -> "spinning";
            default -> null;
        };
    }

    /** The school part of an element's page keys. */
    static String pageSchool(Element element) {
        // MAGIC pages are stored under gravity, and DARK and OCCULT share the dark pages.
        return switch (element) {
            case FIRE -> "fire";
            case FROST -> "frost";
            case LIGHTNING -> "lightning";
            case HOLY -> "holy";
            case GLINT -> "glint";
            case MAGIC -> "gravity";
            case DARK, OCCULT -> "dark";
            case BLOOD -> "blood";
            case POISON -> "poison";
            default -> null;     // frenzy/velvet/none have no page
        };
    }

    /** The page's spell for this cast, or null when the morph's defaults
     *  serve. */
    static PageSpells.Row rowFor(Morphs.Skill skill, Element element) {
        // Both parts must exist for a lookup. VORTEX with FIRE gives the key m_vortex_fire, and
        // STOMP with MAGIC gives m_stomp_gravity. VORTEX with FRENZY returns null because FRENZY
        // has no school part.
        String prefix = pageKey(skill);
        String school = pageSchool(element);
        if (prefix == null || school == null) {
            return null;
        }
        return PageSpells.ROWS.get("m_" + prefix + "_" + school);
    }

    /** The page's spec when there is a page, else the default spec. */
    static FlightSpec specOf(PageSpells.Row row, FlightSpec knobs) {
        // A page row replaces the whole default spec; none of the default knobs are merged in.
        return row == null ? knobs : row.spec();
    }

    // ---- the templates -----------------------------------------------------

    /**
     * Slash: an optional crescent drawn across the facing, plus a hit on
     * every target in the wide cone between 1.8 and 3.6 blocks.
     */
    static void slash(ServerLevel level, LivingEntity entity, Element element, float power, PageSpells.Row row, boolean draws) {
        // The facing is flattened to the horizontal plane, so the cone test below compares only x
        // and z.
        Vec3 facing = WeaponDirection.planar(entity, AimLock.lookOr(entity));
        if (draws) {
            PageSpells.Sub slash = row == null ? null : row.sub("slash");
            // single defaults to true. It is false only when a page's slash section has the single
            // key and that key reads false.
            boolean single = slash == null || !slash.has("single") || slash.b("single");
            FlightPacket.slash(level,
                    specOf(row, SkillFx.spec(element.school(), FlightSpec.Tier.LARGE, 1.2F, 0, 0)),
                    entity.position().add(facing.scale(0.6)).add(0.0, entity.getBbHeight() * 0.64, 0.0),
                    facing, slash != null ? slash.f("sweep", 2.9F) : 2.9F,
                    slash != null ? slash.f("reach", 2.2F) : 2.2F,
                    slash != null ? slash.i("ticks", 9) : 9,
                    slash != null ? slash.i("rate", 26) : 26,
                    slash != null ? slash.f("scale", 1.0F) : 1.0F, single);
        }
        // Targets are measured from a point at 0.55 of the caster's height, a little above
        // mid-body.
        Vec3 chest = entity.position().add(0.0, entity.getBbHeight() * 0.55, 0.0);
        // cos 85° is about 0.087, so any target within 85° of the facing passes. A target at 80°
        // gives a dot of 0.17 and is hit; one straight to the side gives 0 and is skipped.
        double halfCone = Math.cos(Math.toRadians(85.0)); // 170° total
        for (LivingEntity target : Bursts.targets(level, entity, chest, 3.6)) {
            Vec3 rel = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(chest);
            Vec3 flat = new Vec3(rel.x, 0.0, rel.z);
            double dist = flat.length();
            // The distance is horizontal only. Anything nearer than 1.8 is skipped. The outer
            // bound grows by half the target's width, so a target 0.6 wide still counts out to 3.9
            // blocks.
            if (dist < 1.8 || dist > 3.6 + target.getBbWidth() * 0.5 || flat.normalize().dot(facing) < halfCone) {
                continue;
            }
            // Each target in the band takes its own hit, radius 0.6 at its feet, with 60% of the
            // power.
            Bursts.hit(level, entity, target.position(), 0.6, power * 0.6F);
        }
        Sfx.moment(level, chest, family(element), Sfx.Moment.SWING_MEDIUM, 1.3F);
    }

    /**
     * Vacuum Slash: the weapon's own arc along the body's forward; a weapon
     * bound to the death school throws a death arc whatever the element.
     */
    private static void vacuumArc(ServerLevel level, LivingEntity entity, float power, Element element, float reach) {
        // The death binding on the held item overrides the element for both the arc's school and
        // its sound family.
        boolean death = VacuumSlashDeathBinding.death(entity.getMainHandItem());
        School school = death ? School.DEATH : element.school();
        SkillFx.weaponArcFor(level, entity, school.key(), origin(entity), WeaponDirection.bodyForward(entity), reach, power);
        Sfx.moment(level, origin(entity), death ? SkillFx.family(school) : family(element),
                Sfx.Moment.SWING_MEDIUM, element == Element.GLINT ? 1.2F : 1.1F);
    }

    /** Arc: an element-coloured arc thrown forward from the weapon. */
    static void arc(ServerLevel level, LivingEntity entity, float power, Element element, float reach, boolean wide) {
        // Aims with ForwardArcAim.direction, where spear, beam and noDoor aim with heading
        // instead.
        SkillFx.arcFor(level, entity, element.school(), origin(entity),
                ForwardArcAim.direction(entity), reach, power);
        Sfx.moment(level, origin(entity), family(element), Sfx.Moment.SWING_MEDIUM, 1.1F);
    }

    /** Spectral: a glint arc at a slightly higher power. */
    static void spectral(ServerLevel level, LivingEntity entity, float power, float reach) {
        // Always the glint school, whatever the element, with power raised by 15%: power 10 throws
        // at 11.5.
        SkillFx.arcFor(level, entity, School.GLINT, origin(entity),
                ForwardArcAim.direction(entity), reach, power * 1.15F);
        Sfx.moment(level, origin(entity), Sfx.Family.GLINT, Sfx.Moment.SWING_MEDIUM, 1.2F);
    }

    /** Spear: an element lance along the heading; no element throws a wind lance. */
    static void spear(ServerLevel level, LivingEntity entity, Element element, float power, float size) {
        // NONE throws the wind school here, while noDoor and beam use glint for NONE.
        SkillFx.spearFor(level, entity, element == Element.NONE ? School.WIND : element.school(), origin(entity),
                heading(entity), 2.6F, 52.0, power, 2.4, true, size);
    }

    /** Size multiplier of a thrust per element. */
    static float thrustScale(Element element) {
        // Elements not listed keep 1.0. castSelected uses this for thrust beam widths and default
        // spear sizes; FIRE, for example, gives a spear size of 1.4 × 1.4 = 1.96.
        return switch (element) {
            case FIRE, FROST, MAGIC -> 1.4F;
            case GLINT -> 1.25F;
            case DARK -> 1.3F;
            default -> 1.0F;
        };
    }

    /** Size multiplier of the vortex blasts per element. */
    static float vortexScale(Element element) {
        // Shrinks the default vortex base size: FIRE gives 1.6 × 0.8 = 1.28 before each wave grows
        // it. It is only used when no page row supplies L.
        return switch (element) {
            case FIRE, GLINT, MAGIC -> 0.8F;
            case DARK, OCCULT, BLOOD, POISON -> 0.65F;
            default -> 1.0F;
        };
    }

    /** Fallback when no arc door is available: a plain shot, warned once. */
    static void noDoor(ServerLevel level, LivingEntity entity, Element element, float power) {
        // compareAndSet lets exactly one caller log the warning. Later calls go straight to the
        // fallback shot.
        if (NO_DOOR_WARNED.compareAndSet(false, true)) {
            BKWeaponArts.LOGGER.warn("[morph] Armaments' arc door is absent: the arts throw the engine's marble instead of a crescent");
        }
        // NONE falls back to the glint school so the shot always has a school.
        School school = element == Element.NONE ? School.GLINT : element.school();
        Vec3 from = origin(entity);
        Vec3 dir = heading(entity);
        // On impact the shot hits with radius 2.2 at the hit point, using 35% of the power.
        SkillFx.shot(level, entity, SkillFx.spear(school), from, dir, 2.4F, 40.0, power, hit ->
                Bursts.hit(level, entity, hit, 2.2, power * 0.35F));
    }

    /** Spew: a cone of breath, hitting near and then farther along the heading. */
    static void spew(ServerLevel level, LivingEntity entity, Element element, float power, PageSpells.Row row) {
        // The default spec is only used when there is no page row.
        FlightSpec spec = specOf(row, FlightSpec.of(element.school(), FlightSpec.Tier.LARGE, 1.25F, 0.2F, 0, 0.0F, 18, 5));
        Vec3 from = Bursts.muzzle(entity);
        Vec3 dir = heading(entity);
        FlightPacket.hand(level, spec, from, dir, 5);
        // Two overlapping spheres of radius 1.9, centred 1.6 and 3.6 blocks along the heading,
        // cover roughly the first 5.5 blocks. The near one hits harder, with 70% of the power
        // against 50%.
        Bursts.hit(level, entity, from.add(dir.scale(1.6)), 1.9, power * 0.7F);
        Bursts.hit(level, entity, from.add(dir.scale(3.6)), 1.9, power * 0.5F);
        Sfx.moment(level, from, family(element), Sfx.Moment.BREATH, 1.0F);
    }

    /**
     * One stroke of a weapon-swing sweep: strokes spread from +70° to −70°
     * off the facing. Fire casts its flaming strike once, on the first
     * stroke, instead.
     */
    public static void sweep(ServerLevel level, LivingEntity entity, Morphs.Skill skill, Vec3 from, float power, int index, int count) {
        WeaponDirection.run(entity, () -> {
            // The element is resolved again for every stroke. NONE ends each stroke with no
            // coating, packet or hit.
            Element element = Morphs.elementFor(skill, Element.of(entity));
            if (element == Element.NONE) {
                return;
            }
            if (index == 0) {
                WeaponArtCoatings.apply(entity, element.school().name()); // one coating for the whole sweep
            }
            // FIRE skips the spread entirely. Stroke 0 casts the flaming strike along
            // ForwardArcAim and later strokes do nothing, so count has no effect on fire.
            if (element == Element.FIRE) {
                if (index == 0) {
                    FlamingStrikeFire.cast(level, entity, from, ForwardArcAim.direction(entity), power);
                }
                return;
            }
            // t runs from 0 to 1 across the strokes. With count 5, index 0 gives t 0 and yaw +70°,
            // index 2 gives 0.5 and straight ahead, and index 4 gives 1 and −70°. A count of 1 or
            // less pins t at 0.5, so the single stroke goes straight ahead and the division by
            // zero is avoided.
            double t = count <= 1 ? 0.5 : index / (double) (count - 1);
            double yawRad = Math.toRadians(AimLock.yawOr(entity) + 70.0 - 140.0 * t);
            double pitchRad = Math.toRadians(-4.0);
            // Unlike heading, the sine of the pitch is not negated here, so −4° gives a y of about
            // −0.07, a slight downward tilt.
            Vec3 dir = new Vec3(-Math.sin(yawRad) * Math.cos(pitchRad),
                    Math.sin(pitchRad),
                    Math.cos(yawRad) * Math.cos(pitchRad)).normalize();
            // A fixed mid-tier spec; sweeps never read a page row.
            FlightSpec spec = FlightSpec.of(element.school(), FlightSpec.Tier.MID, 0.6F, 0.2F, 0, 0.0F, 14, 4);
            if (element == Element.GLINT) {
                spec = spec.withFx(true);
            }
            FlightPacket.hand(level, spec, from, dir, 6);
            // Only the first stroke staggers; the rest hit without stagger.
            StaggerContext.with(index == 0 ? "medium" : "none", () -> {
                // Each stroke makes two hits, 2.2 and 4.4 blocks along its direction, with 20% and
                // 14% of the power; the stagger context wraps both.
                Bursts.hit(level, entity, from.add(dir.scale(2.2)), 2.0, power * 0.2F);
                Bursts.hit(level, entity, from.add(dir.scale(4.4)), 2.0, power * 0.14F);
                return null;
            });
            // The sound plays once per sweep, on the first stroke.
            if (index == 0) {
                Sfx.moment(level, from, family(element), Sfx.Moment.BREATH, 1.1F);
            }
        });
    }

    /** A held thrust: an element beam along the heading. Heavy thrusts are
     *  wider and hit harder. */
    static void beam(ServerLevel level, LivingEntity entity, Element element, float power, boolean heavy) {
        // Light beams are 0.22 wide and heavy ones 0.4, with length 40 and no page row.
        beam(level, entity, element, power, heavy, heavy ? 0.4F : 0.22F, 40, null);
    }

    static void beam(ServerLevel level, LivingEntity entity, Element element, float power, boolean heavy,
                     float width, int length, PageSpells.Row row) {
        // NONE uses the glint school for the default spec, and a page row replaces that spec
        // whole.
        FlightSpec spec = specOf(row, FlightSpec.of(
                element == Element.NONE ? School.GLINT : element.school(),
                FlightSpec.Tier.MID, 0.4F, 0.16F, 8, 0.0F, 12, 8));
        // The beam's reach before block collision, in blocks.
        double range = 36.0;
        Vec3 from = Bursts.muzzle(entity);
        Vec3 dir = heading(entity);
        // The first frame is drawn at once. The repeating task below redraws it each beat from a
        // fresh muzzle and heading, so the beam follows the caster's aim.
        FlightPacket.beam(level, entity.getId(), spec, from, jetEnd(level, entity, from, dir, range), width);
        Sfx.moment(level, from, family(element), Sfx.Moment.BEAM_FIRE, heavy ? 1.2F : 0.9F);
        // Each hit uses 30% of the power on a heavy beam and 22% on a light one.
        float hitPower = power * (heavy ? 0.3F : 0.22F);
        // Each tick re-aims the beam; every fourth tick it hits along the line.
        Spectacle.at(level, entity, from, power).repeat(1, Math.max(1, length - 6), 1, (ctx, beat) -> {
            // Once the caster is dead, each remaining beat returns without drawing or hitting.
            if (!entity.isAlive()) {
                return;
            }
            Vec3 f = Bursts.muzzle(entity);
            Vec3 d = heading(entity);
            Vec3 e = jetEnd(level, entity, f, d, range);
            FlightPacket.beam(level, entity.getId(), spec, f, e, width);
            // Hits fall on beats where beat % 4 is 1, that is 1, 5, 9 and so on. The hit radius is
            // half the width plus 0.6, but at least 1.0, so widths 0.22, 0.4 and 0.77 all hit with
            // radius 1.0; only a width above 0.8 widens it. The line runs to the clipped end, so
            // targets behind a wall are not hit.
            if (beat % 4 == 1) {
                hitLine(level, entity, f, d, f.distanceTo(e), Math.max(1.0, width * 0.5 + 0.6), hitPower);
            }
        }).on(Math.max(1, length - 6), ctx -> FlightPacket.beamEnd(level, entity.getId(), entity.position())).play();
    }

    /** Where the beam reaches: blocks stop it. */
    static Vec3 jetEnd(ServerLevel level, LivingEntity entity, Vec3 from, Vec3 dir, double range) {
        // Clips against block collision shapes from the start point to full range, ignoring
        // fluids. A miss returns the full-range point; otherwise the block hit point is returned.
        Vec3 end = from.add(dir.scale(range));
        BlockHitResult hit = level.clip(new ClipContext(from, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** Path: a themed wave along the ground, its variant picked per element. */
    static void path(ServerLevel level, LivingEntity entity, Vec3 from, Element element, float power) {
        // Picks a wave variant id for each element. The switch has no default, so every Element
        // constant needs a case here.
        int wave = switch (element) {
            case FIRE, LIGHTNING, HOLY, BLOOD -> 11;
            case FROST -> 12;
            case MAGIC, GLINT -> 16;
            case DARK, OCCULT -> 15;
            case POISON -> 14;
            case FRENZY, VELVET, NONE -> 3;
        };
        Art.themedWave(level, entity, from, power, WaveVariant.of(wave));
    }

    /** Haima: a glint landing burst on the ground, scaled by {@code scale}. */
    static void haima(ServerLevel level, LivingEntity entity, Vec3 from, float power, float scale, PageSpells.Row row) {
        // The ground height is found from half a block above the given point, keeping its x and z.
        Vec3 ground = new Vec3(from.x, Bursts.groundNear(level, from.add(0.0, 0.5, 0.0)), from.z);
        // The sixth spec argument grows with the burst: Math.round(26 × scale / 2.3) gives 26 at
        // the default scale 2.3 and 21 at LIONS_CLAW's 1.85.
        FlightPacket.landing(level,
                specOf(row, FlightSpec.glint(FlightSpec.Tier.HUGE, scale, 0.45F, 0, 0.0F, Math.round(26.0F * scale / 2.3F), 6).withFx(true)),
                ground.add(0.0, 0.5, 0.0), new Vec3(0.0, 1.0, 0.0), false);
        // The radius is 1.8 + 1.6 × scale, capped at 5.5, and the damage factor is 0.9 + 0.3 ×
        // scale. Scale 2.3 gives radius 5.48 and 1.59 × power; scale 1.85 gives 4.76 and 1.455 ×
        // power.
        Bursts.hit(level, entity, ground.add(0.0, 0.6, 0.0), Math.min(5.5, 1.8 + 1.6 * scale), power * (0.9F + 0.3F * scale));
        Sfx.moment(level, ground, Sfx.Family.GLINT, Sfx.Moment.SLAM, 0.6F + 0.3F * scale);
    }

    /** Vortex: a series of growing blasts at the same spot, their damage and
     *  stance scaled by the caster's vortex rings. */
    static void vortexBlasts(ServerLevel level, LivingEntity entity, Vec3 from, Element element, float power, PageSpells.Row row) {
        Vec3 ground = new Vec3(from.x, Bursts.groundNear(level, from.add(0.0, 0.5, 0.0)), from.z);
        PageSpells.Sub field = row == null ? null : row.sub("field");
        // A page row's L value is the base size. Without a row the base is 1.6 times the element's
        // vortex scale.
        float size = row != null ? row.L() : 1.6F * vortexScale(element);
        // The rings are read once when the cast starts, not per wave.
        int rings = VortexStats.rings(entity);
        int waves = field != null ? field.i("waves", 3) : 3;
        // Runs waves bursts (3 by default), spaced by the field section's gap (8 by default).
        Spectacle.at(level, entity, ground, power).repeat(0, waves, field != null ? field.i("gap", 8) : 8, (ctx, wave) -> {
            // Each wave grows by 35% of the base. With base 1.28, waves 0, 1 and 2 have sizes
            // 1.28, 1.73 and 2.18.
            float waveSize = size * (1.0F + 0.35F * wave);
            // A page row's spec ignores waveSize, so the copy below is what makes each wave grow
            // even on a page. Only the size and the two counts change; every other field of the
            // row's spec is kept.
            FlightSpec spec = specOf(row, SkillFx.spec(element.school(), FlightSpec.Tier.LARGE, waveSize,
                    Math.round(18.0F * waveSize), Math.round(6.0F * waveSize)));
            // Copy of the spec with this wave's size and counts.
            spec = new FlightSpec(spec.school(), spec.tier(), waveSize, spec.bodyL(), spec.rw(), spec.ribbon(), spec.trail(),
                    Math.round(18.0F * waveSize), Math.round(6.0F * waveSize), spec.smokeMul(),
                    spec.pool(), spec.pillar(), spec.after(), spec.afterburn(), spec.shatter(), spec.figure(),
                    spec.tilt(), spec.roll(), spec.sx(), spec.streak(), spec.fxFire(), spec.size());
            if (element == Element.GLINT) {
                spec = spec.withFx(true);
            }
            FlightPacket.landing(level, spec, ground.add(0.0, 0.5, 0.0), new Vec3(0.0, 1.0, 0.0), false);
            // The burst radius follows the wave size, capped at 5.5; for base 1.28 the radii are
            // 3.85, 4.56 and 5.28. Health damage depends on the rings, the wave index and the wave
            // count. Stance damage depends on the rings and wave count only, so it is the same for
            // every wave.
            VortexCombat.hit(level, entity, ground.add(0.0, 0.6, 0.0), Math.min(5.5, 1.8 + 1.6 * waveSize),
                    power * VortexStats.burstHealth(rings, wave, waves), VortexStats.burstStance(rings, waves));
            // The last argument rises by 0.2 per wave.
            Sfx.moment(level, ground, family(element), Sfx.Moment.SLAM, 0.7F + 0.2F * wave);
        }).play();
    }

    /**
     * Blast: an element landing burst on the ground; from scale 1.8 on it
     * also raises a slab ring and a surge ring.
     */
    static void blast(ServerLevel level, LivingEntity entity, Vec3 from, Element element, float power, float scale, PageSpells.Row row) {
        Vec3 ground = new Vec3(from.x, Bursts.groundNear(level, from.add(0.0, 0.5, 0.0)), from.z);
        // NONE returns after finding the ground, before any packet, hit or sound.
        if (element == Element.NONE) return;
        // Scale 2.0 or more picks the HUGE tier. The conjure fallback's 2.0 and GROUND_SLAM's 2.4
        // are HUGE; the default 1.9 is LARGE.
        FlightSpec spec = specOf(row, SkillFx.spec(element.school(),
                scale >= 2.0F ? FlightSpec.Tier.HUGE : FlightSpec.Tier.LARGE, scale, Math.round(18.0F * scale), Math.round(6.0F * scale)));
        FlightPacket.landing(level, spec, ground.add(0.0, 0.5, 0.0), new Vec3(0.0, 1.0, 0.0), false);
        // Uses the same radius and damage rule as haima: scale 1.9 gives radius 4.84 and 1.47 ×
        // power.
        Bursts.hit(level, entity, ground.add(0.0, 0.6, 0.0), Math.min(5.5, 1.8 + 1.6 * scale), power * (0.9F + 0.3F * scale));
        // The rings start at scale 1.8, so the 1.9 default already raises them. The surge ring's
        // radius is 4.4 × scale / 2.2, which is 3.8 at 1.9, 4.0 at 2.0 and 4.8 at 2.4.
        if (scale >= 1.8F) {
            SkillFx.slabRing(level, ground, 7, 2.4, 1.6F, 12);
            SkillFx.surgeRingAt(level, entity, spec, ground, 6, 10, 4.4 * (scale / 2.2F), 1.1F, power * 0.3F, 2.0);
        }
        Sfx.moment(level, ground, family(element), Sfx.Moment.SLAM, 0.6F + 0.3F * scale);
    }

    /** The plain concussion: block dust, explosion, cloud, slab ring — no element. */
    static void plainSlam(ServerLevel level, LivingEntity entity, Vec3 from, float power, float scale) {
        // Scale 2 gives radius 4.4. From about scale 2.43 up, the radius is capped at 5.
        double radius = Math.min(5.0, 1.6 + 1.4 * scale);
        BlockState ground = level.getBlockState(BlockPos.containing(from.x, from.y - 0.5, from.z));
        // The dust copies the block half a block below the point. When that block is air it uses
        // deepslate, so air never becomes the dust's block.
        BlockState stone = ground.isAir() ? Blocks.DEEPSLATE.defaultBlockState() : ground;
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, stone);
        // Sends 50 dust particles per unit of scale, one at a time, each at a random spot within
        // 80% of the radius and pushed outward and up; scale 2 sends 100.
        int clump = Math.round(50.0F * scale);
        for (int p = 0; p < clump; p++) {
            double ang = level.random.nextDouble() * Math.PI * 2.0;
            double r = level.random.nextDouble() * radius * 0.8;
            MagicParticlesLink.send(level, dust,
                    from.x + Math.cos(ang) * r, from.y + 0.15, from.z + Math.sin(ang) * r,
                    1, Math.cos(ang) * 0.25, 0.35 + level.random.nextDouble() * 0.45, Math.sin(ang) * 0.25, 0.6);
        }
        MagicParticlesLink.send(level, ParticleTypes.EXPLOSION, from.x, from.y + 0.3, from.z,
                Math.round(2.0F * scale), radius * 0.4, 0.2, radius * 0.4, 0.0);
        MagicParticlesLink.send(level, ParticleTypes.CLOUD, from.x, from.y + 0.2, from.z,
                Math.round(16.0F * scale), radius * 0.5, 0.1, radius * 0.5, 0.06);
        SkillFx.slabRing(level, from, Math.round(5.0F + 2.0F * scale), radius * 0.6, 1.2F + 0.3F * scale, 12);
        // Unlike blast, the hit uses the full slam radius, which is capped at 5 rather than 5.5.
        Bursts.hit(level, entity, from.add(0.0, 0.6, 0.0), radius, power * (0.9F + 0.3F * scale));
        Sfx.play(level, from.x, from.y, from.z, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.6F, 0.6F);
        Sfx.play(level, from.x, from.y, from.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.9F, 1.1F);
    }

    /** Pool: a single-pulse element field at the caster's feet. */
    static void pool(ServerLevel level, LivingEntity entity, Element element, float power, PageSpells.Row row) {
        // Pool, awakening, mist and dot share one shape: a default spec that a page row replaces,
        // and values from the field section, each with its own fallback.
        FlightSpec spec = specOf(row, SkillFx.spec(element.school(), FlightSpec.Tier.LARGE, 1.68F, 20, 8));
        PageSpells.Sub field = row == null ? null : row.sub("field");
        // One pulse with both interval arguments zero, at half the power.
        SkillFx.field(level, entity, spec, 1, field != null ? field.i("len", 52) : 52,
                field != null ? field.f("radius", 3.84F) : 3.84F, field != null ? field.f("scale", 2.64F) : 2.64F,
                0, 0, power * 0.5F, 5.0, false);
        Sfx.moment(level, entity.position(), family(element), Sfx.Moment.CALL, 0.9F);
    }

    /** Awakening: a short pulsing field at the caster's feet. */
    static void awakening(ServerLevel level, LivingEntity entity, Element element, float power, PageSpells.Row row) {
        FlightSpec spec = specOf(row, SkillFx.spec(element.school(), FlightSpec.Tier.LARGE, 1.56F, 14, 4));
        PageSpells.Sub field = row == null ? null : row.sub("field");
        // Three pulses, with every and beats defaulting to 10 and 3, at 40% of the power.
        SkillFx.field(level, entity, spec, 3, field != null ? field.i("len", 40) : 40,
                field != null ? field.f("radius", 3.9F) : 3.9F, field != null ? field.f("scale", 1.82F) : 1.82F,
                field != null ? field.i("every", 10) : 10, field != null ? field.i("beats", 3) : 3, power * 0.4F, 4.4, false);
        Sfx.moment(level, entity.position(), family(element), Sfx.Moment.CALL, 1.0F);
    }

    /** Mist: a longer, weaker pulsing field at the caster's feet. */
    static void mist(ServerLevel level, LivingEntity entity, Element element, float power, PageSpells.Row row) {
        FlightSpec spec = specOf(row, SkillFx.spec(element.school(), FlightSpec.Tier.LARGE, 1.6F, 14, 4));
        PageSpells.Sub field = row == null ? null : row.sub("field");
        SkillFx.field(level, entity, spec, 3, field != null ? field.i("len", 60) : 60,
                field != null ? field.f("radius", 3.0F) : 3.8F, field != null ? field.f("scale", 1.2F) : 1.5F,
                field != null ? field.i("every", 12) : 12, field != null ? field.i("beats", 5) : 5, power * 0.25F, 4.0, false);
        Sfx.moment(level, entity.position(), family(element), Sfx.Moment.LAND, 0.8F);
    }

    /** Dot: a wide, long damage-over-time field; poison widens it. */
    static void dot(ServerLevel level, LivingEntity entity, Element element, float power, PageSpells.Row row) {
        // POISON multiplies the spec size, the field defaults and the final reach by 1.4, so
        // radius 4.2 becomes 5.88 and spec size 1.7 becomes 2.38. Because the page fallbacks are
        // multiplied too, a poison page that leaves out those keys is also widened.
        float w = element == Element.POISON ? 1.4F : 1.0F;
        FlightSpec spec = specOf(row, SkillFx.spec(element.school(), FlightSpec.Tier.LARGE, 1.7F * w, 16, 5));
        PageSpells.Sub field = row == null ? null : row.sub("field");
        SkillFx.field(level, entity, spec, 3, field != null ? field.i("len", 80) : 80,
                field != null ? field.f("radius", 3.4F * w) : 4.2F * w, field != null ? field.f("scale", 1.3F * w) : 1.6F * w,
                field != null ? field.i("every", 10) : 10, field != null ? field.i("beats", 8) : 8, power * 0.2F, 4.4 * w, false);
        Sfx.moment(level, entity.position(), family(element), Sfx.Moment.LAND, 0.9F);
    }

    /** Storm: a landing burst followed by a vortex storm; no element storms frost. */
    static void storm(ServerLevel level, LivingEntity entity, Vec3 from, Element element, float power, PageSpells.Row row) {
        // NONE storms with the frost school, and a page row replaces the spec.
        FlightSpec spec = specOf(row, SkillFx.spec(element == Element.NONE ? School.FROST : element.school(), FlightSpec.Tier.LARGE, 1.5F, 14, 3));
        // The storm reads its values from the page's vortex section, not from a field section.
        PageSpells.Sub vortex = row == null ? null : row.sub("vortex");
        Vec3 ground = new Vec3(from.x, Bursts.groundNear(level, from.add(0.0, 0.5, 0.0)), from.z);
        FlightPacket.landing(level, spec, ground.add(0.0, 0.5, 0.0), new Vec3(0.0, 1.0, 0.0), false);
        // The opening burst hits with a fixed radius of 3.6 at 80% power before the storm starts.
        Bursts.hit(level, entity, ground.add(0.0, 0.6, 0.0), 3.6, power * 0.8F);
        SkillFx.storm(level, entity, spec, vortex != null ? vortex.i("len", 50) : 64,
                vortex != null ? vortex.f("height", 8.0F) : 8.0F, vortex != null ? vortex.f("radius", 12.0F) : 12.0F,
                0.0F, vortex != null ? vortex.i("density", 16) : 20, vortex != null ? vortex.f("turn", 0.5F) : 0.55F, power * 0.3F);
        Sfx.moment(level, ground, family(element), Sfx.Moment.CALL, 1.0F);
    }

    /** Meteor: a shot falling from above onto the ground at the target spot. */
    static void meteor(ServerLevel level, LivingEntity entity, Vec3 from, float power) {
        Vec3 ground = new Vec3(from.x, Bursts.groundNear(level, from.add(0.0, 0.5, 0.0)), from.z);
        // The meteor always reads its own row, whatever the skill or element, and takes the row's
        // spec and flight ticks.
        PageSpells.Row row = PageSpells.row("meteor");
        FlightSpec spec = row.spec();
        // Start above the spot with a small random offset; speed covers the drop in the row's flight ticks.
        Vec3 strike = ground.add((level.random.nextDouble() - 0.5) * 0.8, 6.4, (level.random.nextDouble() - 0.5) * 0.8);
        // The drop ends 0.3 above the ground. With the 6.4 rise it is about 6.1 blocks long, a
        // little more with the sideways jitter of up to 0.4 each way.
        Vec3 drop = ground.add(0.0, 0.3, 0.0).subtract(strike);
        // Speed is the drop length over the row's flight ticks, with ticks floored at 1: a
        // 6.1-block drop over 10 ticks moves 0.61 per tick. The range gets 3 blocks of slack past
        // the drop.
        float speed = (float) (drop.length() / Math.max(1, row.fly()));
        // The shot itself carries half the power. On impact a radius 5 hit at full power follows.
        SkillFx.shotAtWorldOrigin(level, entity, spec, strike, drop.normalize(), speed, drop.length() + 3.0, power * 0.5F, hit -> {
            Bursts.hit(level, entity, hit, 5.0, power);
            Sfx.moment(level, hit, Sfx.Family.FIRE, Sfx.Moment.SLAM, 1.3F);
        });
        Sfx.moment(level, ground, Sfx.Family.FIRE, Sfx.Moment.CALL, 0.9F);
    }

    /**
     * Conjure: what the element calls at the target spot — an ice ring,
     * a chain of lightning strikes, a holy pillar, an amethyst ring, or a
     * plain blast for the rest.
     */
    static void conjure(ServerLevel level, LivingEntity entity, Vec3 from, Element element, float power, PageSpells.Row row) {
        Vec3 ground = new Vec3(from.x, Bursts.groundNear(level, from.add(0.0, 0.5, 0.0)), from.z);
        // The call sound plays first for every element, including the blast fallback, which adds
        // its own slam sound.
        Sfx.moment(level, from, family(element), Sfx.Moment.CALL, 1.0F);
        switch (element) {
            case FROST -> {
                FlightSpec spec = SkillFx.spec(School.FROST, FlightSpec.Tier.LARGE, 1.7F, 20, 8);
                FlightPacket.landing(level, spec, ground.add(0.0, 0.5, 0.0), new Vec3(0.0, 1.0, 0.0), false);
                SkillFx.shardRing(level, ground, 12, 2.8, 1.6F, 36, "minecraft:packed_ice", false);
                Bursts.hit(level, entity, ground.add(0.0, 0.6, 0.0), 4.4, power);
                SkillFx.sounds(level, spec, ground, true);
            }
            case LIGHTNING -> {
                // Three strikes: the first at the spot, the rest scattered around it.
                FlightSpec spec = SkillFx.spec(School.LIGHTNING, FlightSpec.Tier.LARGE, 1.6F, 16, 6);
                Spectacle.at(level, entity, ground, power).repeat(0, 3, 4, (ctx, bolt) -> {
                    double ang = level.random.nextDouble() * Math.PI * 2.0;
                    // Bolt 0 lands at the spot with a bigger, stronger hit: radius 3.4 at 80%
                    // power. Bolts 1 and 2 land 1.6 to 3.2 blocks away at random angles, each
                    // placed on the ground at its own spot, with radius 2.6 at 50%.
                    double dist = bolt == 0 ? 0.0 : 1.6 + level.random.nextDouble() * 1.6;
                    Vec3 spot = ground.add(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist);
                    Vec3 spotGround = new Vec3(spot.x, Bursts.groundNear(level, spot.add(0.0, 0.5, 0.0)), spot.z);
                    FlightPacket.landing(level, spec, spotGround.add(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), false);
                    Bursts.hit(level, entity, spotGround.add(0.0, 0.6, 0.0), bolt == 0 ? 3.4 : 2.6, power * (bolt == 0 ? 0.8F : 0.5F));
                    Sfx.moment(level, spotGround, Sfx.Family.LIGHTNING, Sfx.Moment.LAND, bolt == 0 ? 1.2F : 0.9F);
                }).play();
            }
            case HOLY -> {
                // Only HOLY reads the page row here, for its size key; the other elements use
                // fixed specs.
                FlightSpec spec = SkillFx.spec(School.HOLY, FlightSpec.Tier.HUGE, 2.0F, 24, 8)
                        .withSize(row != null ? row.f("size", 1.0F) : 1.0F);
                FlightPacket.landing(level, spec, ground.add(0.0, 0.5, 0.0), new Vec3(0.0, 1.0, 0.0), false);
                Bursts.hit(level, entity, ground.add(0.0, 0.6, 0.0), 4.4, power);
                SkillFx.surgeRingAt(level, entity, spec, ground, 6, 8, 4.0, 1.0F, power * 0.35F, 2.0);
                SkillFx.sounds(level, spec, ground, true);
            }
            case GLINT, MAGIC -> {
                FlightSpec spec = SkillFx.spec(School.GLINT, FlightSpec.Tier.LARGE, 1.7F, 20, 8);
                FlightPacket.landing(level, spec, ground.add(0.0, 0.5, 0.0), new Vec3(0.0, 1.0, 0.0), false);
                SkillFx.shardRing(level, ground, 12, 2.6, 1.5F, 36, "minecraft:amethyst_block", true);
                SkillFx.shardRingAt(level, entity, ground, 6, 10, 4.2, 1.3F, 30, "minecraft:amethyst_block", true);
                Bursts.hit(level, entity, ground.add(0.0, 0.6, 0.0), 4.4, power);
                SkillFx.sounds(level, spec, ground, true);
            }
            // Every other element, NONE included, falls to blast at scale 2.0 with no page row.
            // For NONE that blast returns without effect, so only the call sound plays.
            default -> blast(level, entity, from, element, power, 2.0F, null);
        }
    }

    // ---- onset -------------------------------------------------------------

    private static MethodHandle slashBegin;
    /**
     * Set by the first slashLook call from a server-side entity and never cleared, so the mod
     * check and the lookup happen only once. If the mod is absent, slashBegin stays null.
     */
    private static boolean slashLooked;
    /**
     * Shared by lookup and invocation failures, so only the first error of either kind is logged.
     */
    private static final AtomicBoolean SLASH_WARNED = new AtomicBoolean();

    public static void slashLook(LivingEntity entity, Element element, int ticks) {
        // Uses the element's wake key as the look key.
        slashLook(entity, element.wakeKey(), ticks);
    }

    /**
     * Start the elemental slash look of the animation mod, reached
     * reflectively on first use; server-side only. Any failure disables
     * further calls.
     */
    public static void slashLook(LivingEntity entity, String key, int ticks) {
        // Null and client-side entities return before the one-time lookup, so they never trigger
        // it.
        if (entity == null || entity.level().isClientSide) {
            return;
        }
        // slashLooked flips before the mod check, so an absent mod is checked only once.
        if (!slashLooked) {
            slashLooked = true;
            if (!ModList.get().isLoaded("er_animations")) {
                return;
            }
            try {
                // Uses publicLookup for a static method of exact type (LivingEntity, String, int)
                // returning void. The class is loaded through this class's loader without being
                // initialised.
                slashBegin = MethodHandles.publicLookup().findStatic(
                        Class.forName("com.er.combat.ElementalSlash", false, ElementalArts.class.getClassLoader()),
                        "begin",
                        MethodType.methodType(void.class, LivingEntity.class, String.class, int.class));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                slashBegin = null;
                if (SLASH_WARNED.compareAndSet(false, true)) {
                    BKWeaponArts.LOGGER.error("[morph] could not reach Armaments' elemental slash", e);
                }
            }
        }
        if (slashBegin == null) {
            return;
        }
        try {
            // invokeExact needs the call-site types to match the handle exactly. entity, key and
            // ticks are declared LivingEntity, String and int, and the call stands as a statement,
            // so the return type is void. Changing any of these types makes the call throw, which
            // disables the handle below.
            slashBegin.invokeExact(entity, key, ticks);
        } catch (Throwable e) {
            // JVM errors and thread death are rethrown. Any other throwable nulls the handle, so
            // later calls return early.
            if (e instanceof VirtualMachineError vme) throw vme;
            if (e instanceof ThreadDeath death) throw death;
            slashBegin = null;
            if (SLASH_WARNED.compareAndSet(false, true)) {
                BKWeaponArts.LOGGER.error("[morph] Armaments' elemental slash failed; further calls disabled", e);
            }
        }
    }

    // ---- the page cast -----------------------------------------------------

    /** {@link #castSelected} with the entity's current element. */
    public static void cast(ServerLevel level, LivingEntity entity, Vec3 from, float power,
                            Morphs.Skill skill, float carve) {
        // Uses the entity's own element; skill overrides still apply inside castSelected.
        castSelected(level, entity, from, power, skill, carve, Element.of(entity));
    }

    /**
     * Cast the skill's morph art in the given element, then coat the weapon
     * with the cast's school (death for a death-bound Vacuum Slash).
     */
    public static void castSelected(ServerLevel level, LivingEntity entity, Vec3 from, float power,
                                    Morphs.Skill skill, float carve, Element element) {
        WeaponDirection.run(entity, () -> {
        Element resolved = Morphs.elementFor(skill, element);
        // The death binding applies only to VACUUM_SLASH and forces the ARC type, whatever the
        // resolved element's morph.
        boolean death = skill == Morphs.Skill.VACUUM_SLASH && VacuumSlashDeathBinding.death(entity.getMainHandItem());
        Morphs.Type type = death ? Morphs.Type.ARC : Morphs.of(skill, resolved);
        InfusedArts.mark(entity);
        // Every template gets the power adjusted for the type by spellShare, never the raw power.
        float spellPower = InfusedArts.spellShare(power, type);
        // The row is null when the skill or element has no page part; the templates then fall back
        // to their own defaults.
        PageSpells.Row row = rowFor(skill, resolved);
        switch (type) {
            case SLASH -> slash(level, entity, resolved, spellPower, row, Morphs.drawsSlash(skill));
            // For ARC, carve is the reach. VACUUM_SLASH throws the weapon arc along the body;
            // other skills throw the element arc.
            case ARC -> { if (skill == Morphs.Skill.VACUUM_SLASH) vacuumArc(level, entity, spellPower, resolved, carve); else arc(level, entity, spellPower, resolved, carve, Morphs.bigArc(skill)); }
            // death is known to be false here, since death forces ARC. VACUUM_SLASH throws a GLINT
            // weapon arc with 15% more power, the same boost that spectral applies.
            case SPECTRAL -> { if (skill == Morphs.Skill.VACUUM_SLASH) vacuumArc(level, entity, spellPower * 1.15F, Element.GLINT, carve); else spectral(level, entity, spellPower, carve); }
            case SPEW -> spew(level, entity, resolved, spellPower, row);
            case BEAM -> {
                boolean big = skill == Morphs.Skill.GS_STANCE_2;
                PageSpells.Sub beam = row == null ? null : row.sub("beam");
                // Without a page beam section, GS_STANCE_2 uses 0.77 for GLINT and 0.4 otherwise,
                // and other skills use 0.22 × thrustScale, for example 0.308 for FIRE. With a beam
                // section, its width defaults to 0.4.
                float width = beam != null ? beam.f("width", 0.4F)
                        : big ? (resolved == Element.GLINT ? 0.77F : 0.4F) : 0.22F * thrustScale(resolved);
                int len = beam != null ? beam.i("len", 40) : (big && resolved == Element.GLINT) ? 36 : 40;
                // GS_STANCE_2 and IMPALING_THRUST fix the length at 11 and 13 and are the heavy
                // beams. Only other skills use len, from the page or 40.
                int beamLen = big ? 11 : (skill == Morphs.Skill.IMPALING_THRUST ? 13 : len);
                beam(level, entity, resolved, spellPower, big || skill == Morphs.Skill.IMPALING_THRUST, width, beamLen, row);
            }
            // A page's size key wins, then its L divided by 0.9. With no page the size is 1.4 ×
            // thrustScale, for example 1.96 for FIRE and 1.4 for LIGHTNING.
            case SPEAR -> spear(level, entity, resolved, spellPower, row != null ? row.f("size", row.L() / 0.9F) : 1.4F * thrustScale(resolved));
            case PATH -> path(level, entity, from, resolved, spellPower);
            case BLAST -> {
                // VORTEX always takes the wave series. Other blasts use the page L, or 2.4 for
                // GROUND_SLAM and 1.9 otherwise.
                if (skill == Morphs.Skill.VORTEX) vortexBlasts(level, entity, from, resolved, spellPower, row);
                else blast(level, entity, from, resolved, spellPower,
                        row != null ? row.L() : (skill == Morphs.Skill.GROUND_SLAM ? 2.4F : 1.9F), row);
            }
            // Haima is always glint. Its scale is the page L, or 1.85 for LIONS_CLAW and 2.3
            // otherwise.
            case HAIMA -> haima(level, entity, from, spellPower, row != null ? row.L() : (skill == Morphs.Skill.LIONS_CLAW ? 1.85F : 2.3F), row);
            case POOL -> pool(level, entity, resolved, spellPower, row);
            case AWAKENING -> awakening(level, entity, resolved, spellPower, row);
            case MIST -> mist(level, entity, resolved, spellPower, row);
            case DOT -> dot(level, entity, resolved, spellPower, row);
            case CONJURE -> conjure(level, entity, from, resolved, spellPower, row);
            case STORM -> storm(level, entity, from, resolved, spellPower, row);
            case METEOR -> meteor(level, entity, from, spellPower);
            // A NONE type casts nothing, but the coating below can still apply for
            // ELEMENTAL_STRIKE_2 and trail-only skills.
            default -> {}
        }
        // A death-bound cast coats with the death school whatever the element. Otherwise a real
        // element coats when a type was cast or the skill is one of those trail pages; NONE never
        // coats.
        if (death) {
            WeaponArtCoatings.apply(entity, School.DEATH.name());
        } else if (resolved != Element.NONE && (type != Morphs.Type.NONE || skill == Morphs.Skill.ELEMENTAL_STRIKE_2 || Morphs.trailOnly(skill))) {
            WeaponArtCoatings.apply(entity, resolved.school().name());
        }
        });
    }

    /** Damage every living target within {@code radius} of the line from
     *  {@code from} along {@code dir} for {@code range} blocks. */
    static void hitLine(ServerLevel level, LivingEntity entity, Vec3 from, Vec3 dir, double range, double radius, float power) {
        // Non-finite or non-positive power does nothing, so NaN never reaches hurt.
        if (!Float.isFinite(power) || power <= 0.0F) return;
        // The box spans the segment, padded by the radius plus one block, so wide targets near the
        // ends are still found; the exact test follows.
        AABB search = new AABB(from, from.add(dir.scale(range))).inflate(radius + 1.0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, search,
                other -> other != entity && other.isAlive())) {
            Vec3 rel = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(from);
            // along is the projection of the target's centre onto dir, which assumes dir is unit
            // length, as heading returns. For example, with dir (0, 0, 1) and a centre offset of
            // (0.8, 0, 5), along is 5 and the side distance 0.8. With radius 1.0 and a target 0.6
            // wide the limit is 1.3, so it is hit. Targets behind the start or past the range are
            // skipped.
            double along = rel.dot(dir);
            if (along < 0.0 || along > range || rel.subtract(dir.scale(along)).length() > radius + target.getBbWidth() * 0.5) {
                continue;
            }
            // Clearing the hurt cooldown lets the beam's repeated hits land on a target that was
            // just hit; otherwise its invulnerability frames would block them.
            target.invulnerableTime = 0;
            // VfxPoise reacts only when hurt reports that the damage landed.
            if (target.hurt(Bursts.damage(entity), SkillHealth.health(power))) {
                VfxPoise.effectHit(target, entity, power, null, from);
            }
        }
    }
}
