/*
 * Builds an ObjectStoreException from a resource key and an argument array, and checks that its
 * message is the key's bundle text with the argument "Prod" filled in.
 */
package com.ralnoro.analytics.ph.common.objectstore.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.ResourceKey;

class ObjectStoreExceptionTest {

    @Test
    void messageComesFromTheBundleOfItsKeyWithItsArguments() {
        ObjectStoreException e = new ObjectStoreException(ResourceKey.ObjectStoreRepositoryNotFound, new Object[] {"Prod"});
        assertEquals("Repository \"Prod\" was not found.", e.getMessage());
    }
}
