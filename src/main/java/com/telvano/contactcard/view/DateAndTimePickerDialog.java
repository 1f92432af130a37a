/*
 * A date-and-time dialog built on AlertDialog that holds a DatePicker and a 24-hour TimePicker,
 * with their NumberPicker columns resized when the dialog is created. The constructor builds the
 * views and then calls setCurrent, so the pickers and the working Calendar start from the caller's
 * value. Each picker change is written into that Calendar, and the positive button hands it to the
 * callback.
 */
package com.telvano.contactcard.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期和时间选择对话框
 */
public class DateAndTimePickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    private View view;
    private DatePicker dp;
    private TimePicker tp;
    private Calendar mSetting;
    private OnDateAndTimeSetListener mCallBack;

    public DateAndTimePickerDialog(Context context, OnDateAndTimeSetListener callBack, Calendar calendar) {
        // Theme 0 lets AlertDialog take its default dialog theme from the context.
        this(context, 0 , callBack, calendar);
    }

    public DateAndTimePickerDialog(Context context, int theme,
                                   OnDateAndTimeSetListener callBack,
                                   Calendar calendar) {
        super(context, theme);
        mCallBack = callBack;
        initView();
        // Must come after initView because setCurrent uses dp and tp; it also replaces the
        // Calendar that initView created.
        setCurrent(calendar);
    }

    private void initView() {
        mSetting = Calendar.getInstance();
        Context _context = getContext();
        setTitle("日期时间设置");
        setButton(BUTTON_POSITIVE, "设置", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
        setIcon(0);

        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.view_datetimepicker, null);
        setView(view);
        dp = (DatePicker) view.findViewById(R.id.dp);
        tp = (TimePicker) view.findViewById(R.id.tp);
        tp.setIs24HourView(true);

        // Widths are in dp and converted by CommonUtil.dip2px: 40 for each time column, 60 for
        // each date column.
        resizePikcer(tp, 40);  // 调整TimePicker的大小
        resizePikcer(dp, 60); // 调整DatePicker的大小
    }

    private void resizePikcer(FrameLayout tp, int width) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np, width);
        }
    }

    /**
     * 得到viewGroup里面的numberpicker组件
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = null;
        if (null == npList) {
            npList = new ArrayList<>();
        }
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * 调整numberpicker大小
     */
    private void resizeNumberPicker(NumberPicker np, int width) {
        // Each picker gets a fixed width, a wrapped height and zero side margins, replacing its
        // earlier layout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(getContext(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(CommonUtil.dip2px(getContext(), 0) ,0, CommonUtil.dip2px(getContext(), 0), 0);
        np.setLayoutParams(params);
    }

    /**
     * 通过日期初始化控件
     *
     * @param calendar 初始日期时间
     */
    public void setCurrent(Calendar calendar) {
        // The dialog keeps a copy of the caller's Calendar. Picker changes write into the copy
        // straight away, whichever button is pressed.
        this.mSetting = (Calendar) calendar.clone();
        dp.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                this);
        tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Registered after the initial hour and minute are set, so on the first call those values
        // do not come back through onTimeChanged.
        tp.setOnTimeChangedListener(this);
    }

    public Calendar getSetting() {
        // Returns the working Calendar itself rather than a copy, so any change the caller makes
        // also changes the dialog's value.
        return mSetting;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so March arrives as 2 and is stored as
        // is.
        mSetting.set(Calendar.YEAR, year);
        mSetting.set(Calendar.MONTH, monthOfYear);
        mSetting.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay runs from 0 to 23, matching the 24-hour picker and HOUR_OF_DAY.
        mSetting.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mSetting.set(Calendar.MINUTE, minute);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled; the negative button just lets the dialog close. The
        // callback receives the inflated picker layout and the working Calendar.
        switch (which) {
            case BUTTON_POSITIVE:
                mCallBack.onDateAndTimeSet(view, getSetting());
                break;
        }
    }

    public interface OnDateAndTimeSetListener {
        void onDateAndTimeSet(View view, Calendar selectedDate);
    }
}
