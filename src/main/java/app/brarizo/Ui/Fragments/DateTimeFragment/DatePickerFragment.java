/*
 * Shows a date picker that opens on today and disallows earlier days. It writes the chosen day as
 * yyyy-MM-dd into the host activity's deliveryDateTxt view, as both text and tag, and clears any
 * error shown there.
 */
package app.brarizo.Ui.Fragments.DateTimeFragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.brarizo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("deprecation")
    public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(Objects.requireNonNull(getActivity()), this, year, month, day);
        // The minimum is the current instant, so every day before today is greyed out.
        datePickerDialog.getDatePicker().setMinDate(calender.getTimeInMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.e("yea",year+"");
        Calendar calendar = Calendar.getInstance();
        // Zeroing first clears the milliseconds, which set(...) below leaves alone, so the date is
        // exactly local midnight of the chosen day.
        calendar.setTimeInMillis(0);
        calendar.set(year, month, day,0,0,0);
        Date chosenDate = calendar.getTime();

        // The month argument is zero-based, as Calendar expects, so month 2 formats as "03". The
        // fixed US English locale keeps the digits ASCII.
        String mDateSelected =new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US")).format(chosenDate);
        Log.e("yea//",mDateSelected+"");
        TextView textView = Objects.requireNonNull(getActivity()).findViewById(R.id.deliveryDateTxt);
        textView.setText(mDateSelected);
        textView.setTag(mDateSelected);
        textView.setError(null);

    }
}
