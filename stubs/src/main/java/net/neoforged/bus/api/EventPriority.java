/* Stand-in for the host: listener priority, dispatched HIGHEST first. */
package net.neoforged.bus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
