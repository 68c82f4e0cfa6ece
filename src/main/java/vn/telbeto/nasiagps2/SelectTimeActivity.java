/*
 * Lets the user choose a time window for one vehicle's history and passes it to HistoryActivity as
 * a ready-made query fragment of the form "&tbegin=…&tend=…". A radio group sets TimeSelect: the
 * last 1, 2 or 3 hours before OK is pressed, or a custom range. The custom range is read from date
 * and time labels that the user edits through picker dialogs. The labels start at today with 00:00
 * and 23:59, so an untouched custom range covers the current day. The login extras and the car ID
 * and name from the incoming Intent are forwarded unchanged.
 */
package vn.telbeto.nasiagps2;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectTimeActivity extends AppCompatActivity {
    private Button btnOK;
    /**
     * These are static, so every instance shares them. They are set from the clock in onCreate and
     * serve only as the initial time shown by the time pickers.
     */
    static  int hour;
    static  int min;
    private Calendar c;
    /**
     * Captured once in onCreate, so the date pickers always open on that date rather than on a
     * label's current text. month is 0-based, as DatePickerDialog expects.
     */
    private int year,month,day;
    private TextView lblDateStart,lblDateEnd;
    private TextView lblTimeStart,lblTimeEnd;
    private RadioGroup selTime;
    /**
     * 1 means the last hour. It stays 1 if the radio selection never changes, and the OK handler
     * treats any value other than 2, 3 or 4 the same way.
     */
    private int TimeSelect = 1;
    private SimpleDateFormat df;
    private String timeSEL = "";
    private String mUsername, mPassword,mDomain;
    private String mCarId, mCarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        Intent myIntent = getIntent(); // gets the previously created intent
        mUsername = myIntent.getStringExtra("user");
        mPassword = myIntent.getStringExtra("pass");
        mDomain = myIntent.getStringExtra("domain");
        mCarId = myIntent.getStringExtra("carid");
        mCarName = myIntent.getStringExtra("carname");
        c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // The same yyyy-MM-dd pattern that the date pickers later write into the labels, so the OK
        // handler always sees one format.
        df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        lblDateStart = findViewById(R.id.lblDateStart);
        lblDateStart.setText(formattedDate);
        lblDateEnd = findViewById(R.id.lblDateEnd);
        lblDateEnd.setText(formattedDate);
        lblTimeStart = findViewById(R.id.lblTimeStart);
        // The defaults cover the whole current day, which is what a custom range gives before any
        // picker is used.
        lblTimeStart.setText("00:00");
        lblTimeEnd = findViewById(R.id.lblTimeEnd);
        lblTimeEnd.setText("23:59");
        selTime= findViewById(R.id.selTime);
        selTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside the four known buttons leaves TimeSelect unchanged.
                int checkRadioBId = group.getCheckedRadioButtonId();

                //check which radio button was clicked
                if(checkRadioBId == R.id.hour1){
                    TimeSelect = 1;
                }
                else if(checkRadioBId == R.id.hour2){
                    TimeSelect = 2;
                }
                else if(checkRadioBId == R.id.hour3){
                    TimeSelect = 3;
                }
                else if(checkRadioBId == R.id.hourRange){
                    TimeSelect = 4;
                }
            }
        });
        lblDateStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog dd = new DatePickerDialog(SelectTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            // monthOfYear is 0-based, so 1 is added. The string is not
                            // zero-padded: month index 2 and day 5 give "-3-5", which the lenient
                            // parse accepts and format pads to "-03-05".
                            String dateInString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            Date date = formatter.parse(dateInString);
                            lblDateStart.setText(formatter.format(date));
                        }
                        catch (Exception ce) {
                        }

                    }
                }, year, month, day);
                dd.show();
            }
        });

        lblTimeStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog td = new TimePickerDialog(SelectTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            // Pads to two digits, so hour 7 and minute 5 become "07:05".
                            String HH = String.format("%02d", hourOfDay);
                            String MM = String.format("%02d", minute);
                            lblTimeStart.setText(HH + ":" + MM);
                        }
                        catch (Exception ce) {
                            lblTimeStart.setText("00:00");
                        }

                    }
                },hour,min, DateFormat.is24HourFormat(SelectTimeActivity.this));
                td.show();
            }
        });

        lblDateEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog dd = new DatePickerDialog(SelectTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            // Same unpadded build and reformat as the start date, applied to the
                            // end label.
                            String dateInString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            Date date = formatter.parse(dateInString);
                            lblDateEnd.setText(formatter.format(date));
                        }
                        catch (Exception ce) {
                        }

                    }
                }, year, month, day);
                dd.show();
            }
        });

        lblTimeEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog td = new TimePickerDialog(SelectTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            String HH = String.format("%02d", hourOfDay);
                            String MM = String.format("%02d", minute);
                            lblTimeEnd.setText(HH + ":" + MM);
                        }
                        catch (Exception ce) {
                            lblTimeEnd.setText("00:00");
                        }
                    }
                },hour,min, DateFormat.is24HourFormat(SelectTimeActivity.this));
                td.show();
            }
        });

        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local pattern includes time and seconds and hides the date-only field df
                // inside this handler.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A new Calendar makes each relative window end at the moment OK is pressed.
                c = Calendar.getInstance();
                String timeEnd="";
                String timeStart="";
                if(TimeSelect==2){
                    // Spaces become %20 because the result is added directly to a URL query;
                    // colons are left as they are.
                    timeEnd = df.format(c.getTime()).replaceAll(" ","%20");
                    // Going back in hours also crosses midnight: pressing OK at 01:30 gives a
                    // start of 23:30 on the previous day.
                    c.add(Calendar.HOUR,-2);
                    timeStart = df.format(c.getTime()).replaceAll(" ","%20");
                    timeSEL = "&tbegin="+timeStart+"&tend="+timeEnd;
                }
                else if(TimeSelect==3){
                    timeEnd = df.format(c.getTime()).replaceAll(" ","%20");
                    c.add(Calendar.HOUR,-3);
                    timeStart = df.format(c.getTime()).replaceAll(" ","%20");
                    timeSEL = "&tbegin="+timeStart+"&tend="+timeEnd;
                }
                else if(TimeSelect==4){
                    // The custom range is built from the label text with seconds fixed at ":00",
                    // so an end of 23:59 becomes 23:59:00. Nothing checks that the start is before
                    // the end.
                    timeStart = lblDateStart.getText()+"%20"+lblTimeStart.getText()+":00";
                    timeEnd = lblDateEnd.getText()+"%20"+lblTimeEnd.getText()+":00";
                    timeSEL = "&tbegin="+timeStart+"&tend="+timeEnd;
                }
                else{
                    timeEnd = df.format(c.getTime()).replaceAll(" ","%20");
                    c.add(Calendar.HOUR,-1);
                    timeStart = df.format(c.getTime()).replaceAll(" ","%20");
                    timeSEL = "&tbegin="+timeStart+"&tend="+timeEnd;
                }

                Intent i = new Intent(SelectTimeActivity.this, HistoryActivity.class);
                i.putExtra("user", mUsername);
                i.putExtra("pass", mPassword);
                i.putExtra("domain", mDomain);
                i.putExtra("carname", mCarName);
                i.putExtra("carid", mCarId);
                // Only the combined timeSEL string is sent, as the "time" extra. It begins with
                // "&" so it can follow other query parameters directly.
                i.putExtra("time", timeSEL);
                startActivity(i);
                // Closing this screen means pressing Back from the history screen skips the time
                // picker.
                finish();
            }
        });
    }
}
