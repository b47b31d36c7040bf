/*
 * Cache operations a TAPJGroupsCacheMessage can carry; receive handles all four.
 */
package com.ralnoro.rtdm.implementation.cache.provider.jgroups;

public enum TAPJGroupsCacheMessageType
{
    PUT, REMOVE, CLEAR, PUTSTATE
}
