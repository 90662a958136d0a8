/*
 * Holds three strings describing an alarm (use, object id and alarm source), each with its own
 * getter and setter and null until set.
 */
package com.symetia.ecg.axd.lib.collect.bean;

public class AlarmInforBean {
    private String use;
    private String object_id;
    private String alarm_source;

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getAlarm_source() {
        return alarm_source;
    }

    public void setAlarm_source(String alarm_source) {
        this.alarm_source = alarm_source;
    }

    @Override
    public String toString() {
        // Each value is wrapped in quotes, so an unset field prints as 'null'.
        return "AlarmInforBean{" +
                "use='" + use + '\'' +
                ", object_id='" + object_id + '\'' +
                ", alarm_source='" + alarm_source + '\'' +
                '}';
    }
}
