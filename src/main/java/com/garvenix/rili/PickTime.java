/*
 * Two-step picker that returns a chosen date and time to its caller. The date panel shows first,
 * its Next swaps it for the time panel, and the time panel's Cancel swaps back. The time panel's
 * Next reads both pickers, normalizes the text to yyyy-MM-dd HH:mm:ss and returns it as the
 * pick_time extra with RESULT_OK. Cancel on the date panel and the home button finish without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package com.garvenix.rili;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PickTime extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout pick_time_date;
    RelativeLayout pick_time_hour;
    DatePicker pick_time_date_date;
    TimePicker pick_time_hour_hour;
    /**
     * pick_date and pick_hour hold unpadded text for the two labels; the final result is rebuilt
     * from the pickers, not taken from these fields.
     */
    String pick_date;
    String pick_hour;
    TextView pick_time_date_show;
    TextView pick_time_hour_show;
    Button pick_time_date_cancel;
    Button pick_time_date_next;
    Button pick_time_hour_cancel;
    Button pick_time_hour_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_time);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("①选择日期 ②选择时间 ③确定");

        initView();

        pick_time_date.setVisibility(View.VISIBLE);
        pick_time_hour.setVisibility(View.GONE);

        // DatePicker months count from 0, hence the +1; month index 2 and day 5 show as 3-5.
        pick_date = pick_time_date_date.getYear() + "-"
                + (pick_time_date_date.getMonth() + 1) + "-"
                + pick_time_date_date.getDayOfMonth();
        pick_time_date_show.setText(pick_date);

        // Hours come back as 0 to 23, and minutes are not padded, so 9:07 shows as 9:7.
        pick_hour = pick_time_hour_hour.getCurrentHour() + ":"
                + pick_time_hour_hour.getCurrentMinute();
        pick_time_hour_show.setText(pick_hour);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every item, home included, still goes to the base handler, whose return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        pick_time_date_show = (TextView) findViewById(R.id.pick_time_date_show);
        pick_time_hour_show = (TextView) findViewById(R.id.pick_time_hour_show);

        pick_time_date = (RelativeLayout) findViewById(R.id.pick_time_date);
        pick_time_date_date = (DatePicker) findViewById(R.id.pick_time_date_date);

        //当选择一个日期之后，上面会显示对应的日期
        pick_time_date_date.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3,
                                       int i4, int i5, int i6, int i7) {
                pick_date = pick_time_date_date.getYear() + "-"
                        + (pick_time_date_date.getMonth() + 1) + "-"
                        + pick_time_date_date.getDayOfMonth();
                pick_time_date_show.setText(pick_date);
            }
        });

        pick_time_date_cancel = (Button) findViewById(R.id.pick_time_date_cancel);
        pick_time_date_cancel.setOnClickListener(this);
        pick_time_date_next = (Button) findViewById(R.id.pick_time_date_next);
        pick_time_date_next.setOnClickListener(this);

        pick_time_hour = (RelativeLayout) findViewById(R.id.pick_time_hour);

        pick_time_hour_hour = (TimePicker) findViewById(R.id.pick_time_hour_hour);

        pick_time_hour_hour.setOnTimeChangedListener(
                new TimePicker.OnTimeChangedListener() {
                    public void onTimeChanged(
                            TimePicker timePicker, int i, int i1) {
                        // The callback's hour and minute arguments are ignored; the label is read
                        // back from the picker.
                        pick_hour = pick_time_hour_hour.getCurrentHour() + ":"
                                + pick_time_hour_hour.getCurrentMinute();
                        pick_time_hour_show.setText(pick_hour);
                    }
                }
        );

        pick_time_hour_hour.setIs24HourView(true);

        pick_time_hour_cancel = (Button) findViewById(R.id.pick_time_hour_cancel);
        pick_time_hour_cancel.setOnClickListener(this);
        pick_time_hour_next = (Button) findViewById(R.id.pick_time_hour_next);
        pick_time_hour_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pick_time_date_cancel:
                finish();
                break;
            case R.id.pick_time_date_next:
                pick_time_date.setVisibility(View.GONE);
                pick_time_hour.setVisibility(View.VISIBLE);

                // Stored for the labels only; the pick_time_hour_next branch reads the picker
                // again.
                pick_date = pick_time_date_date.getYear() + "-"
                        + (pick_time_date_date.getMonth() + 1) + "-"
                        + pick_time_date_date.getDayOfMonth();
                break;
            case R.id.pick_time_hour_cancel:
                // The panels are only hidden and shown, so both pickers keep their values when the
                // user goes back to the date panel.
                pick_time_date.setVisibility(View.VISIBLE);
                pick_time_hour.setVisibility(View.GONE);
                break;
            case R.id.pick_time_hour_next:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                pick_date = pick_time_date_date.getYear() + "-"
                        + (pick_time_date_date.getMonth() + 1) + "-"
                        + pick_time_date_date.getDayOfMonth();
                // Seconds are fixed at 00, so the result always falls on a whole minute.
                pick_hour = pick_time_hour_hour.getCurrentHour() + ":"
                        + pick_time_hour_hour.getCurrentMinute() + ":00";
                String tempTime = pick_date+" "+pick_hour;
                Date oneDate = null;
                try {
                    // SimpleDateFormat accepts unpadded fields against this padded pattern, so
                    // text such as 3-5 9:7:00 for month, day and time parses, and format then
                    // yields 03-05 09:07:00.
                    oneDate = dateFormat.parse(tempTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tempTime = dateFormat.format(oneDate);
                System.out.println("tempTime="+tempTime);
                Intent i = new Intent();
                // The caller reads the normalized text from the pick_time extra.
                i.putExtra("pick_time", tempTime);
                setResult(RESULT_OK, i);
                finish();
                break;
            default:
                break;
        }
    }
}
