/*
 * Decodes framed byte packets from a Bluetooth remote and car, builds outgoing command frames,
 * accumulates driving statistics in preferences, and manages trip records stored through a native
 * library. An incoming frame enters onPressCbkData, which checks the header byte and checksum and
 * then hands the payload to DevInFo or CarInFo according to the command byte.
 * lxStatistics.onPressData reads those two decoded objects to add up time, distance and maxima and
 * write them to preferences. Record gathers RecordItem points and saves them through static native
 * wrappers that all share the single handle lxRec, which stays 0 until initRecord creates one. The
 * one shared instance comes from getInstance, and loading the class also loads the native library.
 */
package com.velbeRel;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CoordTransform;
import unnamed.FileUtil;
import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import unnamed.PrefsUtil;
import unnamed.UserManager;

//------------------------------------------------
//-----------------lxMjxCarPro--------------------
//------------------------------------------------

public class lxMjxCarPro
{
    static { System.loadLibrary("lxBleRec"); }
    /**
     * Header byte that begins every frame: setCmd writes it at index 0, and setCheckSum and
     * checkSumIsOk reject any frame that does not start with it.
     */
    public static final int eHeadMarks = 0xA5;

    /**
     * Yields 14-digit stamps made of a four-digit year followed by two digits each for month, day,
     * hour, minute and second; getTmsStr and getUserRecordPath use it to name and label records.
     */
    public static final SimpleDateFormat ftymdhms   //年月日时分秒
            = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    /**
     * Base name of the record folder; getUserRecordFolder appends the current user's folder
     * suffix, so each user gets a separate folder.
     */
    public static final String eRecordUsFolderKey  = "RecModel";
    /**
     * getUserRecordPath joins this to the file name with a dot; the P variant holds the same
     * extension with the dot already included.
     */
    public static final String eRecordExtensionKey = "rec";      //扩展名key
    public static final String eRecordExtensionPKey= ".rec";     //扩展名Pkey

    //时间点转字符串
    public static String getTmsStr(long ms)     { return ftymdhms.format(new Date(ms)); }
    //油门
    public static final int eThroZero = 125;
    /**
     * Stick values run from 0 to eThroMax with eThroZero as the centre, so the percentage methods
     * divide the offset by 125 and both 0 and 250 give a magnitude of 1.
     */
    public static final int eThroMax  = 250;
    /**
     * Command byte at frame index 3 that onPressCbkData switches on to pick the decoder for the
     * payload.
     */
    public static final int eCmdDevInFo = 1;
    public static final int eCmdCarInFo = 2;

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private final static lxMjxCarPro mPro = new lxMjxCarPro(); //单例模式;

    //构造
    private lxMjxCarPro() { }
    //单例模式管理
    public static lxMjxCarPro getInstance()
    {
        // Returns the same object on every call, so all callers share mDevInFo, mCarInFo, mStatis
        // and mRec.
        return mPro;
    }

    //获取用户记录根路径
    public static String getUserRecordFolder(@NonNull Context cntx)
    {
        // root stays null when getExternalFilesDir returns null; that null is still passed to
        // FileUtil.createDir and then returned, and getUserRecordPath returns null in that case.
        String root = null;
        // The folder name is "RecModel" plus the user suffix, placed under the app's external
        // files directory.
        File   dir  = cntx.getExternalFilesDir(eRecordUsFolderKey+UserManager.USER_INFO.getFolderSuffix());
        // A separator is appended so callers can concatenate a file name directly.
        if( dir!=null ) root = dir.getAbsolutePath()+File.separator;
        FileUtil.createDir(root);
        return root;
    }
    //获取用户其他文件根路径
    public static String getUserFolderDir(@NonNull Context cntx, String folderName)
    {
        // Same steps as getUserRecordFolder, but the caller chooses the base folder name; null is
        // returned when external storage gives no directory.
        String root = null;
        File   dir  = cntx.getExternalFilesDir(folderName+UserManager.USER_INFO.getFolderSuffix());
        if( dir!=null ) root = dir.getAbsolutePath()+File.separator;
        FileUtil.createDir(root);
        return root;
    }
    //获取用户记录序列文件路径
    public static String getUserRecordPath(@NonNull Context cntx, String fsName)
    {
        // With no name, the current time in ftymdhms form is used, so two calls within the same
        // second produce the same path.
        if(TextUtils.isEmpty(fsName)) {
            Date date = new Date();//当前时间
            fsName = ftymdhms.format(date);//格式
        }

        // The folder is created here as a side effect before the path is built.
        String path = getUserRecordFolder(cntx);
        if(TextUtils.isEmpty(path)) return null;
        if(!path.endsWith(File.separator)) path += File.separator;
        // The result is the folder, the name, a dot and "rec", for example a name of "trip" gives
        // ".../trip.rec".
        return path + fsName + "." + eRecordExtensionKey;//格式
    }

    /**
     * Holds a list of car type strings that is read and written as one comma-separated string.
     */
    public static class CarTypeInFo
    {
        public List<String> list = new ArrayList<>();

        //获取信息;
        public String getInfo()
        {
            // Joins the entries with commas and no trailing comma: ["V3","R20"] becomes "V3,R20",
            // and an empty list gives "".
            StringBuilder builder = new StringBuilder();
            boolean bfrt = true;
            for(String tm: list) {
                if(!bfrt) builder.append(",");
                builder.append(tm);
                bfrt = false;
            }
            return builder.toString();
        }

        /**
         * Merges a comma-separated string into the list and returns how many entries were new; it
         * returns -1 for empty input and skips empty tokens and entries already present. With list
         * [V3], "V3,R20,,R20" adds R20 once and returns 1.
         */
        public int ckUpdate(String tms)
        {
            if(TextUtils.isEmpty(tms)) return -1;
            int rcnt = 0;
            String[] tmss = tms.split(",");
            for(String tm:tmss) {
                if(TextUtils.isEmpty(tm)) continue;
                if(!list.contains(tm)) { list.add(tm); rcnt++; }
            }
            return rcnt;
        }

        /**
         * Returns 1 only when every token is already in the list, 0 otherwise and -1 for empty
         * input. Empty tokens count toward tmss.length but never toward rcnt, so "V3,,R20" returns
         * 0 even when both are present; String.split drops trailing empty tokens, so "V3," behaves
         * like "V3".
         */
        public int check(String tms)
        {
            if(TextUtils.isEmpty(tms)) return -1;
            int rcnt = 0;
            String[] tmss = tms.split(",");
            for(String tm:tmss) if(!TextUtils.isEmpty(tm)) if(list.contains(tm)) rcnt++;
            return rcnt==tmss.length?1:0;
        }

        /**
         * Replaces the list rather than merging into it: the list is cleared first, so empty input
         * leaves it empty and returns -1. Unlike ckUpdate, duplicate and empty inner tokens are
         * stored as they are.
         */
        public int setInfo(String tms)
        {
            list.clear();
            if(TextUtils.isEmpty(tms)) return -1;
            String[] tmss = tms.split(",");
            if(tmss!=null&&tmss.length>0) list.addAll(Arrays.asList(tmss));
            return 0;
        }

        //是否有SC/GT车型
        public boolean hasSCGTType()
        {
            // Exact match against the "SC/GT" constant, which is also the name carTypeMap gives
            // type 3.
            for(String str: list) if(str.equals(eCarTypeSCGT)) return true;
            return false;
        }
    }

    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //统计
    public static class lxStatistics
    {
        /**
         * Three preference files are used: eMainFileKey holds one JSON object of lifetime totals
         * under eMainInFoKey, eStatiFileKey holds one JSON object per day keyed by the date number
         * as a string, and eDevMacFileKey holds the JSON array of device MACs.
         */
        private static final String eMainFileKey  = "eMainFileKey";      //主数据文件
        private static final String eMainInFoKey  = "eMainInFoKey";      //主数据信息  {历史总路程 历史总时间 mtotalDist mtotalTms...}
        private static final String eStatiFileKey = "eStatiFileKey";     //
        private static final String eDevMacFileKey= "eDevMacFileKey";  //设备Mac文件
        private static final String eDevMacListKey= "eDevMacListKey";  //设备Mac(ID)列表
        /**
         * onLoadInFo and onSaveInFo write these JSON key names as literal strings with the same
         * values, so renaming a key means changing those literals as well.
         */
        private static final String eTotalDistKey = "totalDist";
        private static final String eTotalTmsKey  = "totalTms";
        private static final String eMaxDistKey   = "maxDist";
        private static final String eMaxSpeedKey  = "maxSpeed";
        private static final String ePhLcLatKey   = "PhLcLat";
        private static final String ePhLcLonKey   = "PhLcLon";
        private static final String eRegionKey    = "mRegion";


