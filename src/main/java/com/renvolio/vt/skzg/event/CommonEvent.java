package com.renvolio.vt.skzg.event;

/**
 * 通用事件: 1 选一对一, 2 选班课 (MainActivity 切换标签), 3 刷新登录状态与角色
 */
public class CommonEvent {
    private int event;

    /**
     * Any int is accepted. Values outside 1 to 3 are stored unchecked.
     */
    public CommonEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
