/*
 * Carries no data; only its type matters, so receivers react to it arriving.
 */
package com.renvolio.vt.skzg.event;

public class IMLoginEvent {
}