        //日期值(年月日数值)
        public static int dateInt(String str)
        {
            // Returns 0 for empty or non-numeric input instead of throwing.
            if(TextUtils.isEmpty(str)) return  0;
            int rint = 0; try{rint=Integer.parseInt(str);}catch (Exception ignored){}
            return rint;
        }
        //日期值(年月日数值)
        public static int dateInt(int yer, int mou, int day)
        {
            //月 日 各取两位
            mou %= 100; day %= 100;
            // Packs a date into one decimal integer: year Y, month 3 and day 5 give Y*10000 + 305.
            // The modulo keeps only the last two digits, so a month of 123 is stored as 23.
            return (yer*100+mou)*100+day;
        }
        //系统时间 年月日  ftymd
        public static int sysDate()
        {
            Date date = new Date();//当前时间
            // ftymd is the static yyyyMMdd format declared at the end of the class, so this gives
            // the eight-digit date number used as mdate and as the daily preference key.
            return Integer.parseInt(ftymd.format(date));//格式
        }
        //日期字符串
        public String dateStr() { return ""+mdate; }
        //获取  年月日
        public int getDate() { return mdate; }
        //获取  年
        public int getYear() { int rt = mdate/10000; return rt%10000; }
        //获取  月
        public int getMonth(){ int rt = mdate/100;   return rt%100; }
        //获取  日
        public int getDay()  { return mdate%100;   }

        //总路程 米
        public double getTotalHstDist() { return totalHstDist; }
        //总时间ms
        public long   getTotalHstTms()  { return totalHstTms;  }
        //历史最大距离
        public double getMaxHstDist() { return maxHstDist; }
        //速度cm/s
        public double getMaxHstSpeed(){ return maxHstSpeed;}

        //当天 总路程 米
        public double getTotalDayDist() { return totalDayDist; }
        //当天 总时间ms
        public long   getTotalDayTms()  { return totalDayTms;  }
        //当天最大距离
        public double getMaxDayDist() { return maxDayDist; }
        //速度cm/s
        public double getMaxDaySpeed(){ return maxDaySpeed;}

        //设备个数
        public int getCarCount(){ return devMacList.size(); }
        //当前最后区域   区域
        public String getRegion() { return TextUtils.isEmpty(mRegion)?"":mRegion; }

        /**
         * Stores the application context rather than the one passed in, and a date of 0 means
         * today. Until this runs Ctx is null and loading and saving do nothing; it fills
         * devMacList from preferences first and then loads the totals.
         */
        public void   onCreate(@NonNull Context cntx, int mdate) { Ctx=cntx.getApplicationContext(); this.mdate = (mdate==0) ? sysDate():mdate; onLoadMacLIst(devMacList); onLoadInFo(); }
        /**
         * Empty: nothing is released, and the context stays set.
         */
        public void   onDestroy() { }

        //连接状态改变  bOldCnted 记录旧状态;
        public void onConnectChange(boolean bConnected)
        {
            // bOldCnted starts at -1, so the first call always resets and reloads the stored
            // values. Repeated calls with the same state do nothing.
            if(bOldCnted == (bConnected?1:0)) return;
            // The new state is stored before reloading so that any repeated call in between
            // returns early.
            bOldCnted = bConnected?1:0;
            // Reloading calls resetInFo, so distance and time gathered since the last save are
            // dropped each time the connection state changes.
            onLoadInFo();
        }

        //自定义更新
        public void onPressData(lxMjxCarPro pro, boolean bGpsSf, CoordTransform.LatLng2 lc, String region, String mac)
        {
            // Called for each data update; pro supplies the decoded remote and car state.
            if(pro==null) return;
            long nowTms = System.currentTimeMillis();

            //记录设备Mac
            if(!TextUtils.isEmpty(mac)) if(devMacList.contains(mac)==false) { devMacList.add(mac); onSaveMacLIst(devMacList); }
            // The phone location only changes on a valid fix; otherwise the last known position
            // stays in use for distance and region checks.
            if(lc.isValid()) {
                phLc.copyFrom(lc);
            }

            boolean needSave = false;
            if(!TextUtils.isEmpty(region)) //保存区域地址信息
            {
                // The region is replaced only when it differs and the phone location is valid, and
                // that change forces a save.
                if( region.equals(mRegion)==false && phLc.isValid()/*经纬度有效(不为[0,0])*/ ) {
                    mRegion    = region;
                    needSave   = true;
                }
            }
            // Forces a save when at least 1000 ms have passed since the last one; toutSaveTms
            // starts at 0, so the first update always saves.
            if(nowTms - toutSaveTms >= 1000) {
                needSave  = true;
                toutSaveTms = nowTms;
            }

            //油门非零时累计运行时间
            if( nowTms-mPerPts<=1000 ) { if(pro.mDevInFo.thro!=eThroZero) mDtTms+=(nowTms - mPerPts); }
            mPerPts = nowTms;
            // lc2 is the car's live coordinate object, not a copy, so it holds whatever CarInFo
            // decoded last.
            CoordTransform.LatLng2 lc2 = pro.mCarInFo.lc;//接收经纬度数据;
            if(lc2.isValid())
            {
                if(pro.mCarInFo.hasGps) {
                    //最大直线距离
                    if(phLc.isValid())
                    {
                        //手机与当前设备距离
                        final double dvmax =  CoordTransform.distanceBetween(phLc, lc2);
                        if( dvmax > maxDayDist ) { maxDayDist=dvmax; needSave=true; }
                        if( dvmax > maxHstDist ) { maxHstDist=dvmax; needSave=true; }
                    }
                    //自车移动距离(多个有效的前后点位经纬度之间距离)
                    if(oldlc.isValid())
                    {
                        double vdist = CoordTransform.distanceBetween(oldlc, lc2);
                        // A segment is added only when bGpsSf is true, the filtered speed is above
                        // 0.1 and the step lies strictly between 0.25 and 5: a step of 3.0 is
                        // added, while 6.0 (a jump) and 0.1 (jitter) are dropped.
                        if( bGpsSf && pro.mCarInFo.speed>0.1 && vdist > 0.25 && vdist < 5 ) {
                            mDtDist         += vdist;
                        }
                    }
                    // oldlc moves on with every valid fix, including rejected ones, so a dropped
                    // jump is not counted on the next update either.
                    oldlc.copyFrom(lc2);
                }
            }

            //历史最大速度
            double sped = pro.mCarInFo.speed;
            // The speed has already been averaged by CarInFo.fillterSpeed, so single spikes do not
            // set these maxima.
            if( sped > maxDaySpeed ) { maxDaySpeed = sped; needSave = true; }
            if( sped > maxHstSpeed ) { maxHstSpeed = sped; needSave = true; }

            Logger.debug(TAG, "总路程:%-4.1f  +%-4.1f  总时间:%-4d  +%-4d", totalHstDist, mDtDist, totalHstTms, mDtTms);
            // Saving moves mDtDist and mDtTms into the stored totals and sets both back to zero.
            if(needSave) onSaveInFo();
        }

        //清空统计信息
        public void resetInFo()
        {
            // Clears unsaved deltas, the day maxima, sampling state, phone location and region;
            // the lifetime fields and day totals are left alone, since onLoadInFo overwrites them
            // afterwards.
            mDtDist     = 0;
            mDtTms      = 0;

            maxDayDist  = 0;
            maxDaySpeed = 0;

            mPerPts     = 0;
            oldlc.reset();
            phLc.reset();
            mRegion     = null;

            // Zeroing this makes the next onPressData save straight away.
            toutSaveTms = 0;
        }

        //重新加载信息
        public void onLoadInFo()
        {
            // Does nothing before onCreate has set the context.
            if(Ctx==null) return ;
            resetInFo();
            //历史信息读取
            try {
                // A missing entry reads as "{}", so every field becomes 0; on a parse failure the
                // exception is swallowed and the lifetime fields keep their earlier in-memory
                // values.
                String json = (String)PrefsUtil.get(Ctx, eMainFileKey, eMainInFoKey, "{}");
                JSONObject jobj = new JSONObject(json);
                totalHstDist = jobj.has("totalDist") ? jobj.getDouble("totalDist") : 0;
                totalHstTms  = jobj.has("totalTms")  ? jobj.getLong("totalTms")    : 0;
                maxHstDist   = jobj.has("maxDist")   ? jobj.getDouble("maxDist")   : 0;
                maxHstSpeed  = jobj.has("maxSpeed")  ? jobj.getDouble("maxSpeed")  : 0;
            } catch (Exception ex){ }

            //当天信息读取
            try {
                // Today's entry is looked up by the decimal string of mdate, for example the key
                // "20" followed by the rest of the eight-digit date.
                String json = (String)PrefsUtil.get(Ctx, eStatiFileKey, ""+mdate, "{}");
                JSONObject jobj = new JSONObject(json);
                totalDayDist = jobj.has("totalDist") ? jobj.getDouble("totalDist") : 0;
                totalDayTms  = jobj.has("totalTms")  ? jobj.getLong("totalTms")    : 0;
                maxDayDist   = jobj.has("maxDist")   ? jobj.getDouble("maxDist")   : 0;
                maxDaySpeed  = jobj.has("maxSpeed")  ? jobj.getDouble("maxSpeed")  : 0;
                // The phone location and region saved with today's entry are restored, so an
                // unchanged region does not trigger a fresh save in onPressData.
                phLc.latitude= jobj.has("PhLcLat")   ? jobj.getDouble("PhLcLat")   : 0;
                phLc.longitude=jobj.has("PhLcLon")   ? jobj.getDouble("PhLcLon")   : 0;
                mRegion      = (jobj.has("mRegion")&&!jobj.isNull("mRegion")) ? jobj.getString("mRegion")    : null;
            } catch (Exception ex){ }
        }

