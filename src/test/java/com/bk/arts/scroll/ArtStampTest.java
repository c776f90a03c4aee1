/*
 * Checks that stamping an art id onto a weapon returns a marked copy and unstamping returns an
 * unmarked one, with the input left untouched. It also checks that the twin princes greatsword
 * reads as the stance art unless it is stamped with some other art.
 */
package com.bk.arts.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bk.arts.example.Example;
import com.bk.arts.example.StanceJobs;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ArtStampTest {
    private static final String SLF = "bks_weapon_arts:sacred_light_and_flame";
    private static final String STANCE = "bks_weapon_arts:stance";
    private static final String MULETA = "bks_weapon_arts:muleta";

    static {
        // Runs once when the class loads, so the example world exists before any instance's item
        // fields are built.
        Example.world();
    }

    private final ItemStack twin = new ItemStack(StanceJobs.weapon("er_animations:twin_princes_greatsword"));
    private final ItemStack plain = new ItemStack(StanceJobs.weapon("minecraft:iron_sword"));

    @Test
    void stampAndUnstampWorkOnCopies() {
        ItemStack stamped = ArtStamp.stamped(plain, MULETA);
        ItemStack unstamped = ArtStamp.unstamped(stamped);
        assertEquals(MULETA, ArtStamp.get(stamped));
        assertNull(ArtStamp.get(unstamped));
        assertFalse(ArtStamp.has(plain));
        // Rechecked after unstamped ran, which shows that call left the stamped copy unchanged.
        assertEquals(MULETA, ArtStamp.get(stamped));
        assertNull(ArtStamp.get(ItemStack.EMPTY));
        assertFalse(ArtStamp.has(ItemStack.EMPTY));
    }

    @Test
    void sacredLightAndFlameOnTheTwinPrincesGreatswordReadsAsStance() {
        assertEquals(STANCE, ArtStamp.get(twin));
        assertEquals(STANCE, ArtStamp.get(ArtStamp.stamped(twin, SLF)));
        // A blank stamp changes nothing: the twin still reads as the stance art, and so does a
        // sacred light and flame stamp.
        assertEquals(STANCE, ArtStamp.get(ArtStamp.stamped(twin, " ")));
        assertEquals(MULETA, ArtStamp.get(ArtStamp.stamped(twin, MULETA)));
        assertEquals(SLF, ArtStamp.get(ArtStamp.stamped(plain, SLF)));
    }
}
