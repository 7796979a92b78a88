package com.pritevo.anycam.utils;

import android.content.Context;

import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class AlarmUtil {
    public void savaPicInfo() {

    }

    /**
     * Tags every record with gid, then saves the records in order. The first one whose alarmId is
     * already stored with an alarm time ends the method, so later records are not saved.
     */
    public void saveAlarmInfo(Context context, ArrayList<AlarmInfo> info, String gid) {
        if(info == null) return;
        for(int i = 0; i < info.size(); i++){
            info.get(i).setGid(gid);
        }
        DbUtils db = DbUtils.create(context, GlnkApplication.upgradeListener);
        AlarmInfo tempinfo = null;
        for (int i = 0; i < info.size(); i++) {
            try {
                tempinfo = db.findFirst(Selector.from(AlarmInfo.class).where("alarmId", "=", info.get(i).getAlarmId()));
                if (tempinfo != null && tempinfo.getAlarmTime() != null) {
                    return;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                db.save(info.get(i));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    public void saveall() {
    }

    /**
     * Stops at the first entry whose fileName is already stored. Until then, each pass writes the
     * whole list with saveOrUpdateAll.
     */
    public void saveFileInfo(Context context, ArrayList<FileInfo> info) {
        if(info==null)return;
        DbUtils db = DbUtils.create(context,GlnkApplication.upgradeListener);
        FileInfo tempinfo = null;
        for(int i = 0;i<info.size();i++){
            try {
                tempinfo = db.findFirst(Selector.from(FileInfo.class).where("fileName", "=", info.get(i).getFileName()));
                if (tempinfo != null && tempinfo.getFileName() != null) {
                    return;
                }
                db.saveOrUpdateAll(info);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        // Errors on close are ignored.
        try {
            db.close();
        }catch (Exception e){}
    }
}
