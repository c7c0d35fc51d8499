/*
 * Captures filtered logcat output on a background thread, keeping each line in memory and
 * appending it to a per-week log file. startLogThread runs LogThread. LogThread builds a logcat
 * command from the tags given to setTag and reads its output line by line. Each line goes into a
 * shared synchronized list and into the file chosen by createLogFile. getLogData joins the
 * collected lines for other threads, and stopLogThread ends the logcat process so the reader loop
 * finishes.
 */
package com.brivatia.dynamictoken.utils;

import android.content.Context;
import android.util.Log;

import com.brivatia.dynamictoken.constant.AppConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 日志管理类
 */
public class LogManager {

    public final static String TAG = "LogManager";
    public static final String LocalSocketTag = "DynamicToken";
    public static final String ClientName = "pgy_dynamic_token";
    /**
     * Written by the reader thread and read by getLogData on other threads; the synchronized
     * wrapper makes each single add, size and get call atomic.
     */
    private final List<String> mSunloginLog;
    private final String mClientName;
    private final Context mContext;
    private final boolean IS_LOGCAT = true;
    private LogThread mLogThread = null;
    /**
     * Read only when LogThread builds its command, so tags added after startLogThread apply from
     * the next thread started.
     */
    private final ArrayList<String> mTagArray = new ArrayList<>();

    public LogManager(Context context, String clientName) {
        this.mSunloginLog = Collections.synchronizedList(new ArrayList<String>());
        this.mContext = context;
        this.mClientName = clientName;
    }

    public void setTag(String... tag) {
        this.mTagArray.addAll(Arrays.asList(tag));
    }

    /**
     * Creates the reader thread, and a new one once the last has ended. A thread that is still
     * running is left as it is.
     */
    public void startLogThread() {
        if (this.mLogThread == null || Thread.State.TERMINATED.equals(this.mLogThread.getState())) {
            this.mLogThread = new LogThread();
        }
        if (Thread.State.NEW.equals(this.mLogThread.getState())) {
            this.mLogThread.start();
        }
    }

    /**
     * Destroying the logcat process ends its output, so readLine() returns null and run() ends.
     */
    public void stopLogThread() {
        if (this.mLogThread != null) {
            this.mLogThread.stopRun();
        }
    }

    /**
     * Takes the size once, so lines added while joining are left for the next call; each line gets
     * a trailing newline, and an empty list gives an empty string.
     */
    public String getLogData() {
        int logSize = this.mSunloginLog.size();
        StringBuilder builder = new StringBuilder(1000);
        for (int i = 0; i < logSize; i++) {
            builder.append(this.mSunloginLog.get(i)).append("\n");
        }
        return builder.toString();
    }

    /**
     * The file name joins the client name and the week value, e.g. client "demo" and week 3 give
     * demo_Week3.log under AppConstant.mLogPath.
     */
    private File createLogFile() {
        int weekInt = DateUtils.getWeek();
        String weekDay = SPUtils.getString("weekday_" + weekInt, null, this.mContext);
        String currentDay = SPUtils.getString("current_day", null, this.mContext);
        File logDir = new File(AppConstant.mLogPath, this.mClientName + "_Week" + weekInt + ".log");
        if (!logDir.exists()) {
            logDir.getParentFile().mkdirs();
        }

        // Missing either stored entry means there is no earlier record, so any existing file with
        // this name is dropped.
        if ((weekDay == null || currentDay == null) && logDir.exists()) {
            boolean delete = logDir.delete();
            Log.i(TAG, "delete file, result:" + delete);
        }

        // A stored day other than today's date drops the file, so lines from an earlier day under
        // the same week name are not appended to.
        if (currentDay != null && !DateUtils.getDate().equals(currentDay)) {
            if (logDir.exists()) {
                boolean delete = logDir.delete();
                Log.i(TAG, "delete file, result:" + delete);
            }
        }

        // Records today for this week value and as the current day; the next call compares against
        // these.
        SPUtils.putString("weekday_" + weekInt, DateUtils.getDate(), this.mContext);
        SPUtils.putString("current_day", DateUtils.getDate(), this.mContext);
        return logDir;
    }

    /**
     * With tags "A" and "B" this gives logcat -v time -s A:I -s B:I, showing only those tags at
     * info level or above; with no tags set the command has no tag filter.
     */
    private String[] getFilter() {

        ArrayList<String> filterList = new ArrayList<>();
        filterList.add("logcat");
        filterList.add("-v");
        filterList.add("time");
        for (String tag : mTagArray) {
            filterList.add("-s");
            filterList.add(tag + ":I");
        }
        return filterList.toArray(new String[filterList.size()]);
    }

    class LogThread extends Thread {
        private Process mLogcatProc = null;
        private InputStream mInputStream = null;
        private BufferedReader mReader = null;
        private RandomAccessFile mLogWriter = null;

        void stopRun() {
            // The process goes first: closing the reader waits for the readLine() in progress.
            if (this.mLogcatProc != null) {
                this.mLogcatProc.destroy();
            }

            if (this.mReader != null) {
                CloseUtils.closeQuietly(this.mReader);
            }

        }

        public void run() {
            // Remembered so the loop can tell when the week value changes and switch files.
            int weekInt = DateUtils.getWeek();
            File logDir;

            try {
                logDir = LogManager.this.createLogFile();
                this.mLogWriter = new RandomAccessFile(logDir, "rw");
                this.mLogcatProc = Runtime.getRuntime().exec(LogManager.this.getFilter());
                this.mInputStream = this.mLogcatProc.getInputStream();
                this.mReader = new BufferedReader(new InputStreamReader(this.mInputStream));

                while (true) {
                    String line = this.mReader.readLine();
                    if (line == null) {
                        // End of stream means the logcat process has ended or been destroyed;
                        // waiting collects its exit before cleanup.
                        this.mLogcatProc.waitFor();
                        break;
                    }
                    int weekIntCur = DateUtils.getWeek();
                    if (weekIntCur != weekInt) {
                        CloseUtils.closeQuietly(this.mLogWriter);
                        logDir = LogManager.this.createLogFile();
                        this.mLogWriter = new RandomAccessFile(logDir, "rw");
                        weekInt = weekIntCur;
                    }

                    LogManager.this.mSunloginLog.add(line);
                    // Seeking to the current file length makes every write an append, also after
                    // the file is reopened for a new week.
                    this.mLogWriter.seek(logDir.length());
                    // Puts the newline before each line, so the file starts with an empty line and
                    // has no trailing newline.
                    this.mLogWriter.write(("\n" + line).getBytes(StandardCharsets.UTF_8));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.mReader != null) {
                    CloseUtils.closeQuietly(this.mReader);
                }
                if (this.mLogWriter != null) {
                    CloseUtils.closeQuietly(this.mLogWriter);
                }
                if (this.mInputStream != null) {
                    CloseUtils.closeQuietly(this.mInputStream);
                }
                if (this.mLogcatProc != null) {
                    this.mLogcatProc.destroy();
                }

            }

        }
    }
}
