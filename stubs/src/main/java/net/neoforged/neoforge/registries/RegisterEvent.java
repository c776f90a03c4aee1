/* Stand-in for the host: posted once on the mod bus; every DeferredRegister listening fills its registry. */
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {}
