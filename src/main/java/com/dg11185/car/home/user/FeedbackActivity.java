/*
 * Sends user feedback to the server. The user picks a category from a radio group and types up to
 * the counted limit. A text watcher keeps the remaining-character label and the submit button's
 * enabled state in step with the text. On submit, the checked option becomes a category code, and
 * a FeedbackHttpIn is posted with the current user's id. The screen closes only when the server
 * reports success.
 */
package com.dg11185.car.home.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.FeedbackHttpIn;
import com.dg11185.car.net.user.FeedbackHttpOut;
import com.dg11185.car.util.Tools;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseSwipeBackActivity implements View.OnClickListener, TextWatcher {
    /**
     * Its checked button decides the category code sent with the feedback.
     */
    private RadioGroup mContainer;
    private EditText mFeedbackContent;
    /**
     * Shows 50 minus the current text length.
     */
    private TextView mRemainInputCount;
    private Button mSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViews();
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    private void getViews() {
        mContainer = (RadioGroup) findViewById(R.id.btns_container);
        mFeedbackContent = (EditText) findViewById(R.id.feedback_content);
        mRemainInputCount = (TextView) findViewById(R.id.tv_remain_input);
        mSubmit = (Button) findViewById(R.id.feedback_submit);
    }

    private void init() {
        setTitle();
        mFeedbackContent.addTextChangedListener(this);
        mSubmit.setOnClickListener(this);
    }

    private void setTitle() {
        TextView tvTit = (TextView) findViewById(R.id.title_bar_title);
        tvTit.setText(R.string.setting_feedback_title);
        ImageView backIV = (ImageView) findViewById(R.id.title_bar_return);
        backIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                submitFeedback();
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    private void submitFeedback() {
        int mSelectType;
        // getCheckedRadioButtonId returns -1 when nothing is checked. That case falls to default,
        // so an unanswered choice is sent as category 1, the same as the function option.
        switch (mContainer.getCheckedRadioButtonId()) {
            case R.id.fb_function:
                mSelectType = 1;
                break;
            case R.id.fb_performance:
                mSelectType = 2;
                break;
            case R.id.fb_other:
                mSelectType = 3;
                break;
            default:
                mSelectType = 1;
                break;
        }

        // No length check happens here. afterTextChanged already disables submit whenever the text
        // becomes empty.
        FeedbackHttpIn request = new FeedbackHttpIn(UserData.getInstance().id, mFeedbackContent.getText().toString(), mSelectType);
        request.setActionListener(new HttpIn.ActionListener<FeedbackHttpOut>() {
            @Override
            public void onSuccess(FeedbackHttpOut result) {
                Tools.showToast("反馈提交成功");
                // Closing only on success leaves the typed text in place after a failure, so the
                // user can retry.
                FeedbackActivity.this.finish();
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(request);
    }


    /**
     * 以下方法为EditText监听事件
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: 12 characters typed shows 38.
        mRemainInputCount.setText(String.valueOf(50 - s.length()));
        mSubmit.setEnabled(s.length() > 0);
    }
}
