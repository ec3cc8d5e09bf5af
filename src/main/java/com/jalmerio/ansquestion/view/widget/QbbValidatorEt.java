package com.jalmerio.ansquestion.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalmerio.ansquestion.R;

/**
 * Phone-number field of the login and withdraw screens: holds an EditText with the id
 * R.id.qbbValidatorEt (11 digits at most). A child with that id given in XML is used as is;
 * otherwise one is created.
 */
public class QbbValidatorEt extends LinearLayout {

    private EditText editText;

    public QbbValidatorEt(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public QbbValidatorEt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getQbbValidatorEt();
    }

    public EditText getQbbValidatorEt() {
        if (editText == null) {
            View child = findViewById(R.id.qbbValidatorEt);
            if (child instanceof EditText) {
                editText = (EditText) child;
            } else {
                editText = new EditText(getContext());
                editText.setId(R.id.qbbValidatorEt);
                editText.setBackground(null);
                editText.setSingleLine();
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                editText.setHint("请输入手机号码");
                addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        return editText;
    }

    /** Fills in the text, with the cursor after it; null clears the field. */
    public void setInputText(String text) {
        EditText et = getQbbValidatorEt();
        et.setText(text == null ? "" : text);
        et.setSelection(et.getText().length());
    }

    public void setPhoneNum(String phone) {
        setInputText(phone);
    }

    /** Gives the field the rounded light-grey box of the login input. */
    public void showTopLoginButtonBg() {
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.parseColor("#FFF5F5F7"));
        box.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        setBackground(box);
    }
}
