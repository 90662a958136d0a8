package com.rallefen.hmdoctor.clinic.bean;

/**
 * 转诊(复诊挂号)结果记录: the rec of ClinicReferralResultBean. Its callers read only the envelope
 * status and errMsg, so no field of the record is read.
 */
public class ClinicReferralBean {
}
