/*
 * Keeps one process-wide list of flight records, stored as a single JSON array string in
 * SharedPreferences, together with totals, maxima and counts of distinct names and localities.
 * init must run first: it opens the preferences and loads the list, and until then loads and saves
 * return -1 while upsert still changes the list in memory. Each upsert either adds a record or
 * overwrites the stored one with the same start time, raises the maxima, then rewrites the whole
 * array and recomputes totals and counts. FlightRecord holds one flight, grows from live samples
 * in recordSample and converts to and from JSON using the KEY_ constants. Loads, saves, upserts
 * and toString lock on the records list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightLogStore {
    public static final String LOG_TAG = "FlyLog";
    public static final String PREFS_KEY="FlyLog";


    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to obtain the
     * store.
     */
    private static final FlightLogStore INSTANCE=new FlightLogStore();
    public static FlightLogStore getInstance() { return INSTANCE; }

    /**
     * Both stay null until init gets a non-null Context; while prefs is null, loadRecords and
     * saveRecords return -1 without touching storage.
     */
    private Context context=null;
    private SharedPreferences prefs=null;

    /**
     * Kept in insertion order and also used as the lock for every load, save, upsert and toString.
     */
    private final List<FlightRecord> records=new ArrayList<>();

    /**
     * Distinct non-empty names and localities, recomputed on every load and save. If records exist
     * but none has a name, the count is 1, not 0: names "A", "A", "" give 1, three unnamed records
     * give 1, and an empty list gives 0.
     */
    private int localityCount=0,nameCount=0;
    private long totalDurationMs=0;
    /**
     * Only ever raised, by updateMaxima; no method lowers or resets them, and they start at 0.0.
     */
    private double maxHigh=0.0,maxDistance=0.0;
    private double totalDistance=0,maxSpeed=0.0;

    private  FlightLogStore(){}

    /**
     * Returns 0 on success, -1 before init and -2 on any exception, such as a stored string that
     * is not a JSON array. A missing key reads as "[]", so an empty store loads as zero records.
     */
    private int loadRecords(){
        if(prefs==null){
            return -1;
        }
        try{
            JSONArray jsonArray=new JSONArray(prefs.getString(PREFS_KEY,"[]"));
            boolean ok=false;
            JSONObject jobj;
            FlightRecord recinfo;
            // The list is cleared and refilled while holding the lock. An element that is not a
            // JSON object throws out of the loop, so the method returns -2 and keeps only the
            // records added before it.
            synchronized (records){
                records.clear();
                List<String> localities=new ArrayList<>();
                List<String> names=new ArrayList<>();
                long msec=0;
                double dist=0.0;
                for(int i=0;i<jsonArray.length();i++){
                    jobj=jsonArray.getJSONObject(i);
                    recinfo=new FlightRecord();
                    // Entries that readFromJson rejects with a non-zero code are skipped and count
                    // toward neither the totals nor ok.
                    if(0==recinfo.readFromJson(jobj)){
                        updateMaxima(recinfo);
                        msec+=recinfo.durationMs;
                        dist+=recinfo.distance;
                        // List.contains compares with equals, so names differing only in case
                        // count as two.
                        if(!TextUtils.isEmpty(recinfo.name) && !names.contains(recinfo.name)){
                            names.add(recinfo.name);
                        }
                        if(!TextUtils.isEmpty(recinfo.locality) && !localities.contains(recinfo.locality)){
                            localities.add(recinfo.locality);
                        }
                        records.add(recinfo);
                        ok=true;
                    }
                }
                localityCount=localities.size()>0?localities.size():(ok?1:0);
                nameCount=names.size()>0?names.size():(ok?1:0);
                totalDurationMs=msec;
                totalDistance=dist;
            }
            Logger.info(LOG_TAG,"LogList 加载:%s",toString());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Rebuilds the whole JSON array from the list and recomputes totals and counts the same way
     * loadRecords does. It returns 0 once the write is attempted, even when commit fails; that
     * result only reaches the log as 1 or -1. Returns -1 before init and -2 on an exception.
     */
    private int saveRecords(){
        if(prefs==null){
            return -1;
        }
        try {
            boolean ok=false;
            synchronized (records){
                long msec=0;
                double dist=0.0;
                List<String> localities=new ArrayList<>();
                List<String> names=new ArrayList<>();
                JSONObject jobj;
                JSONArray jsonArray=new JSONArray();
                for(FlightRecord logitem:records){
                    msec+=logitem.durationMs;
                    dist+=logitem.distance;
                    if(!TextUtils.isEmpty(logitem.name) && !names.contains(logitem.name)){
                        names.add(logitem.name);
                    }
                    if(!TextUtils.isEmpty(logitem.locality) && !localities.contains(logitem.locality)){
                        localities.add(logitem.locality);
                    }
                    jobj=new JSONObject(logitem.toJson());
                    jsonArray.put(jobj);
                    ok=true;
                }
                localityCount=localities.size()>0?localities.size():(ok?1:0);
                nameCount=names.size()>0?names.size():(ok?1:0);
                totalDurationMs=msec;
                totalDistance=dist;
                // commit writes synchronously and returns whether the write succeeded, so the log
                // line reports the real outcome.
                SharedPreferences.Editor editor=prefs.edit();
                editor.putString(PREFS_KEY,jsonArray.toString());
                Logger.info(LOG_TAG,"LogList 保存:%d  %s",editor.commit()?1:-1,jsonArray.toString());
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Each maximum is raised on its own, so they can come from different records: A with high 50
     * and distance 10 plus B with high 20 and distance 300 give maxHigh 50 and maxDistance 300.
     */
    private void updateMaxima(FlightRecord rec){
        if(rec==null){
            return;
        }
        if(rec.high>maxHigh){
            maxHigh=rec.high;
        }
        if(rec.distance>maxDistance){
            maxDistance=rec.distance;
        }
        if(rec.speed>maxSpeed){
            maxSpeed=rec.speed;
        }
    }

    /**
     * A record's identity is its start time: this returns the stored object whose startTimeMs
     * equals the argument's. It returns null for null or invalid input. It takes no lock itself;
     * upsert calls it while holding the lock.
     */
    public FlightRecord findRecord(FlightRecord recinfo){
        if(recinfo==null||recinfo.isInvalid()){
            return null;
        }
        for (FlightRecord rec : records) {
            if (rec.startTimeMs == recinfo.startTimeMs) {
                return rec;
            }
        }
        return null;
    }

    public int getNameCount() {
        return nameCount;
    }

    /**
     * Returns the backing list itself, so changes made through it skip saveRecords and leave
     * totals and counts stale.
     */
    public List<FlightRecord> getRecords() {
        return records;
    }

    /**
     * Keeps the application context because the singleton outlives any activity. A null argument
     * is ignored, and calling init again reopens the preferences and reloads, replacing the list.
     */
    public void init(Context cntx){
        if(cntx==null){
            return;
        }
        context=cntx.getApplicationContext();
        prefs=context.getSharedPreferences(PREFS_KEY,Context.MODE_PRIVATE);
        loadRecords();
    }

    public int getLocalityCount() {
        return localityCount;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public double getMaxHigh() {
        return maxHigh;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public int size() {
        return records.size();
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    /**
     * Returns -1 and changes nothing for null or invalid records. Otherwise it stores the caller's
     * own object when the start time is new, or copies its fields into the existing record, then
     * saves. It returns 0 even if the save fails.
     */
    public int upsert(FlightRecord recinfo){
        if(recinfo==null||recinfo.isInvalid()){
            return -1;
        }
        synchronized (records){
            FlightRecord rec=findRecord(recinfo);
            if(rec==null){
                records.add(recinfo);
            }else{
                rec.copyFrom(recinfo);
            }
            // When a record is replaced, the old record's values stay in the maxima, because
            // maxima never go down.
            updateMaxima(recinfo);
            saveRecords();
        }
        return 0;
    }

    @Override
    public String toString() {
        synchronized (records){
            StringBuilder builder=new StringBuilder();
            builder.append("LogList size:"+records.size()+" ------------------------------------------------\n");
            for(FlightRecord rec:records){
                builder.append(rec.toString()+"\n");
            }
            return builder.toString();
        }
    }

    /**
     * One flight, identified by its start time. recordSample updates it from live telemetry:
     * height, distance and speed keep their largest values, while the drone location takes the
     * latest point.
     */
    public static class FlightRecord{
        public static final String KEY_NAME="Name";
        public static final String KEY_LOCALITY="Locality";
        public static final String KEY_START_TIME="StTMs";
        public static final String KEY_DURATION="DurMs";
        public static final String KEY_HIGH="High";
        public static final String KEY_DISTANCE="Distance";
        public static final String KEY_SPEED="Speed";
        public static final String KEY_LAT="Lat";
        public static final String KEY_LON="Lon";
        public static final String KEY_PHONE="Phone";
        public static final String KEY_DRONE="Drone";
        public static final String KEY_END_TIME = "EnTMs";
        /**
         * name is filled once from the Wi-Fi SSID in recordSample while still null. locality is
         * set only while empty, by updatePhoneCoords or setPhoneLocation.
         */
        private String name=null,locality=null;
        /**
         * endTimeMs is the time of the last sample. durationMs adds up only the gaps between close
         * samples, so it can be shorter than endTimeMs minus startTimeMs.
         */
        private long startTimeMs=0,endTimeMs=0,durationMs=0;
        public double high=0.0,distance=0.0,speed=0.0;
        /**
         * Both locations are final objects changed in place by setLatLng and copyFrom, so
         * references returned by the getters stay current.
         */
        private final CoordTransform.LatLng2 phoneLocation=new CoordTransform.LatLng2();
        public final CoordTransform.LatLng2 droneLocation=new CoordTransform.LatLng2();

        public FlightRecord() {
        }

        public FlightRecord(FlightRecord rec) {
            copyFrom(rec);
        }

        /**
         * A record needs a non-zero start time to pass isInvalid and be accepted by upsert.
         */
        public FlightRecord(long timems) {
            this.startTimeMs=timems;
        }

        /**
         * The return code of loadFromJson is dropped; on failure the fields keep their defaults or
         * whatever was read before the error.
         */
        public FlightRecord(String json){
            loadFromJson(json);
        }

        /**
         * Takes one telemetry sample and updates time, name and flight values. Example: active,
         * endTimeMs 10000, now 11500 adds 1500 ms; the next sample at 14000 is a 2500 ms gap, so
         * it adds nothing but moves endTimeMs to 14000. The first sample after reset only sets
         * endTimeMs.
         */
        public boolean recordSample(Context cntx, double droneLat, double droneLon, double high, double distance, double speed) {
            long now = System.currentTimeMillis();
            // accumulate duration only across gaps shorter than 2s
            if (active && endTimeMs != 0 && now - endTimeMs < 2000) {
                durationMs += now - endTimeMs;
            }
            endTimeMs = now;
            if (name == null && cntx != null) name = LxUtil.getWifiSsid(cntx);
            // Requires active and more than 1000 ms of growth since the last report:
            // lastReportedDuration 3000 and durationMs 4200 give true and move the mark to 4200.
            boolean changed = durationMs - lastReportedDuration > 1000 && active;
            if (changed) lastReportedDuration = durationMs;
            CoordTransform.LatLng2 droneLatLon=new CoordTransform.LatLng2(droneLat,droneLon);
            // Distance from the stored drone location to the new point; a move of more than 1.0
            // counts as progress below.
            double distance2 = CoordTransform.distanceBetween(droneLocation, droneLatLon);

            // 高度距离或者速度有一个值了
            boolean level = high > 0 && ((this.high>0 && this.distance>0 && distance2>1.0) ||
                    high > this.high || distance > this.distance || speed > this.speed);
            // level needs high > 0, and then either a record that already has positive height and
            // distance plus a move of more than 1.0, or a new value above the stored height,
            // distance or speed. On update, each of those three keeps its larger value and the
            // location takes the new point.
            if (level || changed) {
                // From here on, later close samples add to durationMs.
                active = true;
                Logger.info(LOG_TAG, "日志[%d] %-15s Ds:%-4.2f  Mh:%5.2f/%-5.2f  Mds:%5.2f/%-5.2f Msp:%4.2f/%-4.2f  DurMs:%-5d"
                        , changed ? 1 : 0, name != null ? name : "null", distance2, high, this.high, distance, this.distance, speed, this.speed, durationMs);
                // 更新 飞机位置 速度 距离 高度
                updateDroneCoords(droneLat, droneLon, Math.max(high, this.high),Math.max(distance, this.distance),Math.max(this.speed,speed));
            } else {
                // Samples that are not level and not changed leave height, distance, speed and
                // location as they were; only time and name may have changed above.
                Logger.debug(LOG_TAG, "日志[%d] %-15s Ds:%-4.2f  Mh:%5.2f/%-5.2f  Mds:%5.2f/%-5.2f Msp:%4.2f/%-4.2f  DurMs:%-5d"
                        , changed ? 1 : 0, name != null ? name : "null", distance2, high, this.high, distance, this.distance, speed, this.speed, durationMs);
            }
            // True when the stored flight values were updated or the reported duration moved
            // forward.
            return level||changed;
        }

        /**
         * Runtime state for recordSample only. It is not written by toJson, not copied by
         * copyFrom, and reset clears active but leaves lastReportedDuration.
         */
        private boolean active = false;
        private long lastReportedDuration = 0;

        /**
         * Leaves name and locality as they are, so a reset record keeps them for the next flight.
         */
        public void reset() {
            active = false;
            startTimeMs = 0; endTimeMs = 0; durationMs = 0;
            high = 0; distance = 0; speed = 0;
            droneLocation.setLatLng(0,0);
            phoneLocation.setLatLng(0,0);
        }

        public CoordTransform.LatLng2 getDroneLocation() {
            return droneLocation;
        }

        /**
         * Location goes into nested "Phone" and "Drone" objects, each with Lat and Lon. org.json
         * drops a key whose value is null, and readFromJson reads a missing name or locality back
         * as null. Returns null on a JSON error.
         */
        public String toJson(){
            try {
                JSONObject jobj;
                JSONObject jPhone=new JSONObject();
                jPhone.put(KEY_LAT,phoneLocation.latitude);
                jPhone.put(KEY_LON,phoneLocation.longitude);
                JSONObject jDrone=new JSONObject();
                jDrone.put(KEY_LAT,droneLocation.latitude);
                jDrone.put(KEY_LON,droneLocation.longitude);
                jobj=new JSONObject();
                jobj.put(KEY_NAME,name);
                jobj.put(KEY_LOCALITY,locality);
                jobj.put(KEY_START_TIME,startTimeMs);
                jobj.put(KEY_END_TIME,endTimeMs);
                jobj.put(KEY_DURATION,durationMs);
                jobj.put(KEY_PHONE,jPhone);
                jobj.put(KEY_DRONE,jDrone);
                jobj.put(KEY_HIGH,high);
                jobj.put(KEY_DISTANCE,distance);
                jobj.put(KEY_SPEED,speed);
                return jobj.toString();
            } catch (Exception e) {
                return null;
            }
        }

        public CoordTransform.LatLng2 getPhoneLocation() {
            return phoneLocation;
        }

        public long getStartTimeMs() {
            return startTimeMs;
        }

        /**
         * A record with any zero or negative measure is invalid: high 12.5 with distance 0 fails,
         * as does a zero drone location or a start time of 0.
         */
        public boolean isInvalid() {
            return high<=0.0|| distance<=0.0|| droneLocation.isZero() || startTimeMs==0;
        }

        /**
         * Overwrites the values with no comparison; recordSample passes in the maxima itself.
         */
        public void updateDroneCoords(double droneLat, double droneLon, double high, double distance, double speed) {
            this.high = high;
            this.distance = distance;
            this.speed = speed;
            droneLocation.setLatLng(droneLat,droneLon);
        }
        public void updateDroneLocation(CoordTransform.LatLng2 drone, double high, double distance, double speed) {
            this.high = high;
            this.distance = distance;
            this.speed = speed;
            droneLocation.copyFrom(drone);
        }

        /**
         * Copies the persisted fields, with locations copied into this record's own objects;
         * active and lastReportedDuration are not copied.
         */
        public void copyFrom(FlightRecord rec){
            this.startTimeMs=rec.startTimeMs;
            this.endTimeMs=rec.endTimeMs;
            this.durationMs =rec.durationMs;
            this.high=rec.high;
            this.distance=rec.distance;
            this.speed=rec.speed;
            this.locality=rec.locality;
            this.name=rec.name;
            this.phoneLocation.copyFrom(rec.phoneLocation);
            this.droneLocation.copyFrom(rec.droneLocation);
        }

        /**
         * Returns -1 for null or empty text, -2 if it is not a JSON object, and otherwise the
         * result of readFromJson.
         */
        public int loadFromJson(String json){
            if(TextUtils.isEmpty(json)){
                return -1;
            }
            try{
                JSONObject jobj = new JSONObject(json);
                return readFromJson(jobj);
            } catch (Exception e) {
                return -2;
            }
        }

        /**
         * Missing keys fall back to null or zero. Fields are assigned in order, so on -2, for
         * example "High":"abc" failing in getDouble, the fields before it have already changed.
         */
        public int readFromJson(JSONObject jobj){
            if(jobj==null){
                return -1;
            }
            try {
                this.name=jobj.has(KEY_NAME)?jobj.getString(KEY_NAME):null;
                this.locality=jobj.has(KEY_LOCALITY)?jobj.getString(KEY_LOCALITY):null;
                this.startTimeMs =jobj.has(KEY_START_TIME)?jobj.getLong(KEY_START_TIME):0;
                this.endTimeMs =jobj.has(KEY_END_TIME)?jobj.getLong(KEY_END_TIME):0;
                this.durationMs =jobj.has(KEY_DURATION)?jobj.getLong(KEY_DURATION):0;
                this.high=jobj.has(KEY_HIGH)?jobj.getDouble(KEY_HIGH):0.0;
                this.distance=jobj.has(KEY_DISTANCE)?jobj.getDouble(KEY_DISTANCE):0.0;
                this.speed=jobj.has(KEY_SPEED)?jobj.getDouble(KEY_SPEED):0.0;
                JSONObject jPhone=jobj.has(KEY_PHONE)? jobj.getJSONObject(KEY_PHONE):null;
                JSONObject jDrone=jobj.has(KEY_DRONE)? jobj.getJSONObject(KEY_DRONE):null;
                double lat,lon,droneLat,droneLon;
                lat=jPhone!=null&&jPhone.has(KEY_LAT)?jPhone.getDouble(KEY_LAT):0.0;
                lon=jPhone!=null&&jPhone.has(KEY_LON)?jPhone.getDouble(KEY_LON):0.0;
                droneLat=jDrone!=null&&jDrone.has(KEY_LAT)?jDrone.getDouble(KEY_LAT):0.0;
                droneLon=jDrone!=null&&jDrone.has(KEY_LON)?jDrone.getDouble(KEY_LON):0.0;
                this.phoneLocation.setLatLng(lat,lon);
                droneLocation.setLatLng(droneLat,droneLon);
                return 0;
            }catch (Exception e){
                return -2;
            }
        }

        /**
         * locality is taken only the first time it is empty; later calls update just the phone
         * coordinates.
         */
        public void updatePhoneCoords(double phoneLat, double phoneLon, String locality) {
            if(TextUtils.isEmpty(this.locality)){
                this.locality=locality;
            }
            this.phoneLocation.setLatLng(phoneLat,phoneLon);
        }

        public void setPhoneLocation(CoordTransform.LatLng2 phone,String locality) {
            if(TextUtils.isEmpty(this.locality)){
                this.locality=locality;
            }
            this.phoneLocation.copyFrom(phone);
        }

        public void setStartTimeMs(long sttms) {
            this.startTimeMs=sttms;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the decimal separator a '.' whatever the device locale.
            return String.format(Locale.ENGLISH,"日期时间:%s  时长(ms):%-8d 高度:%-5.2f  距离:%-5.2f  速度:%-4.2f  经纬度{手机:%s  飞机:%s}  %s %s", LxUtil.formatTime(null,startTimeMs),durationMs,high,distance,speed,phoneLocation.toString(),droneLocation.toString(),name,locality);
        }
    }

}
