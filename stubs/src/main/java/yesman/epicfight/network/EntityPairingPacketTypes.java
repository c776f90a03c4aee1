/* Stand-in for the host: kinds of Epic Fight entity pairing packets. */
package yesman.epicfight.network;

public enum EntityPairingPacketTypes { FLASH_WHITE }
