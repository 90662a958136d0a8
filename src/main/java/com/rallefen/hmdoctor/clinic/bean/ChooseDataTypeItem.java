package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.consultation.bean.DataTypeItem;

/**
 * One selectable data type (material type) shown in a cell of the data-type grid; the same item
 * the consultation's grid shows.
 */
public class ChooseDataTypeItem extends DataTypeItem {
}
