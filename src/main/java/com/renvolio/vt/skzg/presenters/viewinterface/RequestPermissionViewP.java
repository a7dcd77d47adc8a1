/*
 * View told whether a permission request succeeded or its prompt was cancelled.
 */
package com.renvolio.vt.skzg.presenters.viewinterface;

public interface RequestPermissionViewP extends MvpView {

    void onPermissionRequestSuccess();

    void onRequestPermissionAlertCancelled();

}
