package com.norsanex.kcc.channeling.calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.Toast;

import com.norsanex.R;
import com.norsanex.kcc.channeling.calendar.yearmonth.SHYearMonthPicker;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.framework.util.date.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows a day or year-month picker and reports the chosen date as text through the delegate;
 * fromDate and toDate remember the last from/to picks across calls; a rejected from pick clears fromDate.
 */
public class CalenderPicker {

    private CalenderPickerDelegate calenderPickerDelegate;
    private String fromDate = "";
    private String toDate = "";


    /**
     * Calendar Picker construct
     *
     * @param calenderPickerDelegate CalenderPickerDelegate
     */

    public CalenderPicker(CalenderPickerDelegate calenderPickerDelegate) {

        this.calenderPickerDelegate = calenderPickerDelegate;
    }


    /**
     * Call Calendar From Date
     *
     * @param context        Context
     * @param btnType        String
     * @param selectedInfo   String
     * @param NotSelectInfo  String
     * @param mDateFormat    String
     * @param dateFormatType DateFormatType
     */

    public void callCalendar(Context context, String btnType, String selectedInfo, String NotSelectInfo, String mDateFormat, CLConstants.DateFormatType dateFormatType) {

        // The pattern is adapted first so that "YYYY"/"DD" style inputs parse as calendar year and
        // day of month.
        SimpleDateFormat simpleDateFormatType = new SimpleDateFormat(formatDateFormat(mDateFormat));
        try {
            Calendar calendar;
            int year;
            int month;
            int day;

            calendar = Calendar.getInstance();
            // The dialog opens on selectedInfo; if it does not match the pattern, the
            // ParseException is caught below and no picker is shown.
            calendar.setTime(simpleDateFormatType.parse(selectedInfo));
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, matching DatePickerDialog, so it is passed through
            // unchanged here.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            switch (dateFormatType) {

                case FULL:

                    new DatePickerDialog(context, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                            // Builds "yyyy-MM-dd" from the picker's zero-based month, e.g. year
                            // 2023, month 0, day 5 gives "2023-01-05" when DateUtil.dateFormat
                            // pads to two digits.
                            String mCurrentDate = year + "-" + DateUtil.dateFormat(month + 1) + "-" + DateUtil.dateFormat(dayOfMonth);
                            // The resulting string is later parsed with simpleDateFormatType, so
                            // mDateFormat must describe this year-month-day shape.
                            dateCompareFromToSelect(context, btnType, mCurrentDate, NotSelectInfo, simpleDateFormatType);
                        }

                    }, year, month, day).show();

                    break;

                case YEAR_MONTH:

                    // The year-month picker takes a one-based month as text and its result goes
                    // straight to the delegate without any from/to check.
                    new SHYearMonthPicker(context, String.valueOf(year), String.valueOf((month + 1)), new SHYearMonthPicker.SHYearMonthPickerDelegate() {
                        @Override
                        public void onDateSelected(String year, String month) {

                            calenderPickerDelegate.onDateSet(year + "-" + month);
                        }
                    }).show();

                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call Compare Date
     *
     * @param context           Context
     * @param btnType           String
     * @param selectedFromTo    String
     * @param selectedToFrom    String
     * @param simpleDateFormat  simpleDateFormat
     */

    private void dateCompareFromToSelect(Context context, String btnType, String selectedFromTo, String selectedToFrom, SimpleDateFormat simpleDateFormat) {


        // Any btnType other than "from" is stored as the to date, but only "from" and "to" are
        // validated and reported below.
        if (btnType.equals("from")) {

            fromDate = selectedFromTo;
        } else {

            toDate = selectedFromTo;
        }

        switch (btnType) {

            case "from":
                // compare
                if (compareDate(selectedFromTo, selectedToFrom, simpleDateFormat) > 0) {
                    // A rejected from date is not kept for a later to check.
                    fromDate = "";
                    Toast.makeText(context, context.getString(R.string.select_date_again), Toast.LENGTH_SHORT).show();
                } else {
                    calenderPickerDelegate.onDateSet(selectedFromTo);
                }
                break;

            case "to":

                // Once both sides were picked in this instance, the stored pair is checked instead
                // of the passed bound.
                if (!fromDate.equals("") && !toDate.equals("")) {

                    if (compareDate(fromDate, toDate, simpleDateFormat) > 0) {
                        Toast.makeText(context, context.getString(R.string.select_date_again), Toast.LENGTH_SHORT).show();
                    } else {
                        calenderPickerDelegate.onDateSet(selectedFromTo);
                    }

                } else {

                    // Without a stored pair, a to date earlier than the passed from bound is
                    // rejected.
                    if (compareDate(selectedFromTo, selectedToFrom, simpleDateFormat) < 0) {
                        Toast.makeText(context, context.getString(R.string.select_date_again), Toast.LENGTH_SHORT).show();
                    } else {

                        calenderPickerDelegate.onDateSet(selectedFromTo);
                    }
                }
                break;
        }


    }

    /**
     * Call Calendar without Date
     *
     * @param context        Context
     * @param dateFormatType DateFormatType
     */

    public void callCalendar(Context context, CLConstants.DateFormatType dateFormatType) {

        // Both pickers open on the current date and report without any range check.
        switch (dateFormatType) {

            case FULL:

                new DatePickerDialog(context, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String dateFormat = year + "-" + DateUtil.dateFormat(month + 1) + "-" + DateUtil.dateFormat(dayOfMonth);
                        calenderPickerDelegate.onDateSet(dateFormat);
                    }

                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();

                break;

            case YEAR_MONTH:

                new SHYearMonthPicker(context, String.valueOf((Calendar.getInstance().get(Calendar.YEAR))), String.valueOf((Calendar.getInstance().get(Calendar.MONTH) + 1)), new SHYearMonthPicker.SHYearMonthPickerDelegate() {
                    @Override
                    public void onDateSelected(String year, String month) {


                        calenderPickerDelegate.onDateSet(year + "-" + month);
                    }
                }).show();
                break;
        }
    }


    /**
     * Date format from "YYYY-MM-DD" to "yyyy-MM-dd"
     *
     * @param mFormatDate String
     * @return result String
     */

    private String formatDateFormat(String mFormatDate) {

        // Only "YYYY" and "DD" are rewritten; e.g. "YYYY-MM-DD" becomes "yyyy-MM-dd", other
        // letters are left as given.
        return mFormatDate.replace("YYYY", "yyyy").replace("DD", "dd");
    }


    /**
     * Compare Date - 1 if date1 is later than date2, -1 if earlier, 0 if equal or if either does
     * not parse (an empty other bound sets no limit)
     *
     * @param date1            String
     * @param date2            String
     * @param simpleDateFormat SimpleDateFormat
     * @return result int
     */

    private int compareDate(String date1, String date2, SimpleDateFormat simpleDateFormat) {

        Date startDate = null;
        Date enDate = null;

        try {
            startDate = simpleDateFormat.parse(date1);
            enDate = simpleDateFormat.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        if (startDate.getTime() < enDate.getTime()) {
            return -1;
        } else if (startDate.getTime() > enDate.getTime()) {
            return 1;
        } else {
            return 0;
        }

    }


    public interface CalenderPickerDelegate {
        void onDateSet(String date);
    }


}
