/*
 * Builds an Expireable for a key missing from an ExpireableCache.
 */
package com.ralnoro.analytics.ph.common.session.cache;

public interface ExpireableFactory {

    public Expireable getObject(String key);
}
