// Stand-in for the maker's cluster join token: JGroups AUTH lets a member join only with the same shared value.
package com.ralnoro.svcs.cluster;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jgroups.Message;
import org.jgroups.annotations.Property;
import org.jgroups.auth.AuthToken;
import org.jgroups.util.Bits;

public class SharedTokenAuth extends AuthToken {
    @Property(name = "auth_value", exposeAsManagedAttribute = false)
    protected String authValue;

    @Override
    public String getName() {
        return getClass().getName();
    }

    @Override
    public boolean authenticate(AuthToken token, Message msg) {
        return token instanceof SharedTokenAuth && authValue != null
            && authValue.equals(((SharedTokenAuth) token).authValue);
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        Bits.writeString(authValue, out);
    }

    @Override
    public void readFrom(DataInput in) throws IOException {
        authValue = Bits.readString(in);
    }

    @Override
    public int size() {
        return Bits.size(authValue);
    }
}
