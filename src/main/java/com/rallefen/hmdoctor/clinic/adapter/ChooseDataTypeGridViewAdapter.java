package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;

import com.rallefen.hmdoctor.consultation.adapter.DataTypeGridViewAdapter;

/**
 * Grid of the data types of one group for the clinic's data-type screen: the consultation's grid.
 */
public class ChooseDataTypeGridViewAdapter extends DataTypeGridViewAdapter {

    public ChooseDataTypeGridViewAdapter(Context context) {
        super(context);
    }
}
