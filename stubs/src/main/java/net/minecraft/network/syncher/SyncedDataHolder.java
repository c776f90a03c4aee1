/* Stand-in for the host: owner of SynchedEntityData, told when a synced value changes. */
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
