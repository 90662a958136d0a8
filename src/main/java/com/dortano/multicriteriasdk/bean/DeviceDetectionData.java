/*
 * Container for one detection record: a creation time plus one Parcelable slot per data type.
 * snDataTemp is typed as the base class itself. The record moves through a Parcel by writing
 * createTime and then the thirteen slots in a fixed order, and the Parcel constructor reads them
 * back in that same order. toString prints only the slots that are set.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次检测的结果：createTime 为检测时间，按仪器类别只有对应的一项数据不为 null
 * （血糖类为 snDataEaka，血压为 snDataBp，血氧为 snDataSpo，体温为 snDataTemp ……）。
 */
public class DeviceDetectionData implements Parcelable {

    /**
     * Kept as the string it arrives as; no parsing or formatting is done here.
     */
    private String createTime;
    /**
     * The slots are independent; nothing in this class enforces that only one is set, so callers
     * decide which slot to read.
     */
    private SnDataEaka snDataEaka;
    private SnDataACR snDataACR;
    private SnDataBp snDataBp;
    private SnDataCardioCbek snDataCardioCbek;
    private SnDataGPrint snDataGPrint;
    private SnDataHxJ snDataHxJ;
    private SnDataIdCard snDataIdCard;
    private SnDataPch snDataPch;
    private SnDataUrit snDataUrit;
    private SnDataSpo snDataSpo;
    private SnDataWeight snDataWeight;
    private SnDataAnemia snDataAnemia;
    /**
     * Declared as the base type, so this slot carries only testTime, mac and temperature, unless a
     * subclass instance is stored in it.
     */
    private BaseDetectionData snDataTemp;

    /**
     * Leaves every slot and createTime null; the setters fill them.
     */
    public DeviceDetectionData() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public SnDataEaka getSnDataEaka() {
        return snDataEaka;
    }

    public void setSnDataEaka(SnDataEaka snDataEaka) {
        this.snDataEaka = snDataEaka;
    }

    public SnDataACR getSnDataACR() {
        return snDataACR;
    }

    public void setSnDataACR(SnDataACR snDataACR) {
        this.snDataACR = snDataACR;
    }

    public SnDataBp getSnDataBp() {
        return snDataBp;
    }

    public void setSnDataBp(SnDataBp snDataBp) {
        this.snDataBp = snDataBp;
    }

    public SnDataCardioCbek getSnDataCardioCbek() {
        return snDataCardioCbek;
    }

    public void setSnDataCardioCbek(SnDataCardioCbek snDataCardioCbek) {
        this.snDataCardioCbek = snDataCardioCbek;
    }

    public SnDataGPrint getSnDataGPrint() {
        return snDataGPrint;
    }

    public void setSnDataGPrint(SnDataGPrint snDataGPrint) {
        this.snDataGPrint = snDataGPrint;
    }

    public SnDataHxJ getSnDataHxJ() {
        return snDataHxJ;
    }

    public void setSnDataHxJ(SnDataHxJ snDataHxJ) {
        this.snDataHxJ = snDataHxJ;
    }

    public SnDataIdCard getSnDataIdCard() {
        return snDataIdCard;
    }

    public void setSnDataIdCard(SnDataIdCard snDataIdCard) {
        this.snDataIdCard = snDataIdCard;
    }

    public SnDataPch getSnDataPch() {
        return snDataPch;
    }

    public void setSnDataPch(SnDataPch snDataPch) {
        this.snDataPch = snDataPch;
    }

    public SnDataUrit getSnDataUrit() {
        return snDataUrit;
    }

    public void setSnDataUrit(SnDataUrit snDataUrit) {
        this.snDataUrit = snDataUrit;
    }

    public SnDataSpo getSnDataSpo() {
        return snDataSpo;
    }

    public void setSnDataSpo(SnDataSpo snDataSpo) {
        this.snDataSpo = snDataSpo;
    }

    public SnDataWeight getSnDataWeight() {
        return snDataWeight;
    }

    public void setSnDataWeight(SnDataWeight snDataWeight) {
        this.snDataWeight = snDataWeight;
    }

    public SnDataAnemia getSnDataAnemia() {
        return snDataAnemia;
    }

    public void setSnDataAnemia(SnDataAnemia snDataAnemia) {
        this.snDataAnemia = snDataAnemia;
    }

    public BaseDetectionData getSnDataTemp() {
        return snDataTemp;
    }

    public void setSnDataTemp(BaseDetectionData snDataTemp) {
        this.snDataTemp = snDataTemp;
    }

