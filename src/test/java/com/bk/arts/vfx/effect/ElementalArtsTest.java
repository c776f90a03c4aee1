/*
 * Checks how ElementalArts turns a selected skill and element into a cast: which flight packet
 * kind and school are sent, whether the target is hurt, and what coating is written to the
 * wielder's persistent data. castSelected takes the element as an argument, while the other entry
 * points are called after the tests set the bk_element string. sent keeps the level's flight
 * packets in send order.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.example.Example;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.School;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ElementalArtsTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0, 0);
    private final Mob target = Example.target(level, 0, Example.FLOOR, 3);
    private final Vec3 spot = new Vec3(0, Example.FLOOR, 2.5);

    @AfterEach
    void stop() {
        level.getServer().stop();
    }

    private List<FlightPacket> sent() {
        return level.packets.stream().filter(FlightPacket.class::isInstance).map(FlightPacket.class::cast).toList();
    }

    /**
     * Persistent data returns an empty string for a tag never written, which the no-element test
     * relies on.
     */
    private String coating() {
        return wielder.getPersistentData().getString("bk_coating");
    }

    @Test
    void morphCastsTheTemplateHurtsAndCoats() {
        ElementalArts.castSelected(level, wielder, spot, 6f, Morphs.Skill.ELEMENTAL_SLASH, 6f, Element.FIRE);
        assertEquals(FlightPacket.Kind.SLASH, sent().get(0).kind());
        assertEquals(School.FIRE, sent().get(0).spec().school());
        assertTrue(target.getHealth() < 20f);
        assertEquals("FIRE", coating());
    }

    @Test
    void noElementCastsItsOwnFormOrNothingAndNeverCoats() {
        ElementalArts.castSelected(level, wielder, spot, 6f, Morphs.Skill.ELEMENTAL_SLASH, 6f, Element.NONE);
        // With no element the elemental slash sends no packet at all.
        assertTrue(level.packets.isEmpty());
        ElementalArts.castSelected(level, wielder, spot, 6f, Morphs.Skill.SWORD_DANCE, 6f, Element.NONE);
        Example.tick(level, 20);
        // Sword dance has its own frost form, which it casts even with no element, yet it writes
        // no coating.
        assertEquals(School.FROST, sent().get(0).spec().school());
        assertTrue(target.getHealth() < 20f);
        assertEquals("", coating());
    }

    @Test
    void elementComesFromPersistentDataAndPicksTheFamilyColumn() {
        wielder.getPersistentData().putString("bk_element", "occult");
        ElementalArts.cast(level, wielder, spot, 6f, Morphs.Skill.GS_STANCE_1, 6f);
        Example.tick(level, 1);
        // Occult turns GS_STANCE_1 into the mist type, cast with the dark school.
        assertEquals(Morphs.Type.MIST, Morphs.of(Morphs.Skill.GS_STANCE_1, Element.OCCULT));
        assertEquals(School.DARK, sent().get(0).spec().school());
        wielder.getPersistentData().putString("bk_element", "steam");
        // An unrecognised element string reads as NONE.
        assertEquals(Element.NONE, Element.of(wielder));
        // a trail page forces its element: it casts nothing but coats
        ElementalArts.castSelected(level, wielder, spot, 6f, Morphs.Skill.FLAME_TRAIL, 6f, Element.FROST);
        // Still only the one packet from the earlier cast, while the coating becomes FIRE even
        // though FROST was passed.
        assertEquals(1, sent().size());
        assertEquals("FIRE", coating());
    }

    @Test
    void pageRowReplacesTheDefaults() {
        ElementalArts.castSelected(level, wielder, spot, 6f, Morphs.Skill.IMPALING_THRUST, 6f, Element.LIGHTNING);
        Example.tick(level, 10);
        // The page row for impaling thrust sets f0 to 0.3, and the sequence ends with a beam end
        // packet after 10 ticks.
        assertEquals(0.3f, sent().get(0).f0(), 1e-4);
        assertEquals(FlightPacket.Kind.BEAM_END, sent().get(sent().size() - 1).kind());
        level.packets.clear();
        ElementalArts.castSelected(level, wielder, spot, 6f, Morphs.Skill.VORTEX, 6f, Element.FIRE);
        Example.tick(level, 8);
        // Vortex with fire takes L 1.4 and sends two packets in 8 ticks; with frost it takes L 1.6
        // and sends one.
        assertEquals(1.4f, sent().get(0).spec().L(), 1e-4);
        assertEquals(2, sent().size());
        Example.tick(level, 7);
        level.packets.clear();
        ElementalArts.castSelected(level, wielder, spot, 6f, Morphs.Skill.VORTEX, 6f, Element.FROST);
        Example.tick(level, 8);
        assertEquals(1.6f, sent().get(0).spec().L(), 1e-4);
        assertEquals(1, sent().size());
    }

    @Test
    void beginOpensTheWindowLookAloneDoesNot() {
        wielder.getPersistentData().putString("bk_element", "fire");
        ElementalArts.look(wielder, Morphs.Skill.KATANA_STANCE_1);
        // look alone leaves the wielder uninfused; begin opens the window, and neither call sends
        // a packet.
        assertFalse(InfusedArts.infused(wielder, null));
        ElementalArts.begin(wielder, Morphs.Skill.KATANA_STANCE_1);
        assertTrue(InfusedArts.infused(wielder, null));
        assertTrue(level.packets.isEmpty());
    }

    @Test
    void sweepStrokeHitsAheadAndNoElementDoesNothing() {
        Vec3 from = wielder.position().add(0, 1.2, 0);
        ElementalArts.sweep(level, wielder, Morphs.Skill.SPINNING_SLASH_1, from, 6f, 0, 1);
        // With no bk_element set, the sweep does nothing.
        assertTrue(level.packets.isEmpty());
        wielder.getPersistentData().putString("bk_element", "frost");
        ElementalArts.sweep(level, wielder, Morphs.Skill.SPINNING_SLASH_1, from, 6f, 0, 1);
        // Frost sends a hand packet, hurts the target ahead at z 3, and coats FROST.
        assertEquals(FlightPacket.Kind.HAND, sent().get(0).kind());
        assertTrue(target.getHealth() < 20f);
        assertEquals("FROST", coating());
    }
}
