package com.valvirex.eventbus;

/**
 * 事件总线上的一个事件：类型（订阅时按类型匹配）与附带的数据。
 */
public class Event {

    private final int type;
    private final Object data;

    public Event(int type) {
        this(type, null);
    }

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", data=" + data + '}';
    }
}
