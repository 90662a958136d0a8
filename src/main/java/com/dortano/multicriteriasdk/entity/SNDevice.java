/*
 * Describes one Bluetooth measuring device. The caller gives a numeric type and a MAC address, and
 * initFromType fills in the model name, description, Bluetooth nickname, link kind and, for some
 * types, a pairing PIN from a fixed table. The object is Parcelable and writes and reads nine
 * fields in one matching order. The sn field is set separately through setSn and, like stateTemp,
 * is carried through parcelling and toString but plays no part in the type table.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNDevice implements Parcelable {

    /**
     * device type
     */
    private int type;//仪器类型

    /**
     * device_model
     */
    private String deviceName;//仪器型号

    /**
     * device description
     */
    private String desc;// 描述信息

    /**
     * For types with a table entry this comes from a BluetoothNickName constant; for the fallback
     * case and for type 35 it is the empty string.
     */
    private String nickName;//蓝牙昵称

    private String mac; //蓝牙mac地址

    /**
     * Only the five-argument setDeviceInfo sets this, so on a new object it stays null for types
     * whose table entry gives no PIN.
     */
    private String pin;//蓝牙配对码

    /**
     * Free-text link kind; the table uses BLE, classic Bluetooth, other integration, gprs, and BLE
     * without connection.
     */
    private SnBoothType boothType;//芯片类型说明

    private int stateTemp;

    private String sn;


    private SNDevice() {

    }

    /**
     * type must be assigned before initFromType runs, because the switch reads it; mac is stored
     * as given, with no format check.
     */
    public SNDevice(int type, String mac) {
        this.type = type;
        this.mac = mac;
        initFromType();
    }

    /**
     * initializing basic information
     */

    public void setDeviceInfo(String deviceName, String desc, String connectedName, SnBoothType boothType) {
        // The four-argument form leaves pin untouched, so calling initFromType again keeps a PIN
        // set earlier, whether by a previous type or by a parcel.
        this.deviceName = deviceName;
        this.desc = desc;
        this.nickName = connectedName;
        this.boothType = boothType;
    }

    /**
     * Same as the four-argument form but also stores the PIN. The table uses this form for most
     * classic Bluetooth entries and for the card reader: type 4 gets "0000", and types 15 and 17
     * get "1234".
     */
    public void setDeviceInfo(String deviceName, String desc, String connectedName, SnBoothType boothType, String pin) {
        this.deviceName = deviceName;
        this.desc = desc;
        this.nickName = connectedName;
        this.boothType = boothType;
        this.pin = pin;
    }


    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    /**
     * Looks up the current type and overwrites the name, description, nickname and link kind.
     * Several types share a model name (5, 32 and 6 are all Maibobo; 17 and 45 are both SpO), so
     * deviceName alone does not identify the type. Example: new SNDevice(4, mac) yields PCH_100,
     * classic Bluetooth and pin "0000".
     */
    public void initFromType() {
        switch (type) {
            case 1:
                //EA_12系列血糖血尿酸仪
                setDeviceInfo("EA_12", "EA_12系列血糖血尿酸仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 2:
                //KA_11系列血糖血酮测试仪
                setDeviceInfo("KA_11", "KA_11系列血糖血酮测试仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 26:
                //UG_11系列血糖血尿酸仪
                setDeviceInfo("UG_11", "UG_11系列血糖血尿酸仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 31:
                //EA_18系列血糖血尿酸仪
                setDeviceInfo("EA_18", "EA_18系列血糖血尿酸仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 3:
                //卡迪克血脂仪
                setDeviceInfo("CardioChek", "卡迪克血脂仪", BluetoothNickName.CardioChek.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 8:
                //血糖仪
                setDeviceInfo("WlOne", "WL-1型蓝牙血糖仪", BluetoothNickName.DORTANO.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 36:
                setDeviceInfo("WlTwo", "WL-2型蓝牙血糖仪", BluetoothNickName.DORTANO.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 29:
                setDeviceInfo("ICare", "ICare", BluetoothNickName.ICARE2000.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 18:
                //手持肺功能仪
                setDeviceInfo("HXJ", "手持肺功能仪", BluetoothNickName.B.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 9:
                //金准+血糖仪
                setDeviceInfo("GoldAq", "金准+血糖仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 33:
                //金准血糖仪Air 型
                setDeviceInfo("GoldAq_Air", "金准+Air血糖仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 13:
                // 掌越血脂血糖仪
                setDeviceInfo("SLX120", "掌越血脂血糖仪", BluetoothNickName.SLX120.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 4:
                //便携式糖化血红蛋白分析仪
                setDeviceInfo("PCH_100", "便携式糖化血红蛋白分析仪", BluetoothNickName.OSTRAN.getNickName(), new SnBoothType("经典蓝牙"), "0000");
                break;
            case 34:
                //糖化血红蛋白仪-内置蓝牙
                setDeviceInfo("PCH_100_Ble", "糖化血红蛋白仪-内置蓝牙", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 28:
                // 红外额温
                setDeviceInfo("FOND-TEMP", "红外额温计", BluetoothNickName.GYYT.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 5:
                //台式血压计
                setDeviceInfo("Maibobo", "台式血压计", BluetoothNickName.BP.getNickName(), new SnBoothType("经典蓝牙"), "0000");
                break;
            case 15:
                //URIT-U31尿液仪
                setDeviceInfo("u31", "URIT便携式尿液分析仪", BluetoothNickName.U31.getNickName(), new SnBoothType("经典蓝牙"), "1234");
                break;
            case 7:
                //安诺心蓝牙血压计
                setDeviceInfo("YUKANG", "安诺心蓝牙血压计", BluetoothNickName.ClinkBlood.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 10:
                //身份证读卡器
                setDeviceInfo("IdCard", "身份证读卡器", BluetoothNickName.HD.getNickName(), new SnBoothType("其他集成"), "0000");
                break;
            case 32:
                //脉搏波血压计
                setDeviceInfo("Maibobo", "脉搏波血压计", BluetoothNickName.BP.getNickName(), new SnBoothType("经典蓝牙"), "0000");
                break;
            case 6:
                //臂式血压计
                setDeviceInfo("Maibobo", "臂式血压计", BluetoothNickName.RBP.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            // When called from the constructor, nickName is still null here, so type 999 gets the
            // UNKNOWN nickname; on a later call an existing non-empty nickname is kept.
            case 999:
                // 未知类型时优先沿用已有的蓝牙昵称
                setDeviceInfo("unknown", "unknown", nickName != null && !nickName.isEmpty() ? nickName : BluetoothNickName.UNKNOWN.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 24:
                setDeviceInfo("EMP-Ui-10C", "Ui-10C掌上尿液分析仪", BluetoothNickName.BLEEMPUi.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 11:
                //标签打印机
                setDeviceInfo("print", "标签打印机", BluetoothNickName.RINTER.getNickName(), new SnBoothType("经典蓝牙"), "0000");
                break;
            case 12:
                //医用红外体温计
                setDeviceInfo("TEMP", "医用红外体温计", BluetoothNickName.TEMP.getNickName(), new SnBoothType("经典蓝牙"), "0000");
                break;
            case 14:
                //便携式全自动生化分析仪
                setDeviceInfo("xxx待定", "便携式全自动生化分析仪", BluetoothNickName.OSTRAN.getNickName(), new SnBoothType("经典蓝牙"), "0000");
                break;
            case 42:
                // 微信版WL-1型蓝牙血糖仪
                setDeviceInfo("Wx_WlOne", "微信版WL-1型蓝牙血糖仪", BluetoothNickName.DORTANO_WX.getNickName(), new SnBoothType("经典蓝牙"));
                break;
            case 44:
                //WL-1型教育专员版血糖仪
                setDeviceInfo("WL_ONE_JYZY", "WL-1型教育专员版血糖仪", BluetoothNickName.DORTANO_WX.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;

            case 23:
                setDeviceInfo("EMB-Ui", "Ui掌上尿液分析仪", BluetoothNickName.BLEEMPUi.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 30:
                //二代真睿血糖仪
                setDeviceInfo("ZHEN_RUI", "二代真睿血糖仪", BluetoothNickName.TMX2.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            // Type 35 is linked over gprs rather than Bluetooth, so it gets an empty nickname.
            case 35:
                //亲智血糖仪
                setDeviceInfo("QinZhi", "亲智血糖仪", "", new SnBoothType("gprs"));
                break;

            case 43:
                setDeviceInfo("MEDXING", "美的心血氧仪", BluetoothNickName.MEDXING_OXIMETER.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 37:
                setDeviceInfo("URION", "优瑞恩血压计", BluetoothNickName.BLUETOOTH_BP.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 46:
                setDeviceInfo("QN-HS", "身高体重测量仪", BluetoothNickName.YUNKANGBAO_BMI.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 17:
                setDeviceInfo("SpO", "血氧仪", BluetoothNickName.SpO.getNickName(), new SnBoothType("经典蓝牙"), "1234");
                break;
            case 45:
                //康泰血氧仪
                setDeviceInfo("SpO", "康泰血氧仪", BluetoothNickName.SpO.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;
            case 16:
                // Type 16 is the only entry marked as BLE that needs no connection.
                setDeviceInfo("BMI", "体重秤", BluetoothNickName.AVD.getNickName(), new SnBoothType("无需连接的低功耗蓝牙"));
                break;
            case 19:
                setDeviceInfo("CH", "GT2016铁蛋白分析仪", BluetoothNickName.HC05.getNickName(), new SnBoothType("经典蓝牙"), "0000");
                break;
            case 25:
                setDeviceInfo("ANWEN_AIR", "安稳+Air血糖仪", BluetoothNickName.BDE_WEIXIN_TTM.getNickName(), new SnBoothType("低功耗蓝牙"));
                break;

            // Any type not listed, including 0 and negative values, lands here with an empty
            // nickname and BLE link kind; unlike 999, this case never reuses an existing nickname.
            default:
                setDeviceInfo("未知设备", "未知设备", "", new SnBoothType("低功耗蓝牙"));
                break;
        }
    }


    public String getDeviceName() {
        return deviceName;
    }

    public String getDesc() {
        return desc;
    }

    public String getMac() {
        return mac;
    }

    public SnBoothType getBoothType() {
        return boothType;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public String toString() {
        return "SNDevice{" +
                "type=" + type +
                ", deviceName='" + deviceName + '\'' +
                ", desc='" + desc + '\'' +
                ", nickName='" + nickName + '\'' +
                ", mac='" + mac + '\'' +
                ", snBoothType=" + boothType +
                ", stateTemp=" + stateTemp +
                ", sn=" + sn +
                '}';
    }

    /**
     * Compact form with the description, MAC and type, separated by full-width commas.
     */
    public String toShortString() {
        return " {" + desc + "，" + mac + "，" + type + " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly; a new field has to be added
     * at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.deviceName);
        dest.writeString(this.desc);
        dest.writeString(this.nickName);
        dest.writeString(this.mac);
        dest.writeString(this.pin);
        dest.writeParcelable(this.boothType, flags);
        dest.writeInt(this.stateTemp);
        dest.writeString(this.sn);
    }

    /**
     * Rebuilds the object without calling initFromType, so the table-derived fields come from the
     * parcel as written, not from the current table.
     */
    protected SNDevice(Parcel in) {
        this.type = in.readInt();
        this.deviceName = in.readString();
        this.desc = in.readString();
        this.nickName = in.readString();
        this.mac = in.readString();
        this.pin = in.readString();
        // boothType is nested as its own Parcelable, so reading it needs the SnBoothType class
        // loader to rebuild it.
        this.boothType = in.readParcelable(SnBoothType.class.getClassLoader());
        this.stateTemp = in.readInt();
        this.sn = in.readString();
    }

    /**
     * Parcel uses this creator to rebuild SNDevice objects and arrays; it goes through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<SNDevice> CREATOR = new Parcelable.Creator<SNDevice>() {
        @Override
        public SNDevice createFromParcel(Parcel source) {
            return new SNDevice(source);
        }

        @Override
        public SNDevice[] newArray(int size) {
            return new SNDevice[size];
        }
    };
}
