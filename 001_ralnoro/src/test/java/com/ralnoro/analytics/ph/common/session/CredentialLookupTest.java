/*
 * Drives CredentialLookup over a LocalUserContext built from settings, and checks how
 * updateCredential rewrites a JDBC resource's user and password. On input, the resource's user
 * field holds a server component name or a domain name, and the lookup resolves it to a
 * user:password identity from the settings. The password written back is in encrypted form, so the
 * test reads it through RDMCipher.decrypt.
 */
package com.ralnoro.analytics.ph.common.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionDetailsType;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.util.RDMCipher;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.user.LocalUserContext;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class CredentialLookupTest {
    /**
     * Puts the lookup name in the user field and a marker password in the password field, so a
     * resource the lookup leaves alone can be told apart.
     */
    private static JDBCConnectionResource resource(String user) {
        JDBCConnectionResource resource = new JDBCConnectionResource();
        resource.setName("db");
        resource.setDetails(new JDBCConnectionDetailsType());
        resource.getDetails().setUser(user);
        resource.getDetails().setPassword("old");
        return resource;
    }

    @Test
    void fillsJdbcCredentialsFromTheIdentityOfTheServersDomainOrOfTheNamedDomain() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("platform.user", "analyst");
        settings.setProperty("platform.identity.OraAuth", "scott:tiger");
        // This identity's password is already encrypted in the settings, yet the result must
        // decrypt to the plain text, just as the plain OraAuth password does.
        settings.setProperty("platform.identity.PgAuth", "postgres:" + RDMCipher.encrypt("pg"));
        // The server lists two domains and only OraAuth has an identity, so the lookup by server
        // name is expected to end on the OraAuth user.
        settings.setProperty("platform.metadata.ServerComponent.Oracle Server.Domains", "OtherAuth,OraAuth");
        LocalUserContext user = new LocalUserContext(settings);
        CredentialLookup lookup = new CredentialLookup(user, (OMIRepositoryInterface) user.getRepositories().get(0));

        JDBCConnectionResource byServer = resource("Oracle Server");
        lookup.updateCredential(byServer);
        assertEquals("scott", byServer.getDetails().getUser());
        assertEquals("tiger", RDMCipher.decrypt(byServer.getDetails().getPassword()));

        JDBCConnectionResource byDomain = resource("PgAuth");
        lookup.updateCredential(byDomain);
        assertEquals("postgres", byDomain.getDetails().getUser());
        assertEquals("pg", RDMCipher.decrypt(byDomain.getDetails().getPassword()));

        // A name that is neither a listed server nor a domain with an identity leaves both user
        // and password unchanged instead of failing.
        JDBCConnectionResource unknown = resource("nobody");
        lookup.updateCredential(unknown);
        assertEquals("nobody", unknown.getDetails().getUser());
        assertEquals("old", unknown.getDetails().getPassword());
    }
}
