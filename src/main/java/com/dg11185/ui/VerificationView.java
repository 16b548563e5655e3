/*
 * Builds a verification-code entry view: it inflates a layout, shows the image decoded from an
 * InsVerification, and wires four single-character EditText boxes. Typing a character moves focus
 * forward, and deleting from an emptied box moves focus back through a placeholder character.
 * Every focus move gathers the four boxes into checkCodeStr and fires the ICommit callback when
 * Tools accepts the string. get must run before any other public method, because it creates root
 * and etTextArray.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsVerification;
import com.dg11185.car.util.Tools;

public class VerificationView
{
    private Context context;
    private View root;

    // data
    private InsVerification insVerification;

    // callback
    private ICommit commitCB;

    // title
    private TextView tvTitle, tvTip;

    // widget
    private ImageView ivImage;
    private EditText[] etTextArray;
    private TextView tvCommit;

    /**
     * The order matters: initData creates the array that initView fills, and combine needs those
     * views. Each call rebuilds root and clears any earlier entry.
     */
    public View get(Context ctx, InsVerification vfc, ICommit cb)
    {
        this.context = ctx;
        this.insVerification = vfc;
        this.commitCB = cb;
        this.root = LayoutInflater.from(context).inflate(R.layout.dialog_insurance_verification, null);

        initData();
        initView();
        combine();

        return root;
    }

    /**
     * Returns the view from the last get call, and throws if get never ran.
     */
    public View getView()
    {
        if(root == null)
            throw new RuntimeException("You should call VerificationView's get function first");
        return root;
    }

    public interface ICommit
    {
        void commit();
    }

    /**
     * Highlights and focuses the first box. With a dialog, this also clears the window flags that
     * block input focus and asks for an always-visible keyboard. The keyboard is requested at once
     * only if the dialog is already showing; otherwise the request waits for onShow.
     */
    public void focus(Dialog dialog)
    {
        etTextArray[0].setFocusable(true);
        etTextArray[0].setFocusableInTouchMode(true);
        etTextArray[0].requestFocus();
        etTextArray[0].setBackgroundResource(R.drawable.bg_verify_et_primary);

        if(dialog != null)
        {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            if(dialog.isShowing())
                showInput();
            else
            {
                dialog.setOnShowListener(new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {
                        showInput();
                    }
                });
            }
        }
    }

    private void showInput()
    {
        InputMethodManager inputManager = (InputMethodManager)etTextArray[0].getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etTextArray[0], InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * tvTitle is null until get runs, or when the layout has no title view, so the call is then
     * ignored.
     */
    public void setTitle(String title)
    {
        if(tvTitle != null)
            tvTitle.setText(title);
    }

    public void setTip(String tip)
    {
        if(tvTip != null)
            tvTip.setText(tip);
    }

    private void initData()
    {
        // Clears any previous code so it cannot satisfy the check before the user types.
        this.insVerification.checkCodeStr = "";
        this.etTextArray = new EditText[4];
    }

    private void initView()
    {
        this.ivImage = (ImageView)root.findViewById(R.id.ins_verification_image);
        this.etTextArray[0] = (EditText)root.findViewById(R.id.ins_verification_text0);
        this.etTextArray[1] = (EditText)root.findViewById(R.id.ins_verification_text1);
        this.etTextArray[2] = (EditText)root.findViewById(R.id.ins_verification_text2);
        this.etTextArray[3] = (EditText)root.findViewById(R.id.ins_verification_text3);
        this.tvTitle = (TextView)root.findViewById(R.id.title);
        this.tvTip = (TextView)root.findViewById(R.id.tip);
    }

    private void combine()
    {
        ivImage.setImageBitmap(insVerification.decode());

        for(EditText et : etTextArray)
            setTextWatcher(et);
    }

    private void setTextWatcher(EditText et)
    {
        // Each box gets its own watcher instance, because the watcher keeps per-box state.
        et.addTextChangedListener(new TextWatcherWrapper(et));
        et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, boolean hasFocus)
            {
                // Re-highlights the box that gained focus, with offset 0. The cursor move is
                // posted 100 ms later, so it runs after the current focus event.
                if(hasFocus && v instanceof EditText)
                {
                    requestFocus((EditText)v, 0);
                    v.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((EditText)v).setSelection(((EditText)v).getText().length());
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Moves focus and highlight to the box offset places from editText: 1 is forward, -1 is back
     * and 0 is the same box. Other boxes get the normal background when i plus offset is in range.
     * If the target index falls outside 0..3, for example offset 1 from box 3, no box is focused.
     * commit always runs afterwards.
     */
    private void requestFocus(EditText editText, int offset)
    {
        synchronized(VerificationView.class)
        {
            int index = -1;
            for(int i = 0; i < etTextArray.length; i++)
            {
                if(i != index)
                {
                    if(i + offset < etTextArray.length && i + offset >= 0)
                        etTextArray[i].setBackgroundResource(R.drawable.bg_verify_et_normal);
                }

                if(etTextArray[i] == editText)
                {
                    index = i + offset;
                    if(index >= 0 && index < etTextArray.length)
                    {
                        etTextArray[index].setFocusable(true);
                        etTextArray[index].setFocusableInTouchMode(true);
                        etTextArray[index].requestFocus();
                        etTextArray[index].setBackgroundResource(R.drawable.bg_verify_et_primary);
                    }
                }
            }

            commit();
        }
    }

    /**
     * Concatenates the boxes in order, so a box still holding the placeholder character adds that
     * character too. The callback fires only when the check passes and a callback was given.
     */
    private void commit()
    {
        StringBuffer sb = new StringBuffer();
        for(EditText et : etTextArray)
            sb.append(et.getText().toString());

        insVerification.checkCodeStr = sb.toString();

        if(Tools.checkInsVerification(insVerification.checkCodeStr) && commitCB != null)
            commitCB.commit();
    }

    /**
     * Keeps one box to one character and drives focus movement. dataDirty marks a change of
     * length, and locked marks that the box holds the inserted placeholder.
     */
    class TextWatcherWrapper implements TextWatcher
    {
        EditText mEditText;
        boolean dataDirty;
        boolean locked;

        TextWatcherWrapper(EditText editText)
        {
            this.mEditText = editText;
            this.dataDirty = false;
            this.locked = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Typing into an empty box (count 0, after 1) sets dataDirty, while a same-length
            // replacement does not. This is suppressed while locked.
            dataDirty = after != count && !locked;

            if(locked)
            {
                // Deleting the placeholder from a locked box moves focus back one box and unlocks
                // it.
                requestFocus(mEditText, -1);
                locked = false;
            }
            else if(!dataDirty && s.length() > 0)
            {
                mEditText.setSelection(s.length());
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Keeps only the last character typed: "3" then "7" gives "37", which becomes "7". The
            // nested setText call runs this watcher again with one-character text.
            if(s.length() > 1)
            {
                dataDirty = false;
                mEditText.setText(String.valueOf(s.charAt(s.length() - 1)));
                mEditText.setSelection(1);
            }

            if(dataDirty)
            {
                dataDirty = false;
                // An emptied box gets one placeholder character. The listener is removed meanwhile
                // so the insertion does not re-enter here. locked makes the next deletion step
                // back.
                if(s.toString().length() == 0)
                {
                    locked = true;
                    mEditText.removeTextChangedListener(this);
                    mEditText.setText(new String(new char[]{ 65279 }));
                    mEditText.setSelection(1);
                    mEditText.addTextChangedListener(this);
                }
                else if(s.toString().length() == 1)
                    requestFocus(mEditText, 1);
            }

        }
    }
}
