/*
 * Shows a full-width dialog at the bottom of the screen that lists refusal reasons from
 * BasicDataDao, with a free-text box that only the reason whose dic_id is "99" reveals. index
 * holds the chosen row, or -1 for none: the constructor seeds it, row taps replace it and confirm
 * reads it. Confirm passes the reason list, the typed text and index to the subclass's onSubmit
 * without closing, and cancel just dismisses.
 */
package com.rallefen.hmdoctor.recover.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.recover.adapter.ReasonAdapter;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RefuseReasonDialog extends Dialog {
    private ReasonAdapter adapter;
    private ArrayList<BasicDataItem> list;
    private BasicDataDao dao;

    private MRecyclerView recyclerView;
    private Button leftButton,rightButton;
    private EditText inputEdit;
    private TextView titleText,countText;
    private LinearLayout extraLayout;
    /**
     * Selected row in list, or -1 for none; it is used directly as an index into list.
     */
    private int index;

    /**
     * A previous position restores that row as selected; -1 starts empty and makes confirm ask for
     * a choice.
     */
    public RefuseReasonDialog(Context context,int index) {
        super(context);
        this.index=index;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(final Context context) {
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_recovercancel);
        this.getWindow().setBackgroundDrawableResource(R.color.white);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layout);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        recyclerView = (MRecyclerView)findViewById(R.id.list_reason);
        inputEdit= (EditText) findViewById(R.id.et_other);
        titleText= (TextView) findViewById(R.id.tv_dialog_title);
        leftButton= (Button) findViewById(R.id.btn_left);
        rightButton= (Button) findViewById(R.id.btn_right);
        countText= (TextView) findViewById(R.id.tv_num);
        extraLayout= (LinearLayout) findViewById(R.id.layout_content);
        // Hidden at first; only a tap on the "99" reason shows it, even when the restored index
        // already points at that row.
        extraLayout.setVisibility(View.GONE);
        titleText.setText("请选择拒绝原因");
        inputEdit.setHint("请输入拒绝原因（必填）");
        ButtonStyleUtils.setThemeHollowButton(context, leftButton, "取消");
        ButtonStyleUtils.setThemeButton(context, rightButton, "确定");

        dao=new BasicDataDao(context);
        list=dao.getRefuseReasonList();
        adapter = new ReasonAdapter(recyclerView, list);
        recyclerView.setAdapter(adapter);
        adapter.setSelectedPosition(index);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setSelectedPosition(position);
                index=position;
                if("99".equals(list.get(position).dic_id)){
                    extraLayout.setVisibility(View.VISIBLE);
                    // Scrolls to the last row so the end of the list sits beside the newly shown
                    // text area.
                    recyclerView.scrollToPosition(list.size()-1);
                }else {
                    extraLayout.setVisibility(View.GONE);
                    // Clearing prevents free text from travelling with another reason; the watcher
                    // then resets the counter to 0/240.
                    inputEdit.setText("");
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no reason is chosen, so a toast is shown instead of calling onSubmit;
                // confirm never closes the dialog.
                if(index==-1)
                    ToastUtils.toast(context, "请选择原因");
                else
                    onSubmit(list,inputEdit.getText().toString(),index);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, 120 characters show "120/240".
                if(editable.length()>0)
                    countText.setText(editable.length()+"/240");
                else
                    countText.setText("0/240");

                // Fires only at exactly 240 characters.
                if(editable.length()==240)
                    ToastUtils.toast(context,"已达到最大字数");
            }
        });
    }

    /**
     * Gets the full reason list, the text (empty unless the "99" reason was tapped and text typed)
     * and a position that is never -1.
     */
    public abstract void onSubmit(List<BasicDataItem> list, String input, int postion);
}