        //保存信息
        public void onSaveInFo()
        {
            if(Ctx==null) return ;
            Logger.debug(TAG,"onSaveInFo: 时间:%-6d", mDtTms);
            // On a date rollover the unsaved deltas and day maxima are dropped, mdate moves to
            // today and nothing is written on that call.
            int  cdate = sysDate();
            if( mdate==0 ) mdate = cdate;//如果当前日期为0 重新修改为_当前系统时间日期
            if( mdate!=cdate ) { resetInFo(); mdate = cdate; return ; }
            //总信息记录
            double vDtDist = mDtDist;
            mDtDist = 0;
            long   vDtTms  = mDtTms;
            mDtTms  = 0;
            try
            {
                // The stored totals are read again and only the delta is added: stored 100.0 plus
                // delta 2.5 writes 102.5, which also becomes totalHstDist in memory.
                String json = (String)PrefsUtil.get(Ctx, eMainFileKey, eMainInFoKey, "{}");
                JSONObject jobj = new JSONObject(json);
                double vDist = jobj.has("totalDist") ? jobj.getDouble("totalDist"): 0;
                long    vTms = jobj.has("totalTms")  ? jobj.getLong("totalTms")   : 0;
                double vMDist= jobj.has("maxDist")   ? jobj.getDouble("maxDist")  : 0;
                double vMSped= jobj.has("maxSpeed")  ? jobj.getDouble("maxSpeed") : 0;

                jobj.put("totalDist", totalHstDist = vDist+vDtDist);//历史总里程更新
                jobj.put("totalTms",  totalHstTms  = vTms+vDtTms);
                // A maximum is written only when the in-memory value beats the stored one, so a
                // stored maximum is never lowered.
                if(maxHstDist  > vMDist) jobj.put("maxDist",  maxHstDist);  //历史最大位置更新
                if(maxHstSpeed > vMSped) jobj.put("maxSpeed", maxHstSpeed); //历史最大速度更新

                PrefsUtil.put(Ctx, eMainFileKey, eMainInFoKey, jobj.toString());
            }catch (Exception ex) { }

            //每日信息记录
            try
            {
                // The daily entry uses the same date key as onLoadInFo and is merged in the same
                // read-add-write way as the lifetime entry.
                String stmp = ""+mdate;
                String json = (String)PrefsUtil.get(Ctx, eStatiFileKey, stmp, "{}");
                JSONObject jobj = new JSONObject(json);
                double vDist = jobj.has("totalDist") ? jobj.getDouble("totalDist"): 0;
                long    vTms = jobj.has("totalTms")  ? jobj.getLong("totalTms")   : 0;
                double vMDist= jobj.has("maxDist")   ? jobj.getDouble("maxDist")  : 0;
                double vMSped= jobj.has("maxSpeed")  ? jobj.getDouble("maxSpeed") : 0;

                jobj.put("totalDist", totalDayDist = vDist+vDtDist);//当日总里程更新
                jobj.put("totalTms",  totalDayTms  = vTms+vDtTms);
                if(maxDayDist  > vMDist) jobj.put("maxDist",  maxDayDist);  //当日最大位置更新
                if(maxDaySpeed > vMSped) jobj.put("maxSpeed", maxDaySpeed); //当日最大速度更新

                // Location and region are written together, only when the location is valid and
                // the region is non-empty, so a reload restores them as a matching pair.
                if(phLc.isValid()) if(!TextUtils.isEmpty(mRegion)) { jobj.put("PhLcLat", phLc.latitude); jobj.put("PhLcLon", phLc.longitude);  jobj.put("mRegion", mRegion);  }

                //数据保存
                PrefsUtil.put(Ctx, eStatiFileKey, stmp, jobj.toString());
            }catch (Exception ex) { }
        }

        //保存MacList列表
        public int onSaveMacLIst(List<String> maclist)
        {
            // Returns -1 without a context or list, -2 when writing throws and 0 on success; the
            // list is stored as a JSONArray in the order given.
            if(Ctx==null||maclist==null) return -1;
            try{
                JSONArray jarr = new JSONArray();
                for(String mac: maclist) jarr.put(mac);
                PrefsUtil.put(Ctx, eDevMacFileKey, eDevMacListKey, jarr);
            }catch (Exception ex){ return -2; }
            return 0;
        }

        //载入MacList列表
        public List<String> onLoadMacLIst(List<String> rlist)
        {
            //直接存放到目标列表
            if(rlist==null)rlist = new ArrayList<>();
            // Without a context the list is returned untouched and is not cleared.
            if(Ctx==null) return rlist;
            // The target is cleared and filled in place; onCreate passes devMacList itself.
            rlist.clear();

            String json = (String)PrefsUtil.get(Ctx, eDevMacFileKey, eDevMacListKey, "[]");
            try{
                JSONArray jarr = new JSONArray(json);
                for(int i=0;i<jarr.length();i++) {
                    String vl = jarr.getString(i);
                    // Duplicate entries in the stored array are skipped, so each MAC appears once.
                    if(rlist.contains(vl)) continue;
                    rlist.add(vl);
                }
            }catch (Exception ex){ }

            return rlist;
        }

        private double maxHstDist  = 0;         //统计  历史最大距离
        private double totalHstDist= 0;         //统计  历史总路程
        private long   totalHstTms = 0;         //统计  历史总时间
        private double maxHstSpeed = 0;         //统计  历史最大速度

        private double totalDayDist= 0;         //当天  总路程
        private long   totalDayTms = 0;         //当天  总时间(ms)
        private double maxDayDist  = 0;         //当天  最大位置记录
        private double maxDaySpeed = 0;         //当天  最大速度记录

        /**
         * Time and distance gathered since the last save; onSaveInFo adds them to the stored
         * totals and then sets them back to zero.
         */
        private long   mDtTms      = 0;         //未保存  总时间(ms)
        private double mDtDist     = 0;         //未保存  路程
        private final CoordTransform.LatLng2 phLc = new CoordTransform.LatLng2(); //手机当前坐标;(附近坐标区域)
        private String mRegion     = null;      //手机当前区域
        private final List<String>devMacList = new ArrayList<>(); //设备Mac(ID)列表:

        /**
         * Time of the previous onPressData call, used to measure the gap for the time count.
         */
        private long   mPerPts     = 0;         //最后同步时间点(ms)
        /**
         * Time of the last timed save, used to space timed saves at least 1000 ms apart.
         */
        private long   toutSaveTms = 0;         //固定时间间隔保存数据
        /**
         * Previous valid car fix, the start point for measuring each distance segment.
         */
        private final CoordTransform.LatLng2 oldlc      = new CoordTransform.LatLng2(); //上次数据

        /**
         * Application context set by onCreate; while it is null, loading and saving do nothing.
         */
        private Context  Ctx    = null;
        //保存上一次这个状态变化值;
        private int    bOldCnted= -1;           //用于保证连接状态改变 防抖
        /**
         * Date number yyyyMMdd that selects the daily preference entry; 0 until onCreate runs.
         */
        private int    mdate    = 0;            //当前日期
        /**
         * Shared format that sysDate uses to build the eight-digit date number.
         */
        public static final SimpleDateFormat ftymd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    };

    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //设备信息
    public static class DevInFo
    {
        /**
         * Log tag for this class.
         */
        public static final String TAG = "DevInFo";

        //led开启
        public boolean bLed  = false;
        //(Sw1)
        public boolean bSw1  = false;
        //(Sw2)
        public boolean bSw2  = false;
        //(Key1)
        public boolean bKey1 = false;
        //(Key2)
        public boolean bKey2 = false;
        //车子型号
        public int carType = 0;
        //遥控器电压
        public boolean bRchasBat(){ return rcBatV>3.3f; }
        /**
         * Remote battery in volts, decoded as tenths from byte 2; bRchasBat is true above 3.3 V.
         */
        public float rcBatV  = 0.0f;
        //返回遥控器信号
        public int rcSgl     = 0;

