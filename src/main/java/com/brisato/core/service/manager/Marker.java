/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.brisato.core.service.manager;

public interface Marker{
}
