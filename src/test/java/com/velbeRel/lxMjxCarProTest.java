/*
 * Covers how lxMjxCarPro handles the car link and trip data. Frames passed to onPressCbkData fill
 * the device and car info objects only when the checksum holds and the frame is long enough.
 * Command builders return framed bytes with their checksum. Trip records saved through initRecord,
 * saveRecord and freeRecord read back whole or header-only. lxStatistics adds up runs and keeps
 * its maxima through a save and reload. Every test works on the parser from getInstance and its
 * mRec, mDevInFo and mCarInFo objects. Other tests also build their input frames with the frame
 * helper here.
 */
package com.velbeRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CoordTransform.LatLng2;

@RunWith(RobolectricTestRunner.class)
public class lxMjxCarProTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final lxMjxCarPro pro = lxMjxCarPro.getInstance();

    /** A frame as the car sends it: mark, checksum of bytes 2.., length, command, payload. */
    public static byte[] frame(int cmd, int... payload) {
        // Four header bytes come before the payload, and the length byte counts the whole frame: a
        // 15-byte payload gives length 19.
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xA5; f[2] = (byte) f.length; f[3] = (byte) cmd;
        // The checksum adds the length, the command and each payload byte read as unsigned, and
        // keeps the low 8 bits; the mark and the checksum byte are left out. For
        // setLedOnOff(true): 5 + 2 + 0x80 = 135 = 0x87.
        int sum = f.length + cmd;
        for (int i = 0; i < payload.length; i++) { f[i + 4] = (byte) payload[i]; sum += payload[i] & 0xFF; }
        f[1] = (byte) sum;
        return f;
    }

    @Test
    public void tripSavedThroughTheLibraryReadsBackWholeOrHeadOnly() throws Exception {
        lxMjxCarPro.Record rec = pro.mRec;
        rec.resetInit("MJX-4WD", "AA:BB:CC:DD:EE:FF");
        long t0 = 1700000000123L;
        for (int i = 0; i < 5; i++)
            rec.add(new LatLng2(22.5862, 113.9661), "深圳", new lxMjxCarPro.RecordItem(t0 + i * 200L, 22.5863412 + i * 1e-5, -113.9662345, 300.25 + i));
        String path = lxMjxCarPro.getUserRecordPath(ctx, lxMjxCarPro.getTmsStr(rec.getPts()));
        // saveRecord writes through the handle that initRecord opens and freeRecord releases; the
        // later saveRecord call, made after freeRecord, writes nothing and returns -1.
        lxMjxCarPro.initRecord();
        assertEquals(0, rec.saveRecord(path));
        assertFalse(lxMjxCarPro.RecordState());
        lxMjxCarPro.freeRecord();

        // true reads the points as well as the header, false reads only the header; the summary
        // values must match either way.
        lxMjxCarPro.Record whole = new lxMjxCarPro.Record(path, true), head = new lxMjxCarPro.Record(path, false);
        lxMjxCarPro.RecordHead h = new lxMjxCarPro.RecordHead();
        assertEquals(0, h.setJson(lxMjxCarPro.DcRecordHead(path)));
        assertEquals("MJX-4WD AA:BB:CC:DD:EE:FF 深圳", h.name + " " + h.mac + " " + h.region);
        for (lxMjxCarPro.Record r : new lxMjxCarPro.Record[] {whole, head}) {
            assertTrue(r.isOk());
            assertEquals(t0, r.getPts());
            assertEquals("深圳", r.getRegion());
            // Four 200 ms gaps between five points give 800 ms.
            assertEquals(800, r.getTotalTms());
            assertEquals(rec.getTotalDist(), r.getTotalDist(), 0);
            assertEquals(rec.getMaxDist(), r.getMaxDist(), 0);
            assertEquals(304.25, r.getMaxSpeed(), 0);
        }
        // Four legs of about 1.11 m each make about 4.45 m.
        assertTrue(rec.getTotalDist() > 4);
        assertTrue(head.getReclist().isEmpty());
        List<lxMjxCarPro.RecordItem> pts = whole.getReclist();
        assertEquals(5, pts.size());
        for (int i = 0; i < 5; i++) {
            lxMjxCarPro.RecordItem a = rec.getReclist().get(i), b = pts.get(i);
            assertArrayEquals(new double[] {a.pts, a.lat, a.lon, a.speed}, new double[] {b.pts, b.lat, b.lon, b.speed}, 0);
        }

        // No open handle: nothing is written.
        String other = path.replace(".rec", "1.rec");
        assertEquals(-1, rec.saveRecord(other));
        assertFalse(new File(other).exists());
        // A file that is not a record, or none at all, gives an empty record.
        try (FileOutputStream out = new FileOutputStream(other)) { out.write("not a record, just text".getBytes()); }
        // Covers both a text file and a path with no file behind it. Each must give null from
        // DcRecord and a record that is not ok, with no points.
        for (String p : new String[] {other, other + "x"}) {
            assertNull(lxMjxCarPro.DcRecord(p));
            lxMjxCarPro.Record bad = new lxMjxCarPro.Record(p, true);
            assertFalse(bad.isOk() || new lxMjxCarPro.Record(p, false).isOk());
            assertTrue(bad.getReclist().isEmpty());
        }
    }

    @Test
    public void deviceInfoFrameIsParsedOnlyWhenWholeAndChecked() {
        // 0xFE read as a signed byte is -2, and the two 0x80|n bytes lose their top bit, giving 50
        // and 60. Bytes 1,2,3 and 0,1 are read high byte first, as 0x010203 and 256, and 37 and 74
        // are tenths of a volt.
        pro.onPressCbkData(frame(1, 0xC3, 0xF5, 37, 200, 127, 0xFE, 0x80 | 50, 0x80 | 60, 1, 2, 3, 0, 1, 0, 74));
        lxMjxCarPro.DevInFo d = pro.mDevInFo;
        assertTrue(d.bLed && d.bSw1 && !d.bSw2 && !d.bKey2 && d.tmpHight && !d.bCarOnline);
        assertEquals(0x3B, d.getCarType());
        assertEquals(21, d.rcSgl);
        assertEquals(3.7f, d.rcBatV, 1e-6);
        assertEquals(200, d.thro);
        assertEquals(125, d.rudd);
        assertEquals(-2, d.ruddTim);
        assertEquals(50, d.ruddAg);
        assertEquals(60, d.throAg);
        assertEquals(0x010203, d.batTms);
        assertEquals(256, d.optTms);
        assertEquals(7.4f, d.devBatV, 1e-6);

        // The frame that follows has eight payload bytes. This one has a raised checksum, and the
        // next is a byte short; both must leave the earlier values untouched.
        byte[] bad = frame(1, 0x03, 0, 30, 125, 125, 0, 0, 0);
        bad[1]++;
        pro.onPressCbkData(bad);
        pro.onPressCbkData(frame(1, 0x03, 0, 30, 125, 125, 0, 0));
        assertTrue(d.bLed);
        assertEquals(200, d.thro);
        // Eight payload bytes with a matching checksum are enough to be parsed, and they replace
        // the lamp and online flags.
        pro.onPressCbkData(frame(1, 0x03, 0, 30, 125, 125, 0, 0, 0));
        assertEquals("SC/GT", d.getCarTypeStr());
        assertTrue(d.bCarOnline && !d.bLed);
    }

    @Test
    public void carInfoFrameGivesFixSpeedAndBattery() {
        int lat = 225863412, lon = -1139662345;
        for (int i = 0; i < 5; i++)
            pro.onPressCbkData(frame(2, 9, 0x2C, 0x01, 0x70, 0xFE, lat, lat >> 8, lat >> 16, lat >> 24, lon, lon >> 8, lon >> 16, lon >> 24, 0xC0));
        lxMjxCarPro.CarInFo c = pro.mCarInFo;
        assertTrue(c.hasGps && c.bSfBat);
        assertEquals(9, c.gpsNber);
        assertEquals(500, c.speed, 1e-9);
        assertEquals(22.5863412, c.lc.latitude, 1e-12);
        assertEquals(-113.9662345, c.lc.longitude, 1e-12);

        // Too short to hold the longitude, or a wrong checksum: the fix stays.
        pro.onPressCbkData(frame(2, 0x80, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0));
        byte[] bad = frame(2, 0x80, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0);
        bad[1]--;
        pro.onPressCbkData(bad);
        assertTrue(c.hasGps);
        assertEquals(-113.9662345, c.lc.longitude, 1e-12);
        // Thirteen payload bytes are enough. The fix is replaced, with longitude 1 read as 1e-7
        // degrees, and hasGps is now cleared.
        pro.onPressCbkData(frame(2, 0x80, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0));
        assertTrue(!c.hasGps && c.bSfBat && c.lc.longitude == 1e-7);
    }

    @Test
    public void commandFramesCarryTheirChecksum() {
        // For setDevName("ab"): 7 + 1 + 97 + 98 + 0 = 203 = 0xCB. The name is sent with a trailing
        // zero byte.
        assertArrayEquals(new byte[] {(byte) 0xA5, (byte) 0x87, 5, 2, (byte) 0x80}, pro.setLedOnOff(true));
        assertArrayEquals(new byte[] {(byte) 0xA5, 7, 5, 2, 0}, pro.setLedOnOff(false));
        assertArrayEquals(new byte[] {(byte) 0xA5, (byte) 0xCB, 7, 1, 'a', 'b', 0}, pro.setDevName("ab"));
    }

    @Test
    public void statisticsAddRunTimeAndDistanceAndKeepMaximaAcrossReload() throws Exception {
        lxMjxCarPro.lxStatistics st = new lxMjxCarPro.lxStatistics();
        st.onCreate(ctx, 0);
        st.onConnectChange(true);
        pro.onPressCbkData(frame(1, 0, 0, 37, 200, 125, 0, 0, 0));
        LatLng2 phone = new LatLng2(22.5853, 113.9662);
        for (int i = 0; i < 3; i++) {
            // Each round moves 100 units of 1e-7 degrees north, about 1.11 m. The velocity bytes
            // 300 and 400 give a speed of 500 cm/s.
            int lat = 225863000 + i * 100;
            for (int k = 0; k < 5; k++)
                pro.onPressCbkData(frame(2, 9, 0x2C, 0x01, 0x90, 0x01, lat, lat >> 8, lat >> 16, lat >> 24, 0x30, 0xEC, 0xED, 0x43, 0x80));
            st.onPressData(pro, true, phone, "深圳", "AA:BB");
            // The 100 ms pauses put at least 200 ms of run time between the first and last of the
            // three samples.
            Thread.sleep(100);
        }
        st.onSaveInFo();
        // Two legs of about 1.11 m make 2.22 m.
        assertEquals(2.22, st.getTotalHstDist(), 0.02);
        assertTrue(st.getTotalHstTms() >= 200 && st.getTotalHstTms() < 1000);
        assertEquals(500, st.getMaxHstSpeed(), 1e-9);
        assertEquals(st.getTotalHstDist(), st.getTotalDayDist(), 0);

        // A fresh instance must read back the figures onSaveInFo stored, including the region and
        // a car count of one for the single device seen.
        lxMjxCarPro.lxStatistics again = new lxMjxCarPro.lxStatistics();
        again.onCreate(ctx, 0);
        assertEquals("深圳", again.getRegion());
        again.onConnectChange(true);
        assertEquals(500, again.getMaxDaySpeed(), 1e-9);
        assertEquals(st.getMaxDayDist(), again.getMaxDayDist(), 0);
        assertEquals(st.getTotalHstDist(), again.getTotalHstDist(), 0);
        assertEquals(st.getTotalHstTms(), again.getTotalDayTms());
        assertEquals(st.getMaxHstDist(), again.getMaxHstDist(), 0);
        assertEquals(500, again.getMaxHstSpeed(), 1e-9);
        assertEquals(1, again.getCarCount());
    }
}