        //油门数值
        public int   thro    = eThroZero;
        //转向数值
        public int   rudd    = eThroZero;//roudder

        //遥控器状态
        public int checkThroState()
        {
            // Returns 1 while the throttle is off centre, 2 when it is centred but was last off
            // centre within 3000 ms, and 0 otherwise. Released 1 s ago gives 2; throPts starts at
            // 0, so 0 is returned until the throttle first moves, and a clock that went backwards
            // also gives 0.
            if(Math.abs(thro - eThroZero) > 0) return 1;
            long vtms = System.currentTimeMillis() - throPts;
            return (vtms<0 || vtms>3000 ) ? 0:2;
        }

        //转向/油门 百分比
        public float ruddAgPc() { int tmp = ruddAg<0?0:(ruddAg>100?100:ruddAg); return tmp*0.01f*0.72f+0.28f; }
        /**
         * Signed steering share from -1 to 1: the value is clamped to 0..250, then 0 gives -1, 125
         * gives 0 and 200 gives 0.6.
         */
        public float ruddPc()   { float ff = rudd<0?0: rudd>eThroMax?eThroMax: rudd; return (ff-eThroZero)/eThroZero; }
        public boolean bThroOn(){ return Math.abs(thro - eThroZero) > 0; }
        /**
         * Throttle magnitude from 0 to 1, where 255 counts as centre: 50 gives |(50-125)/125| =
         * 0.6.
         */
        public float throPc()   { float ff = thro==255?eThroZero:(thro<0?0:thro>eThroMax?eThroMax:thro); return Math.abs((ff-eThroZero)/eThroZero); }
        /**
         * Maps an output amplitude of 0..100 onto 0.28..1.0, the same as ruddAgPc: 50 gives
         * 0.5*0.72 + 0.28 = 0.64, and values outside the range are clamped first.
         */
        public float throAgPc() { int tmp = throAg<0?0:(throAg>100?100:throAg); return tmp*0.01f*0.72f+0.28f; }

        //方向舵微调
        public byte ruddTim  = 0;
        //温度是否过高
        public boolean tmpHight = false;

        //转向输出幅度
        public int ruddAg    = 0;
        //设备在线状态
        public boolean bCarOnline = false;

        //油门输出幅度
        public int throAg    = 0;

        //电池累计时长
        public int   batTms  = 0;
        //输出累计时长
        public int   optTms  = 0;

        //当前设备电压
        private float devBatVtmp   = 0;
        /**
         * Raw battery voltage from the newest packet; the bar indexes read the locked copy
         * devBatVtmp instead.
         */
        public float devBatV  = 0.0f;

        /**
         * Eight-step battery level from the locked voltage. A three-cell pack is scaled by 2/3
         * onto the two-cell thresholds, so 11.1 V becomes 7.4 V and gives 5; the result is 0
         * whenever the car is offline.
         */
        public int devBat8Indx()
        {
            if( !bCarOnline ) return 0;
            float fBaV = bResetBatType==3?(devBatVtmp*2.0f/3.0f):devBatVtmp;
            return (fBaV<6.5F)?0:(fBaV<6.7F)?1:(fBaV<6.9F)?2:(fBaV<7.1F)?3:(fBaV<7.2F)?4:(fBaV<7.6F)?5:(fBaV<7.9F)?6:(fBaV<8.2F)?7:8;
        }
        /**
         * Coarser five-level version with the same scaling: 7.4 V is below 7.9 and gives 3.
         */
        public int devBat4Indx()
        {
            if( !bCarOnline ) return 0;
            float fBaV = bResetBatType==3?(devBatVtmp*2.0f/3.0f):devBatVtmp;
            return (fBaV<6.5F)?0:(fBaV<6.9F)?1:(fBaV<7.2F)?2:(fBaV<7.9F)?3:4;
        }

        //电池节数  2或3  -1未知
        private int  bCarOnlineOld = -1;
        /**
         * Set on each packet in onCmdPress and set back to -1 by onConnectState.
         */
        private int  bResetBatType = -1;
        //允许更新锁定电压
        public boolean bCanUpdateBatVl = true;

        //满电检测时间点
        public long checkDevBatVlTms = 0;

        private int    oldCarOnline = -1;
        //当前电池数值
        private float curDevBatV  = 0;
        private long checkCurdevBatTms = 0;
        /**
         * Called by onConnectState on every connection change.
         */
        public void resetCheckCurDevBatTms() { checkCurdevBatTms = 0; }
        /**
         * The payload needs at least 8 bytes; bytes 8 to 14 are optional and their fields read as
         * 0 when absent.
         */
        public void onCmdPress(byte[] data)
        {
            if( data==null || data.length<8 ) return ;
            // The top five bits of byte 0 are independent flags.
            bLed   =  ((data[0]&0x80)>0);
            bSw1   =  ((data[0]&0x40)>0);
            bSw2   =  ((data[0]&0x20)>0);
            bKey1  =  ((data[0]&0x10)>0);
            bKey2  =  ((data[0]&0x08)>0);

            // Six-bit type: bits 0 to 2 come from byte 0 and bits 3 to 5 come from bits 5 to 7 of
            // byte 1. Byte 0 low bits 3 with byte 1 equal to 0x20 gives 3 | 8 = 11; the mask
            // discards the sign extension of the byte.
            carType=  (data[0]&0x07) | ((data[1]>>2)&0x38);

            // The low five bits of byte 1 hold the signal level, which does not overlap the type
            // bits.
            rcSgl  =  data[1]&0x1F;
            // Tenths of a volt: 37 gives 3.7.
            rcBatV =  (data[2]&0xFF)*0.1f;

            // Key2 held forces full throttle whatever byte 3 says.
            thro   =  bKey2?eThroMax:(data[3]&0xFF);//油门数值;
            // Updating the time here is what lets checkThroState report 2 for up to 3000 ms after
            // the throttle is released.
            if(Math.abs(thro - eThroZero) > 0) throPts = System.currentTimeMillis();
            // Dead band of ±3 around centre: 127 snaps to 125, while 129 is kept.
            int   dvrudd = data[4]&0xFF; rudd   =  Math.abs(dvrudd - eThroZero) > 3 ? dvrudd:eThroZero;
            // Raw signed byte, stored without scaling.
            ruddTim=  data[5];

            tmpHight= (data[6]&0x80)!=0;//温度过高
            ruddAg = (data[6]&0x7F);
            // Online when bit 7 is clear, the reverse of the other flags.
            bCarOnline=  (data[7]&0x80)==0;

            throAg = (data[7]&0x7F);
            // Three-byte big-endian counters: 0x01 0x00 0x00 gives 65536.
            batTms  = (data.length<11)? 0:((data[8]&0xFF)<<16|(data[9]&0xFF)<<8|(data[10]&0xFF));
            optTms  = (data.length<14)? 0:((data[11]&0xFF)<<16|(data[12]&0xFF)<<8|(data[13]&0xFF));

            int u8vl= (data.length<15)? 0:(data[14]&0xFF);
            // Keeps the raw byte 14 before it is scaled to volts.
            curCarBat= u8vl;
            //battery
            devBatV = u8vl*0.1f;

            //油门输出较小或允许更新时 锁定电压值
            final float thrpc = throPc()*throAgPc()*125.0f;
            // Load is throPc*throAgPc*125: throttle 0.2 with amplitude 0 gives 0.2*0.28*125 = 7,
            // which is under 23, so the locked voltage updates. Under heavier load it stays frozen
            // so voltage sag does not move the bars; bCanUpdateBatVl allows one update after a
            // disconnect.
            if( thrpc<23.0f || bCanUpdateBatVl ) { if(bCanUpdateBatVl) bCanUpdateBatVl=false; devBatVtmp = devBatV; }

            int newvl = bCarOnline ? 1:0;
            // While the type is 2 or unknown it is re-evaluated on every packet (8.6 V or more
            // means three cells); once it reaches 3 it stays there until the online flag changes.
            if(bResetBatType!=3||bCarOnlineOld!=newvl) { bCarOnlineOld = newvl; bResetBatType = (devBatV>=8.6f)?3:2; }

            final long ctms = System.currentTimeMillis(); //60秒更新一次
            // When the bars show full while under load, the locked value is set to a nominal 11.55
            // or 7.7 V (both 7.7 after scaling) once 60 s have passed. Any other packet restarts
            // that 60 s count, so it only runs during unbroken full-bar load.
            if( devBat4Indx()==4 && thrpc>=23.0f ) { if( ctms-checkDevBatVlTms>=60000 ) { checkDevBatVlTms = ctms; devBatVtmp = (bResetBatType==3)?(11.55f):7.7f; } }
            else {
                checkDevBatVlTms = ctms;
            }
        }

