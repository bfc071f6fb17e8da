/*
 * Stand-in for the date picker library's DatePicker view: a plain month of day buttons with
 * previous and next month buttons. A tapped day goes to onDatePicked as yyyy-MM-dd.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends LinearLayout {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final TextView mTitle;
    private final GridLayout mDays;
    private int mYear;
    private int mMonth;
    private DPMode mMode = DPMode.SINGLE;
    private OnDatePickedListener mListener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(monthButton(context, "<", -1));
        mTitle = new TextView(context);
        header.addView(mTitle);
        header.addView(monthButton(context, ">", 1));
        addView(header);
        mDays = new GridLayout(context);
        mDays.setColumnCount(7);
        addView(mDays);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    private Button monthButton(Context context, String text, final int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int months = mYear * 12 + mMonth - 1 + step;
                setDate(months / 12, months % 12 + 1);
            }
        });
        return button;
    }

    /** Shows the given month; month counts from 1. */
    public void setDate(int year, int month) {
        mYear = year;
        mMonth = month;
        mTitle.setText(String.format(Locale.US, "%04d-%02d", year, month));
        mDays.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            final String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
            Button button = new Button(getContext());
            button.setText(String.valueOf(day));
            // In this stub each day is a Button tagged with its date so tests can find and tap it,
            // unlike the library's picker, which draws its days on its own view.
            button.setTag(date);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMode != DPMode.NONE && mListener != null) {
                        mListener.onDatePicked(date);
                    }
                }
            });
            mDays.addView(button);
        }
    }

    public void setMode(DPMode mode) {
        mMode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        mListener = listener;
    }
}
