/*
 * Pairs a dicCode with a version String; both are public fields and stay null until set.
 */
package com.rallefen.hmdoctor.main.bean;

/**
 * 字典版本包裹
 */
public class DicVersionList {
   public String dicCode;
   public String version;
}
