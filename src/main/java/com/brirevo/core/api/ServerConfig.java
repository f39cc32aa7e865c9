/*
 * Holds a URL scheme and host, rejecting null for either at construction, and formats them into a
 * base URL string with a trailing slash.
 */
package com.brirevo.core.api;

public class ServerConfig {
    private final String schema;
    private final String host;

    public ServerConfig(String schema, String host) {
        if (schema == null) {
            throw new IllegalArgumentException("The 'schema' argument can't be null");
        }

        this.schema = schema;

        if (host == null) {
            throw new IllegalArgumentException("The 'host' argument can't be null");
        }

        this.host = host;
    }

    public String toUrl() {
        return String.format("%s://%s/", this.schema, this.host);
    }

    @Override
    public String toString() {
        return "ServerConfig [schema=" + schema + ", host=" + host + "]";
    }
}
