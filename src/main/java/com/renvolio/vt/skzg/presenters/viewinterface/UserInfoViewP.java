/*
 * User info view that can prompt the user to enable a named permission.
 */
package com.renvolio.vt.skzg.presenters.viewinterface;

public interface UserInfoViewP extends MvpView {

    void showOpenPermission(String permission);

}
