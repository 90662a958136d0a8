package com.rallefen.hmdoctor.clinic.bean;

/**
 * One outpatient registration record of the list (queryOutPatReList, outPatRegister). Its fields are
 * those of the registration record, ClinicRegDetailBean.
 */
public class OutPatRegisterBean extends ClinicRegDetailBean {
}
