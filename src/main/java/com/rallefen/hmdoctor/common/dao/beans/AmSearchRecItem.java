package com.rallefen.hmdoctor.common.dao.beans;

/**
 * Holder for one search history entry. Note that toString leaves out idx_id.
 */
public class AmSearchRecItem {
    public int search_rec_id;
    public long search_time;//查询时间
    public String search_content;//查询内容
    public String idx_id;

    @Override
    public String toString() {
        return "AmSearchRecItem{" +
                "search_rec_id=" + search_rec_id +
                ", search_time=" + search_time +
                ", search_content='" + search_content + '\'' +
                '}';
    }
}
