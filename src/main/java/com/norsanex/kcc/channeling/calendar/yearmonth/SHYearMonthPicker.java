/*
 * Shows a modal dialog with a year wheel and a month wheel side by side, starting from the year
 * and month strings given to the constructor. The constructor parses both strings once, and each
 * show() call builds new pickers, a layout and an AlertDialog. Only the OK button reports back: it
 * calls the delegate once with the year as a plain decimal string and the month passed through
 * DateUtil.dateFormat. Cancel only dismisses the dialog, so the delegate is not called.
 */
package com.norsanex.kcc.channeling.calendar.yearmonth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.norsanex.kcc.channeling.framework.util.date.DateUtil;

public class SHYearMonthPicker {

	private Context context;
	private int year;
	private int month;
	private SHYearMonthPickerDelegate delegate;

	public interface SHYearMonthPickerDelegate {
		void onDateSelected(String year, String month);
	}

	public SHYearMonthPicker(Context context, String year, String month, SHYearMonthPickerDelegate delegate) {
		this.context = context;
		// Integer.parseInt throws NumberFormatException on empty or non-numeric text, so both
		// strings must be plain integers; "07" and "7" both parse to 7.
		this.year = Integer.parseInt(year);
		this.month = Integer.parseInt(month);
		this.delegate = delegate;
	}

	public void show() {
		final NumberPicker yearPicker = new NumberPicker(context);
		// The year wheel spans 101 values centred on the start year; for example, a start of 1000
		// gives 950 through 1050.
		yearPicker.setMinValue(year - 50);
		yearPicker.setMaxValue(year + 50);
		yearPicker.setValue(year);

		final NumberPicker monthPicker = new NumberPicker(context);
		// The month wheel is always 1 to 12, whatever year is chosen.
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setValue(month);

		// 년, 월 피커를 가로로 배치
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(yearPicker);
		layout.addView(monthPicker);

		new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The values are read when OK is clicked, so the delegate gets whatever
						// the user scrolled to, not the starting values.
						delegate.onDateSelected(String.valueOf(yearPicker.getValue()), DateUtil.dateFormat(monthPicker.getValue()));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

} // end \of SHYearMonthPicker
