/*
 * Empty marker interface extended by most view contracts, declaring no methods of its own.
 */
package com.renvolio.vt.skzg.presenters.viewinterface;

public interface MvpView {

}
