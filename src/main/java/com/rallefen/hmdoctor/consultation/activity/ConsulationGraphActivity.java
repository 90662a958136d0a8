/*
 * Shows a consultation's line chart, with a type selector on the left and an indicator selector on
 * the right. onCreate posts a request with empty type and item ids, and the response fills
 * zlTypeList, sets both selectors and plots the returned points. Picking a type in the left dialog
 * makes that type's first indicator the default and reloads. Picking an indicator in the right
 * dialog reloads with that indicator's type and item ids. The fields typeIndex and itemIndex hold
 * the current positions and are reset to 0 whenever a response carries a non-empty type list, and
 * a single loading dialog is reused across requests.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.dialog.MapChoiceDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.ConsulationGraphBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 会诊的曲线图展示界面
 *
 */
@ContentView(R.layout.activity_graph)
public class ConsulationGraphActivity extends PermissionBaseActivity {

    /**
     * Stays as laid out until a response brings a non-empty type list, then is made visible.
     */
    @ViewInject(R.id.ll_topbar)
    private LinearLayout topBar;
    @ViewInject(R.id.linechart_graph)
    private LineChart lineChart;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;// 标题
    /**
     * Shown instead of lineChart when no points come back or the chosen type has no indicators;
     * the two views are always toggled as a pair.
     */
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    /**
     * Created on the first loadData call and reused; dismissed on no network, in finished and in
     * the success handler's finally block.
     */
    private LoadingDialog loadingDialog;

    // 左边选择
    private int typeIndex = 0;
    /**
     * Shows the name of zlTypeList at typeIndex, which starts at 0 and is set from the left
     * dialog's position.
     */
    @ViewInject(R.id.tv_left_graph)
    private TextView leftSelector;

    // 右边选择
    private int itemIndex = 0;
    /**
     * Shows the indicator name at itemIndex within the current type's zbList; when its text is
     * empty, onClickRight does nothing.
     */
    @ViewInject(R.id.tv_right_graph)
    private TextView rightSelector;

