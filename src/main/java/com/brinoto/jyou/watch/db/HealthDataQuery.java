/*
 * Reads per-user sleep, step and heart-rate figures from the sleep, step and heart tables that
 * DatabaseHelper creates, building each query as SQL text with String.format or concatenation.
 * Instance methods filter on netUserId, which the constructor stores as a ready-quoted literal.
 * The three static today-sleep methods take a raw id and quote it themselves. Each method opens a
 * cursor, reads the single aggregate row or every row of a list, and closes it before returning.
 * Day ranges compare create_time as text, so they hold only while stored times sort as date
 * strings in time order.
 */
package com.brinoto.jyou.watch.db;

import android.database.Cursor;

import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.WidgetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HealthDataQuery {
    /**
     * Captured when the object is built, so a DatabaseHelper must already have been constructed or
     * every instance query here meets a null helper.
     */
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    /**
     * SimpleDateFormat is not thread-safe and these are shared by all methods, so one instance
     * should be used from one thread at a time.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Holds the id with its surrounding quotes, for example '42' for the id 42, which is why the
     * formats below insert it with a bare %s.
     */
    private String netUserId;
    /**
     * Shared and reset by getWeeklyAndMonthlyStats on each call.
     */
    private Calendar calendar = Calendar.getInstance();

    public HealthDataQuery(String netUserId) {
        // An empty id becomes the literal 'notlogin', so queries then match only rows whose
        // net_user_id is that text; a null id throws here.
        if (netUserId.equals("")) {
            this.netUserId = "'notlogin'";
        } else {
            // quotes are doubled so the id stays a single SQL string literal
            this.netUserId = "'" + netUserId.replace("'", "''") + "'";
            LogUtil.logErrorWithTag("date", "netUserId-->>>" + netUserId);
        }
    }

    /**
     * Sums today's type-2 sleep_time between 00:00:00 and 23:59:00 inclusive, so a row stamped
     * 23:59:30 sorts after the upper bound and is left out. Locale.US keeps %d as ASCII digits,
     * and String.valueOf turns a null id into the text null before its quotes are doubled.
     */
    public static int getTodaySleepTime(String net_user_id) {
        Calendar calendar = Calendar.getInstance();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(String.format(" %s >= '%s' and %s <= '%s' ", new Object[]{"create_time", AppUtil.formatDate(calendar.getTime()) + " 00:00:00", "create_time", AppUtil.formatDate(calendar.getTime()) + " 23:59:00"}));
        int result = 0;
        String sql = String.format(Locale.US, "select sum(%s) from %s where %s = %d and %s and %s = '%s'", new Object[]{"sleep_time", "sleep", "sleep_type", Integer.valueOf(2), sBuilder.toString(), "net_user_id", String.valueOf(net_user_id).replace("'", "''")});
        LogUtil.logError("\uff0d-->\u3000sql today :" + sql);
        Cursor cursor = DatabaseHelper.getInstance().query(sql);
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same day window as getTodaySleepTime but for sleep_type 3, with the SQL built by
     * concatenation.
     */
    public static int getTodayDeepSleepTime(String net_user_id) {
        Date today = new Date();
        String today_first_zero = AppUtil.formatDate(today) + " 00:00:00";
        String today_end_zero = AppUtil.formatDate(today) + " 23:59:00";
        String sql_today_deep_sleep = "select sum(sleep_time) from sleep where  net_user_id='" + String.valueOf(net_user_id).replace("'", "''") + "' and sleep_type= 3 and create_time>= '" + today_first_zero + "' and create_time<='" + today_end_zero + "'";
        Cursor cursor = DatabaseHelper.getInstance().query(sql_today_deep_sleep);
        int result = 0;
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Counterpart for sleep_type 1 over the same window.
     */
    public static int getTodayLightSleepTime(String net_user_id) {
        Date today = new Date();
        String today_first_zero = AppUtil.formatDate(today) + " 00:00:00";
        String today_end_zero = AppUtil.formatDate(today) + " 23:59:00";
        String sql_today_light_sleep = "select sum(sleep_time) from sleep where  net_user_id='" + String.valueOf(net_user_id).replace("'", "''") + "' and sleep_type= 1 and create_time>= '" + today_first_zero + "' and create_time<='" + today_end_zero + "'";
        Cursor cursor = DatabaseHelper.getInstance().query(sql_today_light_sleep);
        int result = 0;
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Sums today's type-2 entries whose single sleep_time lies in [600, 7200);
     * getTodayLongSleepTime takes those of 7200 or more. Entries 300, 3000 and 9000 give 3000 here
     * and 9000 there, and the 300 counts in neither.
     */
    public int getTodayModerateSleepTime() {
        String today = AppUtil.formatDate(new Date());
        String today_first_zero = today + " 00:00:00";
        String today_end_zero = today + " 23:59:00";
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(String.format(" %s >= '%s' and %s <= '%s' ", new Object[]{"create_time", today_first_zero, "create_time", today_end_zero}));
        StringBuilder sleepClause = new StringBuilder();
        // The bounds are quoted text, but SQLite applies the column's INTEGER affinity to them, so
        // the comparison stays numeric.
        sleepClause.append(String.format(" %s >= '%s' and %s < '%s' ", new Object[]{"sleep_time", Integer.valueOf(600), "sleep_time", Integer.valueOf(7200)}));
        String sql = String.format(Locale.US, "select sum(%s) from %s where %s = %d and %s and %s and %s = %s; ", new Object[]{"sleep_time", "sleep", "sleep_type", Integer.valueOf(2), sBuilder.toString(), sleepClause.toString(), "net_user_id", this.netUserId});
        int result = 0;
        LogUtil.logError("---> The select light sleep sql:" + sql);
        Cursor cursor = this.dbHelper.query(sql);
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Fills the slots in the order of types, not by type number: index 0 is type 2, index 1 is
     * type 3 and index 2 is type 1, each summed over the given day's window.
     */
    public long[] getSleepTimesByDate(Date date) {
        long[] sleepTimes = new long[3];
        int[] types = new int[]{2, 3, 1};
        for (int j = 0; j < types.length; j++) {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(String.format(" %s >= '%s' and %s <= '%s' ", new Object[]{"create_time", AppUtil.formatDate(date) + " 00:00:00", "create_time", AppUtil.formatDate(date) + " 23:59:00"}));
            String sql = String.format("select sum(%s) from %s where %s = %d and %s and %s = %s; ", new Object[]{"sleep_time", "sleep", "sleep_type", Integer.valueOf(types[j]), sBuilder.toString(), "net_user_id", this.netUserId});
            LogUtil.logError("---> The select sql:" + sql);
            Cursor cursor = this.dbHelper.query(sql);
            if (cursor.moveToNext()) {
                sleepTimes[j] = cursor.getLong(0);
            }
            cursor.close();
        }
        return sleepTimes;
    }

    /**
     * Counterpart of getTodayModerateSleepTime for type-2 entries of sleep_time 7200 or more, over
     * the same 00:00:00 to 23:59:00 window.
     */
    public int getTodayLongSleepTime() {
        String today = AppUtil.formatDate(new Date());
        String today_first_zero = today + " 00:00:00";
        String today_end_zero = today + " 23:59:00";
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(String.format(" %s >= '%s' and %s <= '%s' ", new Object[]{"create_time", today_first_zero, "create_time", today_end_zero}));
        StringBuilder sleepClause = new StringBuilder();
        sleepClause.append(String.format(" %s >= '%s' ", new Object[]{"sleep_time", Integer.valueOf(7200)}));
        String sql = String.format(Locale.US, "select sum(%s) from %s where %s = %d and %s and %s and %s = %s;", new Object[]{"sleep_time", "sleep", "sleep_type", Integer.valueOf(2), sBuilder.toString(), sleepClause.toString(), "net_user_id", this.netUserId});
        int result = 0;
        LogUtil.logError("---> The select full sleep sql:" + sql);
        LogUtil.logErrorWithTag("sleep", "sleep all-->>" + sql);
        Cursor cursor = this.dbHelper.query(sql);
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns four sums for one day: [0] step_data and [1] step_target of step_type 1 rows, then
     * [2] step_data and [3] calories of rows of every step_type. The lower bound is the bare
     * yyyy-MM-dd text, which sorts before every timestamp starting with that day, and the upper
     * bound is the text WidgetUtil.addDays gives for one day later.
     */
    public int[] getStepDataByDate(Date date) {
        int[] stepArray = new int[4];
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(String.format(" %s >= '%s' and %s <= '%s' ", new Object[]{"create_time", this.dayFormat.format(date), "create_time", WidgetUtil.addDays(date, this.dayFormat, 1)}));
        String sql_step = String.format("select sum(%s),sum(%s) from %s where %s = %d and %s and %s = %s; ", new Object[]{"step_data", "step_target", "step", "step_type", Integer.valueOf(1), sBuilder.toString(), "net_user_id", this.netUserId});
        Cursor cursor_step = this.dbHelper.query(sql_step);
        if (cursor_step.moveToNext()) {
            stepArray[0] = cursor_step.getInt(0);
            stepArray[1] = cursor_step.getInt(1);
        }
        cursor_step.close();
        String sql_calories = String.format("select sum(%s),sum(%s) from %s where %s and %s = %s; ", new Object[]{"step_data", "calories", "step", sBuilder.toString(), "net_user_id", this.netUserId});
        Cursor cursor_calories = this.dbHelper.query(sql_calories);
        if (cursor_calories.moveToNext()) {
            stepArray[2] = cursor_calories.getInt(0);
            stepArray[3] = cursor_calories.getInt(1);
        }
        cursor_calories.close();
        return stepArray;
    }

    /**
     * Lists that day's heart rows oldest first, each as a map with the create_time and heart_data
     * strings, the same key HeartActivity reads.
     */
    public ArrayList getHeartDataByDate(Date date) {
        ArrayList heartDataList = new ArrayList();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(String.format(" %s >= '%s' and %s <= '%s' ", new Object[]{"create_time", this.dayFormat.format(date), "create_time", WidgetUtil.addDays(date, this.dayFormat, 1)}));
        String sql = String.format("select create_time,heart_data from %s where %s  and %s = %s order by create_time asc;", new Object[]{"heart", sBuilder.toString(), "net_user_id", this.netUserId});
        LogUtil.logError(sql);
        Cursor cursor = this.dbHelper.query(sql);
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap();
            map.put("create_time", cursor.getString(0));
            map.put("heart_data", cursor.getString(1));
            heartDataList.add(map);
        }
        cursor.close();
        return heartDataList;
    }

    /**
     * Returns four lists in the order weekly steps, monthly steps, weekly sleep, monthly sleep,
     * each holding twelve maps of a "time" label and a summed "data" long, newest period first. An
     * aggregate without GROUP BY always yields one row, so no period is skipped. The sums cover
     * every step_type and sleep_type.
     */
    public List getWeeklyAndMonthlyStats(Date date) {
        Date preDay = null;
        try {
            preDay = this.dayFormat.parse(WidgetUtil.addDays(date, this.dayFormat, -1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List list = new ArrayList();
        this.calendar.setTime(preDay);
        // DAY_OF_WEEK has Sunday = 1, so weeks start on the Sunday of the week
        // holding the day before date.
        int weekDay = this.calendar.get(Calendar.DAY_OF_WEEK);
        ArrayList<Map<String, Object>> weekly_step_stat = new ArrayList();
        String sql_week_step = String.format("select sum(%s) from %s ", new Object[]{"step_data", "step"});
        ArrayList<Map<String, Object>> weekly_sleep_stat = new ArrayList();
        String sql_week_sleep = String.format("select sum(%s) from %s ", new Object[]{"sleep_time", "sleep"});
        ArrayList<Map<String, Object>> monthly_step_stat = new ArrayList();
        ArrayList<Map<String, Object>> monthly_sleep_stat = new ArrayList();
        for (int i = 0; i < 12; i++) {
            // Week i starts i weeks before that Sunday, and its upper bound is the next Sunday's
            // bare date. Example: if date is the 18th and the 17th is a Wednesday (weekDay 4),
            // week 0 spans the 14th to the 21st with the label 14-18, and week 1 spans the 7th to
            // the 14th with the label 07-13.
            String weekStart = WidgetUtil.addDays(preDay, this.dayFormat, -(weekDay - 1) - (i * 7));
            String sql_form = String.format("where %s >= '%s' and %s <= '%s' and %s = %s; ", new Object[]{"create_time", weekStart, "create_time", WidgetUtil.addDays(preDay, this.dayFormat, (-(weekDay - 1)) - ((i - 1) * 7)), "net_user_id", this.netUserId});
            String show_time;
            // The current week's label runs up to date itself; earlier weeks end at the Saturday
            // before the following week's Sunday.
            if (i == 0) {
                show_time = weekStart.substring(8) + this.dayFormat.format(date).substring(7);
            } else {
                show_time = weekStart.substring(8) + WidgetUtil.addDays(preDay, this.dayFormat, (-weekDay) - ((i - 1) * 7)).substring(7);
            }
            Cursor cursor_step = this.dbHelper.query(sql_week_step + sql_form);
            if (cursor_step.moveToNext()) {
                Map<String, Object> map = new HashMap();
                map.put("time", show_time);
                map.put("data", Long.valueOf(cursor_step.getLong(0)));
                weekly_step_stat.add(map);
            }
            cursor_step.close();
            Cursor cursor_sleep = this.dbHelper.query(sql_week_sleep + sql_form);
            if (cursor_sleep.moveToNext()) {
                Map<String, Object> map = new HashMap();
                map.put("time", show_time);
                map.put("data", Long.valueOf(cursor_sleep.getLong(0)));
                weekly_sleep_stat.add(map);
            }
            cursor_sleep.close();
            // Months use monthFormat bounds: month i runs from i months back up to the bare text
            // of the month after, which sorts before any timestamp in that later month, and is
            // labelled by its MM part.
            String monthStart = WidgetUtil.addMonths(date, this.monthFormat, -i);
            sql_form = String.format("where %s >= '%s' and %s <= '%s' and %s = %s;", new Object[]{"create_time", monthStart, "create_time", WidgetUtil.addMonths(date, this.monthFormat, -(i - 1)), "net_user_id", this.netUserId});
            show_time = monthStart.substring(5);
            cursor_step = this.dbHelper.query(sql_week_step + sql_form);
            if (cursor_step.moveToNext()) {
                Map<String, Object> map = new HashMap();
                map.put("time", show_time);
                map.put("data", Long.valueOf(cursor_step.getLong(0)));
                monthly_step_stat.add(map);
            }
            cursor_step.close();
            cursor_sleep = this.dbHelper.query(sql_week_sleep + sql_form);
            if (cursor_sleep.moveToNext()) {
                Map<String, Object> map = new HashMap();
                map.put("time", show_time);
                map.put("data", Long.valueOf(cursor_sleep.getLong(0)));
                monthly_sleep_stat.add(map);
            }
            cursor_sleep.close();
        }
        list.add(weekly_step_stat);
        list.add(monthly_step_stat);
        list.add(weekly_sleep_stat);
        list.add(monthly_sleep_stat);
        return list;
    }

    /**
     * Lists today's type-2 sleep rows oldest first as Sleep objects. The day window comes from the
     * current time, and each object's type is recomputed from its duration by
     * AppUtil.classifyDuration rather than copied from sleep_type.
     */
    public ArrayList getTodaySleepRecords(Date date) {
        ArrayList todaySleepList = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        String todays_first_zero = AppUtil.formatDate(calendar.getTime()) + " 00:00:00";
        String todays_end_zero = AppUtil.formatDate(calendar.getTime()) + " 23:59:00";
        String sql = String.format("select * from sleep where net_user_id = %s and create_time >= '%s' and create_time <='%s' and sleep_type = 2 order by create_time asc;", new Object[]{this.netUserId, todays_first_zero, todays_end_zero});
        Cursor cursor = this.dbHelper.query(sql);
        while (cursor.moveToNext()) {
            Sleep sleep = new Sleep();
            sleep.setSleepTime(cursor.getInt(cursor.getColumnIndex("sleep_time")));
            sleep.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            sleep.setSleepType(AppUtil.classifyDuration(cursor.getInt(cursor.getColumnIndex("sleep_time"))));
            todaySleepList.add(sleep);
        }
        cursor.close();
        return todaySleepList;
    }
}
