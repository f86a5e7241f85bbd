package app.brarizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeliveryPickersTest {
    private DeliveryHostActivity host;
    private TextView date, time;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(DeliveryHostActivity.class).setup().get();
        date = host.findViewById(R.id.deliveryDateTxt);
        time = host.findViewById(R.id.deliveryTimeTxt);
    }

    private Dialog open(TextView view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void pickDate(Calendar day) {
        DatePickerDialog dialog = (DatePickerDialog) open(date);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) open(time);
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksADateAndATimeIntoTheHost() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(tomorrow);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
        assertEquals(day, date.getText().toString());
        assertEquals(day, date.getTag());

        pickTime(14, 5);
        assertEquals("14:05:00", time.getTag());
        assertEquals("02:05 PM", time.getText().toString());
    }

    @Test
    public void refusesAnEarlierTimeOnTodaysDate() {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -2);
        assumeTrue(earlier.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        pickDate(Calendar.getInstance());
        time.setText("11:00 PM");

        pickTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        assertEquals("", time.getText().toString());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.correct_time), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
