/*
 * Builds a bare screen in code for the delivery picker tests: a LinearLayout with two TextViews,
 * each showing its picker fragment when tapped. DeliveryPickersTest finds them by id and reads the
 * date and time the pickers leave in their text and tag.
 */
package app.brarizo;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.brarizo.Ui.Fragments.DateTimeFragment.DatePickerFragment;
import app.brarizo.Ui.Fragments.DateTimeFragment.NewTimePickerFragment;

/**
 * The README's host of the delivery date and time pickers.
 */
public class DeliveryHostActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView date = new TextView(this);
        // With no layout inflated, these ids are the only way findViewById in the test reaches the
        // views.
        date.setId(R.id.deliveryDateTxt);
        date.setOnClickListener(v -> new DatePickerFragment().show(getSupportFragmentManager(), "date"));
        TextView time = new TextView(this);
        time.setId(R.id.deliveryTimeTxt);
        time.setOnClickListener(v -> new NewTimePickerFragment().show(getSupportFragmentManager(), "time"));
        LinearLayout layout = new LinearLayout(this);
        layout.addView(date);
        layout.addView(time);
        setContentView(layout);
    }
}
