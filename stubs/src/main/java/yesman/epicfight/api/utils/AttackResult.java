/* Stand-in for the host: outcome of an attack against an entity state. */
package yesman.epicfight.api.utils;

public final class AttackResult {
    private AttackResult() {}

    public enum ResultType {
        SUCCESS, MISSED, BLOCKED;

        public boolean dealtDamage() { return this == SUCCESS; }
    }
}
