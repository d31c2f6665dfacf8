/*
 * Keeps the app's user preferences in one lazily created instance that loads every value from the
 * "PMO" SharedPreferences file on first access and then serves them through static getters. Each
 * static update method compares the new value with the cached field and calls the private setter
 * only when it differs. The setter stores the field and writes that single key back with a
 * synchronous commit. The updaters for pixel scale and grid font size also push the value to
 * Primitive on every call, even when nothing changed. Key strings in the constructor and in the
 * setters must match, or saved values stop being read back.
 */
package com.qualenix.photomeasures;

import android.content.SharedPreferences;

import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.ViewUtils;

public class AppSettings {

    private Boolean showFirstTimeInfo;
    private int displayMode;
    private float gridFontSize;
    private float pixelScale; // pixel scale factor value
    private int lineColor;
    private int arrowColor;
    private int textColor;
    private int unit;
    private int lastTool; // last tool used
    private float scaleFactor;
    private int measureMode; // last measure mode used
    private int exportRes;
    private Boolean compressExports;
    private Boolean tutorialEnabled;
    private Boolean lockImageEdit; // lock image from being edited
    private Boolean dropboxLinked;
    private Boolean hardwareAcceleration;

    /**
     * Running total handed out by nextClickCount, persisted under "cC" so it keeps counting across
     * launches.
     */
    private int clickCount;

    // time policy related settings
    private Boolean uiLocked; // locks user edit for application
    private Boolean keyboardLocked; // lock keyboard editing usage

    /**
     * Stored under "lT" with default 0 and changed only through updateLastTime.
     */
    private long lastTime;
    /**
     * Defaults to 108000000 when no value is stored; only updateExpirationTime changes it.
     */
    private long expirationTime; // expiration time in ms

    /**
     * Settings schema version read from "sV"; migrateSettings compares it with 150.
     */
    private int storedVersion;

    /**
     * Created by the first getInstance call, so the first call of any static getter or updater
     * triggers the full load from preferences.
     */
    private static AppSettings instance = null;
    public static float getGridFontSize() { return getInstance().gridFontSize; }
    public static int getLineColor() { return getInstance().lineColor; }
    public static int getLastTool() {
        return getInstance().lastTool;
    }
    public static int getMeasureMode() { return getInstance().measureMode; }
    public static float getPixelScale() { return getInstance().pixelScale; }

