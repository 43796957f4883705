/*
 * Sends a date and time to a device, either built from six picker wheels or taken from the system
 * clock. Every picker reports changes to onScrollPositionChanged. A year or month change rebuilds
 * the day wheel through initDayLength, and any change then rebuilds mCustomTimeStr and its
 * preview. A Timer refreshes the system-time text every 250 ms from creation until onDestroy
 * cancels it. Both buttons pass a text in the REAL_DATA_FORMAT layout to uploadData, which parses
 * it back into six ints for TaskControl.doClockSetting. A successful reply shows an info dialog.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.SimplePickerView;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BTClockSettingActivity extends RootActivity implements View.OnClickListener,
        SimplePickerView.OnScrollPositionChangedListener {

    private Button mCancelBtn;

    private SimplePickerView mSPVYear;
    private SimplePickerView mSPVMonth;
    private SimplePickerView mSPVDay;
    private TextView mCustomTimeTip;
    private Button mCustomTimeBtn;

    private TextView mSystemTimeTip;
    private Button mSystemTimeBtn;
    /**
     * Created in onCreate and cancelled in onDestroy; its ticks run on the timer's own thread.
     */
    private Timer mSystemTimeTicker;

    private SimplePickerView mSPVHour;
    private SimplePickerView mSPVMinute;
    private SimplePickerView mSPVSecond;

    /**
     * Latest custom time text, built in the same layout as REAL_DATA_FORMAT so that uploadData can
     * parse it back.
     */
    private String mCustomTimeStr;

    /**
     * Pattern of year, month, day, hour, minute and second separated by Chinese unit characters.
     * Both onCustomTimeChanged and createSystemTimeStr must build text in this exact layout, or
     * parsing fails and nothing is sent.
     */
    private final SimpleDateFormat REAL_DATA_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_clock_setting_activity_layout);

        // 设置ActionBar部分
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleBarTitle = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.bt_clock_setting_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        /* 自定义时钟 */
        mSPVYear = (SimplePickerView) findViewById(R.id.bt_clock_setting_year);
        mSPVYear.setData(SimplePickerView.PRESET_YEAR);
        mSPVYear.setOnPositionChangedListener(this);

        mSPVMonth = (SimplePickerView) findViewById(R.id.bt_clock_setting_month);
        mSPVMonth.setData(SimplePickerView.PRESET_MONTH);
        mSPVMonth.setOnPositionChangedListener(this);

        mSPVDay = (SimplePickerView) findViewById(R.id.bt_clock_setting_day);
        mSPVDay.setOnPositionChangedListener(this);

        mCustomTimeTip = (TextView) findViewById(R.id.bt_clock_setting_custom_tip);
        mCustomTimeBtn = (Button) findViewById(R.id.bt_clock_setting_custom_btn);
        mCustomTimeBtn.setOnClickListener(this);

        mSystemTimeTip = (TextView) findViewById(R.id.bt_clock_setting_system_tip);
        mSystemTimeBtn = (Button) findViewById(R.id.bt_clock_setting_system_btn);
        mSystemTimeBtn.setOnClickListener(this);

        mSPVHour = (SimplePickerView) findViewById(R.id.bt_clock_setting_hour);
        mSPVHour.setData(SimplePickerView.PRESET_HOUR);
        mSPVHour.setOnPositionChangedListener(this);

        mSPVMinute = (SimplePickerView) findViewById(R.id.bt_clock_setting_minute);
        mSPVMinute.setData(SimplePickerView.PRESET_MINUTE);
        mSPVMinute.setOnPositionChangedListener(this);

        mSPVSecond = (SimplePickerView) findViewById(R.id.bt_clock_setting_second);
        mSPVSecond.setData(SimplePickerView.PRESET_SECOND);
        mSPVSecond.setOnPositionChangedListener(this);

        // The Date getters return the year minus 1900 and a month counted from 0, so both are
        // shifted into calendar values here.
        Date now = Calendar.getInstance().getTime();
        int year = now.getYear() + 1900;
        int month = now.getMonth() + 1;
        int day = now.getDate();
        int hour = now.getHours();
        int minute = now.getMinutes();
        int second = now.getSeconds();

        // Values become wheel positions by offset: year Y goes to position Y - 1900, and a month
        // or day goes to its value minus 1. For example, March goes to position 2, while hour,
        // minute and second use their value directly.
        mSPVYear.setPosition(year - 1900);
        mSPVMonth.setPosition(month - 1);
        mSPVHour.setPosition(hour);
        mSPVMinute.setPosition(minute);
        mSPVSecond.setPosition(second);

        // The day wheel gets its data only from initDayLength, so it must be filled for the
        // current month before its position is set.
        initDayLength(year, month);
        mSPVDay.setPosition(day - 1);

        // Builds the first custom text and its preview from the starting positions.
        onCustomTimeChanged();

        mSystemTimeTicker = new Timer();
        // Starts at once and then runs every 250 ms. The text is posted to the UI thread because
        // the task runs on the timer thread.
        mSystemTimeTicker.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        String now = createSystemTimeStr();
                        mSystemTimeTip.setText(now);
                    }
                });
            }
        }, 0, 250);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from posting updates to views after the activity is
        // destroyed.
        mSystemTimeTicker.cancel();
        super.onDestroy();
    }

    @Override
    public void onScrollPositionChanged(SimplePickerView spv, int oldPosition, int newPosition) {
        switch (spv.getId()) {
            case R.id.bt_clock_setting_year:
            case R.id.bt_clock_setting_month: {
                // Reads the old day position before initDayLength replaces the day data.
                int dayPosition = mSPVDay.getPosition();

                int daysLength = initDayLength(Integer.parseInt(mSPVYear.getValue()), Integer.parseInt(mSPVMonth.getValue()));
                // Keeps the day position when it still fits the new month and otherwise resets it
                // to the first day, not the last. For example, day 31 (position 30) followed by a
                // switch to a 30-day month gives 30 >= 30, so position 0. A return of -1 also
                // resets it to 0.
                int oriPosition = dayPosition < 0 ? 0 : dayPosition >= daysLength ? 0 : dayPosition;

                mSPVDay.setPosition(oriPosition);
            }
            // There is no break after the year and month case, so those changes also fall through
            // to rebuild the custom text.
            case R.id.bt_clock_setting_day:
            case R.id.bt_clock_setting_hour:
            case R.id.bt_clock_setting_minute:
            case R.id.bt_clock_setting_second: {
                onCustomTimeChanged();
            }
            break;

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.bt_clock_setting_custom_btn:
                // Sends the text composed from the wheels.
                uploadData(mCustomTimeStr);
                break;
            case R.id.bt_clock_setting_system_btn:
                // Builds a fresh system time when clicked instead of reusing the last displayed
                // tick.
                uploadData(createSystemTimeStr());
                break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent data) {
        super.handleReceiveMessage(data);

        if (data.hasExtra("clockSettingResponse")
                && data.getBooleanExtra("clockSettingResponse", false)) {
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    String responseMessage = getResources().getString(R.string.common_response) + "\n"
                            + getResources().getString(R.string.bt_clock_setting_response);
                    showInfoDialog(responseMessage);
                }
            });
        }
    }

    /**
     * 初始化某个月的天数
     */
    private int initDayLength(int year, int month) {
        // Gregorian leap rule: a year divisible by 4 is a leap year, except that a century year is
        // one only when it is also divisible by 400.
        if (month == 2) {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                mSPVDay.setData(SimplePickerView.PRESET_DAY_29);
                return 29;
            } else {
                mSPVDay.setData(SimplePickerView.PRESET_DAY_28);
                return 28;
            }
        } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            mSPVDay.setData(SimplePickerView.PRESET_DAY_31);
            return 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            mSPVDay.setData(SimplePickerView.PRESET_DAY_30);
            return 30;
        }
        // Any month outside 1 to 12 leaves the day data unchanged and returns -1.
        return -1;
    }

    /**
     * 当自定义的时间更改时，在预览框中更新
     */
    private void onCustomTimeChanged() {
        String year = mSPVYear.getValue();
        String month = mSPVMonth.getValue();
        String day = mSPVDay.getValue();
        String hour = mSPVHour.getValue();
        String minute = mSPVMinute.getValue();
        String second = mSPVSecond.getValue();
        mCustomTimeStr = year.concat("年").concat(month).concat("月").concat(day).concat("日 ")
                .concat(hour).concat("时").concat(minute).concat("分").concat(second).concat("秒");
        ThreadUtil.postOnUI(new Runnable() {
            @Override
            public void run() {
                mCustomTimeTip.setText(mCustomTimeStr);
            }
        });
    }

    /**
     * 上传时间设置
     */
    private void uploadData(String dateStr) {
        try {
            // Parses the text back into a Date and sends year, month (1 to 12), day, hour, minute
            // and second in that order. A ParseException is only printed, and nothing is sent.
            Date date = REAL_DATA_FORMAT.parse(dateStr);
            TaskControl.doClockSetting(this,
                    new int[]{
                            date.getYear() + 1900,
                            date.getMonth() + 1,
                            date.getDate(),
                            date.getHours(),
                            date.getMinutes(),
                            date.getSeconds()
                    });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成系统时间字符串
     */
    private String createSystemTimeStr() {
        Date now = Calendar.getInstance().getTime();
        int year = now.getYear() + 1900;
        int month = now.getMonth() + 1;
        int date = now.getDate();
        int hours = now.getHours();
        int minutes = now.getMinutes();
        int seconds = now.getSeconds();
        String yearStr = String.valueOf(year);
        // Every field except the year is zero-padded to two digits, so March becomes "03" and 7
        // seconds becomes "07".
        String monthStr = String.format("%02d", month);
        String dateStr = String.format("%02d", date);
        String hoursStr = String.format("%02d", hours);
        String minutesStr = String.format("%02d", minutes);
        String secondsStr = String.format("%02d", seconds);
        return yearStr.concat("年").concat(monthStr).concat("月").concat(dateStr).concat("日 ")
                .concat(hoursStr).concat("时").concat(minutesStr).concat("分").concat(secondsStr).concat("秒");
    }
}
