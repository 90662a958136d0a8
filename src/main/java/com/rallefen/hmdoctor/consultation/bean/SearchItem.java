package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * One option of a filter row: its id and display name, its position in the row, and (for a time
 * option) the chosen end time. Passed between the filter screens as a Serializable extra.
 */
public class SearchItem implements Serializable {
    private String id;
    private String name;
    private int index;
    private String nextTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNextTime() {
        return nextTime;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    /**
     * 选项经 Intent 往返后仍能用 indexOf 找回：同一行中 id 与位置相同即为同一选项
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchItem)) {
            return false;
        }
        SearchItem other = (SearchItem) o;
        return index == other.index && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, index);
    }
}
