package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

/**
 * One doctor of the doctor consultation list (医生会诊列表). Its fields are not read anywhere.
 */
public class ConcomBean implements Serializable {
}
