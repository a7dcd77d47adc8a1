/*
 * Abstract view base whose subclasses must implement sending a group message.
 */
package com.renvolio.vt.skzg.presenters;

import com.renvolio.vt.skzg.presenters.viewinterface.MvpView;

public abstract class ChatHelper implements MvpView{
    public abstract void sendGroupMsg(String content);
}