        /**
         * Last time the throttle was off centre; 0 until it first moves.
         */
        private long throPts = 0;//油门最后非零时间

        /**
         * Returns null for any type other than 2, 3 or 7.
         */
        public String getCarTypeStr(){ return carTypeMap.get(carType); }
        public int getCarType() { return carType; }

        /**
         * Single-block debug dump; unlike getInFo it also shows online state and battery cell
         * count.
         */
        public String toString()
        {
            return  "设备信息 {\n"+
                    "    灯  : "+(bLed?1:0)+"    Sw1 : "+(bSw1?1:0)+"    Sw2 : "+(bSw2?1:0)+"    Key1: "+(bKey1?1:0)+"    Key2: "+(bKey2?1:0)+"\n"+
                    "    车子型号: "+carType+"    遥控电压: "+rcBatV+"    遥控器信号: "+rcSgl+"\n"+
                    "    油门: "+thro+"    转向: "+rudd+"    转向微调: "+ruddTim+"    温度过高: "+(tmpHight?1:0)+"\n"+
                    "    转向输出幅度: "+ruddAg+"    油门输出幅度: "+throAg+"\n"+
                    "    电池累计时间: "+batTms+"    输出累计时间: "+optTms+"\n"+
                    "    车子电压: "+devBatV+"   车子在线:"+(bCarOnline?1:0)+"   电池(节):"+bResetBatType+"\n"+
                    "}\n";
        }

        /**
         * Same fields with one per line, for display.
         */
        public String getInFo()
        {
            return  "设备信息 {\n"+
                    "    灯: "+(bLed?1:0)+"\n    Sw1: "+(bSw1?1:0)+"\n    Sw2: "+(bSw2?1:0)+"\n    Key1: "+(bKey1?1:0)+"\n    Key2: "+(bKey2?1:0)+"\n"+
                    "    车子型号: "+carType+"\n    遥控电压: "+rcBatV+"\n    遥控器信号: "+rcSgl+"\n"+
                    "    油门: "+thro+"\n    转向: "+rudd+"\n    转向微调: "+ruddTim+"\n    温度过高: "+tmpHight+"\n"+
                    "    转向输出幅度: "+ruddAg+"\n    油门输出幅度: "+throAg+"\n"+
                    "    电池累计时间: "+batTms+"\n    输出累计时间: "+optTms+"\n"+
                    "    车子电压: "+devBatV+"\n"+
                    "}\n";
        }

        //当前车子电池原始值
        private int curCarBat = 0;
        /**
         * Window for a moving average of the last five values, guarded by its own lock.
         */
        private final List<Integer> throFillters = new ArrayList<>();//油门滤波器
        //均值滤波
        private int fillterThro(int dvrudd)
        {
            synchronized (throFillters) {
                throFillters.add(dvrudd);
                // Walks from the newest entry back, adds up the newest five and removes older
                // ones, so at most five remain; integer division truncates, so 10, 11 and 12
                // average to 11.
                int ssum = 0, ccnt = 0, findx = throFillters.size() - 1;
                while (findx >= 0) {
                    if (ccnt < 5) { ssum += throFillters.get(findx); ccnt++; }
                    else throFillters.remove(findx);//移出数据
                    findx--;
                }

                ssum /= Math.max(1, ccnt);
                return ssum;
            }
        }
    };

    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //车子信息
    public static class CarInFo
    {
        /**
         * Log tag for this class.
         */
        private static final String TAG="CarInFo";
        //有GPS模块
        public boolean hasGps= false;
        //卫星颗数
        public int    gpsNber= 0;
        //速度
        public double speed  = 0.0f;//cm/s

        //电池
        public boolean bSfBat= false;

        //gps位置支持
        public final CoordTransform.LatLng2 lc = new CoordTransform.LatLng2();

        //原始数据
        private short  VelN  = 0;
        private short  VelE  = 0;

        /**
         * Two-bit remote type from bits 5 and 6 of byte 13, or -1 when that byte is absent.
         */
        private int    rcType= -1;//遥控器型号

        //速度滤波器
        private final List<Double> speedFillters = new ArrayList<>();//滤波器

        //均值滤波  (均值小于10时为0)
        private double fillterSpeed(double spd)
        {
            // Same five-value moving average as fillterThro, but an average under 10 is reported
            // as 0, so 2, 4 and 6 give 0 while 8 to 12 give 10.
            synchronized (speedFillters) {
                speedFillters.add(spd);
                double ssum = 0;
                int ccnt = 0, findx = speedFillters.size() - 1;
                while (findx >= 0) {
                    if (ccnt < 5) {
                        ssum += speedFillters.get(findx);
                        ccnt++;
                    } else speedFillters.remove(findx);//移出数据
                    findx--;
                }

                ssum /= Math.max(1, ccnt);
                return ssum<10.0?0:ssum;
            }
        }

        /**
         * Called by onPressCbkData for the car command; needs at least 13 bytes, and byte 13 is
         * optional.
         */
        private void onCmdPress(byte[] data)
        {
            if( data==null || data.length<13 ) return ;
            //1-4 速度    5-8 纬度    9-12 经度    13 电池/遥控器型号
            hasGps  = ((data[0]&0x80)==0x00);//有模块
            gpsNber = (data[0]&0x7F);//卫星个数;

            // Little-endian signed 16-bit components: bytes 0x38 and 0xFF give 0xFF38, which is
            // -200.
            VelN  = (short)( (((data[2]&0xFF)<<8)|(data[1]&0xFF))&(0xFFFF) );
            VelE  = (short)( (((data[4]&0xFF)<<8)|(data[3]&0xFF))&(0xFFFF) );
            // Coordinates are little-endian signed 32-bit values scaled by 1e7, so 301234567
            // becomes 30.1234567.
            int lat   = data.length<9 ? 0: ( (data[8]&0xFF)<<24)|( (data[7]&0xFF)<<16 )|( (data[6]&0xFF)<<8 )|(data[5]&0xFF);
            int lng   = data.length<13? 0: ( (data[12]&0xFF)<<24)|( (data[11]&0xFF)<<16 )|( (data[10]&0xFF)<<8 )|(data[9]&0xFF);

            // Dividing by eAccuracyVl turns the scaled integers into degrees.
            lc.latitude  = lat/eAccuracyVl;
            lc.longitude = lng/eAccuracyVl;

            // With byte 13 absent the battery counts as genuine, so bErrBat stays false.
            bSfBat= data.length<14 || (data[13]&0x80) !=0;//最高第1位 1:数值
            rcType= data.length<14 ? -1 : ((data[13]>>>5)&0x03);

            // Speed is the vector length: north 300 and east 400 give 500. Readings that convert
            // to more than 120 km/h leave both speed and the filter unchanged.
            double vel = Math.sqrt( Math.pow(VelN,2)+Math.pow(VelE,2) );
            //超过120km/h视为无效
            if(LxUtil.cmsToKmh(vel)<=120) speed = fillterSpeed( vel );
        }

        /**
         * One field per line, with coordinates to seven decimals.
         */
        public String getInFo(){
            return  "接收(车) {\n    有GPS模块: "+hasGps+"\n    卫星颗数: "+gpsNber+"\n    速度: "+String.format(Locale.ENGLISH,"%.1f cm/s",speed)+" \n    GPS坐标: "+String.format(Locale.ENGLISH,"[%11.7f, %12.7f]",lc.latitude, lc.longitude)+" \n}\n";
        }

        /**
         * Compact dump that also shows the battery flag and remote type.
         */
        public String toString(){
            return  "接收(车) {\n    有GPS模块: "+hasGps+"    卫星颗数: "+gpsNber+"    速度: "+String.format(Locale.ENGLISH,"%.1f cm/s",speed)+"    GPS坐标: "+String.format(Locale.ENGLISH,"[%11.7f, %12.7f]",lc.latitude, lc.longitude)+"\n"+
                    "    正版电池:"+(bSfBat?1:0)+"  遥控器型号:"+rcType+"\n}";
        }
    };

    /**
     * Native entry points; a recorder is a long handle from ntvCreateRecord that is passed to
     * every other call.
     */
    private static native int  ntvStartRecord(long recd, String info, String path);
    private static native int  ntvDataRecord(long recd, RecordItem recIt);
    private static native void ntvStopRecord(long recd);
    private static native long ntvCreateRecord();
    private static native void ntvDestoryRecord(long recd);
    private static native RecordData ntvDcRecord(String path);
    private static native String ntvDcRecordHead(String path);
    private static native boolean ntvRecordState(long recd);

