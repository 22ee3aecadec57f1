/*
 * Single-method callback through which a ServerMessage notification reaches its implementer.
 */
package com.dralatec.traceback.attribution;

public interface Listener {

    void handle(ServerMessage notification);
}