    /**
     * Type list from the latest response whose list was non-empty; while it is null, both selector
     * clicks do nothing.
     */
    private ArrayList<ConsulationGraphBean.ConzbBeanBean.ZlTypeListBean> zlTypeList;
    /**
     * Read once from the intent and sent with every request.
     */
    private String conRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("曲线图");
        conRecId = getIntent().getStringExtra("extra.conrecid");
        // The first load sends empty type and item ids; its response supplies the type list that
        // fills both selectors.
        loadData("", "");
    }

    /**
     * 点击左边选择按钮
     */
    @Event(R.id.tv_left_graph)
    private void onClickLeft(View sender) {
        if (zlTypeList != null) {
            ArrayList<Map<String, String>> leftSelections = new ArrayList<Map<String, String>>();
            for (ConsulationGraphBean.ConzbBeanBean.ZlTypeListBean zlTypeData : zlTypeList) {
                Map<String, String> map = new HashMap<>();
                // Only the name goes into the map; the dialog's position indexes back into
                // zlTypeList, so both lists share the same order.
                map.put("key_name", zlTypeData.materialTypeName);
                leftSelections.add(map);
            }
            MapChoiceDialog mapChoiceDialog = new MapChoiceDialog(this,
                new MapChoiceDialog.OnMapItemSelectedListener() {

                    @Override
                    public void onItemSelected(Map<String, String> selection, int position) {
                        typeIndex = position;// 选择的是哪一种

                        leftSelector.setText(selection.get("key_name"));
                        // Reset so the right dialog preselects the first indicator of the newly
                        // chosen type.
                        itemIndex = 0;

                        // 刷新右边的数据
                        if (zlTypeList.get(typeIndex).zbList != null && !zlTypeList.get(typeIndex).zbList.isEmpty()) {
                            ConsulationGraphBean.ConzbBeanBean.ZlTypeListBean.ZbListBean zbBean =
                                zlTypeList.get(typeIndex).zbList.get(0);// 取第一个作为默认选择
                            rightSelector.setText(zbBean.statitemName);
                            // Appending "" turns materialTypeId into a String for the request,
                            // e.g. 5 becomes "5".
                            loadData(zbBean.materialTypeId + "", zbBean.statitemId);
                        } else {
                            // No indicators for this type, so no request is made; the cleared
                            // right text also makes onClickRight return early.
                            LogUtil.i("没有数据");
                            rightSelector.setText("");
                            // 显示没有数据
                            noDataView.setVisibility(View.VISIBLE);
                            lineChart.setVisibility(View.GONE);

                        }
                    }

                }, leftSelections, "key_name");
            // Highlights the current type so the dialog opens on it.
            mapChoiceDialog.selectPosition(typeIndex);
            mapChoiceDialog.show();
        }

    }

    /**
     * 点击右侧选择
     */
    @Event(R.id.tv_right_graph)
    private void onClickRight(View sender) {
        // Empty text means no indicator is available, either before the first response or for a
        // type without indicators.
        if (TextUtils.isEmpty(rightSelector.getText().toString())) {
            return;
        }

        if (zlTypeList != null) {
            if (zlTypeList.get(typeIndex).zbList == null) {
                return;
            }
            ArrayList<Map<String, String>> rightSelections = new ArrayList<Map<String, String>>();
            for (ConsulationGraphBean.ConzbBeanBean.ZlTypeListBean.ZbListBean zbBean : zlTypeList.get(
                typeIndex).zbList) {
                Map<String, String> map = new HashMap<>();
                map.put("key_name", zbBean.statitemName);
                // Type and item ids are kept as strings in the map so the listener can pass them
                // straight to loadData.
                map.put("key_typeid", zbBean.materialTypeId + "");
                map.put("key_itemid", zbBean.statitemId + "");
                rightSelections.add(map);
            }
            MapChoiceDialog mapChoiceDialog = new MapChoiceDialog(this,
                new MapChoiceDialog.OnMapItemSelectedListener() {
                    @Override
                    public void onItemSelected(Map<String, String> selection, int position) {
                        itemIndex = position;
                        rightSelector.setText(selection.get("key_name"));
                        loadData(selection.get("key_typeid"), selection.get("key_itemid"));
                    }

                }, rightSelections, "key_name");
            mapChoiceDialog.selectPosition(itemIndex);
            mapChoiceDialog.show();
        }
    }

    /**
     * 请求折线图数据，更新左侧数据
     */
    private void loadData(String materialTypeId, String statitemId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this) {
                @Override
                public void setMessage(String msg) {
                    super.setMessage(msg);
                }
            };
            // Touching outside only hides the dialog; the request keeps running and its callbacks
            // still update the views.
            loadingDialog.setCanceledOnTouchOutside(true);
        }
        loadingDialog.show();

        RallefenParams params =
            new RallefenParams(ApiUrls.Endpoints.selectConChartDataUrl, new RallefenParamsBuilder(
                this));
        // docId comes from the logged-in user; materialTypeId and statitemId are empty strings on
        // the first load.
        params.addStr("docId", HmApplication.getUserInfo().getDocId() + "");
        params.addStr("materialTypeId", materialTypeId);
        params.addStr("statitemId", statitemId);
        params.addStr("conRecId", conRecId);

        RequestUtils.sendPost(this, params, new MRequestListener<ConsulationGraphBean>(this) {
            // Left empty because loadData shows the dialog before sendPost is called.
            @Override
            public void onStart() {
                // 对话框已经显示
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void finished() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccessed(ConsulationGraphBean requestData) {
                try {
                    // A failed status or a missing body shows errMsg and leaves the chart and
                    // selectors as they were; the finally block still dismisses the dialog.
                    if (!requestData.status || requestData.conzbBean == null) {
                        ToastUtils.toast(ConsulationGraphActivity.this, requestData.errMsg);
                        return;
                    }

                    // 将数据展示
                    if (requestData.conzbBean.zlTypeList == null
                        || requestData.conzbBean.zlTypeList.isEmpty()) {

                    } else {
                        // A null or empty type list skips this branch, keeping zlTypeList and both
                        // selectors from the previous response.
                        topBar.setVisibility(View.VISIBLE);
                        zlTypeList = requestData.conzbBean.zlTypeList;

                        // 左侧列表
                        typeIndex = 0;
                        // Every response with types moves the left selection back to the first
                        // type, including reloads started from either dialog.
                        leftSelector.setText(zlTypeList.get(typeIndex).materialTypeName);

                        // 每一个type下的指标列表
                        itemIndex = 0;
                        if (zlTypeList.get(typeIndex).zbList != null && !zlTypeList.get(typeIndex).zbList.isEmpty()) {
                            rightSelector.setText(zlTypeList.get(typeIndex).zbList.get(itemIndex).statitemName);
                        } else {
                            rightSelector.setText("");
                        }

                    }

                    // The chart's visibility depends only on the point list, independent of
                    // whether a type list came back.
                    if (requestData.conzbBean.conBeanquxian == null
                        || requestData.conzbBean.conBeanquxian.isEmpty()) {
                        LogUtil.i("没有数据");
                        // 显示没有数据
                        noDataView.setVisibility(View.VISIBLE);
                        lineChart.setVisibility(View.GONE);

                    } else {
                        // 显示曲线图，隐藏没有数据的页面
                        noDataView.setVisibility(View.GONE);
                        lineChart.setVisibility(View.VISIBLE);
                        // 数据处理
                        LineData lineData  = buildLineData(requestData.conzbBean.conBeanquxian);
                        // 更新组件
                        int backgroundColor = Color.rgb(255, 255, 255);
                        // A white background is passed in; setupChart applies it together with the
                        // data.
                        setupChart(lineChart, lineData, backgroundColor);
                    }
                } catch (Exception ex) {
                    // Any exception while filling the views, such as an index out of range, is
                    // only logged.
                    LogUtil.e(ex.getMessage());
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    @Event(R.id.ll_back)
    private void onClickBack(View sender) {
        this.finish();
        // finish is called first, then the transition animation is applied to the closing screen.
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Same as the back button: finish, then the transition.
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 更新折线图的显示样式
     */
    private void setupChart(LineChart mLineChart, LineData data, int color) {

        final int c = Color.BLACK;
        XLabels xl = mLineChart.getXLabels();

        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setAvoidFirstLastClipping(true);
        // With a single x value its label is centred; with two or more, label spacing is adjusted
        // automatically.
        if (data.getXValCount() <= 1) {
            xl.setCenterXLabelText(true);
        } else {
            xl.setCenterXLabelText(false);
            xl.setAdjustXLabels(true);
        }

        YLabels yl = mLineChart.getYLabels();
        // Y-axis labels drop the fraction by truncating toward zero, e.g. 12.7 shows as "12".
        yl.setFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return Integer.toString((int) v);
            }
        });
        // Y轴两边均显示数字
        yl.setPosition(YLabels.YLabelPosition.BOTH_SIDED);

        // Point labels keep decimals but drop a trailing ".0": Float.toString(36.0f) gives "36.0",
        // which becomes "36", while 36.5 stays "36.5".
        mLineChart.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // 保留小数点后面的数字
                String str = Float.toString(v);
                if (str.endsWith(".0")) {
                    str = str.replace(".0", "");
                }
                return str;
            }
        });
        // The y axis is fitted to the data range instead of starting at 0.
        mLineChart.setStartAtZero(false);// 不从零开始

        // no description text
        mLineChart.setDescription("");
        mLineChart.setNoDataTextDescription("You need to provide data for the chart.");

        mLineChart.setDrawGridBackground(false);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);

        mLineChart.setBackgroundColor(color);

        // set data
        mLineChart.setData(data);

        // get the legend
        Legend l = mLineChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);

        l.setFormSize(6f);
        l.setTextColor(c);

        // Draws the line in from left to right over 2500 ms.
        mLineChart.animateX(2500);
    }

    /**
     * 构造曲线数据集合
     */
    private LineData buildLineData(ArrayList<ConsulationGraphBean.ConzbBeanBean.ConBeanquxianBean> list) {
        // xVals and yVals are filled in step, so entry i sits at the x label of the same index.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            // A point without a date still gets the label "无日期", which keeps the x labels aligned
            // with the entries.
            if (MyTextUtils.isEmpty(list.get(i).materialDate)) {
                xVals.add("无日期");
            } else {
                xVals.add(list.get(i).materialDate);
            }

            yVals.add(new Entry(list.get(i).val, i));
        }

        // create a dataset and give it a label
        LineDataSet lineDataSet = new LineDataSet(yVals, rightSelector.getText().toString());

        // The dataset label used in the legend is the right selector's text at build time, which
        // onSuccessed has already set to the first indicator's name when one exists.
        lineDataSet.setFillColor(Color.RED);
        lineDataSet.setLineWidth(1.75f);
        lineDataSet.setCircleSize(3f);
        lineDataSet.setColor(Color.RED);
        lineDataSet.setCircleColor(Color.YELLOW);
        lineDataSet.setHighLightColor(Color.RED);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet); // add the datasets

        // create a data object with the datasets
        return new LineData(xVals, dataSets);

    }
}