    /**
     * Single handle shared by all the static wrappers, so only one recording can run at a time.
     */
    private static long lxRec = 0;
    public static void initRecord()
    {
        // Any earlier handle is released before a new one is created.
        freeRecord();
        lxRec = ntvCreateRecord();
    }

    public static void freeRecord()
    {
        ntvDestoryRecord(lxRec);
        // Zeroed after release, so the wrappers pass 0 until initRecord runs again.
        lxRec = 0;
    }
    /**
     * These wrappers pass lxRec unchanged; decoding by path needs no handle.
     */
    public static boolean RecordState() { return ntvRecordState(lxRec); }
    public static RecordData DcRecord(String path)  { return ntvDcRecord(path); }
    public static String DcRecordHead(String path)  { return ntvDcRecordHead(path); }

    /**
     * Record.saveRecord treats a negative result as failure.
     */
    public static int  StartRecord(String info, String path){ return ntvStartRecord(lxRec, info, path); }
    public static int  DataRecord(RecordItem recIt) { return ntvDataRecord(lxRec, recIt); }
    public static void StopRecord() { ntvStopRecord(lxRec); }


    /**
     * Trip metadata stored as a JSON header in front of the record points.
     */
    public static class RecordHead
    {
        private static final String ePtsKey       ="pts";        //时间点
        private static final String eNameKey      ="name";       //名称
        private static final String eMacKey       ="mac";        //MAC地址
        private static final String eRegionKey    ="region";     //区域
        private static final String eLatKey       ="lat";        //纬度
        private static final String eLonKey       ="lon";        //经度
        private static final String eTotalTmsKey  ="totalTms";   //总时间
        private static final String eTotalDistKey ="totalDist";  //总路程
        private static final String eMaxDistKey   ="maxDist";    //最大路程
        private static final String eMaxSpeedKey  ="maxSpeed";   //最大速度
        private static final String eAvgSpeedKey  ="avgSpeed";   //平均速度

        public long  pts      = 0;
        public String name    = null;//设备名称
        public String mac     = null;//设备MAC地址
        public String region  = null;//区域
        public final CoordTransform.LatLng2 lc = new CoordTransform.LatLng2();//经纬度

        public long totalTms  = 0;
        public double totalDist= 0;
        public double maxDist  = 0;
        public double maxSpeed = 0;
        public double avgSpeed = 0;

        /**
         * Valid only with a positive timestamp and both a name and a MAC.
         */
        public boolean isOk()
        {
            return pts>0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(mac);
        }

        public void reset()
        {
            // mCalendar is not reset, so the date getters keep the last parsed time.
            pts=0;name=null;mac=null;region=null;lc.reset();totalTms=0;totalDist=0;maxDist=0;maxSpeed=0;avgSpeed=0;
        }

        /**
         * Null strings are written as "", so setJson reads them back as empty rather than null;
         * returns null if building the JSON throws.
         */
        public String getJson()
        {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put(ePtsKey,       pts);
                jobj.put(eNameKey,      TextUtils.isEmpty(name)?"":name);
                jobj.put(eMacKey,       TextUtils.isEmpty(mac)?"" :mac);
                jobj.put(eRegionKey,    TextUtils.isEmpty(region)?"":region);
                jobj.put(eLatKey,       lc.latitude);
                jobj.put(eLonKey,       lc.longitude);
                jobj.put(eTotalTmsKey,  totalTms);
                jobj.put(eTotalDistKey, totalDist);
                jobj.put(eMaxDistKey,   maxDist);
                jobj.put(eMaxSpeedKey,  maxSpeed);
                jobj.put(eAvgSpeedKey,  avgSpeed);
                return jobj.toString();
            }catch (Exception ex){}
            return null;
        }
        //0 成功 <0错误
        public int  setJson(String json)
        {
            // Returns -1 for empty input and -2 on a parse error; after an error the fields
            // already assigned keep their new values.
            if( TextUtils.isEmpty(json) ) return -1;
            try {
                JSONObject jobj = new JSONObject(json);
                pts     =  jobj.has(ePtsKey)      ? jobj.getLong(ePtsKey):0;
                name    =  (jobj.has(eNameKey)    &&!jobj.isNull(eNameKey)  ) ?  jobj.getString(eNameKey)   : null;
                mac     =  (jobj.has(eMacKey)     &&!jobj.isNull(eMacKey)   ) ?  jobj.getString(eMacKey)    : null;
                region  =  (jobj.has(eRegionKey)  &&!jobj.isNull(eRegionKey)) ?  jobj.getString(eRegionKey) : null;
                lc.latitude = jobj.has(eLatKey)  ? jobj.getDouble(eLatKey)     : 0;
                lc.longitude= jobj.has(eLonKey)  ? jobj.getDouble(eLonKey)     : 0;
                totalTms    = jobj.has(eTotalTmsKey) ? jobj.getLong(eTotalTmsKey): 0;
                totalDist =jobj.has(eTotalDistKey)   ? jobj.getDouble(eTotalDistKey) : 0;
                maxDist   = jobj.has(eMaxDistKey)    ? jobj.getDouble(eMaxDistKey)   : 0;
                maxSpeed  = jobj.has(eMaxSpeedKey)   ? jobj.getDouble(eMaxSpeedKey)  : 0;
                avgSpeed  = jobj.has(eAvgSpeedKey)   ? jobj.getDouble(eAvgSpeedKey)  : 0;
                // The date getters read this calendar, which until the first successful parse
                // holds the time the object was created.
                mCalendar.setTime(new Date(pts));
                return 0;
            }catch (Exception ex){}
            return -2;
        }

        public String toString()
        {
            // Debug line that includes the timestamp formatted through getTmsStr.
            return String.format(Locale.ENGLISH, "RecordHead:[%s %s] %s %s 总T:%dms  总S:%.2fm  最大D:%.2fm  最大Sp:%.2fcm/s  平均Sp:%.2fcm/s  pts:%d(%s)", name,mac,region,lc.toString(),totalTms,totalDist,maxDist,maxSpeed,avgSpeed, pts, getTmsStr(pts));
        }

        public int getYear()    { return mCalendar.get(Calendar.YEAR);        }
        public int getMonth()   { return mCalendar.get(Calendar.MONTH)+1;     }//月从0开始计算(所以加1)
        public int getDay()     { return mCalendar.get(Calendar.DATE);        }//注意使用 DATE
        public int getHour()    { return mCalendar.get(Calendar.HOUR_OF_DAY); }
        public int getMinute()  { return mCalendar.get(Calendar.MINUTE);      }
        public int getSecond()  { return mCalendar.get(Calendar.SECOND);      }
        public int getMs()      { return mCalendar.get(Calendar.MILLISECOND); }//毫秒

