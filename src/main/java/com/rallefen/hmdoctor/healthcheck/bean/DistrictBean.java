/*
 * Holds the areas reply: a single area plus a list of areas, built by RallefenParser through
 * @HttpResponse. Both it and the nested Areas are Serializable, so a full reply or a single area
 * can be passed on as an extra.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * queryAreas 的返回：area 为默认选中的一级地区，areas 为该级（areaLevel）在 parentId 下的地区列表。
 */
@HttpResponse(parser = RallefenParser.class)
public class DistrictBean extends ReturnBase implements Serializable {

    /**
     * No initializer, so it is null when the reply carries no default area.
     */
    private Areas area;
    /**
     * Starts as an empty list, so callers can iterate it before any list is parsed; setAreas(null)
     * would undo that.
     */
    private List<Areas> areas = new ArrayList<Areas>();

    public Areas getArea() {
        return area;
    }

    public void setArea(Areas area) {
        this.area = area;
    }

    public List<Areas> getAreas() {
        return areas;
    }

    public void setAreas(List<Areas> areas) {
        this.areas = areas;
    }

    /**
     * 一个地区：areaId 随患者保存，areaCode 作下一级查询的 parentId，py 为列表分组用的首字母。
     */
    public static class Areas implements Serializable {
        private String areaId;
        private String areaCode;
        private String areaName;
        /**
         * The grouping letter is a String, so grouping and sorting compare text.
         */
        private String py;

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getPy() {
            return py;
        }

        public void setPy(String py) {
            this.py = py;
        }
    }
}
