/*
 * Routes gestures and network changes to a video player view. A single click toggles the controls,
 * a double click toggles playback, and each NetworkChangedEvent on the default EventBus forwards
 * its wifi and data flags. The constructor registers on the bus, so onDestroy must run to
 * unregister and drop the view.
 */
package com.renvolio.vt.skzg.presenters;

import com.renvolio.vt.skzg.common.MultiEventListener;
import com.renvolio.vt.skzg.event.NetworkChangedEvent;
import com.renvolio.vt.skzg.presenters.viewinterface.PlayVideoViewP;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayVideoHelper extends MultiEventListener{
    private PlayVideoViewP playVideoViewP;

    public PlayVideoHelper(PlayVideoViewP playVideoViewP) {
        this.playVideoViewP = playVideoViewP;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSingleClick() {
        if(playVideoViewP != null){
            playVideoViewP.changeCtrlViewDisplayStatus();
        }
    }

    @Override
    public void onDoubleClick() {
        if(playVideoViewP != null){
            playVideoViewP.changePlayStatus();
        }
    }

    @Subscribe
    public void onNetworkChangedEvent(NetworkChangedEvent networkChangedEvent){
        if(networkChangedEvent != null && playVideoViewP != null){
            playVideoViewP.onNetworkChanged(networkChangedEvent.isWifiConnected(), networkChangedEvent.isDataConnected());
        }
    }

    public void onDestroy(){
        // The view is cleared before unregistering, so an event delivered during teardown reaches
        // no view.
        playVideoViewP = null;
        EventBus.getDefault().unregister(this);
    }
}
