/*
 * Lets the user draw a stroke with one finger and then animates a drone icon along it. Touch
 * events build two records side by side: a smoothed Path that onDraw strokes, and a PathTracker
 * list of points where long gaps are filled with extra points. When the finger lifts, an
 * AnimThread walks the tracker one point per 65 ms tick. Each tick moves the drone, reports the
 * step's offset to the PathListener and posts a redraw through PathViewHandler to the thread that
 * built the view. When the points run out the thread posts a reset that clears the path and
 * tracker, and a new touch first stops and joins any running thread.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mjx.hyper4wd.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxPathView extends View {
    private static final String logTag = "TAG";

    /**
     * Receives each animation step's offset, with y pointing upward, and a (0,0) offset once the
     * walk ends; both calls come from the animation thread, not the UI thread.
     */
    public interface PathListener {
        public void onPathUpdate(lxPathView view, PointF info);
    }

    // Handler Type
    public static class PathViewHandler extends Handler {
        /**
         * Holds the view only weakly, so a queued message does not keep it reachable; once the
         * view is collected, handleMessage returns without acting.
         */
        private WeakReference<lxPathView> viewRef;
        /**
         * Uses the no-argument Handler constructor, so messages run on the looper of the thread
         * that constructs the view.
         */
        private PathViewHandler(lxPathView view) { viewRef = new WeakReference<>(view); }

        private static final int WHAT_INVALIDATE = 1;
        private static final int WHAT_RESET      = 2;

        private static final String LONG_KEY = "TAGLONG";


        // [1].  Handler Message
        public void sendWithData(int what, Object obj, long value) {

            // Stores the long in the message's data bundle under LONG_KEY and the object in obj,
            // then queues the message for handleMessage.
            Message msg = new Message();
            msg.what    = what;
            msg.obj     = obj;

            Bundle bundle = new Bundle();
            bundle.putLong(LONG_KEY, value);
            msg.setData(bundle);

            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = (msg==null) ? null : msg.getData();
            long  lv = (bundle==null) ? 0L : bundle.getLong(LONG_KEY);

            lxPathView view = viewRef.get();
            if (msg==null || view==null)
                return;

            // Invalidate redraws the drone at its new position; reset runs clearPath on the
            // handler's thread rather than the animation thread.
            switch (msg.what) {
                case WHAT_INVALIDATE: {
                    view.invalidate();
                    break;
                }
                case WHAT_RESET: {
                    view.clearPath();
                    break;
                }
            }
        }
    }

    // Path Track
    public class PathTracker {
        /**
         * Running sum of straight distances between consecutive addPoint calls, set back to zero
         * by clear.
         */
        private         double totalLength  = 0.0;
        public  boolean visible = false;
        /**
         * Index of the next point the animation moves to; the animation thread advances it and
         * ends the walk once it reaches size().
         */
        public  int     index   = 0;
        /**
         * The point the drone reached on the previous tick, which stepDistance uses as the start
         * of the next step.
         */
        public  PointF  currentPoint = null;
        /**
         * Where onDraw places the icon; the animation thread writes it while the UI thread reads
         * it.
         */
        public  PointF  dronePos = new PointF();

        private final List<PointF> points = new ArrayList<>();

        private PathTracker() {}

        public void addPoint(float x, float y) {
            // The first point of a stroke has no predecessor and is stored as is. A longer segment
            // over 2.1 times minMoveDistance (42 px) is split into count = dist / minMoveDistance
            // equal steps, adding count - 1 points between. For example, from (0,0) to (100,0)
            // count is 5, so (20,0), (40,0), (60,0) and (80,0) are added before (100,0), keeping
            // each animation tick's move near 20 px.
            PointF last = getPoint(points.size() - 1);
            PointF np   = new PointF(x, y);
            if (last != null) {
                double dist = Math.sqrt(Math.pow(np.x - last.x, 2) + Math.pow(np.y - last.y, 2));
                totalLength = totalLength + dist;

                // Fill long segments with evenly spaced intermediate points
                if (dist > minMoveDistance*2.1) {
                    int count = (int) (dist / minMoveDistance);
                    float dx = (np.x - last.x) / count, dy = (np.y - last.y) / count;
                    PointF interPolate = new PointF(last.x + dx, last.y + dy);
                    for (int i = 1; i < count; i++) {
                        points.add(new PointF(interPolate.x, interPolate.y));
                        interPolate.set(interPolate.x + dx, interPolate.y+dy);
                    }
                }
            }
            points.add(np);
        }

        /**
         * Returns null for an out-of-range index, which addPoint relies on when the list is still
         * empty.
         */
        public PointF getPoint(int index) {
            if (index<0 || index >= points.size()) return null;
            return points.get(index);
        }

        /**
         * currentPoint and dronePos are left as they are; ACTION_UP sets dronePos again before the
         * tracker is made visible.
         */
        public void clear() {
            totalLength  = 0;
            visible      = false;
            index        = 0;

            points.clear();
        }
        public int size() { return points.size(); }
    }


    public class AnimThread extends Thread {
        private static final double EPS = 0.001;
        private static final long PAUSE_MS = 60 + 1140;

        public  boolean stopped = false;
        private double  totalDist = 0.0;
        private double  lastStep = 0;
        private long    delay  = 1;
        private long    lastTime, elapsed=0;
        private long    startTime= 0;

        /**
         * Must run after dronePos moves to the new point and before currentPoint is updated, so
         * the delta is new minus previous with y flipped. For example, from (100,200) to (120,180)
         * it gives (20,20) and a distance of about 28.3.
         */
        private double stepDistance(PathTracker tracker) {

            if (tracker.index >= 0 && tracker.index < tracker.size()) {
                PointF delta = new PointF(tracker.dronePos.x - tracker.currentPoint.x,
                        tracker.currentPoint.y - tracker.dronePos.y);
                PathListener ls = lxPathView.this.listener;
                if (ls != null)
                    ls.onPathUpdate(lxPathView.this, delta);

                return Math.sqrt(Math.pow(delta.x, 2) + Math.pow(delta.y, 2));
            }
            return 0.0;
        }

        /**
         * Turns an interrupt during the sleep into a true result, which ends the loop in run;
         * setThread relies on this to wake a sleeping thread.
         */
        private boolean sleepInterrupted(long ms) {
            try {
                Thread.sleep(ms);
                return false;
            } catch (InterruptedException e) {
                return true;
            }
        }

        private AnimThread() {}

        @Override
        public void run() {

            // The loop sleeps before each tick, so even the first point waits 65 ms, and it ends
            // once stopped is set or a sleep is interrupted.
            while (stopped==false && !sleepInterrupted(65)) {
                long curr = System.currentTimeMillis();
                boolean stop = false;

                if (tracker.visible && tracker.index >= 0 && tracker.index < tracker.size()) {
                    PointF point = tracker.getPoint(tracker.index);
                    tracker.dronePos.set(point.x, point.y);
                    // Index 0 only places the drone at the start point, so no distance is summed
                    // and the listener is not called for it.
                    if (tracker.index == 0) {
                        delay = 1;
                    }
                    else if (tracker.index > 0) {
                        lastStep = stepDistance(tracker);
                        totalDist = totalDist + lastStep;
                        delay = 65;
                    }
                    tracker.index++;
                    // Updated after stepDistance so the next tick measures from this point.
                    tracker.currentPoint = point;
                    handler.sendEmptyMessage(PathViewHandler.WHAT_INVALIDATE);
                }
                else {
                    // Running out of points, or the tracker being hidden, ends the walk: the
                    // posted reset clears the path and tracker, and the listener receives a (0,0)
                    // offset.
                    stopped = true;
                    stop = true;
                    handler.sendEmptyMessage(PathViewHandler.WHAT_RESET);
                }

                if (stop) {
                    PathListener ls = lxPathView.this.listener;
                    if (ls != null)
                        ls.onPathUpdate(lxPathView.this, new PointF(0,0));
                }
            }
        }
    }



    /**
     * A move must cover this many pixels on either axis to be recorded; the value also sets the
     * spacing of filled points and the icon size.
     */
    public static final float       minMoveDistance         = 20f;
    private Paint                   bitmapPaint             = new Paint(Paint.ANTI_ALIAS_FLAG);
    public  Bitmap                  droneBitmap             = null;
    public  PathListener            listener                = null;


    private final PathTracker               tracker     = new PathTracker();
    private final Paint                     pathPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint                     dotPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path                      path        = new Path();
    private Bitmap                          cachedBitmap = null;
    /**
     * Half the scaled icon's size, subtracted in onDraw so the icon is centered on dronePos.
     */
    private Point                           droneCenter = null;

    /**
     * Set by clearPath so the next onDraw draws nothing; that call clears the flag again.
     */
    private boolean                         skipDraw    = false;
    private PointF                          lastPoint   = new PointF();
    /**
     * True from ACTION_DOWN until ACTION_UP or clearPath, so moves and the lift after a stroke
     * reset mid-drag are ignored.
     */
    private boolean                         drawing     = false;
    private AnimThread animThread = null;

    private final PathViewHandler handler = new PathViewHandler(this);



    ///////////////////////////////////////
    // [3]. Bitmap Utilities
    private Bitmap scaleBitmap(Bitmap src, float ratio) {
        // A null source or a zero ratio returns the source unchanged and does not recycle it.
        // Otherwise the source is recycled unless it is returned itself, so callers must use only
        // the returned bitmap.
        if (src==null)
            return src;
        if (ratio==0)
            return src;

        int srcHeight = src.getHeight(), srcWidth = src.getWidth();

        Matrix mx = new Matrix();
        mx.postScale(ratio, ratio);

        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, mx,false);
        if (bmp != src && !src.isRecycled())
            src.recycle();
        return bmp;
    }



    ///////////////////////////////////////
    private void init(Context context) {

        bitmapPaint.setAntiAlias(true);

        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(15.0f);
        pathPaint.setColor(0xFFFFFFFF);

        dotPaint.setColor(0xFFFF0000);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);// 形状
        dotPaint.setStrokeCap(Paint.Cap.ROUND);// 形状
        dotPaint.setStrokeWidth(50f);// 画笔宽度

        Bitmap drone = BitmapFactory.decodeResource(getResources(), R.mipmap.drone_icon);
        // The icon is scaled to 4.5 times minMoveDistance, 90 px wide: a 180 px wide resource
        // gives ratio 0.5, and for a square icon droneCenter becomes (45, 45).
        float ratio  = minMoveDistance*4.5f/drone.getWidth();
        droneBitmap  = scaleBitmap(drone, ratio);
        droneCenter  = new Point(droneBitmap.getWidth()/2, droneBitmap.getHeight()/2);
    }


    /**
     * Only one animation thread is kept at a time. The old one is told to stop through its flag
     * and an interrupt, and it is waited for, so it no longer touches the tracker.
     */
    private void setThread(boolean start) {
        if (animThread!=null) {
            animThread.stopped = true;
            animThread.interrupt();
            // If the calling thread is itself interrupted while waiting, its interrupt flag is
            // restored before the reference is dropped.
            try { animThread.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            animThread = null;
        }

        if (start) {
            animThread = new AnimThread();
            animThread.start();
        }
    }


    /**
     * Also runs on the handler's thread when an animation ends, and clearing drawing there stops
     * an ongoing drag from adding points until the next ACTION_DOWN.
     */
    public void clearPath() {
        drawing = false;
        skipDraw = true;
        path.reset();
        tracker.clear();

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (skipDraw) {
            skipDraw = false;
            return;
        }

        // Draw Path
        canvas.drawPath(path, pathPaint);

        // Draw Drone.
        if (tracker.visible)
            canvas.drawBitmap(droneBitmap, tracker.dronePos.x - droneCenter.x, tracker.dronePos.y - droneCenter.y, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new stroke stops any running animation and restarts both the drawn path and
                // the tracker at the touch point. A reset the old run posted is dropped with it.
                setThread(false);
                handler.removeMessages(PathViewHandler.WHAT_RESET);
                lastPoint.set(x, y);
                path.reset();
                path.moveTo(lastPoint.x, lastPoint.y);
                tracker.clear(); tracker.addPoint(x, y);
                invalidate();
                drawing = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (drawing) {
                    drawing  = false;
                    // The lift point closes the path with a straight line and joins the tracker,
                    // and the drone is placed on the first point before the thread starts.
                    path.lineTo(x, y);
                    tracker.addPoint(x, y);
                    if (tracker.size() > 0)
                        tracker.dronePos.set(tracker.getPoint(0).x, tracker.getPoint(0).y);
                    invalidate();
                    tracker.visible = true;

                    setThread(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (drawing) {
                    float dx = Math.abs(x - lastPoint.x);
                    float dy = Math.abs(y - lastPoint.y);
                    // A move is recorded only after at least 20 px on either axis since the last
                    // recorded point. The curve uses that point as control and the midpoint as
                    // end, so the drawn line bends smoothly while the tracker keeps the raw touch
                    // points.
                    if (dx >= minMoveDistance || dy >= minMoveDistance) {
                        path.quadTo(lastPoint.x, lastPoint.y, (x + lastPoint.x) / 2, (y + lastPoint.y) / 2);
                        lastPoint.set(x, y);
                        tracker.addPoint(x, y);
                        invalidate();
                    }
                }
                break;
            }
        }
        // Returns true for every action so the view keeps receiving the rest of the gesture.
        return true;
    }


    ///////////////////////////////////////
    public lxPathView(@NonNull Context context) {
        super(context);
        init(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);
    }

    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
