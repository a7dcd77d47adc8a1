/*
 * Holds a live-streaming room: its name, numeric room id, host identifier and playback URL.
 * Getters use camelCase names over snake_case fields. Only roomName has a setter, so the name can
 * be changed after the other values are populated.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    /**
     * 直播间名称
     */
    private String roomName;
    /**
     * 房间号
     */
    private int room_id;
    /**
     * 腾讯云生产的主播唯一标识
     */
    private String host_id;
    /**
     * 腾讯云提供的url，直播时会生产
     */
    private String play_url;

    public int getRoomId() {
        return room_id;
    }

    public String getHostId() {
        return host_id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getPlayUrl() {
        return play_url;
    }

    @Override
    public String toString() {
        return "RoomInfo{" +
                "roomName='" + roomName + '\'' +
                ", room_id=" + room_id +
                ", host_id='" + host_id + '\'' +
                ", play_url='" + play_url + '\'' +
                '}';
    }
}
