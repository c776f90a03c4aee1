/* Stand-in for the host: the two hands. */
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
