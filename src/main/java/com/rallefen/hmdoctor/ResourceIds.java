package com.rallefen.hmdoctor;

/**
 * 界面控件id（与R.id相同），供健康检测模块的Kotlin代码按id查找控件
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class ViewIds {

        private ViewIds() {
        }

        public static final int et_patientsearch = R.id.et_patientsearch;
        public static final int fl_search_history = R.id.fl_search_history;
        public static final int imgbtn_titlebar_back = R.id.imgbtn_titlebar_back;
        public static final int iv_clear_patientsearch = R.id.iv_clear_patientsearch;
        public static final int line_top = R.id.line_top;
        public static final int ll_blood_pressure_warn = R.id.ll_blood_pressure_warn;
        public static final int ll_blood_spo_warn = R.id.ll_blood_spo_warn;
        public static final int ll_blood_warn = R.id.ll_blood_warn;
        public static final int ll_history = R.id.ll_history;
        public static final int tv_blood_pressure_time = R.id.tv_blood_pressure_time;
        public static final int tv_blood_pressure_warn = R.id.tv_blood_pressure_warn;
        public static final int tv_blood_pressure_warn_jt = R.id.tv_blood_pressure_warn_jt;
        public static final int tv_blood_spo_time = R.id.tv_blood_spo_time;
        public static final int tv_blood_spo_warn = R.id.tv_blood_spo_warn;
        public static final int tv_blood_spo_warn_jt = R.id.tv_blood_spo_warn_jt;
        public static final int tv_blood_warn_jt = R.id.tv_blood_warn_jt;
        public static final int tv_cell = R.id.tv_cell;
        public static final int tv_clear_history = R.id.tv_clear_history;
        public static final int tv_create_date = R.id.tv_create_date;
        public static final int tv_food_time = R.id.tv_food_time;
        public static final int tv_num_left = R.id.tv_num_left;
        public static final int tv_num_right = R.id.tv_num_right;
        public static final int tv_result_num = R.id.tv_result_num;
        public static final int tv_titlebar_title = R.id.tv_titlebar_title;
        public static final int tv_warn_text = R.id.tv_warn_text;
        public static final int view_nodata = R.id.view_nodata;
    }
}
