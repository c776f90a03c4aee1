/*
 * One effect advanced by EffectTicker once per server tick; tick returns true when it is done.
 */
package com.bk.arts.vfx.effect;

public interface TickingEffect {
    boolean tick();
}
