package com.rallefen.hmdoctor.common.dao.beans;

/**
 * treate_rate dictionary row with an id, a name and an integer frequency.
 */
public class DicTreateRateItem {
    public String treate_rate_id;
    public String treate_rate_name;
    public int frequency;
}
