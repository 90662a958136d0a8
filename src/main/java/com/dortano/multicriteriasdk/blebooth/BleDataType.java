/*
 * Wraps an integer transfer-mode code and maps it to a readable description.
 */
package com.dortano.multicriteriasdk.blebooth;

/**
 * 数据传输类型
 */

public class BleDataType {

  private int type;
  private String desc;

  public BleDataType(int type) {
    this.type = type;
  }


  /**
   * Only type 2 gets the single-transfer text; every other value gets the continuous text.
   */
  public String getDesc() {
    switch (type) {
      case 1:
        desc = "连续传值";
        break;
      case 2:
        desc = "单次传值";
        break;
      default:
        desc = "连续传值";
        break;
    }
    return desc;
  }


  @Override
  public String toString() {
    return "BleDataType{" +
      "type=" + type +
      ", desc='" + getDesc() + '\'' +
      '}';
  }
}