    /**
     * writeParcelable records each object's class name before its fields and writes a null marker
     * for an empty slot, so unset slots come back as null. The sequence must match the Parcel
     * constructor exactly; adding a slot means inserting it at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createTime);
        dest.writeParcelable(this.snDataEaka, flags);
        dest.writeParcelable(this.snDataACR, flags);
        dest.writeParcelable(this.snDataBp, flags);
        dest.writeParcelable(this.snDataCardioCbek, flags);
        dest.writeParcelable(this.snDataGPrint, flags);
        dest.writeParcelable(this.snDataHxJ, flags);
        dest.writeParcelable(this.snDataIdCard, flags);
        dest.writeParcelable(this.snDataPch, flags);
        dest.writeParcelable(this.snDataUrit, flags);
        dest.writeParcelable(this.snDataSpo, flags);
        dest.writeParcelable(this.snDataWeight, flags);
        dest.writeParcelable(this.snDataAnemia, flags);
        dest.writeParcelable(this.snDataTemp, flags);
    }

    protected DeviceDetectionData(Parcel in) {
        this.createTime = in.readString();
        // Each readParcelable gets a class loader so that the recorded class name can be resolved;
        // a slot written as null reads back as null.
        this.snDataEaka = in.readParcelable(SnDataEaka.class.getClassLoader());
        this.snDataACR = in.readParcelable(SnDataACR.class.getClassLoader());
        this.snDataBp = in.readParcelable(SnDataBp.class.getClassLoader());
        this.snDataCardioCbek = in.readParcelable(SnDataCardioCbek.class.getClassLoader());
        this.snDataGPrint = in.readParcelable(SnDataGPrint.class.getClassLoader());
        this.snDataHxJ = in.readParcelable(SnDataHxJ.class.getClassLoader());
        this.snDataIdCard = in.readParcelable(SnDataIdCard.class.getClassLoader());
        this.snDataPch = in.readParcelable(SnDataPch.class.getClassLoader());
        this.snDataUrit = in.readParcelable(SnDataUrit.class.getClassLoader());
        this.snDataSpo = in.readParcelable(SnDataSpo.class.getClassLoader());
        this.snDataWeight = in.readParcelable(SnDataWeight.class.getClassLoader());
        this.snDataAnemia = in.readParcelable(SnDataAnemia.class.getClassLoader());
        // Because the stored class name decides what is built, a subclass instance written here
        // comes back as that subclass despite the declared type.
        this.snDataTemp = in.readParcelable(BaseDetectionData.class.getClassLoader());
    }

    /**
     * Required by Parcelable; delegates to the protected Parcel constructor.
     */
    public static final Creator<DeviceDetectionData> CREATOR = new Creator<DeviceDetectionData>() {
        @Override
        public DeviceDetectionData createFromParcel(Parcel source) {
            return new DeviceDetectionData(source);
        }

        @Override
        public DeviceDetectionData[] newArray(int size) {
            return new DeviceDetectionData[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: with only createTime "t1" and snDataBp set, the output is
     * DeviceDetectionData{createTime=t1, snDataBp=SnDataBp{...}}, where the nested part comes from
     * SnDataBp.toString and the appends follow field order.
     */
    @Override
    public String toString() {
        // A StringBuilder is used because the number of appended parts depends on which slots are
        // non-null.
        StringBuilder sb = new StringBuilder("DeviceDetectionData{createTime=").append(createTime);
        if (snDataEaka != null) {
            sb.append(", snDataEaka=").append(snDataEaka);
        }
        if (snDataACR != null) {
            sb.append(", snDataACR=").append(snDataACR);
        }
        if (snDataBp != null) {
            sb.append(", snDataBp=").append(snDataBp);
        }
        if (snDataCardioCbek != null) {
            sb.append(", snDataCardioCbek=").append(snDataCardioCbek);
        }
        if (snDataGPrint != null) {
            sb.append(", snDataGPrint=").append(snDataGPrint);
        }
        if (snDataHxJ != null) {
            sb.append(", snDataHxJ=").append(snDataHxJ);
        }
        if (snDataIdCard != null) {
            sb.append(", snDataIdCard=").append(snDataIdCard);
        }
        if (snDataPch != null) {
            sb.append(", snDataPch=").append(snDataPch);
        }
        if (snDataUrit != null) {
            sb.append(", snDataUrit=").append(snDataUrit);
        }
        if (snDataSpo != null) {
            sb.append(", snDataSpo=").append(snDataSpo);
        }
        if (snDataWeight != null) {
            sb.append(", snDataWeight=").append(snDataWeight);
        }
        if (snDataAnemia != null) {
            sb.append(", snDataAnemia=").append(snDataAnemia);
        }
        if (snDataTemp != null) {
            sb.append(", snDataTemp=").append(snDataTemp);
        }
        return sb.append('}').toString();
    }
}
