/* Stand-in for the host: base class of every bus event (holds the cancel flag of ICancellableEvent). */
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
