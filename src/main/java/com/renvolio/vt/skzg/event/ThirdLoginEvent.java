/*
 * A marker type with no state; receivers only need to know that it was posted.
 */
package com.renvolio.vt.skzg.event;

public class ThirdLoginEvent {
}