    /**
     * Mode 0 in getSharedPreferences is private mode. Every read has a default, so a fresh install
     * gets grid font size 60, pixel scale 1, colour index 3 for line, arrow and text, and tutorial
     * enabled.
     */
    private AppSettings() {
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("PMO", 0);

        // If any read throws, for example a ClassCastException because a key was saved with
        // another type, the error is logged. Fields not yet read keep Java defaults (0, 0f, or
        // null for the Boolean fields), and migration is skipped.
        try {
            showFirstTimeInfo = sp.getBoolean("fTI", true);
            displayMode = sp.getInt("dM", 0);
            gridFontSize = sp.getFloat("cGFS", 60);
            pixelScale = sp.getFloat("cPS", 1);
            lineColor = sp.getInt("cLC", 3);
            arrowColor = sp.getInt("cAC", 3);
            textColor = sp.getInt("cTC", 3);
            unit = sp.getInt("cU", 0);
            lastTool = sp.getInt("cLT", 0);
            // Read once from "cFSF" with default 1.5 and exposed only by getScaleFactor; nothing
            // in this class writes it.
            scaleFactor = sp.getFloat("cFSF", 1.5f);
            measureMode = sp.getInt("cMP", 0);
            // The lite or full default applies only when "eR" has never been stored.
            exportRes = sp.getInt("eR", ViewUtils.isLiteVersion() ? 10 : 11); // lower resolution for lite version
            compressExports = sp.getBoolean("eC", true);
            tutorialEnabled = sp.getBoolean("tE", true);
            lockImageEdit = sp.getBoolean("lIE", false);
            dropboxLinked = sp.getBoolean("dE", false);
            hardwareAcceleration = sp.getBoolean("hAE", true);
            clickCount = sp.getInt("cC", 0);
            uiLocked = sp.getBoolean("lUI", false);
            keyboardLocked = sp.getBoolean("lK", false);
            lastTime = sp.getLong("lT", 0);
            expirationTime = sp.getLong("lET", 108000000);
            storedVersion = sp.getInt("sV", 0);

            // Must come after storedVersion is read, since the migration depends on it; the
            // setters it calls write straight to preferences.
            migrateSettings();
        } catch(Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Writes to preferences only when the value changes, so repeated calls with the same mode cost
     * no commit.
     */
    public static void updateDisplayMode(int newValue) {
        if(newValue != getInstance().displayMode) {
            getInstance().setDisplayMode(newValue);
        }
    }

    public static void updateShowFirstTimeInfo(Boolean newValue) {
        if(newValue != getInstance().showFirstTimeInfo) {
            getInstance().setShowFirstTimeInfo(newValue);
        }
    }

    private void setPixelScale(float newValue) {
        pixelScale = newValue;
        saveFloat("cPS", pixelScale);
    }

    public static int getArrowColor() { return getInstance().arrowColor; }
    private void setArrowColor(int newValue) {
        arrowColor = newValue;
        saveInt("cAC", arrowColor);
    }

    public static AppSettings getInstance() {
        if(instance ==null) {
            instance = new AppSettings();
        }

        return instance;
    }

    private void setShowFirstTimeInfo(Boolean newValue) {
        showFirstTimeInfo = newValue;
        saveBoolean("fTI", showFirstTimeInfo);
    }

    private void setLineColor(int newValue) {
        lineColor = newValue;
        saveInt("cLC", lineColor);
    }

    private void setLastTool(int newValue) {
        lastTool = newValue;
        saveInt("cLT", lastTool);
    }

    private void setMeasureMode(int newValue) {
        measureMode = newValue;
        saveInt("cMP", measureMode);
    }

    /**
     * Increments and persists the counter and returns the new value, so the first call on a fresh
     * install returns 1.
     */
    public static int nextClickCount() {
        return getInstance().incrementClickCount();
    }

    /**
     * Values 14 and 15 are kept in memory for this run but never saved. After a restart, exportRes
     * comes back as the last other stored value, or the default.
     */
    private void setExportRes(int newValue) {
        exportRes = newValue;
        if(exportRes != 14 && exportRes != 15) {
            saveInt("eR", exportRes);
        }
    }

    public static Boolean getCompressExports() { return getInstance().compressExports; }

    public static Boolean getShowFirstTimeInfo() { return getInstance().showFirstTimeInfo; }
    public static Boolean getHardwareAcceleration() { return getInstance().hardwareAcceleration; }
    public static Boolean getKeyboardLocked() { return getInstance().keyboardLocked; }

    public static Boolean getLockImageEdit() { return getInstance().lockImageEdit; }

    public static Boolean getTutorialEnabled() {
        return getInstance().tutorialEnabled;
    }

    public static Boolean getUiLocked() {
        return getInstance().uiLocked;
    }

    /**
     * Each call commits to disk before returning, so the persisted count never lags behind the
     * returned one.
     */
    private int incrementClickCount() {
        clickCount++;

        saveInt("cC", clickCount);

        return clickCount;
    }

    /**
     * For any stored version below 150, including 0 on a fresh install, resets arrow, line and
     * text colours to index 3 and saves 150 under "sV". The storedVersion field itself keeps the
     * old value for the rest of this run; only the saved key changes.
     */
    void migrateSettings() {
        // migrate colors
        if(storedVersion < 150) {
            if(storedVersion < 150) {
                setArrowColor(3);
                setLineColor(3);
                setTextColor(3);
            }

            // update version
            saveInt("sV", 150);
        }
    }

    public static void updateMeasureMode(int newValue) {
        if(newValue != getInstance().measureMode) {
            getInstance().setMeasureMode(newValue);
        }
    }

    public static void updateTextColor(int newValue) {
        if(newValue != getInstance().textColor) {
            getInstance().setTextColor(newValue);
        }
    }

    public static void updateUnit(int newValue) {
        if(newValue != getInstance().unit) {
            getInstance().setUnit(newValue);
        }
    }

    public static void updateTutorialEnabled(Boolean newValue) {
        if(newValue != getInstance().tutorialEnabled) {
            getInstance().setTutorialEnabled(newValue);
        }
    }

    private void setDropboxLinked(Boolean newValue) {
        dropboxLinked = newValue;
        saveBoolean("dE", dropboxLinked);
    }

    private void setUnit(int newValue) {
        unit = newValue;
        saveInt("cU", unit);
    }

    /**
     * Primitive.lineScale is set even when the stored scale is unchanged, so the drawing side
     * stays in step after every call.
     */
    public static void updatePixelScale(float newValue) {
        if(newValue != getInstance().pixelScale) {
            getInstance().setPixelScale(newValue);
        }

        // Line scale is 1.7 times the pixel scale; for example, 1.18 gives about 2.006.
        Primitive.lineScale = 1.7f * newValue;
    }

    public static int getDisplayMode() {
        return getInstance().displayMode;
    }

    public static void updateLastTool(int newValue) {
        if(newValue != getInstance().lastTool) {
            getInstance().setLastTool(newValue);
        }
    }

    public static int getTextColor() { return getInstance().textColor; }
    private void setDisplayMode(int newValue) {
        displayMode = newValue;
        saveInt("dM", displayMode);
    }

    public static int getExportRes() { return getInstance().exportRes; }

    private void setUiLocked(Boolean newValue) {
        uiLocked = newValue;
        saveBoolean("lUI", uiLocked);
    }

    private void setKeyboardLocked(Boolean newValue) {
        keyboardLocked = newValue;
        saveBoolean("lK", keyboardLocked);
    }

    public static Boolean getDropboxLinked() { return getInstance().dropboxLinked; }
    private void setGridFontSize(float newValue) {
        gridFontSize = newValue;
        saveFloat("cGFS", gridFontSize);
    }

    /**
     * Along with updateKeyboardLocked and updateExpirationTime, this is the only path in this
     * class that writes the time-policy keys.
     */
    public static void updateUiLocked(Boolean newValue) {
        if(newValue != getInstance().uiLocked) {
            getInstance().setUiLocked(newValue);
        }
    }

    public static void updateKeyboardLocked(Boolean newValue) {
        if(newValue != getInstance().keyboardLocked) {
            getInstance().setKeyboardLocked(newValue);
        }
    }

    public static void updateLockImageEdit(Boolean newValue) {
        if(newValue != getInstance().lockImageEdit) {
            getInstance().setLockImageEdit(newValue);
        }
    }

    public static void updateExportRes(int newValue) {
        if(newValue != getInstance().exportRes) {
            getInstance().setExportRes(newValue);
        }
    }

    private void setCompressExports(Boolean newValue) {
        compressExports = newValue;
        saveBoolean("eC", compressExports);
    }

    private void setHardwareAcceleration(Boolean newValue) {
        hardwareAcceleration = newValue;
        saveBoolean("hAE", hardwareAcceleration);
    }

    private void setTextColor(int newValue) {
        textColor = newValue;
        saveInt("cTC", textColor);
    }

    private void setTutorialEnabled(Boolean newValue) {
        tutorialEnabled = newValue;
        saveBoolean("tE", tutorialEnabled);
    }

    /**
     * Maps a preset index to a grid font size and a line width, then applies both through the
     * static updaters so they are saved and pushed to Primitive. Indexes 1 to 4 pick fixed pairs;
     * any other index, for example 0 or 5, gets 52 and 1.06.
     */
    public void applyPreset(int index) {
        // These starting values are always overwritten, because every branch of the switch assigns
        // both.
        float fontSize = 60f;
        float lineWidth = 1.18f;

        // apply preset index
        switch(index) {
            case 1:
                fontSize = 36f;
                lineWidth = 0.82f;
                break;
            case 2:
                fontSize = 44;
                lineWidth = 0.93999994f;
                break;
            case 3:
                fontSize = 60f;
                lineWidth = 1.18f;
                break;
            case 4:
                fontSize = 68;
                lineWidth = 1.3f;
                break;
            default:
                fontSize = 52f;
                lineWidth = 1.06f;
                break;
        }

        updateGridFontSize(fontSize);
        updatePixelScale(lineWidth);
    }

    public static float getScaleFactor() { return getInstance().scaleFactor; }
    public static int getUnit() { return getInstance().unit; }
    public static long getExpirationTime() { return getInstance().expirationTime; }

    public static long getLastTime() { return getInstance().lastTime; }

    /**
     * Reopens the same "PMO" file and uses commit, which writes synchronously on the calling
     * thread, so callers block until the value is on disk.
     */
    private void saveInt(String k, int v) {
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("PMO", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(k, v);
        editor.commit();
    }

    public static void updateLineColor(int newValue) {
        if(newValue != getInstance().lineColor) {
            getInstance().setLineColor(newValue);
        }
    }

    public static void updateHardwareAcceleration(Boolean newValue) {
        if(newValue != getInstance().hardwareAcceleration) {
            getInstance().setHardwareAcceleration(newValue);
        }
    }

    private void setLockImageEdit(Boolean newValue) {
        lockImageEdit = newValue;
        saveBoolean("lIE", lockImageEdit);
    }

    public static void updateCompressExports(Boolean newValue) {
        if(newValue != getInstance().compressExports) {
            getInstance().setCompressExports(newValue);
        }
    }

    private void setExpirationTime(long newValue) {
        expirationTime = newValue;
        saveLong("lET", expirationTime);
    }

    private void setLastTime(long newValue) {
        lastTime = newValue;
        saveLong("lT", lastTime);
    }

    public static void updateLastTime(long newValue) {
        if(newValue != getInstance().lastTime) {
            getInstance().setLastTime(newValue);
        }
    }

    /**
     * Same open, edit and commit pattern as saveInt, one key per commit.
     */
    private void saveBoolean(String k, Boolean v) {
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("PMO", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(k, v);
        editor.commit();
    }

    private void saveFloat(String k, float v) {
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("PMO", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(k, v);
        editor.commit();
    }

    private void saveLong(String k, long v) {
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("PMO", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(k, v);
        editor.commit();
    }

    /**
     * Primitive.updateFontSize runs on every call, not only when the saved value changes.
     */
    public static void updateGridFontSize(float newValue) {
        if(newValue != getInstance().gridFontSize) {
            getInstance().setGridFontSize(newValue);
        }

        Primitive.updateFontSize(newValue);
    }

    public static void updateArrowColor(int newValue) {
        if(newValue != getInstance().arrowColor) {
            getInstance().setArrowColor(newValue);
        }
    }

    public static void updateDropboxLinked(Boolean newValue) {
        if(newValue != getInstance().dropboxLinked) {
            getInstance().setDropboxLinked(newValue);
        }
    }

    public static void updateExpirationTime(long newValue) {
        if(newValue != getInstance().expirationTime) {
            getInstance().setExpirationTime(newValue);
        }
    }
}
