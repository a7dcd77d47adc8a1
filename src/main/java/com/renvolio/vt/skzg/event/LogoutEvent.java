/*
 * Has no fields; subscribers act only on the fact that it was delivered.
 */
package com.renvolio.vt.skzg.event;

public class LogoutEvent {
}
