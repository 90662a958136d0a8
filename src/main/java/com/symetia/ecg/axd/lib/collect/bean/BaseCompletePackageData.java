/*
 * Abstract base giving subclasses a helper that doubles lead sample rates by interpolation.
 */
package com.symetia.ecg.axd.lib.collect.bean;

public abstract class BaseCompletePackageData {

    /**
     * 将每行数据插值扩充一倍（250Hz转为500Hz）
     */
    public short[][] getleadsFrom250Hzto500Hz(short[][] datas) {
        short[][] onlineDatas = new short[datas.length][datas[0].length * 2];
        for (int i = 0; i < datas.length; i++)
            for (int j = 0; j < datas[i].length; j++) {
                // Each sample is followed by the truncated mean with its next neighbour, and the
                // last is repeated: row [10, 20, 31] becomes [10, 15, 20, 25, 31, 31].
                if ((j + 1) < datas[i].length) {
                    onlineDatas[i][j * 2] = datas[i][j];
                    onlineDatas[i][j * 2 + 1] = (short) ((datas[i][j] + datas[i][j + 1]) / 2);
                } else {
                    onlineDatas[i][j * 2] = datas[i][j];
                    onlineDatas[i][j * 2 + 1] = datas[i][j];
                }
            }
        return onlineDatas;
    }
}
