/*
 * Shows a calendar and adds memos to the picked day in the local BeiWang table. The picked date is
 * a zero-padded yyyy-MM-dd string. It starts as today and is replaced by each calendar tap, which
 * also opens OneDayDetail for that day; the lookup button opens the same screen. The add button
 * stores trimmed text as a text memo. The record button toggles a MediaRecorder whose null or
 * non-null state says whether recording is on, and stopping stores the file path and its whole
 * seconds as a voice memo. Each insert goes through DbManager and stamps the picked date with the
 * current time of day.
 */
package com.garvenix.rili;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.garvenix.rili.db.DbManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The calendar. Picking a day opens its memos in OneDayDetail; text and voice memos are added to
 * the picked day, which is today at start.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    CalendarView main_rili;
    Button main_btn_chakan;
    EditText main_wenben_edit;
    Button main_btn_tianjia;
    Button main_btn_luyin;
    //选中的日期 yyyy-MM-dd
    String pickDate;
    //录音机，不为空时正在录音
    MediaRecorder mediaRecorder;
    /**
     * Path of the file being recorded. It is set when recording starts and stored as the memo
     * content when it stops.
     */
    String luyinPath;
    /**
     * Value of SystemClock.elapsedRealtime at start. That clock is monotonic, so changing the wall
     * clock cannot skew the stored length.
     */
    long luyinKaishi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bmob.initialize(this, "YOUR_BMOB_APP_ID");

        main_rili = (CalendarView) findViewById(R.id.main_rili);
        main_btn_chakan = (Button) findViewById(R.id.main_btn_chakan);
        main_btn_chakan.setOnClickListener(this);
        main_wenben_edit = (EditText) findViewById(R.id.main_wenben_edit);
        main_btn_tianjia = (Button) findViewById(R.id.main_btn_tianjia);
        main_btn_tianjia.setOnClickListener(this);
        main_btn_luyin = (Button) findViewById(R.id.main_btn_luyin);
        main_btn_luyin.setOnClickListener(this);

        // Today in the same zero-padded shape that the listener below builds, so the button label
        // and OneDayDetail always see one date format.
        setPickDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        main_rili.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based, so month index 2 and day 5 become the parts
                // 03 and 05; %02d pads them to match the start date.
                setPickDate(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                // One tap both changes the date used for new memos and opens that day's memos.
                chakan();
            }
        });
    }

    private void setPickDate(String date) {
        pickDate = date;
        // The label carries the date, so the user can see which day new memos will go to.
        main_btn_chakan.setText("查看" + pickDate + "的备忘");
    }

    //打开选中日期的备忘
    private void chakan() {
        Intent i = new Intent(this, OneDayDetail.class);
        // OneDayDetail receives the day through the "date" extra.
        i.putExtra("date", pickDate);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_btn_chakan:
                chakan();
                break;
            case R.id.main_btn_tianjia:
                String wenben = main_wenben_edit.getText().toString().trim();
                // Text is trimmed first, so input of only spaces counts as empty and is refused
                // with a toast.
                if (wenben.equals("")) {
                    Toast.makeText(this, "备忘内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    // The yes/no strings flag a text memo; its length is 0 because no recording
                    // exists.
                    tianjia("yes", "no", wenben, 0);
                    main_wenben_edit.setText("");
                }
                break;
            case R.id.main_btn_luyin:
                // A null recorder means nothing is being recorded, so this button starts a
                // recording when null and otherwise stops it and saves it.
                if (mediaRecorder == null) {
                    kaishiLuyin();
                } else {
                    //停止录音，保存语音备忘
                    mediaRecorder.stop();
                    // The recorder is released and set back to null before saving, so the next tap
                    // starts a fresh recording.
                    mediaRecorder.release();
                    mediaRecorder = null;
                    main_btn_luyin.setText("开始录音");
                    // Length in whole seconds, truncated by long division: 3700 ms elapsed gives
                    // 3.
                    tianjia("no", "yes", luyinPath, (SystemClock.elapsedRealtime() - luyinKaishi) / 1000);
                }
                break;
        }
    }

    private void kaishiLuyin() {
        // Without RECORD_AUDIO, the tap only asks for the permission and returns. Recording starts
        // on a later tap once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        // Each recording gets a new file in app-private storage, named by the current
        // milliseconds.
        luyinPath = new File(getFilesDir(), System.currentTimeMillis() + ".amr").getPath();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires the source, then the output format, then the encoder, then the
        // output file, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(luyinPath);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // On a failed prepare the recorder is released and nulled, so the button stays in its
            // idle state and label.
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(this, "录音失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaRecorder.start();
        // The stop branch subtracts this start time to get the recording length.
        luyinKaishi = SystemClock.elapsedRealtime();
        main_btn_luyin.setText("停止录音");
    }

    //向选中的日期添加一条备忘，时间为选中的日期加上现在的时刻
    private void tianjia(String isWenBen, String isYuYin, String neirong, long luyinshichang) {
        // The memo time is the picked day plus the current clock time, so a memo added at 14:03:07
        // for day 05 ends in "-05 14:03:07".
        String shijian = pickDate + new SimpleDateFormat(" HH:mm:ss").format(new Date());
        // DbManager is bound to this context, opened, used for one parameterized insert and closed
        // again, once per memo.
        DbManager.getInstance(this);
        DbManager.open();
        // isInCloud starts as 'no', which is the value a later sync looks for; tixingshijian is
        // left empty.
        DbManager.zhixing("insert into BeiWang(isWenBen,isYuYin,isInCloud,neirong,luyinshichang,shijian,tixingshijian)"
                + " values(?,?,'no',?,?,?,'')", new Object[]{isWenBen, isYuYin, neirong, luyinshichang, shijian});
        DbManager.close();
        Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
    }
}