        private final Calendar mCalendar = Calendar.getInstance();//日历
    }

    /**
     * Ordered by timestamp so that saveRecord can sort points into time order.
     */
    public static class RecordItem implements Comparable<RecordItem>//数据内容格式
    {
        public long pts = 0;
        public double speed  = 0;
        public double lat    = 0;
        public double lon    = 0;
        public RecordItem(long pts, double lat, double lon, double speed){
            this.pts   = pts;
            this.lat   = lat;
            this.lon   = lon;
            this.speed = speed;
        }
        public RecordItem(long pts, CoordTransform.LatLng2 lc, double speed){
            this.pts   = pts;
            this.lat   = lc.latitude;
            this.lon   = lc.longitude;
            this.speed = speed;
        }

        public String toString()
        {
            return String.format(Locale.ENGLISH, "pts:%-14d [%.4f, %.4f]  %8.2f", pts, lat, lon, speed);
        }

        @Override
        public int compareTo(@NonNull RecordItem o) {
            // Returns only the sign of the difference, giving an ascending time order with equal
            // timestamps treated as equal.
            final long vl = this.pts-o.pts;
            return vl<0?-1:(vl>0?1:0);
        }
    };

    /**
     * Filled by ntvDcRecord: the header JSON plus the points in file order.
     */
    public static class RecordData//用于接收JNI返回的文件内容;
    {
        public String headJson = null;
        public RecordItem[] list = null;
    };

    //Java端管理记录
    public static class Record
    {
        public static final int eCanSaveMinDist = 20;//可保存最小距离
        /**
         * Header that add updates with each point and that saveRecord writes first.
         */
        private final RecordHead head = new RecordHead();
        private final List<RecordItem> recList = new ArrayList<>();//记录点位

        /**
         * Timestamp of the first point added, which is the start of totalTms.
         */
        private long startPts = 0;//time
        /**
         * Previous point, used to measure each segment; null after reset.
         */
        private RecordItem per= null;

        /**
         * Each flag makes load do its work only once per object; reset does not clear them.
         */
        private boolean bLoadHead = false;
        private boolean bLoadData = false;
        private String mFpath = null;

        public int getYear()    { return head.getYear();        }
        public int getMonth()   { return head.getMonth();       }
        public int getDay()     { return head.getDay();         }
        public int getHour()    { return head.getHour();        }
        public int getMinute()  { return head.getMinute();      }
        public int getSecond()  { return head.getSecond();      }
        public int getMs()      { return head.getMs();          }

        public long   getPts()      { return head.pts;          }//创建时间
        public String getRegion()   { return head.region;       }
        public long   getTotalTms() { return head.totalTms;     }
        public double getTotalDist(){ return head.totalDist;    }
        public double getMaxDist()  { return head.maxDist;      }
        public double getMaxSpeed() { return head.maxSpeed;     }
        public double getAvgSpeed() { return head.avgSpeed;     }//全程平均速度

        public List<RecordItem> getReclist()   { return recList;  }
        public String getPath() { return mFpath;                }

        //重置初始化
        public void resetInit(String devName, String devMac)
        {
            reset();
            head.name = devName;
            head.mac  = devMac;
        }

        //重置
        public void reset()
        {
            startPts = 0; per = null; head.reset(); synchronized (recList){ recList.clear(); }
        }

        private int year = 0;
        private int mouth= 0;
        private int day  = 0;
        private int hour = 0;
        private int min  = 0;
        private int sec  = 0;

        /**
         * Used by the outer field mRec; with no path, load and del do nothing.
         */
        private Record() {}
        /**
         * Loads either only the header or the full data straight away.
         */
        public Record(String fpat, boolean blData) { mFpath=fpat; load(blData); }
        //加载数据或头部信息(已加载不再加载)
        public int load(boolean blData)
        {
            // Returns -1 when no path is set.
            if( TextUtils.isEmpty(mFpath) ) {
                Logger.error(TAG, "Error Record.load(path): 路径空！");
                return -1;
            }
            // The full load sets its flag before decoding, so a failed decode is not tried again;
            // it clears the head and points and appends items in file order without sorting. The
            // header-only branch reads just the JSON header; loading data later still resets and
            // reloads the header.
            if(blData) {
                if(bLoadData) return 0;
                bLoadData = true;
                reset();
                RecordData recdat = DcRecord(mFpath);
                // A null result leaves the head reset, so isOk is false while the method still
                // returns 0.
                if(recdat==null){ return 0; }

                head.setJson( recdat.headJson   );
                if(recdat.list!=null&&recdat.list.length>0) {
                    recList.addAll(Arrays.asList(recdat.list));
                }

                for(RecordItem tmp: recList) Logger.debug(TAG,"loadData: %3d/%-3d  %s", 0,recList.size(), tmp.toString());
                Logger.debug(TAG,"loadHead: %s", head.toString());
            }
            else { if(bLoadHead) return 0; bLoadHead = true; head.reset(); String json = DcRecordHead(mFpath); head.setJson( json );
            // The header-only branch returns 0 whatever setJson returned.
            Logger.debug(TAG,"loadHead: %s", head.toString());
            }
            return 0;
        }

        //是否有效
        public boolean isOk(){ return head.isOk(); }

        //保存
        public int saveRecord(String dstFpath)
        {
            Logger.debug(TAG, "onSaveRecord: %s", head.toString());
            // A negative result from StartRecord gives -1 before any point is written.
            int infoSize = StartRecord(head.getJson(), dstFpath);
            if( infoSize < 0 ) return -1;
            // Holding the list lock during sort and write blocks add and reset until the file is
            // closed.
            synchronized (recList){
                // Sorts in place, so recList stays in time order afterwards.
                Collections.sort(recList);
                for(RecordItem rit:recList) DataRecord(rit);
                StopRecord();
            }
            return 0;
        }

        //添加记录点
        public void add(CoordTransform.LatLng2 lc, String region, RecordItem recIt)
        {
            // Ignored until either this point or the stored origin is valid; the first valid
            // location becomes the origin, and the first non-empty region is kept.
            if( !lc.isValid() && !head.lc.isValid() ) return ;
            if( !head.lc.isValid() ) head.lc.copyFrom(lc);
            if( TextUtils.isEmpty(head.region) ) head.region = region;
            // A null item only sets the origin and region.
            if( recIt == null ) return ;
            synchronized (recList) { recList.add(recIt); }

            if( head.pts == 0 ) head.pts = recIt.pts;
            if( startPts == 0 ) startPts = recIt.pts;
            // Duration runs from the first point to the newest one, assuming points arrive in time
            // order.
            head.totalTms = recIt.pts - startPts;
            if(per!=null)
            {
                final double dist = CoordTransform.distance(per.lat, per.lon, recIt.lat, recIt.lon);//前后点距离
                // Only segments strictly between 0.5 and 5 count: 2.0 is added, 7.0 and 0.3 are
                // not; per moves on either way.
                if( dist>0.5 && dist<5 ) head.totalDist+=dist;
            }
            per = recIt;

            // Maximum distance is measured from the origin, not from the previous point.
            final double pDist = CoordTransform.distanceTo(head.lc, recIt.lat, recIt.lon);
            if( pDist > head.maxDist ) head.maxDist = pDist;
            if( recIt.speed > head.maxSpeed )  head.maxSpeed = recIt.speed;
            // 10 over 20000 ms gives 10/20000*100000 = 50; stays at its previous value while
            // totalTms is 0.
            if( head.totalTms > 0 ) head.avgSpeed = (head.totalDist/head.totalTms)*100000;//米/毫秒 转 cm/s
        }

        /**
         * Adds every gap between neighbouring points without add's 0.5 to 5 filter and returns
         * true as soon as the sum reaches the limit; fewer than two points gives false.
         */
        public boolean checkCanSave(double limit)
        {
            //累计距离超过限值可保存
            synchronized (recList) {
                RecordItem rtmp, rmp;
                double dist = 0;
                for (int i = 1; i < recList.size(); i++) {
                    rtmp = recList.get(i - 1);
                    rmp = recList.get(i);
                    double tmp = CoordTransform.distance(rtmp.lat, rtmp.lon, rmp.lat, rmp.lon);//前后点距离
                    dist += tmp;
                    if (dist >= limit) return true;
                }
            }
            return false;
        }

        //删除
        public void del() { if( TextUtils.isEmpty(mFpath) ) return ; FileUtil.deleteFile(mFpath); }
    };

    public static final float eMaxDxm = 5.0f;
    public static final float eMaxGpsDxm = 150.0f;
    /**
     * Coordinates arrive as degrees times this value.
     */
    public static final double eAccuracyVl= 10000000.0d;//精度

    /**
     * States that gpsState can return.
     */
    public enum GpsState { NoModule, Searching, Normal, TimeOut };
    /**
     * Filled by onPressCbkData and read by lxStatistics.onPressData, gpsState and bErrBat.
     */
    public final DevInFo mDevInFo = new DevInFo();
    public final CarInFo mCarInFo = new CarInFo();
    /**
     * Time of the first packet seen with a GPS module present; 0 when no module is present or
     * after a connection change.
     */
    private long mSearchPtsTms = 0;

    /**
     * Names looked up by getCarTypeStr through carTypeMap.
     */
    private static final String eCarTypeV3   = "V3";
    private static final String eCarTypeSCGT = "SC/GT";
    private static final String eCarTypeR20  = "R20";

    /**
     * Maps the six-bit type code to a name; any other code has no entry.
     */
    private static final Map<Integer,String> carTypeMap = new HashMap<Integer,String>() {{
        put( 2, eCarTypeV3   );
        put( 3, eCarTypeSCGT );
        put( 7, eCarTypeR20  );
    }};

    /**
     * x holds latitude and y longitude, the way onDebugTest reads SZLG.
     */
    private static final android.graphics.PointF DXC = new android.graphics.PointF(22.58634f, 113.9662f);
    private static final android.graphics.PointF SZLG= new android.graphics.PointF(22.69906f, 114.23487f);
    private static final android.graphics.PointF MJX = new android.graphics.PointF(23.44073f, 116.80224f);
    private static final android.graphics.PointF FLD = new android.graphics.PointF(23.477745f, 116.74606f);

    /**
     * Log tag for frame handling.
     */
    private static final String TAG= "lxMjxCarPro";
    private static final boolean eEnableDug = false;//调试机能

    //命令
    public static final int eCmdDevName = 0x01;
    /**
     * eCmdSetInFo and eCmdLedOnOff both equal 2, so frames from setFunInFo and setLedOnOff carry
     * the same command byte and differ only in payload.
     */
    public static final int eCmdLedOnOff= 0x02;
    public static final int eCmdSetInFo = 2;

    /**
     * Uses the source length, or 0 when the source is null.
     */
    private byte[] setCmd(int cmd, byte[] src) { return setCmd(cmd, src, src!=null?src.length:0); }

    //组装数据帧
    private byte[]  setCmd(int cmd, byte[] src, int srcLen)
    {
        // The larger of the two lengths is used, and the bytes past the source stay zero;
        // setDevName relies on this for a trailing zero byte.
        int srcLen2 = src!=null?src.length:0;
        srcLen = Math.max(srcLen2, srcLen); //取较大的长度

        // Layout is [0xA5][checksum][total length][command][payload]: a 3-byte payload gives a
        // 7-byte frame, and the length goes into a single byte.
        int reLen = srcLen + 4; // +mark+sum+len+cmd
        byte[] resu = new byte[reLen];
        Arrays.fill(resu, (byte)0x00);

        resu[0] = (byte)eHeadMarks;
        resu[1] = 0x00;
        resu[2] = (byte)(reLen&0xFF);
        resu[3] = (byte)(cmd&0xFF);
        if(srcLen2>0) System.arraycopy(src, 0, resu, 4, srcLen2);

        // Must run last, because the checksum covers the length, command and payload written
        // above.
        setCheckSum(resu);
        return resu;
    }

    /**
     * Three payload bytes: byte 0 bit 7 is the LED; bytes 1 and 2 put sw1 and sw2 in bit 7 with
     * the two amplitudes in the low seven bits, so an amplitude of 130 is sent as 2.
     */
    public byte[] setFunInFo(boolean bLed, boolean sw1, int ruddAg, boolean sw2, int throAg)
    {
        byte[] src = new byte[3];
        src[0] = (byte)(bLed?0x80:0x00);
        src[1] = (byte)(sw1?0x80:0x00);
        src[1]|= (byte)(ruddAg&0x7F);
        src[2] = (byte)(sw2?0x80:0x00);
        src[2]|= (byte)(throAg&0x7F);
        return setCmd(eCmdSetInFo, src, 3);//设备信息;
    }

    public byte[] setDevName(String newName)
    {
        // Returns null for an empty name, so no frame is built.
        if(TextUtils.isEmpty(newName)) return null;
        // Encoded with the platform default charset; one extra zero byte is added after the name.
        byte[] src = newName.getBytes();
        return setCmd(eCmdDevName, src, src.length+1);//设备名称 设置
    }

    public byte[] setLedOnOff(boolean bLedOn)
    {
        byte[] src = new byte[1];
        // Bit 7 of the single payload byte switches the LED.
        src[0]=(byte)( bLedOn ? 0x80:0x00 );
        return setCmd(eCmdLedOnOff, src, 1);
    }

    //设置数据帧检验和
    private boolean setCheckSum(byte[] src)
    {
        // The checksum is the low byte of the sum of every byte from the length byte to the end of
        // the frame, leaving out the header and the checksum byte: length 5, command 2 and payload
        // 0x80 give 135, which is 0x87.
        if( src==null || src.length<4 ) return false; // +mark+sum+len+cmd
        if( (src[0]&0xFF) != eHeadMarks ) return false;
        int len = src[2]&0xFF;
        if(len<4 || len>src.length) return false;
        int cSum= 0 ;
        for(int i=2; i<len; i++) cSum += (src[i]&0xFF);
        src[1]=(byte)(cSum&0xFF);
        return true;
    }

    //校验数据帧
    private boolean checkSumIsOk(byte[] src)
    {
        // Same sum as setCheckSum; bytes past the declared length are ignored, and a length under
        // 4 or over the array size fails the check.
        if( src==null || src.length<4 ) return false; // +mark+sum+len+cmd
        if( (src[0]&0xFF) != eHeadMarks ) return false;
        int len = src[2]&0xFF;
        if(len<4 || len>src.length) return false;
        int cSum= 0 ;
        for(int i=2;i<len;i++) cSum += (src[i]&0xFF);
        return (src[1]&0xFF) == (cSum&0xFF);
    }

    //获取小车连接状态
    public boolean bCarOnline(){ return mDevInFo.bCarOnline; }
    //通知  蓝牙设备连接及丢失状态
    public void onConnectState(boolean bConnected)
    {
        // The GPS search timer restarts on every connection change, so gpsState counts 90 s from
        // the next packet that reports a module.
        mSearchPtsTms = 0;//重置搜星时间值;
        //如果连接关闭设置小车电量为0
        if(!bConnected) { mDevInFo.bLed = false; mDevInFo.devBatV = 0; mDevInFo.devBatVtmp = 0; mDevInFo.bCarOnline = false; mDevInFo.bCanUpdateBatVl = true; }
        // Battery cell detection starts over on both connect and disconnect.
        mDevInFo.bCarOnlineOld = -1;
        mDevInFo.bResetBatType = -1;
        mDevInFo.resetCheckCurDevBatTms();
        // The statistics reload only when the state really changes.
        mStatis.onConnectChange(bConnected);
    }

    //错误电池  在线小车非正版电池
    public boolean bErrBat(){ return mDevInFo.bCarOnline && !mCarInFo.bSfBat; }
    //GPS状态
    public GpsState gpsState()
    {
        // NoModule unless the car is online with a module; 7 or more satellites is Normal;
        // otherwise TimeOut once the search began more than 90 s ago, else Searching. Five
        // satellites with the search started 100 s ago gives TimeOut.
        final long vtms = System.currentTimeMillis();
        GpsState state  = GpsState.NoModule;
        if( mDevInFo.bCarOnline && mCarInFo.hasGps ) {
            if( mCarInFo.gpsNber >= 7 ) state = GpsState.Normal;
            else {
                if((vtms - this.mSearchPtsTms) > 90*1000 ) state = GpsState.TimeOut;//90秒级别
                else state = GpsState.Searching;
            }
        }
        return state;
    }

    //统计
    public final lxStatistics mStatis = new lxStatistics();
    //当前记录
    public final Record mRec = new Record();

    /**
     * Fills in fake values: each call raises both voltages by 0.01 and wraps them, places the car
     * near SZLG with a small random offset, and sets a speed around 833 plus or minus 400. Only
     * devBatV is set, not the locked devBatVtmp, so the battery bar indexes do not change.
     */
    public void onDebugTest()
    {
        if( (rcbat += 0.01f) > 4.7f ) rcbat = 3.0f;
        if( (devbat+= 0.01f) > 8.6f ) devbat= 6.0f;

        mDevInFo.rcBatV = rcbat;
        mDevInFo.devBatV= devbat;

        mDevInFo.tmpHight = false;
        mCarInFo.lc.latitude = SZLG.x + (LxUtil.randomInt()%10 - 5)/100000.0f;
        mCarInFo.lc.longitude= SZLG.y + (LxUtil.randomInt()%10 - 5)/100000.0f;
        mCarInFo.gpsNber = 7;
        mCarInFo.hasGps = true;

        mCarInFo.speed=(LxUtil.randomInt()%800 - 400) + 833.3334f;
    }

    /**
     * Ramp values kept between onDebugTest calls.
     */
    private float rcbat = 3.00f;
    private float devbat = 6.00f;
    public void onPressCbkData(byte[] packBytes)
    {
        // Frames with a bad header, length or checksum are dropped without logging.
        if( !checkSumIsOk(packBytes) ) return ;

        int len = packBytes[2]&0xFF;
        if( len<4 || len>packBytes.length ) {
            Logger.error(TAG, "onPressCbkData: 数据长度异常: len:%d  data.len:%d", len, packBytes.length);
            return ;
        }

        // The payload is bytes 4 up to the declared length; a 4-byte frame with no payload returns
        // here, before dispatch and before the GPS timer update.
        byte[] data = null;
        if( len>4 ){ data = new byte[len-4]; }
        if( data == null ) return ;
        System.arraycopy(packBytes, 4, data, 0, data.length);
        Logger.verbose(TAG, "onPressCbkData: 数据: cmd:0x%02x  data:%s", packBytes[3]&0xFF, LxUtil.bytesToDebugString(null, true, packBytes, packBytes.length));

        // Unknown commands are logged, but the GPS timer below still updates from the last decoded
        // car state.
        switch (packBytes[3]&0xFF)
        {
            case eCmdDevInFo: mDevInFo.onCmdPress(data); break;//设备信息
            case eCmdCarInFo: mCarInFo.onCmdPress(data); break;
            default: Logger.error(TAG, "onPressCbkData: 不识别的命令:%02x", packBytes[3]&0xFF); break;
        }

        //有GPS模块时记录开始搜星时间
        long nowTms = System.currentTimeMillis();
        // The search start is set once on the first packet that reports a module and kept until a
        // packet reports none.
        if(mCarInFo.hasGps) { if(mSearchPtsTms==0) mSearchPtsTms = nowTms; }
        else mSearchPtsTms = 0;
    }

}
