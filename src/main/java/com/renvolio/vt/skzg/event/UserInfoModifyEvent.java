/*
 * Empty event; its delivery alone carries the meaning, since it has no fields to read.
 */
package com.renvolio.vt.skzg.event;

public class UserInfoModifyEvent {
}
