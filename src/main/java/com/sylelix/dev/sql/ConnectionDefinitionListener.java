/*
 * Callbacks that ConnectionDefinition fires, by method name through Listeners, when a definition
 * is registered, deregistered, activated or inactivated.
 */
package com.sylelix.dev.sql;

public interface ConnectionDefinitionListener {
    public void registered(ConnectionDefinition proxy);

    public void deregistered(ConnectionDefinition proxy);

    public void activated(ConnectionDefinition proxy);

    public void inactivated(ConnectionDefinition proxy);
}
