/*
 * Dialog that hosts a VerificationView for an insurance SMS verification step. onCreate requires a
 * non-null InsVerification and sets the view as content at 300 dp wide. show focuses the view once
 * the window is up. The view calls commit back, which dismisses the dialog.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsVerification;
import com.dg11185.car.util.Tools;

/**
 * 描述：投保短信验证的对话框
 */
public class InsVerificationDialog extends Dialog implements VerificationView.ICommit{

    private VerificationView verificationView;
    private InsVerification insVerification;

    public InsVerificationDialog(Context context, InsVerification insVerification){
        super(context, R.style.BaseDialog);
        this.insVerification = insVerification;
        // Outside touches do not close it, so the user must commit or press back.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null InsVerification fails here with a RuntimeException rather than building an empty
        // view.
        if(insVerification == null)
            throw new RuntimeException("参数错误");
        setContentView(getContentView(), new ViewGroup.LayoutParams((int) Tools.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View getContentView(){
        // Created lazily and reused, so show can focus the same instance.
        if(verificationView == null)
            verificationView = new VerificationView();
        return verificationView.get(getContext(), insVerification, this);
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show so the window and content already exist.
        if(verificationView != null)
            verificationView.focus(this);
    }

    @Override
    public void commit() {
        dismiss();
    }
}
