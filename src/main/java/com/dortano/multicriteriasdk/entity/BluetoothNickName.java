/*
 * Fixed set of Bluetooth name strings, one per constant, each returned unchanged by getNickName.
 */
package com.dortano.multicriteriasdk.entity;

/**
 * 各类仪器广播的蓝牙名称（昵称），SNDevice 按仪器类型取用。
 */
public enum BluetoothNickName {
    BDE_WEIXIN_TTM("BDE_WEIXIN_TTM"),
    BLEEMPUi("BLEEMPUi"),
    BP("BP"),
    DORTANO("DORTANO"),
    DORTANO_WX("DORTANO_WX"),
    OSTRAN("OSTRAN"),
    SpO("SpO"),
    AVD("AVD"),
    B("B"),
    BLUETOOTH_BP("BLUETOOTH_BP"),
    CardioChek("CardioChek"),
    ClinkBlood("ClinkBlood"),
    GYYT("GYYT"),
    HC05("HC05"),
    HD("HD"),
    ICARE2000("ICARE2000"),
    MEDXING_OXIMETER("MEDXING_OXIMETER"),
    RBP("RBP"),
    RINTER("RINTER"),
    SLX120("SLX120"),
    TEMP("TEMP"),
    TMX2("TMX2"),
    U31("U31"),
    /**
     * The only constant whose text differs from its constant name.
     */
    UNKNOWN(""),
    YUNKANGBAO_BMI("YUNKANGBAO_BMI");

    private final String nickName;

    BluetoothNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
