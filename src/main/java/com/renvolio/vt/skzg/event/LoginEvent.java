/*
 * An empty marker type; posting it is the whole message, because there is no payload.
 */
package com.renvolio.vt.skzg.event;

public class LoginEvent {
}
