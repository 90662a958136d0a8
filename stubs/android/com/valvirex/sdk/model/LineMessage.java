// Stand-in for the video-call SDK (com.valvirex.sdk.model): one whiteboard stroke segment sent in a call (its points;
// the first carries width and colour).
package com.valvirex.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class LineMessage {
    private List<PointInfo> p = new ArrayList<>();

    public List<PointInfo> getP() {
        return p;
    }

    public void setP(List<PointInfo> p) {
        this.p = p == null ? new ArrayList<PointInfo>() : p;
    }

    public static class PointInfo {
        private int x;
        private int y;
        private int w;
        private String c;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }
    }
}
