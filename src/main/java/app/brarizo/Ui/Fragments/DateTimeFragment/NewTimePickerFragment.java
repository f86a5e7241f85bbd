/*
 * Shows a time picker for a delivery time and checks the pick against the yyyy-MM-dd date in the
 * activity's deliveryDateTxt view, the clock and a lead time in minutes. An accepted time is one
 * at least about leadTime minutes past now, measured to the minute. It goes into deliveryTimeTxt
 * as 12-hour text and as a "HH:mm:00" tag through SetTimeHelf. A refused time shows an error
 * dialog and empties the time text. If the date view holds no parsable date, the pick is ignored.
 */
package app.brarizo.Ui.Fragments.DateTimeFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import app.brarizo.Manager.DialogManager;
import app.brarizo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class NewTimePickerFragment extends DialogFragment

        implements TimePickerDialog.OnTimeSetListener {
    private int min1, hours;
    /**
     * Minutes a chosen time must lie beyond now. At the default of 0, any time from the current
     * minute on passes.
     */
    private int leadTime = 0;

    public NewTimePickerFragment() {

    }

    /**
     * With leadTime 30, for example, anything earlier than half an hour from now is refused.
     */
    public NewTimePickerFragment(int leadTime) {
        this.leadTime = leadTime;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar c = Calendar.getInstance();

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Opens on the current hour and minute, in 24-hour mode when the device uses it.
        return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        final Calendar calendar = Calendar.getInstance();
        TextView timeTxt = Objects.requireNonNull(getActivity()).findViewById(R.id.deliveryTimeTxt);
        TextView dateTxt = Objects.requireNonNull(getActivity()).findViewById(R.id.deliveryDateTxt);
        // Read as text. An empty or unparsable value makes parse throw, and the catch below leaves
        // both views untouched.
        String AppointmentDate = dateTxt.getText().toString();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US"));

        try {
            Date startDate = sdf.parse(AppointmentDate);
            Date currentDate = new Date();

            // Date.compareTo returns 1 only when now is after midnight of the chosen day. For a
            // day no earlier than today, that means today, so hour and minute decide. Otherwise
            // the later-day branch below runs.
            if (currentDate.compareTo(startDate) == 1) {
                if (hourOfDay < calendar.get(Calendar.HOUR_OF_DAY)) {
//             Hour selected is earlier than the current hour
                    DialogManager.showErrorDialog(getActivity(), getString(R.string.correct_time));
                    timeTxt.setText("");
                } else if (hourOfDay == calendar.get(Calendar.HOUR_OF_DAY)) {
//                     Same hour, compare the minutes
                    if (minute < calendar.get(Calendar.MINUTE)) {

                        DialogManager.showErrorDialog(getActivity(), getString(R.string.correct_time));
                        timeTxt.setText("");
                    } else {
                        // Compared from the start of the current minute, so picking the current
                        // minute is not refused for the seconds gone since the top.
                        Calendar dateTime = Calendar.getInstance();
                        dateTime.set(Calendar.SECOND, 0);
                        dateTime.set(Calendar.MILLISECOND, 0);
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        long leadTimeMillis = leadTime * 60 * 1000;
                        // calendar keeps the current seconds while dateTime is cut to the minute,
                        // so this passes whenever the minute is not earlier. With now 10:15:40 and
                        // lead 30, picking 10:44 gives 10:44:40 < 10:45:00 and is refused, while
                        // 10:45 gives 10:45:40 and is accepted.
                        if (calendar.getTimeInMillis() >= dateTime.getTimeInMillis()) {
                            // A time inside the lead window is refused like an earlier one.
                            if (calendar.getTimeInMillis() >= dateTime.getTimeInMillis() + leadTimeMillis) {
                                // hour12 maps 0 and 12 to 12: hourOfDay 0 with minute 5 shows
                                // "12:05 AM", and 14 shows "02:05 PM". SetTimeHelf then rewrites
                                // the text from the same hour and minute and sets the tag.
                                int hour12 = hourOfDay % 12;
                                timeTxt.setText(String.format("%02d:%02d %s", hour12 == 0 ? 12 : hour12, minute, hourOfDay >= 12 ? "PM" : "AM"));
                                SetTimeHelf(hourOfDay + ":" + minute, timeTxt);
                            } else {
                                DialogManager.showErrorDialog(getActivity(), getString(R.string.correct_time));
                                timeTxt.setText("");
                            }

                        } else {
                            DialogManager.showErrorDialog(getActivity(), getString(R.string.error_time));
                            timeTxt.setText("");
                        }

                    }
                } else {
//                     Hour selected is later than the current hour
                    Calendar dateTime = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);


                    long leadTimeMillis = leadTime * 60 * 1000;

                    // Here both calendars carry the current seconds, so the gap is whole minutes.
                    // With now 10:50:20 and lead 30, 11:20 is accepted and 11:19 refused.
                    if (calendar.getTimeInMillis() >= dateTime.getTimeInMillis() + leadTimeMillis) {
                        int hour12 = hourOfDay % 12;
                        timeTxt.setText(String.format("%02d:%02d %s", hour12 == 0 ? 12 : hour12, minute, hourOfDay >= 12 ? "PM" : "AM"));
                        SetTimeHelf(hourOfDay + ":" + minute, timeTxt);
                    } else {
                        DialogManager.showErrorDialog(getActivity(), getString(R.string.correct_time));
                        timeTxt.setText("");
                    }
                }
            } else {
//                Selected date is in the future


                long curTime = System.currentTimeMillis() + leadTime * 60 * 1000;
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // The pick is rebuilt as text, the date text plus e.g. " 02:05 PM", and parsed
                // back. This drops the seconds calendar still holds, so chosenTime falls exactly
                // on the minute of the chosen day.
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a", new Locale("en", "US"));
                String chosenDateTime = dateTxt.getText().toString() + " " + format.format(calendar.getTimeInMillis());
                SimpleDateFormat sdfH = new SimpleDateFormat("yyyy-MM-dd hh:mm a", new Locale("en", "US"));


                long chosenTime = sdfH.parse(chosenDateTime).getTime();
                if (chosenTime >= curTime) {
                    int hour12 = hourOfDay % 12;
                    timeTxt.setText(String.format("%02d:%02d %s", hour12 == 0 ? 12 : hour12, minute, hourOfDay >= 12 ? "PM" : "AM"));
                    SetTimeHelf(hourOfDay + ":" + minute, timeTxt);
                } else {
                    DialogManager.showErrorDialog(getActivity(), getString(R.string.correct_time));
                    timeTxt.setText("");
                }

            }

        } catch (ParseException e) {
            // A failed parse only prints the trace: no dialog is shown and the time view keeps its
            // text.
            e.printStackTrace();
        }


    }

    @SuppressWarnings("deprecation")
    public static String getDateChat(long milliSeconds) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(milliSeconds);

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy   hh:mm a");

        System.out.println(mCalendar.getTime());
        return formatter.format(mCalendar.getTime());
    }

    /**
     * Expects a 24-hour "hour:minute" string built from ints, such as "14:5". Lenient parsing
     * reads the unpadded minute as 05, so the text becomes "02:05 PM" in the default locale and
     * the tag "14:05:00".
     */
    public void SetTimeHelf(String fristTime, TextView txtTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm", new Locale("en", "US"));
            Date date = sdf.parse(fristTime);
            System.out.println(date);
            String formated = new SimpleDateFormat("hh:mm a").format(date);
            txtTime.setTag(new SimpleDateFormat("HH:mm", new Locale("en", "US")).format(date)+":00");
            txtTime.setText(formated);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * "hh:mm a" gives a 12-hour value with its marker, e.g. "02:05 PM". Returns "" if parsing fails.
     */
    public String FristTimeHelf(String fristTime) {
        String time = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date date = sdf.parse(fristTime);
            System.out.println(date);
            // K is the 0-11 hour, so "14:05" logs "2:05" and "12:05" logs "0:05".
            Log.e("SimpleDateFormat", " " + new SimpleDateFormat("K:mm").format(date));
            time = new SimpleDateFormat("hh:mm a").format(date) + "";

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


}
