package com.renvolio.vt.skzg.event;

/**
 * Carries no data; signals that the account was kicked out or expired, so live rooms close.
 */
public class KickOutEvent {
}
