// Stand-in for the maker's cluster settings: where the members of a group meet and the token they share.
package com.ralnoro.svcs.cluster;

import org.w3c.dom.Element;

public interface MulticastPropertiesInterface {
    void setAddress(String address);

    void setPort(int port);

    void setAuthenticationToken(String token);

    /** The JGroups protocol stack, as the root &lt;config&gt; element. */
    Element getPropertiesElement();
}
