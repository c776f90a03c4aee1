/*
 * Client-side drawing of flight visuals with particles on the client level: marble trails and
 * satellites for flying entities, and one routine per FlightPacket kind. Surges and storms last
 * several ticks, so they are kept in a short list and drawn again on every client tick until done.
 */
package com.bk.arts.vfx.flight;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Registered for the client side only, so tick() below runs after each client tick and never on a
 * dedicated server.
 */
@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class Flight {
    private Flight() {}

    /**
     * World up is the reference axis that side() crosses against.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * A bright head particle used whatever the spec's school is.
     */
    private static final ParticleOptions GLOW = ParticleTypes.END_ROD;
    /** Packets still being drawn, with their age in ticks. */
    private static final List<Lingering> LINGERING = new ArrayList<>();

    /**
     * Pairs a packet with its age; the age is the tick index passed to frame(), starting at 0 on
     * the first tick after arrival.
     */
    private static final class Lingering {
        final FlightPacket packet;
        int age;
        Lingering(FlightPacket packet) { this.packet = packet; }
    }

    /** Ribbon behind a marble; the history is newest first. streak adds the mirrored edge. */
    public static void trail(FlightSpec spec, List<Vec3> history, Vec3 dir, Vec3 motion, boolean streak, int tick, int entityId) {
        Level level = Minecraft.getInstance().level;
        // With no history there is nothing to draw; a single point draws only the head glow,
        // because n then becomes 0.
        if (level == null || history.isEmpty()) return;
        ParticleOptions mote = spec.school().mote();
        // The head glow sits at the newest point and drifts with a fifth of the motion.
        put(level, GLOW, history.get(0), motion.scale(0.2));
        Vec3 side = side(dir), up = side.cross(dir);
        // The ribbon spans at most ribbon() segments and at most the history allows; for example,
        // 5 points and ribbon 8 give n = 4.
        int n = Math.min(history.size() - 1, Math.max(1, spec.ribbon()));
        // The phase advances 0.35 rad per tick and is offset by entity id, so neighbouring marbles
        // twist out of step.
        double twist = tick * 0.35 + entityId * 0.7 + Math.toRadians(spec.roll());
        boolean both = streak || spec.streak();
        for (int i = 0; i < n; i++) {
            Vec3 a = history.get(i), b = history.get(i + 1);
            // The width tapers by segment; with n = 4 the factors are 1, 0.8, 0.6 and 0.4 of
            // rw·size.
            double width = spec.rw() * spec.size() * (1.0 - i / (double) (n + 1));
            // This gives about two motes per block, times trail() with a floor of 0.5; a 1.5-block
            // segment at trail 1 takes ceil(3) = 3 steps.
            int steps = Math.max(1, (int) Math.ceil(a.distanceTo(b) * 2.0 * Math.max(0.5f, spec.trail())));
            for (int k = 0; k < steps; k++) {
                // The helix turns 0.6 rad per segment along the ribbon.
                double t = k / (double) steps, angle = twist + (i + t) * 0.6;
                Vec3 at = a.lerp(b, t);
                Vec3 off = side.scale(Math.cos(angle) * width).add(up.scale(Math.sin(angle) * width));
                put(level, mote, at.add(off), Vec3.ZERO);
                // The mirrored mote at -off draws the second edge, making a double strand.
                if (both) put(level, mote, at.subtract(off), Vec3.ZERO);
            }
        }
    }

    /**
     * This overload has no motion, so the head glow stays where it is put.
     */
    public static void trail(FlightSpec spec, List<Vec3> points, Vec3 dir, boolean streak, int tick, int entityId) {
        trail(spec, points, dir, Vec3.ZERO, streak, tick, entityId);
    }

    /** count motes circling the centre across the travel direction, spin radians per tick. */
    public static void satellites(FlightSpec spec, Vec3 center, Vec3 dir, Vec3 motion, int tick, int count,
                                  float size, float radius, float spin) {
        Level level = Minecraft.getInstance().level;
        if (level == null) return;
        Vec3 side = side(dir), up = side.cross(dir);
        for (int i = 0; i < count; i++) {
            // The count motes are spaced 2π/count apart and rotate spin radians per tick; a count
            // of 0 draws nothing.
            double a = tick * spin + i * Math.PI * 2 / count;
            Vec3 at = center.add(side.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius));
            put(level, GLOW, at, motion);
            // Satellites larger than 0.6 also drop a school mote at half speed.
            if (size > 0.6f) put(level, spec.school().mote(), at, motion.scale(0.5));
        }
    }

    static void draw(FlightPacket p) {
        Level l = Minecraft.getInstance().level;
        if (l == null) return;
        FlightSpec s = p.spec();
        // Only beamEnd sends a null spec, so the mote falls back to clouds; branches that call s
        // methods directly expect a spec.
        ParticleOptions mote = s == null ? ParticleTypes.CLOUD : s.school().mote();
        Vec3 at = p.pos(), d = p.dir();
        switch (p.kind()) {
            case SOURCE_ART -> {
                // The variant travels as a float and is truncated here, so 4.0 selects the pulse
                // ring.
                switch ((int) p.f0()) {
                    // A 32-point ring whose motes move outward for positive f2, inward for
                    // negative f2 and stay still for 0.
                    case 4 -> ring(l, mote, at, p.f1(), 32, 0.08 * Math.signum(p.f2()), 0);
                    case 6 -> sphere(l, GLOW, at, p.f1(), Math.max(2, Math.round(p.f3() * 2)), 0.01);
                    default -> {
                        // The burst packs a glow core of 0.4 times the radius, with at least 1
                        // particle and 2 per unit of strength, inside a ring of at least 8 motes.
                        sphere(l, GLOW, at, p.f2() * 0.4, Math.max(1, Math.round(p.f1() * 2)), 0.06);
                        ring(l, mote, at, p.f2(), Math.max(8, Math.round(p.f1() * 3)), 0.04, 0);
                    }
                }
            }
            case IGNITION_SEED -> {
                sphere(l, GLOW, at, 0.25, 3, 0.01);
                put(l, mote, at, new Vec3(0, 0.05, 0));
            }
            case SLASH -> {
                Vec3 f = flat(d), side = side(f);
                // The minimum of 6 points also keeps n - 1 from being zero in the angle step.
                int n = Math.max(6, Math.round(p.f3()));
                double sweep = p.f0(), r = p.f1() * p.f2();
                for (int k = 0; k < n; k++) {
                    // The angles spread evenly from -sweep/2 to +sweep/2; a sweep of π with 6
                    // points steps π/5.
                    double a = -sweep / 2 + sweep * k / (n - 1);
                    Vec3 off = f.scale(Math.cos(a)).add(side.scale(Math.sin(a)));
                    put(l, mote, at.add(off.scale(r)), off.scale(0.03));
                    // The low bit of i0 is the single flag, so only non-single slashes add a
                    // second, shorter arc 0.25 higher.
                    if ((p.i0() & 1) == 0) put(l, mote, at.add(off.scale(r * 0.8)).add(0, 0.25, 0), off.scale(0.03));
                }
            }
            case HAND -> {
                int variant = p.i0(), n = s.burst() > 0 ? s.burst() : 10;
                // Variant 5 scatters three times wider, and variant 8 barely moves; the others
                // scale speed with L().
                double spread = variant == 5 ? 0.3 : 0.1, speed = variant == 8 ? 0.05 : 0.5 + 0.1 * s.L();
                Vec3 dn = d.normalize();
                // Every third particle is a glow and the rest are school motes.
                for (int k = 0; k < n; k++) put(l, k % 3 == 0 ? GLOW : mote, at, dn.scale(speed).add(random(l).scale(spread)));
                if (variant >= 7) put(l, ParticleTypes.CLOUD, at, new Vec3(0, 0.03, 0));
            }
            case BEAM -> {
                // Wider beams pack motes closer: width 1 gives a 0.25 step, or four motes per
                // block; dir holds the end point here.
                line(l, mote, at, d, 0.5 / (1 + p.f0()), Vec3.ZERO);
                put(l, GLOW, d, Vec3.ZERO);
            }
            case BEAM_END -> sphere(l, ParticleTypes.CLOUD, at, 0.3, 6, 0.05);
            case LANDING -> landing(l, s, mote, at, d, p.i0() == 1);
            case EXPLOSION -> {
                put(l, ParticleTypes.EXPLOSION, at, Vec3.ZERO);
                sphere(l, mote, at, p.f0() * 0.5, Math.round(10 + 8 * p.f1()), 0.12);
                // The ring uses the diameter's half as radius and has at least 8 motes.
                ring(l, GLOW, at, p.f0() * 0.5, Math.max(8, s.burst()), 0.05, 0.01);
            }
            // Surges and blizzards are only queued here; tick() draws their first frame on the
            // next client tick.
            case SURGE, BLIZZARD -> LINGERING.add(new Lingering(p));
            case LAUNCH -> {
                Vec3 dn = d.normalize();
                for (int k = 0; k < 8; k++) put(l, k % 2 == 0 ? GLOW : mote, at, dn.scale(0.3).add(random(l).scale(0.08)));
            }
            case DISSOLVE -> {
                sphere(l, mote, at, 0.4, 8, 0.02);
                put(l, ParticleTypes.CLOUD, at, Vec3.ZERO);
            }
            case REDMANES -> {
                // The slot floats carry the travel direction, so the motes drift along it at a
                // twentieth of its length.
                line(l, mote, at, d, 0.3, new Vec3(p.f0(), p.f1(), p.f2()).scale(0.05));
                put(l, ParticleTypes.CLOUD, d, new Vec3(0, 0.02, 0));
            }
        }
    }

    private static void landing(Level l, FlightSpec s, ParticleOptions mote, Vec3 at, Vec3 normal, boolean directional) {
        // The ring radius grows with L() and size(); the rays reach 1.6 times further.
        double r = 1.2 * s.L() * s.size();
        ring(l, mote, at, r, Math.max(8, s.burst()), 0.05, 0.02);
        // With rays() at 0 the loop body and its division never run.
        for (int i = 0; i < s.rays(); i++) {
            double a = i * Math.PI * 2 / s.rays();
            line(l, GLOW, at, at.add(Math.cos(a) * r * 1.6, 0, Math.sin(a) * r * 1.6), r * 0.5, Vec3.ZERO);
        }
        sphere(l, ParticleTypes.CLOUD, at, r * 0.5, Math.round(3 * s.smokeMul()), 0.03);
        // By ordinal comparison, LARGE and every tier declared after it add a vanilla explosion.
        if (s.tier().ordinal() >= FlightSpec.Tier.LARGE.ordinal()) put(l, ParticleTypes.EXPLOSION, at, Vec3.ZERO);
        if (s.pillar() > 0) line(l, mote, at, at.add(0, s.pillar() * 0.5, 0), 0.4, new Vec3(0, 0.02, 0));
        if (s.fxFire()) sphere(l, GLOW, at, r * 0.3, 6, 0.1);
        if (directional) {
            // Directional landings kick motes back against the surface normal.
            Vec3 back = normal.normalize().scale(-0.25);
            for (int k = 0; k < 6; k++) put(l, mote, at, back.add(random(l).scale(0.1)));
        }
    }

    /** One tick of a lingering packet; true when it is done. */
    private static boolean frame(Level l, FlightPacket p, int t) {
        FlightSpec s = p.spec();
        ParticleOptions mote = s.school().mote();
        Vec3 at = p.pos();
        if (p.kind() == FlightPacket.Kind.SURGE) {
            float rise = Math.max(1, p.f0()), hold = p.f1(), sink = Math.max(1, p.f2());
            // h is the column's height fraction; with rise 4, hold 2 and sink 4 it is 0.25 at t =
            // 0, 1 for t = 3 to 5, 0.75 at t = 6 and 0 at t = 9.
            double h = t < rise ? (t + 1) / rise : t < rise + hold ? 1 : Math.max(0, 1 - (t - rise - hold + 1) / sink);
            // The column is redrawn every other tick and is 3·f3·h tall, with L() floored at 0.5.
            if (t % 2 == 0) line(l, mote, at, at.add(0, 3 * p.f3() * h * Math.max(0.5f, s.L()), 0), 0.35, new Vec3(0, 0.02, 0));
            if (p.i0() == 1 && t % 4 == 0) ring(l, ParticleTypes.SNOWFLAKE, at, 0.6 * p.f3(), 6, 0.02, 0.05);
            // Done after rise + hold + sink ticks, which is 10 frames in the example above.
            return t + 1 >= rise + hold + sink;
        }
        // A quarter of the count spawns each tick, at least 1 mote.
        int n = Math.max(1, Math.round(p.f2() / 4));
        for (int k = 0; k < n; k++) {
            // The square root spreads positions evenly over the disc's area instead of bunching
            // them at the centre.
            double a = l.random.nextDouble() * Math.PI * 2, rr = Math.sqrt(l.random.nextDouble()) * p.f0();
            Vec3 pos = at.add(Math.cos(a) * rr, l.random.nextDouble() * p.f1(), Math.sin(a) * rr);
            // Motes swirl tangentially at 0.04·drift and fall at 0.06.
            put(l, mote, pos, new Vec3(-Math.sin(a) * 0.04 * p.f3(), -0.06, Math.cos(a) * 0.04 * p.f3()));
        }
        // Lasts i0 frames, and 1 frame when i0 is 1 or less.
        return t + 1 >= p.i0();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            // Leaving the world drops every queued packet, so none resumes in the next level.
            LINGERING.clear();
            return;
        }
        // The post-increment hands frame() the age before counting, so the first frame sees t = 0;
        // entries that report done are removed.
        LINGERING.removeIf(x -> frame(level, x.packet, x.age++));
    }

    static void put(Level l, ParticleOptions o, Vec3 at, Vec3 v) {
        // The velocity vector is passed as the particle's speed arguments.
        l.addParticle(o, at.x, at.y, at.z, v.x, v.y, v.z);
    }

    static void sphere(Level l, ParticleOptions o, Vec3 c, double r, int n, double speed) {
        for (int i = 0; i < n; i++) {
            Vec3 dir = random(l);
            // Each particle goes a uniform random fraction of r in a random direction, which packs
            // them denser toward the centre.
            put(l, o, c.add(dir.scale(r * l.random.nextDouble())), dir.scale(speed));
        }
    }

    private static void ring(Level l, ParticleOptions o, Vec3 c, double r, int n, double out, double rise) {
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            Vec3 off = new Vec3(Math.cos(a), 0, Math.sin(a));
            // The n points are spaced evenly on a horizontal circle, each moving out by out and up
            // by rise.
            put(l, o, c.add(off.scale(r)), off.scale(out).add(0, rise, 0));
        }
    }

    private static void line(Level l, ParticleOptions o, Vec3 a, Vec3 b, double step, Vec3 v) {
        // n + 1 points include both ends; a zero-length line still places two particles at a.
        int n = Math.max(1, (int) Math.ceil(a.distanceTo(b) / step));
        for (int k = 0; k <= n; k++) put(l, o, a.lerp(b, k / (double) n), v);
    }

    private static Vec3 random(Level l) {
        // A uniform y on [-1, 1] with a uniform azimuth gives an unbiased unit direction on the
        // sphere.
        double y = l.random.nextDouble() * 2 - 1, a = l.random.nextDouble() * Math.PI * 2, r = Math.sqrt(1 - y * y);
        return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    private static Vec3 flat(Vec3 d) {
        Vec3 f = new Vec3(d.x, 0, d.z);
        // A vertical direction has no horizontal part, so +Z stands in.
        return f.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : f.normalize();
    }

    /** Unit vector across a direction, horizontal unless the direction is vertical. */
    private static Vec3 side(Vec3 d) {
        // The cross with UP is horizontal; for a straight up or down direction it vanishes and +X
        // is used.
        Vec3 s = d.cross(UP);
        return s.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : s.normalize();
    }
}
