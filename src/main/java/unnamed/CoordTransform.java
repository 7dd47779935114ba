package unnamed;

import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;

import android.Manifest.permission;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoordTransform {
  public static final double ZERO        = 0;
  /**
   * Parses to the same double as Math.PI.
   */
  private static final double PI          = 3.14159265358979324;
  /**
   * About PI × 3000 / 180.
   */
  private static final double X_PI        = 52.35987755982988;
  private static final double EARTH_RADIUS= 6378245.0;             //地球长半轴
  private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323; //地球偏心率的平方
  
  /**
   * One degree of arc on this radius is 6370850 × π/180 ≈ 111,192 m.
   */
  private static final double MEAN_EARTH_RADIUS = 6370850; // 米 地球平均半径
  private static final String TAG         = "lxGps";

  public static double toRadians(double degree) {
    return degree * PI / 180;
  }

  public static double haversin(double radian) {
    return Math.pow(Math.sin(radian / 2), 2);
  }
  // 返回两个经纬度点之间的距离 单位 米  haversine公式
  public static double distance(double lat1, double lng1, double lat2, double lng2) {
    // Inputs are in degrees, latitude before longitude for each point. The abs() calls do not
    // change the result, since haversin squares the sine. Example: (0, 0) to (1, 0) gives about
    // 111,192 m.
    lat1 = toRadians(lat1);
    lng1 = toRadians(lng1);
    lat2 = toRadians(lat2);
    lng2 = toRadians(lng2);
    double a = Math.abs(lat1 - lat2);
    double b = Math.abs(lng1 - lng2);
    double squarehalfchord = haversin(a) +  Math.cos(lat1) * Math.cos(lat2) * haversin(b);
    double angulardistance = 2 * Math.asin(Math.sqrt(squarehalfchord));
    return angulardistance * MEAN_EARTH_RADIUS;
  }

  /**
   * Returns 0 for a null start, for a point within 1e-7° of (0, 0) and for an out-of-range point,
   * so 0 also means no distance could be computed.
   */
  public static double distanceTo(LatLng2 start, double lat, double lng) {
    if (start == null)
      return 0;
    LatLng2 end = new LatLng2(lat, lng);
    double distance = 0;
    if (start.isValid() && end.isValid())
      distance = distance(start.latitude, start.longitude, lat, lng);
    return distance;
  }

  // 返回两个经纬度点之间的距离 单位 米  haversine公式
  public static double distanceBetween(LatLng2 start, LatLng2 end) {
    // Uses the same 0 rule as distanceTo for null or invalid points.
    if (start == null || end == null)
      return 0;
    double distance = 0;
    if (start.isValid() && end.isValid())
      distance = distance(start.latitude, start.longitude, end.latitude, end.longitude);
    return distance;
  }

  /**
   * Removes the fixed offset (0.0065 in longitude, 0.006 in latitude) before going to polar form,
   * then undoes the small radius and angle changes that gcj02ToBd09 adds. Those changes are
   * evaluated at different points in the two directions, so a round trip is close but not exact.
   */
  public static LatLng2 bd09ToGcj02(LatLng2 bdLatlng) {
    double x = bdLatlng.longitude - 0.0065, y = bdLatlng.latitude - 0.006;
    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
    LatLng2 ret = new LatLng2();
    ret.latitude = z * Math.sin(theta);
    ret.longitude = z * Math.cos(theta);
    return ret;
  }

  /**
   * The arguments are (lat, lon), unlike bd09ToGcj02, which takes a LatLng2. The result goes
   * through gcj02ToWgs84, so it is only as exact as that search.
   */
  public static LatLng2 bd09ToWgs84(double lat, double lon) {
    LatLng2 gcj02Latlng = bd09ToGcj02(new LatLng2(lat, lon));
    return gcj02ToWgs84(gcj02Latlng);
  }

  /**
   * Treats the GCJ-02 point as a polar vector. It changes the radius by 0.00002·sin(lat·X_PI) and
   * the angle by 0.000003·cos(lon·X_PI), then adds the fixed offset.
   */
  public static LatLng2 gcj02ToBd09(LatLng2 gg_lat_lng) {
    double ggLongitude = gg_lat_lng.longitude, ggLatitude = gg_lat_lng.latitude;
    double z = Math.sqrt(ggLongitude * ggLongitude + ggLatitude * ggLatitude) + 0.00002 * Math.sin(gg_lat_lng.latitude * X_PI);
    double theta = Math.atan2(gg_lat_lng.latitude, gg_lat_lng.longitude) + 0.000003 * Math.cos(gg_lat_lng.longitude * X_PI);
    LatLng2 ret = new LatLng2();
    ret.latitude = z * Math.sin(theta) + 0.006;
    ret.longitude = z * Math.cos(theta) + 0.0065;
    return ret;
  }

  /**
   * Bounds are inclusive, and min/max make the result the same whichever corner is passed as blMin
   * or blMax.
   */
  public static boolean isInBox(LatLng2 wgsLatLong, LatLng2 blMin, LatLng2 blMax) {
    boolean ret = wgsLatLong.latitude >= Math.min(blMin.latitude, blMax.latitude) && wgsLatLong.latitude <= Math.max(blMin.latitude, blMax.latitude);
    ret = ret && wgsLatLong.longitude >= Math.min(blMin.longitude, blMax.longitude) && wgsLatLong.longitude <= Math.max(blMin.longitude, blMax.longitude);
    return ret;
  }

  // 二分逼近求 gcj02 对应的 wgs84 坐标
  public static LatLng2 gcj02ToWgs84(final LatLng2 gcjLatLong) {
    // Inverts wgs84ToGcj02 by search, because the forward shift has no closed-form inverse. The
    // search starts from a 1° by 1° box centred on the input, so the true WGS-84 point must lie
    // within 0.5° of it on both axes. The argument must not be null.
    double lat = gcjLatLong.latitude, lon = gcjLatLong.longitude;
    double latMin = lat - 0.5, latMax = lat + 0.5;
    double lonMin = lon - 0.5, lonMax = lon + 0.5;
    // Each pass halves both sides of the box, so after 30 passes a side is 1/2^30 ≈ 9.3e-10
    // degrees. A pass costs four forward conversions, and each one runs the point-in-polygon test
    // over all 423 boundary vertices.
    int maxIterations = 30;

    // p1, p2 and p3 are the forward images of the lower-left, lower-right and upper-left corners.
    // Together with the mapped middle they bound the four quadrants in GCJ-02 space.
    while (true) {
      LatLng2 p1 = wgs84ToGcj02(new LatLng2(latMin, lonMin));    //左下，最小
      LatLng2 p2 = wgs84ToGcj02(new LatLng2(latMin, lonMax));
      LatLng2 p3 = wgs84ToGcj02(new LatLng2(latMax, lonMin));    //左上

      double latMiddle = (latMin + latMax) / 2;
      double lonMiddle = (lonMin + lonMax) / 2;
      LatLng2 middle = wgs84ToGcj02(new LatLng2(latMiddle, lonMiddle));
      // The error is the sum of the latitude and longitude misses in degrees; 0.00001° of latitude
      // is about 1.1 m.
      double accuracy = Math.abs(middle.latitude - gcjLatLong.latitude) + Math.abs(middle.longitude - gcjLatLong.longitude);
    
      // The counter is tested before it is decremented, so the loop ends on the 31st pass at the
      // latest. It returns the centre of the current box, which is not always a point that meets
      // the accuracy.
      if (maxIterations-- <= 0 || accuracy <= 0.00001)
        return new LatLng2(latMiddle, lonMiddle);

      // This keeps the quadrant whose mapped corners enclose the target, and so assumes the
      // forward shift keeps the box's orientation. A target that matches none of the first three
      // boxes, even one outside the whole box, takes the upper-right quadrant.
      if (isInBox(gcjLatLong, p1, middle)) {
        lonMax = lonMiddle;
        latMax = latMiddle;
      } else if (isInBox(gcjLatLong, p2, middle)) {
        lonMin = lonMiddle;
        latMax = latMiddle;
      } else if (isInBox(gcjLatLong, p3, middle)) {
        lonMax = lonMiddle;
        latMin = latMiddle;
      } else {
        lonMin = lonMiddle;
        latMin = latMiddle;
      }
    }
  }

  /**
   * A point exactly on the boundary may fall on either side, depending on the half-open edge tests
   * in isPointInPolygon.
   */
  public static boolean isOutOfChina(double lat, double lon) {
    return !isPointInPolygon(CHINA_POLYGON, lat, lon);
  }

  public static boolean isOutOfChina(LatLng2 wgsLoc) {
    return !isPointInPolygon(CHINA_POLYGON, wgsLoc.latitude, wgsLoc.longitude);
  }

  /**
   * Returns the boundary list itself, not a copy, so adding or removing entries through it changes
   * what isOutOfChina reports.
   */
  public static List<LatLng2> getOutlinePoints() {
    return CHINA_POLYGON;
  }

  public static int getOutlinePointCount() {
    return CHINA_POLYGON.size();
  }

  // 测试用点，见 logOutlineTest
  private static final List<LatLng2> OUTER_POLYGON = new ArrayList<LatLng2>() {{
    // isOutOfChina classifies each point on its own; this list is not passed to isPointInPolygon.
    add(new LatLng2(48.052452, 86.849838));
    add(new LatLng2(28.812249, 92.295438));
    add(new LatLng2(40.085530, 123.202896));
    add(new LatLng2(22.377220, 100.758194));
    add(new LatLng2(20.482414, 110.251199));
    add(new LatLng2(19.560788, 110.416775));
    add(new LatLng2(18.896687, 108.908197));
    add(new LatLng2(24.793342, 121.501147));
    add(new LatLng2(31.623951, 121.560938));
    add(new LatLng2(42.472262, 104.778004));
    add(new LatLng2(40.760438, 127.185911));
    add(new LatLng2(34.291351, 77.807567));
    add(new LatLng2(20.517085, 107.942339));
    add(new LatLng2(20.932509, 112.320895));
    add(new LatLng2(24.751346, 119.790198));
    add(new LatLng2(31.087144, 123.727219));
    add(new LatLng2(52.098515, 128.289749));
  }};

  // 边界多边形顶点，首尾相同
  private static final List<LatLng2> CHINA_POLYGON = new ArrayList<LatLng2>() {{
    // isPointInPolygon walks these vertices in this order. Changing them moves the line where
    // wgs84ToGcj02 starts to apply a shift and where it returns its input unchanged.
    add(new LatLng2(27.320830, 88.91693));
    add(new LatLng2(27.542430, 88.764640));
    add(new LatLng2(28.008050, 88.835750));
    add(new LatLng2(28.116800, 88.624350));
    add(new LatLng2(27.866050, 88.142790));
    add(new LatLng2(27.822050, 87.192750));
    add(new LatLng2(28.111660, 86.695270));
    add(new LatLng2(27.908880, 86.451370));
    add(new LatLng2(28.158050, 86.197690));
    add(new LatLng2(27.886250, 86.005400));
    add(new LatLng2(28.279160, 85.721370));
    add(new LatLng2(28.306660, 85.110950));
    add(new LatLng2(28.591040, 85.195180));
    add(new LatLng2(28.544440, 84.846650));
    add(new LatLng2(28.734020, 84.486230));
    add(new LatLng2(29.260970, 84.116510));
    add(new LatLng2(29.189020, 83.547900));
    add(new LatLng2(29.631660, 83.191090));
    add(new LatLng2(30.069230, 82.175250));
    add(new LatLng2(30.334440, 82.111230));
    add(new LatLng2(30.385000, 81.426230));
    add(new LatLng2(30.011940, 81.232210));
    add(new LatLng2(30.204350, 81.025360));
    add(new LatLng2(30.575520, 80.207000));
    add(new LatLng2(30.733740, 80.254230));
    add(new LatLng2(30.965830, 79.863040));
    add(new LatLng2(30.957080, 79.554290));
    add(new LatLng2(31.437290, 79.080820));
    add(new LatLng2(31.308950, 78.768250));
    add(new LatLng2(31.968470, 78.770750));
    add(new LatLng2(32.243040, 78.475940));
    add(new LatLng2(32.556100, 78.405950));
    add(new LatLng2(32.639020, 78.746230));
    add(new LatLng2(32.350830, 78.971100));
    add(new LatLng2(32.756660, 79.528740));
    add(new LatLng2(33.099440, 79.375110));
    add(new LatLng2(33.428630, 78.936230));
    add(new LatLng2(33.520410, 78.813870));
    add(new LatLng2(34.068330, 78.735810));
    add(new LatLng2(34.350010, 78.985350));
    add(new LatLng2(34.611800, 78.337070));
    add(new LatLng2(35.280690, 78.023050));
    add(new LatLng2(35.499020, 78.071800));
    add(new LatLng2(35.501330, 77.823930));
    add(new LatLng2(35.612500, 76.895260));
    add(new LatLng2(35.906650, 76.553040));
    add(new LatLng2(35.814580, 76.180610));
    add(new LatLng2(36.070820, 75.928870));
    add(new LatLng2(36.237510, 76.041660));
    add(new LatLng2(36.663430, 75.859840));
    add(new LatLng2(36.731690, 75.451790));
    add(new LatLng2(36.911560, 75.399020));
    add(new LatLng2(36.997190, 75.147870));
    add(new LatLng2(37.027820, 74.565430));
    add(new LatLng2(37.170000, 74.390890));
    add(new LatLng2(37.237330, 74.915740));
    add(new LatLng2(37.406590, 75.187480));
    add(new LatLng2(37.652430, 74.903600));
    add(new LatLng2(38.472560, 74.854420));
    add(new LatLng2(38.674380, 74.354710));
    add(new LatLng2(38.612710, 73.814010));
    add(new LatLng2(38.886530, 73.708180));
    add(new LatLng2(38.972560, 73.852350));
    add(new LatLng2(39.235690, 73.620050));
    add(new LatLng2(39.454830, 73.655690));
    add(new LatLng2(39.599650, 73.954710));
    add(new LatLng2(39.768960, 73.842900));
    add(new LatLng2(40.042020, 73.990960));
    add(new LatLng2(40.327920, 74.880890));
    add(new LatLng2(40.517230, 74.858800));
    add(new LatLng2(40.450420, 75.233940));
    add(new LatLng2(40.644520, 75.582840));
    add(new LatLng2(40.298000, 75.703740));
    add(new LatLng2(40.353240, 76.334400));
    add(new LatLng2(41.012580, 76.870670));
    add(new LatLng2(41.040790, 78.080830));
    add(new LatLng2(41.392860, 78.395540));
    add(new LatLng2(42.039540, 80.245130));
    add(new LatLng2(42.196220, 80.234020));
    add(new LatLng2(42.632450, 80.158040));
    add(new LatLng2(42.815650, 80.257960));
    add(new LatLng2(42.885450, 80.572260));
    add(new LatLng2(43.029060, 80.384050));
    add(new LatLng2(43.168300, 80.815260));
    add(new LatLng2(44.113780, 80.368870));
    add(new LatLng2(44.635800, 80.38499));
    add(new LatLng2(44.734080, 80.515890));
    add(new LatLng2(44.902820, 79.871060));
    add(new LatLng2(45.349700, 81.679280));
    add(new LatLng2(45.157480, 81.948030));
    add(new LatLng2(45.133030, 82.566380));
    add(new LatLng2(45.435810, 82.646240));
    add(new LatLng2(45.583100, 82.321790));
    add(new LatLng2(47.200610, 83.034430));
    add(new LatLng2(46.973320, 83.930260));
    add(new LatLng2(46.993610, 84.678040));
    add(new LatLng2(46.827700, 84.803180));
    add(new LatLng2(47.059100, 85.522570));
    add(new LatLng2(47.262210, 85.701390));
    add(new LatLng2(47.937210, 85.537070));
    add(new LatLng2(48.393330, 85.765960));
    add(new LatLng2(48.542770, 86.597910));
    add(new LatLng2(49.110200, 86.876020));
    add(new LatLng2(49.092620, 87.348210));
    add(new LatLng2(49.172950, 87.840700));
    add(new LatLng2(48.983040, 87.892910));
    add(new LatLng2(48.881030, 87.761100));
    add(new LatLng2(48.734990, 88.059420));
    add(new LatLng2(48.565410, 87.991940));
    add(new LatLng2(48.405820, 88.516790));
    add(new LatLng2(48.211930, 88.611790));
    add(new LatLng2(47.993740, 89.085140));
    add(new LatLng2(47.887910, 90.070960));
    add(new LatLng2(46.952210, 90.913600));
    add(new LatLng2(46.577350, 91.070270));
    add(new LatLng2(46.296940, 90.921510));
    add(new LatLng2(46.017350, 91.026510));
    add(new LatLng2(45.579720, 90.681930));
    add(new LatLng2(45.253050, 90.896940));
    add(new LatLng2(45.077290, 91.560880));
    add(new LatLng2(44.957210, 93.554700));
    add(new LatLng2(44.354990, 94.717350));
    add(new LatLng2(44.294160, 95.410610));
    add(new LatLng2(44.019370, 95.341090));
    add(new LatLng2(43.993110, 95.533390));
    add(new LatLng2(43.283880, 95.879010));
    add(new LatLng2(42.734990, 96.382060));
    add(new LatLng2(42.795830, 97.165400));
    add(new LatLng2(42.571940, 99.510120));
    add(new LatLng2(42.677070, 100.842500));
    add(new LatLng2(42.509720, 101.814700));
    add(new LatLng2(42.233330, 102.077200));
    add(new LatLng2(41.887210, 103.416400));
    add(new LatLng2(41.877210, 104.526700));
    add(new LatLng2(41.670680, 104.523700));
    add(new LatLng2(41.586660, 105.006500));
    add(new LatLng2(42.466240, 107.475800));
    add(new LatLng2(42.429990, 109.310700));
    add(new LatLng2(42.645760, 110.106400));
    add(new LatLng2(43.316940, 110.989700));
    add(new LatLng2(43.692210, 111.958300));
    add(new LatLng2(44.375270, 111.421400));
    add(new LatLng2(45.049440, 111.873000));
    add(new LatLng2(45.080550, 112.427200));
    add(new LatLng2(44.846100, 112.853000));
    add(new LatLng2(44.745270, 113.638000));
    add(new LatLng2(45.389430, 114.545300));
    add(new LatLng2(45.458600, 115.701900));
    add(new LatLng2(45.721930, 116.210400));
    add(new LatLng2(46.295830, 116.585500));
    add(new LatLng2(46.418880, 117.375500));
    add(new LatLng2(46.570690, 117.425000));
    add(new LatLng2(46.536450, 117.845500));
    add(new LatLng2(46.736380, 118.314700));
    add(new LatLng2(46.598950, 119.706800));
    add(new LatLng2(46.715130, 119.931500));
    add(new LatLng2(46.902210, 119.922500));
    add(new LatLng2(47.664990, 119.125000));
    add(new LatLng2(47.994750, 118.539300));
    add(new LatLng2(48.011250, 117.804600));
    add(new LatLng2(47.657410, 117.382700));
    add(new LatLng2(47.888050, 116.874700));
    add(new LatLng2(47.878190, 116.262400));
    add(new LatLng2(47.691860, 115.923100));
    add(new LatLng2(47.917490, 115.594400));
    add(new LatLng2(48.143530, 115.549100));
    add(new LatLng2(48.252490, 115.835800));
    add(new LatLng2(48.520550, 115.811100));
    add(new LatLng2(49.830470, 116.711400));
    add(new LatLng2(49.520580, 117.874700));
    add(new LatLng2(49.922630, 118.574600));
    add(new LatLng2(50.096310, 119.321000));
    add(new LatLng2(50.330280, 119.360000));
    add(new LatLng2(50.390270, 119.138600));
    add(new LatLng2(51.620830, 120.064100));
    add(new LatLng2(52.115000, 120.776700));
    add(new LatLng2(52.344230, 120.625900));
    add(new LatLng2(52.542670, 120.712200));
    add(new LatLng2(52.588050, 120.081900));
    add(new LatLng2(52.768190, 120.031400));
    add(new LatLng2(53.263740, 120.830700));
    add(new LatLng2(53.543610, 123.614700));
    add(new LatLng2(53.188320, 124.493300));
    add(new LatLng2(53.050270, 125.620000));
    add(new LatLng2(52.875200, 125.657300));
    add(new LatLng2(52.757220, 126.096800));
    add(new LatLng2(52.576100, 125.994300));
    add(new LatLng2(52.126940, 126.555000));
    add(new LatLng2(51.994370, 126.441200));
    add(new LatLng2(51.381380, 126.913900));
    add(new LatLng2(51.265550, 126.817600));
    add(new LatLng2(51.319230, 126.968900));
    add(new LatLng2(51.058250, 126.933100));
    add(new LatLng2(50.741380, 127.291900));
    add(new LatLng2(50.314720, 127.334000));
    add(new LatLng2(50.208560, 127.586100));
    add(new LatLng2(49.805880, 127.515000));
    add(new LatLng2(49.586650, 127.838000));
    add(new LatLng2(49.584430, 128.711900));
    add(new LatLng2(49.346760, 129.111800));
    add(new LatLng2(49.415800, 129.490200));
    add(new LatLng2(48.864640, 130.224600));
    add(new LatLng2(48.860410, 130.674000));
    add(new LatLng2(48.605760, 130.523600));
    add(new LatLng2(48.326800, 130.824000));
    add(new LatLng2(48.108390, 130.659800));
    add(new LatLng2(47.687210, 130.992200));
    add(new LatLng2(47.710270, 132.521100));
    add(new LatLng2(48.098880, 133.082700));
    add(new LatLng2(48.068880, 133.484300));
    add(new LatLng2(48.391120, 134.415300));
    add(new LatLng2(48.267130, 134.740800));
    add(new LatLng2(47.992070, 134.557600));
    add(new LatLng2(47.700270, 134.760800));
    add(new LatLng2(47.323330, 134.182500));
    add(new LatLng2(46.640170, 133.997700));
    add(new LatLng2(46.478880, 133.847200));
    add(new LatLng2(46.253630, 133.901600));
    add(new LatLng2(45.823470, 133.476100));
    add(new LatLng2(45.624580, 133.470200));
    add(new LatLng2(45.450830, 133.149100));
    add(new LatLng2(45.056940, 133.025300));
    add(new LatLng2(45.345820, 131.868400));
    add(new LatLng2(44.973880, 131.469100));
    add(new LatLng2(44.836490, 130.953000));
    add(new LatLng2(44.051930, 131.298000));
    add(new LatLng2(43.536240, 131.191200));
    add(new LatLng2(43.389580, 131.310400));
    add(new LatLng2(42.916450, 131.128500));
    add(new LatLng2(42.744850, 130.432700));
    add(new LatLng2(42.421860, 130.604400));
    add(new LatLng2(42.714160, 130.246800));
    add(new LatLng2(42.887940, 130.251400));
    add(new LatLng2(43.004570, 129.904600));
    add(new LatLng2(42.435820, 129.695500));
    add(new LatLng2(42.446240, 129.349300));
    add(new LatLng2(42.027360, 128.926900));
    add(new LatLng2(42.001240, 128.056600));
    add(new LatLng2(41.582840, 128.300200));
    add(new LatLng2(41.381240, 128.152900));
    add(new LatLng2(41.472490, 127.270800));
    add(new LatLng2(41.792220, 126.904700));
    add(new LatLng2(41.611760, 126.566100));
    add(new LatLng2(40.896940, 126.011800));
    add(new LatLng2(40.470370, 124.885100));
    add(new LatLng2(40.093620, 124.373600));
    add(new LatLng2(39.827770, 124.128000));
    add(new LatLng2(39.814300, 123.242200));
    add(new LatLng2(39.673880, 123.216700));
    add(new LatLng2(38.996380, 121.648000));
    add(new LatLng2(38.861100, 121.698200));
    add(new LatLng2(38.719090, 121.187300));
    add(new LatLng2(38.912210, 121.088700));
    add(new LatLng2(39.090130, 121.679400));
    add(new LatLng2(39.218600, 121.599400));
    add(new LatLng2(39.351660, 121.751100));
    add(new LatLng2(39.528470, 121.228300));
    add(new LatLng2(39.623220, 121.533000));
    add(new LatLng2(39.811380, 121.468300));
    add(new LatLng2(40.003050, 121.881000));
    add(new LatLng2(40.505620, 122.298700));
    add(new LatLng2(40.738740, 122.052100));
    add(new LatLng2(40.921940, 121.177500));
    add(new LatLng2(40.196100, 120.446800));
    add(new LatLng2(39.872420, 119.526400));
    add(new LatLng2(39.156930, 118.971500));
    add(new LatLng2(39.040830, 118.327300));
    add(new LatLng2(39.198460, 117.889000));
    add(new LatLng2(38.675550, 117.536400));
    add(new LatLng2(38.386660, 117.672200));
    add(new LatLng2(38.167210, 118.028100));
    add(new LatLng2(38.152900, 118.837800));
    add(new LatLng2(37.878320, 119.035500));
    add(new LatLng2(37.300540, 118.956600));
    add(new LatLng2(37.143610, 119.232800));
    add(new LatLng2(37.151380, 119.767200));
    add(new LatLng2(37.352280, 119.852900));
    add(new LatLng2(37.834990, 120.737100));
    add(new LatLng2(37.424580, 121.580000));
    add(new LatLng2(37.552560, 122.128200));
    add(new LatLng2(37.418330, 122.181400));
    add(new LatLng2(37.396240, 122.558600));
    add(new LatLng2(37.209990, 122.597200));
    add(new LatLng2(37.025830, 122.400500));
    add(new LatLng2(37.019780, 122.539200));
    add(new LatLng2(36.893610, 122.504700));
    add(new LatLng2(36.842980, 122.192300));
    add(new LatLng2(37.000270, 121.956600));
    add(new LatLng2(36.758890, 121.594400));
    add(new LatLng2(36.616660, 120.776400));
    add(new LatLng2(36.526380, 120.960000));
    add(new LatLng2(36.375820, 120.875300));
    add(new LatLng2(36.422770, 120.706200));
    add(new LatLng2(36.140750, 120.695600));
    add(new LatLng2(36.041900, 120.343600));
    add(new LatLng2(36.263450, 120.307800));
    add(new LatLng2(36.199980, 120.088900));
    add(new LatLng2(35.959430, 120.237800));
    add(new LatLng2(35.578930, 119.647500));
    add(new LatLng2(34.884990, 119.176100));
    add(new LatLng2(34.311450, 120.248700));
    add(new LatLng2(32.974990, 120.885800));
    add(new LatLng2(32.638890, 120.837500));
    add(new LatLng2(32.429580, 121.334800));
    add(new LatLng2(32.113330, 121.441200));
    add(new LatLng2(32.021660, 121.706600));
    add(new LatLng2(31.678330, 121.827500));
    add(new LatLng2(29.882110, 122.119600));
    add(new LatLng2(29.589160, 121.974400));
    add(new LatLng2(29.195270, 121.933600));
    add(new LatLng2(28.727980, 121.611300));
    add(new LatLng2(28.347220, 121.641700));
    add(new LatLng2(28.138890, 121.341900));
    add(new LatLng2(27.450830, 120.665500));
    add(new LatLng2(27.207770, 120.507500));
    add(new LatLng2(26.644650, 120.128000));
    add(new LatLng2(26.367770, 119.948900));
    add(new LatLng2(25.990690, 119.705800));
    add(new LatLng2(25.283610, 121.563200));
    add(new LatLng2(25.007220, 122.000400));
    add(new LatLng2(24.476380, 121.839700));
    add(new LatLng2(23.087500, 121.355600));
    add(new LatLng2(21.927910, 120.719600));
    add(new LatLng2(23.236660, 116.787100));
    add(new LatLng2(22.939020, 116.481700));
    add(new LatLng2(22.739160, 115.797800));
    add(new LatLng2(22.658890, 115.536700));
    add(new LatLng2(22.533050, 114.872200));
    add(new LatLng2(22.260560, 114.296100));
    add(new LatLng2(21.869300, 112.940000));
    add(new LatLng2(21.701390, 112.281900));
    add(new LatLng2(21.526800, 111.644000));
    add(new LatLng2(19.638290, 111.021500));
    add(new LatLng2(19.528880, 110.855000));
    // This repeats the previous vertex. The zero-length edge has equal longitudes, so
    // isPointInPolygon skips it.
    add(new LatLng2(19.528880, 110.855000));
    add(new LatLng2(19.167610, 110.483200));
    add(new LatLng2(18.800830, 110.525500));
    add(new LatLng2(18.385200, 110.050300));
    add(new LatLng2(18.391520, 109.759400));
    add(new LatLng2(18.197770, 109.703600));
    add(new LatLng2(18.505620, 108.687100));
    add(new LatLng2(19.280280, 108.628300));
    add(new LatLng2(19.723600, 109.165300));
    add(new LatLng2(21.514440, 108.244700));
    add(new LatLng2(21.542410, 107.990000));
    add(new LatLng2(21.666940, 107.783100));
    add(new LatLng2(21.605260, 107.362700));
    add(new LatLng2(22.030830, 106.693300));
    add(new LatLng2(22.456820, 106.551700));
    add(new LatLng2(22.763890, 106.787500));
    add(new LatLng2(22.866940, 106.702900));
    add(new LatLng2(22.912530, 105.877100));
    add(new LatLng2(23.324160, 105.358700));
    add(new LatLng2(23.180270, 104.907500));
    add(new LatLng2(22.818050, 104.731900));
    add(new LatLng2(22.687500, 104.374700));
    add(new LatLng2(22.798120, 104.111300));
    add(new LatLng2(22.503870, 103.968700));
    add(new LatLng2(22.782870, 103.653800));
    add(new LatLng2(22.584360, 103.522400));
    add(new LatLng2(22.794510, 103.333700));
    add(new LatLng2(22.436520, 103.030400));
    add(new LatLng2(22.771870, 102.474400));
    add(new LatLng2(22.396290, 102.140700));
    add(new LatLng2(22.497770, 101.741500));
    add(new LatLng2(22.209160, 101.574400));
    add(new LatLng2(21.834440, 101.765300));
    add(new LatLng2(21.144510, 101.786000));
    add(new LatLng2(21.176870, 101.291900));
    add(new LatLng2(21.572640, 101.148200));
    add(new LatLng2(21.769030, 101.099000));
    add(new LatLng2(21.476940, 100.639700));
    add(new LatLng2(21.435460, 100.205700));
    add(new LatLng2(21.725550, 99.977630));
    add(new LatLng2(22.050180, 99.957410));
    add(new LatLng2(22.155920, 99.167850));
    add(new LatLng2(22.936590, 99.564840));
    add(new LatLng2(23.082040, 99.511300));
    add(new LatLng2(23.189160, 98.927470));
    add(new LatLng2(23.970760, 98.679910));
    add(new LatLng2(24.160070, 98.890730));
    add(new LatLng2(23.929990, 97.547620));
    add(new LatLng2(24.260550, 97.759300));
    add(new LatLng2(24.476660, 97.543050));
    add(new LatLng2(24.739920, 97.552550));
    add(new LatLng2(25.615270, 98.191090));
    add(new LatLng2(25.569440, 98.361370));
    add(new LatLng2(25.855970, 98.710400));
    add(new LatLng2(26.125270, 98.569440));
    add(new LatLng2(26.184720, 98.731090));
    add(new LatLng2(26.791660, 98.77777));
    add(new LatLng2(27.529720, 98.696990));
    add(new LatLng2(27.672500, 98.458880));
    add(new LatLng2(27.540140, 98.319920));
    add(new LatLng2(28.148890, 98.144990));
    add(new LatLng2(28.546520, 97.558870));
    add(new LatLng2(28.222770, 97.348880));
    add(new LatLng2(28.467490, 96.653870));
    add(new LatLng2(28.351110, 96.401930));
    add(new LatLng2(28.525000, 96.340270));
    add(new LatLng2(28.795690, 96.613730));
    add(new LatLng2(29.056660, 96.470830));
    add(new LatLng2(28.901380, 96.175320));
    add(new LatLng2(29.059720, 96.148880));
    add(new LatLng2(29.257570, 96.391720));
    add(new LatLng2(29.464440, 96.083150));
    add(new LatLng2(29.035270, 95.387770));
    add(new LatLng2(29.333460, 94.647510));
    add(new LatLng2(29.073480, 94.234560));
    add(new LatLng2(28.669200, 93.961720));
    add(new LatLng2(28.618760, 93.351940));
    add(new LatLng2(28.319300, 93.222050));
    add(new LatLng2(28.141900, 92.710440));
    add(new LatLng2(27.861940, 92.544980));
    add(new LatLng2(27.764720, 91.657760));
    add(new LatLng2(27.945000, 91.662770));
    add(new LatLng2(28.081110, 91.301380));
    add(new LatLng2(27.969990, 91.086930));
    add(new LatLng2(28.079580, 90.376500));
    add(new LatLng2(28.242570, 90.388980));
    add(new LatLng2(28.323690, 89.998190));
    add(new LatLng2(28.057770, 89.487490));
    add(new LatLng2(27.320830, 88.91693));
  }};

  public static double parseDoubleOrZero(String invl) {
    return parseDoubleOrDefault(invl, ZERO);
  }

  /**
   * Returns df for null or empty text and for anything Double.parseDouble rejects, whose exception
   * is swallowed. Text such as "NaN" or " 1.5 " parses and is returned as is.
   */
  public static double parseDoubleOrDefault(String invl, double df) {
    double ret = df;
    try {
      if (!TextUtils.isEmpty(invl)) {
        ret = Double.parseDouble(invl);
      }
    } catch (Exception e) {

    }
    return ret;
  }

  /**
   * x is the longitude offset from 105° and y the latitude offset from 35°, as wgs84ToGcj02 passes
   * them. The result is a northward shift in metres before it is converted to degrees.
   */
  public static double transformLat(double x, double y) {
    double ret = -100.0 + 2.0*x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
    ret += (20.0 * Math.sin(6.0*x*PI)     + 20.0 * Math.sin(2.0*x*PI)) * 2.0 / 3.0;
    ret += (20.0 * Math.sin(y*PI)         + 40.0 * Math.sin(y/3.0*PI)) * 2.0 / 3.0;
    ret += (160.0 * Math.sin(y/12.0*PI)   + 320.0*Math.sin(y*PI/30.0)) * 2.0 / 3.0;
    return ret;
  }

  /**
   * Takes the same arguments as transformLat and returns the eastward shift in metres.
   */
  public static double transformLon(double x, double y) {
    double ret = 300.0 + x + y * 2.0 + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
    ret += (20.0 * Math.sin(6.0*x*PI)      + 20.0 * Math.sin(2.0*x*PI)) * 2.0 / 3.0;
    ret += (20.0 * Math.sin(x*PI)          + 40.0 * Math.sin(x/3.0*PI)) * 2.0 / 3.0;
    ret += (150.0 * Math.sin(x/12.0*PI)    + 300.0* Math.sin(x/30.0*PI)) * 2.0 / 3.0;
    return ret;
  }

  /**
   * Only the GCJ-02 step is skipped outside the boundary; such a point still gets the BD-09 step.
   */
  public static LatLng2 wgs84ToBd09(double latitude, double longitude) {
    LatLng2 gcj02Latlng = wgs84ToGcj02(new LatLng2(latitude, longitude));
    return gcj02ToBd09(gcj02Latlng);
  }

  // 国外坐标原样返回
  public static LatLng2 wgs84ToGcj02(LatLng2 wgsLoc) {
    // Outside the boundary the argument object itself is returned, so a caller that changes the
    // result also changes its input. Inside the boundary a new object is made.
    LatLng2 ret = wgsLoc;

    if (!isOutOfChina(wgsLoc)) {
      ret             = new LatLng2();
      // Offsets are measured from 105°E, 35°N. x is the longitude difference and y the latitude
      // difference, in that argument order for both functions, and the results are treated as
      // metres.
      double dLat = transformLat(wgsLoc.longitude - 105.0, wgsLoc.latitude - 35.0);
      double dLon = transformLon(wgsLoc.longitude - 105.0, wgsLoc.latitude - 35.0);
      double radLat= wgsLoc.latitude / 180.0 * PI;
      double magic = Math.sin(radLat);
      // magic is 1 − e²·sin²φ for the input latitude φ: 1 at the equator, about 0.9978 at 35°.
      magic        = 1 - ECCENTRICITY_SQUARED * magic * magic;
      double sqrtMagic = Math.sqrt(magic);

      // This divides by M·π/180, where M = a(1 − e²)/magic^1.5 is the meridian radius of
      // curvature, turning metres north into degrees of latitude.
      dLat = dLat * 180.0 / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
      // This divides by N·cos φ·π/180, where N = a/√magic, which is the length of one degree of
      // longitude at this latitude, turning metres east into degrees.
      dLon = dLon * 180.0 / (EARTH_RADIUS / sqrtMagic* Math.cos(radLat) * PI);

      ret.latitude = wgsLoc.latitude + dLat;
      ret.longitude= wgsLoc.longitude + dLon;
    }
    return ret;
  }
  
  /**
   * Formats the index, the coordinates, and 1 for outside or 0 for inside for each OUTER_POLYGON
   * point.
   */
  public static void logOutlineTest() {
    for (int i=0; i<OUTER_POLYGON.size(); ++i) {
      LatLng2 point = OUTER_POLYGON.get(i);
      boolean drop  = isOutOfChina(point);
      String strFmt = String.format(Locale.ENGLISH, "onTest: [%2d  %10.6f,%10.6f  %d]",
        i, point.latitude, point.longitude, (drop ? 1 : 0));
    }
  }
  public static void sendWidgetToggleBroadcast(Context context) {
    Intent i = new Intent();
    i.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
    i.addCategory("android.intent.category.ALTERNATIVE");
    i.setData(Uri.parse("custom:3"));
    // A CanceledException is only printed; the caller gets no sign that the broadcast failed.
    try {
      PendingIntent.getBroadcast(context, 0, i, 0).send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when location is switched on and coarse or fine permission is granted;
   * either one is enough.
   */
  public static boolean isLocationServiceEnabled(@NonNull Context ctx) {
    boolean ret = true;

    boolean isGpsProviderOn = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // If LOCATION_MODE is missing, the exception is logged and 0 stays, so location reads as
      // off. Any non-zero mode counts, not only ones that use GPS.
      int locMode = 0;
      try {
        locMode = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE);
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
      }
      isGpsProviderOn = (locMode != 0);
    } else {
      // Before KitKat, any non-empty list of allowed providers counts as on.
      String locProviders = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      isGpsProviderOn = !TextUtils.isEmpty(locProviders);
    }
    
    boolean isLocationGranted = false;
    boolean isLocationCoarseGranted = ContextCompat.checkSelfPermission(ctx, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean isLocationFineGranted   = ContextCompat.checkSelfPermission(ctx, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    isLocationGranted = isLocationCoarseGranted || isLocationFineGranted;
    if (isGpsProviderOn && isLocationGranted) {
    } else {
      ret = false;
    }
    return ret;
  }

  /**
   * Checks only provider state, not permissions, unlike isLocationServiceEnabled. True if either
   * GPS or network is enabled.
   */
  public static boolean isGpsOrNetworkEnabled(final Context ctx) {
    LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    boolean isOpenGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean isOpenNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    return isOpenGps || isOpenNetwork;
  }

  // 射线法：交点数为奇数时点在多边形内
  public static boolean isPointInPolygon(List<LatLng2> polygon, double lat, double lon) {
    // A ray runs from the point toward increasing latitude, and count flips at each edge it
    // crosses, so count stays 0 or 1 and "count > 0" means an odd number of crossings. Only
    // consecutive pairs are visited and no closing edge is added, so the list must end with its
    // first vertex. An empty list throws from get(0).
    int count = 0;
    LatLng2 pl1, pl2;
    pl1 = polygon.get(0);

    for (int i = 1; i < polygon.size(); i++) {
      pl2 = polygon.get(i);
      // An edge counts only when the point's longitude lies in (min, max]. The half-open range
      // keeps a ray through a shared vertex from being counted on both edges. The latitude test
      // drops edges that lie wholly below the point.
      if (lon > Math.min(pl1.longitude, pl2.longitude)
          && lon <= Math.max(pl1.longitude, pl2.longitude)
          && lat <= Math.max(pl1.latitude, pl2.latitude)) {
        // Edges of constant longitude run parallel to the ray and are skipped, which also avoids
        // dividing by zero in xinters.
        if (pl1.longitude != pl2.longitude) {
          // xinters is the edge's latitude at the point's longitude. Example: for the edge (10,
          // 100)-(20, 110) at lon 105 it is 15, so a point at lat 12 counts a crossing and one at
          // lat 16 does not.
          double xinters = (lon - pl1.longitude) * (pl2.latitude - pl1.latitude) / (pl2.longitude - pl1.longitude) + pl1.latitude;
          // For an edge of constant latitude, the outer test already ensures lat is at or below
          // that latitude, so the crossing is counted directly.
          if (pl1.latitude == pl2.latitude || lat <= xinters)
            count ^= 1;
        }
      }

      pl1 = pl2;
    }
    return count > 0;
  }
  
  public static class LatLng2 {
    public LatLng2() {
    }

    /**
     * Empty or unparsable strings become 0, so if both fail the point is zero and isValid() is
     * false.
     */
    public LatLng2(String latstr, String lngstr) {
      latitude = parseDoubleOrZero(latstr);
      longitude= parseDoubleOrZero(lngstr);
    }

    public LatLng2(double lat, double lng) {
      latitude = lat;
      longitude= lng;
    }

    public void reset() {
      latitude = 0;
      longitude= 0;
    }

    public void setLatLng(double lat, double lng) {
      latitude = lat;
      longitude= lng;
    }

    /**
     * A point at the origin is rejected even though it is in range.
     */
    public boolean isValid() {
      return !(isZero() || isOutOfRange());
    }

    /**
     * Bounds are inclusive: exactly ±90 and ±180 are in range.
     */
    public boolean isOutOfRange() {
      if (latitude < -90.0 || latitude > 90.0
        || longitude > 180.0 || longitude < -180.0)
        return true;
      return false;
    }

    /**
     * 1e-7° is about 1.1 cm on MEAN_EARTH_RADIUS, and both components must be that close to 0.
     */
    public boolean isZero() {
      if (Math.abs(latitude) < 1.0e-7 && Math.abs(longitude) < 1.0e-7)
        return true;
      return false;
    }

    /**
     * A null argument leaves this point unchanged.
     */
    public void copyFrom(LatLng2 loc2) {
      if (null == loc2)
        return;
      latitude = loc2.latitude;
      longitude= loc2.longitude;
    }

    @Override
    public String toString() {
      return String.format(Locale.ENGLISH, "[%11.7f, %11.7f]", latitude, longitude);
    }

    public double latitude = ZERO;
    public double longitude= ZERO;
  }
}
