// Stand-in for SuperTextView 2.x (com.allen.library, not served by any reachable registry): only the members this app calls.
package com.allen.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * 设置项一行：左边标题、右边文字，需要时右边是一个开关（第一次设置开关状态或监听时加上）。
 * 布局里的 android:text / android:textColor / android:textSize 作用于左边标题。
 * 用 Java 写：Kotlin 调用方既写 setRightString(..) 也写 rightString = ..，后者要求 void 的 setter 配 getter。
 */
public class SuperTextView extends RelativeLayout {

    private final TextView mLeftView;
    private final TextView mRightView;
    private Switch mSwitch;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int margin = (int) dp(15);
        mLeftView = new TextView(context);
        mLeftView.setId(View.generateViewId());
        mLeftView.setTextColor(Color.parseColor("#373737"));
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLp.addRule(ALIGN_PARENT_START);
        leftLp.addRule(CENTER_VERTICAL);
        leftLp.setMarginStart(margin);
        addView(mLeftView, leftLp);

        mRightView = new TextView(context);
        mRightView.setId(View.generateViewId());
        mRightView.setTextColor(Color.parseColor("#999999"));
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLp.addRule(ALIGN_PARENT_END);
        rightLp.addRule(CENTER_VERTICAL);
        rightLp.setMarginEnd(margin);
        addView(mRightView, rightLp);

        // obtainStyledAttributes 要求属性 id 升序
        int[] attrIds = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};
        TypedArray a = context.obtainStyledAttributes(attrs, attrIds);
        if (a.hasValue(0)) mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
        ColorStateList color = a.getColorStateList(1);
        if (color != null) mLeftView.setTextColor(color);
        CharSequence text = a.getText(2);
        if (text != null) mLeftView.setText(text);
        a.recycle();
    }

    public String getLeftString() {
        return mLeftView.getText().toString();
    }

    public void setLeftString(CharSequence string) {
        mLeftView.setText(string);
    }

    public CharSequence getRightString() {
        return mRightView.getText();
    }

    public void setRightString(CharSequence string) {
        mRightView.setText(string);
    }

    /** 右边的开关；还没有时加上，右边文字移到开关左侧 */
    public Switch getSwitch() {
        if (mSwitch == null) {
            mSwitch = new Switch(getContext());
            mSwitch.setId(View.generateViewId());
            LayoutParams switchLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            switchLp.addRule(ALIGN_PARENT_END);
            switchLp.addRule(CENTER_VERTICAL);
            switchLp.setMarginEnd((int) dp(15));
            addView(mSwitch, switchLp);
            LayoutParams rightLp = (LayoutParams) mRightView.getLayoutParams();
            rightLp.removeRule(ALIGN_PARENT_END);
            rightLp.addRule(START_OF, mSwitch.getId());
            mRightView.setLayoutParams(rightLp);
        }
        return mSwitch;
    }

    /** 设置开关状态；状态有变化时会回调开关监听（与手动拨动相同） */
    public void setSwitchIsChecked(boolean checked) {
        getSwitch().setChecked(checked);
    }

    public void setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        getSwitch().setOnCheckedChangeListener(listener);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
