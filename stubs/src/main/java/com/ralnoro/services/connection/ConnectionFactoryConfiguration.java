// Stand-in for the maker's connection factory configuration: what a factory connects to.
package com.ralnoro.services.connection;

public interface ConnectionFactoryConfiguration {
}
