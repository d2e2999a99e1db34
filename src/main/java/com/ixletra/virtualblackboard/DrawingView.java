/*
 * A blackboard view that records touch drawing and replays a recorded drawing in step with an
 * audio track. When recording, touch events grow a smoothed path that is committed to an offscreen
 * bitmap when the finger lifts. Each point is passed to a PointCordinateContainer, and a Timer
 * advances the static nTime in 100 ms ticks. For replay, setDrawing decrypts and parses the
 * drawing file, turns each stroke into scaled tokens in tempArray, prepares the MediaPlayer and
 * starts seekUpdation. Every 100 ms, seekUpdation maps the player position to ticks and draws each
 * token whose time has come. tokenIndex, timeListIndex, styleIndex and nTime act as one replay
 * cursor and are reset together.
 */
package com.ixletra.virtualblackboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixletra.virtualblackboard.customclass.ClsEncryptDecrypt;
import com.ixletra.virtualblackboard.customclass.CustomPath;
import com.ixletra.virtualblackboard.customclass.CustomRowItem;
import com.ixletra.virtualblackboard.customclass.CustomStyle;
import com.ixletra.virtualblackboard.customclass.PointCordinateContainer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Drawing is kept in two layers: canvasBitmap, through drawCanvas, holds committed strokes and
 * backgrounds, and drawPath holds the stroke still in progress. onDraw paints the bitmap first and
 * the live path on top of it.
 */
public class DrawingView extends View {

    //drawing path
    private Path drawPath;
    //drawing and canvas paint
    private Paint drawPaint, canvasPaint;

    //canvas
    private Canvas drawCanvas;
    //canvas bitmap
    Bitmap canvasBitmap, bitmapBackup;
    /**
     * Current stroke width in pixels. lastBrushSize mirrors it so callers can read it back through
     * getLastBrushSize.
     */
    private float brushSize, lastBrushSize;
    /**
     * Ratios between the file's size and the view's size, set by readD4Z. The height ratio is
     * always the larger size over the smaller, so it is at least 1; bigFlag records which way
     * round it was taken.
     */
    float proportionalHt, proportionalWd;
    /**
     * xpos and ypos hold the point of the token being replayed, and styleIndex is the customStyle
     * entry of the current replayed stroke.
     */
    int xpos = 0, ypos = 0, styleIndex = -1;
    public static int pencil_width, pencil_color;

    /**
     * Raw width and height attributes of the file's first bgImg element; readStyle parses them
     * again to scale stroke widths.
     */
    String fileHeight;
    String fileWidth;
    /**
     * Either "1" or "0.5"; readStyle and setAlphaPaint treat exactly "0.5" as translucent, and any
     * other value as opaque.
     */
    public static String stOpacity="1";
    /**
     * nTime is the shared clock in 100 ms ticks: the recording Timer thread increments it, and
     * replay sets it from the player position. timeToplay is the time field of the most recently
     * parsed token.
     */
    public static int nTime, timeToplay;
    boolean circle = false;
    /**
     * alphaFlag selects translucent strokes, pauseFlag makes seekUpdation pause instead of
     * polling, and bigFlag is true when the file is taller than the view.
     */
    boolean alphaFlag = false, pauseFlag = false, bigFlag = false;
    boolean completeMp3 = false;

    /**
     * Undo moves the last entry of paths into undonePaths, and Redo moves it back.
     */
    public ArrayList<CustomPath> undonePaths = new ArrayList<CustomPath>();
    public ArrayList<CustomPath> paths = new ArrayList<CustomPath>();
    public ArrayList<CustomPath> redrawPaths = new ArrayList<CustomPath>();
    /**
     * One entry per bgImg element, kept in document order; mHandlerStroke applies them one at a
     * time as their times are reached.
     */
    public ArrayList<CustomRowItem> bgList = new ArrayList<CustomRowItem>();

    /**
     * Audio length in milliseconds, taken after prepare.
     */
    public int mp3Duration = 0;
    boolean drawmp3Flag = false;
    public int canvasHeight = 0, canvasWidth = 0;
    /**
     * Path of the replay audio, kept so the player can be prepared again after it completes or is
     * stopped.
     */
    String mp3File = "";
    String[] splitArray = null;
    /**
     * Flat replay token list: a letter M or L followed by six values. The first two values are the
     * scaled x and y, the third and fourth are also scaled, the fifth is the time in ticks and the
     * sixth is copied unchanged.
     */
    List<String> tempArray = new ArrayList<String>();
    /**
     * Raw d attribute of each stroke, in the same order as customStyle.
     */
    List<String> dList = new ArrayList<String>();
    int index = 0;
    String imgBackground = null;
    public boolean finishFlag = false;
    String stWidth = null, stColor = null;
    /**
     * Colour, width and opacity per stroke; entry i belongs to dList entry i.
     */
    ArrayList<CustomStyle> customStyle = new ArrayList<CustomStyle>();
    String d4zPath = null;
    int timeListIndex = 0, width = 0, height = 0;
    /**
     * ARGB colour with full alpha; new paints and pencil_color both take their colour from it.
     */
    public int paintColor = 0xFFFFCC00;
    /**
     * Fill colour painted behind a background image; only its RGB part is compared against white
     * in setBg.
     */
    public int backgroundColor = 0x00FFFFFF;

    /**
     * Player position converted to ticks; replay draws every token whose time is at or below it.
     */
    public int myTimer = 0;
    MediaPlayer mPlayer = new MediaPlayer();
    Context context;
    private boolean erase = false;
    /**
     * Collects the points of the stroke being recorded, and is replaced by a fresh container after
     * each stroke is saved.
     */
    PointCordinateContainer pObj = new PointCordinateContainer();
    Timer timer = null;
    int tokenIndex = 0, alphaCounter = 0;
    String newBg = null;
    /**
     * Padding in pixels around each segment's dirty rectangle, so that round caps and stroke width
     * stay inside the area that is redrawn.
     */
    private static final float INVALIDATE_OFFSET = 50.0f;
    int stylecounter = 0;
    boolean undoFlag = false;
    /**
     * Lets code posting from the replay loop ask for a redraw through the main thread's message
     * queue.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    int lastTime = 0;

    /**
     * One time per token group, in the same order as tempArray. drawDueStrokes reads it at
     * timeListIndex to decide whether the next token is due without parsing ahead.
     */
    ArrayList<String> timeList = new ArrayList<String>();
    private float lastX = 0, lastY = 0;

    /**
     * One polling step of replay. It reschedules itself through seekUpdation only while finishFlag
     * is set.
     */
    Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (finishFlag) {
                    seekUpdation(d4zPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Run for each replayed token. It applies at most one background whose time has been reached
     * per message, then loads the current stroke style, so both follow the replay clock on the
     * main thread.
     */
    public Handler mHandlerStroke = new Handler() {
        public void handleMessage(android.os.Message msg) {

            try {
                if (bgIndex < bgList.size()) {

                    bgItem = bgList.get(bgIndex);
                    // For example, with nTime 50 and an entry whose duration is "40", that
                    // background is drawn and bgIndex moves to the next entry; an entry at "60"
                    // waits for a later message.
                    if (nTime >= Integer.parseInt(bgItem.getDuration())) {
                        try {
                            backgroundColor = Color.parseColor(bgItem.getTitle());
                            setBg(bgItem.getImg());

                            if (bgIndex < bgList.size()) {
                                bgIndex++;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failure inside readStyle is not caught here, unlike the background step above.
            if (styleIndex < customStyle.size()) {
                readStyle(styleIndex);
            }
        }
    };
    Handler seekHandler = new Handler();
    public Handler mHandlerFlag = new Handler() {

        public void handleMessage(android.os.Message msg) {

        }
    };
    int undoCounter = 0;
    /**
     * Removes the second-to-last redraw path and redraws. It acts only while undoCounter is zero
     * and then increments the counter.
     */
    public Handler mHandlerUndo = new Handler() {

        public void handleMessage(android.os.Message msg) {
            undoFlag = false;
            if (redrawPaths.size() > 0 && undoCounter == 0) {
                undoFlag = true;
                redrawPaths.remove((redrawPaths.size() - 2));
                invalidate();
                undoCounter++;
            }
        }
    };
    /**
     * Position in bgList of the next background still to be applied.
     */
    int bgIndex = 0;
    CustomRowItem bgItem = null;

    /**
     * Resets the shared stop flag and the clock before anything starts. In "new" mode it starts
     * the recording clock straight away.
     */
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        CommonFunctions.flag = false;
        nTime = 0;

        if (CommonFunctions.type == "new") {
            timer = new Timer();
        }
        // get drawing area setup for interaction
        setupDrawing();
        if (CommonFunctions.type == "new") {
            // Adds one tick every 100 ms on the Timer thread. Once CommonFunctions.flag is set,
            // the timer cancels itself on its next run.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    nTime++;
                    if (CommonFunctions.flag) {
                        timer.cancel();
                    }

                }
            }, 0, 100);
        }

        // When the audio finishes, replay is marked complete, MainActivity is told, pending
        // polling is removed, and the player is reset and prepared again from mp3File so another
        // replay can start.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                completeMp3 = true;
                drawmp3Flag = true;
                mPlayer.stop();
                try {
                    MainActivity.playbackEnded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A MediaPlayer must be reset before setDataSource can be called again.
                mp.reset();
                mHandler.removeCallbacksAndMessages(seekRunnable);
                seekHandler.removeCallbacks(seekRunnable);

                try {
                    mPlayer.setDataSource(mp3File);
                    mPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Prepares a new audio file and rewinds every replay cursor to the start. Failures are printed
     * and leave the player reset.
     */
    public void initmp3(String path) {

        try {

            stylecounter = 0;
            styleIndex = 0;
            tokenIndex = 0;
            lastTime = 0;
            timeListIndex = 0;
            nTime = 0;
            bgIndex = 0;
            myTimer = 0;

            mPlayer.reset();
            mPlayer.setDataSource(path);

            mPlayer.prepare();
            mp3Duration = mPlayer.getDuration();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // setup drawing
    private void setupDrawing() {

        // prepare for drawing and setup paint stroke properties
        brushSize = getResources().getInteger(R.integer.small_size);
        setLastBrushSize(brushSize);

        // brushSize comes from the small_size integer resource as raw pixels; setBrushSize, by
        // contrast, converts from dp.
        drawPath = new Path();
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint(Paint.DITHER_FLAG);
        // the recorder saves each stroke with these
        pencil_color = paintColor;
        pencil_width = (int) brushSize;
        stOpacity = "1";
    }

    /**
     * Fast-forwards the replay to myTimer without waiting for the audio. It consumes token groups
     * while nTime has not passed myTimer, setting nTime to each group's time. The group whose time
     * first exceeds myTimer is still drawn, and then the loop stops.
     */
    public void skipDrawing() {

        while (tokenIndex < tempArray.size() && nTime <= myTimer) {

            if (tempArray.get(tokenIndex).trim().equals("M")) {
                xpos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                ypos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                timeToplay = Integer.parseInt(tempArray.get(++tokenIndex)
                        .trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                // The clock jumps to the token's own time, so the loop condition compares the next
                // group against the last drawn time.
                nTime = timeToplay;

                if (nTime == timeToplay) {

                    drawPath.reset();

                    // Asks the main thread to apply any due background and the style of this
                    // stroke before its segments are drawn.
                    mHandlerStroke.obtainMessage(1).sendToTarget();
                    drawPath.moveTo(xpos, ypos);
                    lastX = xpos;
                    lastY = ypos;
                    tokenIndex++;
                    timeListIndex++;
                    styleIndex++;
                }
            } else if (tempArray.get(tokenIndex).trim().equals("L")) {
                xpos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                ypos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                timeToplay = Integer.parseInt(tempArray.get(++tokenIndex)
                        .trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                lastTime = timeToplay;
                nTime = timeToplay;

                if (nTime == timeToplay) {

                    // Uses the same midpoint smoothing as continueDraw, so a skipped replay gives
                    // the same curve as live drawing.
                    drawPath.quadTo(lastX, lastY, (xpos + lastX) / 2,
                            (ypos + lastY) / 2);

                    lastX = xpos;
                    lastY = ypos;

                    drawCanvas.drawPath(drawPath, drawPaint);

                    mHandlerStroke.obtainMessage(1).sendToTarget();
                    tokenIndex++;
                    timeListIndex++;
                }
            }
        }

        // Once the clock reaches myTimer, skipping ends, finishFlag is set and MainActivity is
        // notified.
        nTime++;

        if (nTime >= myTimer) {
            CommonFunctions.skipFlag = false;
            finishFlag = true;

            try {
                MainActivity.playbackEnded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Seeks to the position the player already has.
     */
    public void skipMp3() {

        mPlayer.seekTo(mPlayer.getCurrentPosition());
    }

    /**
     * Seeks the audio to the given time in milliseconds.
     */
    public void stopMp3(int time) {

        mPlayer.seekTo(time);

    }

    /**
     * Loads stroke style i into a new drawPaint. A width such as "4" becomes the brush size, and
     * pencil_width is set from it too.
     */
    public void readStyle(int styleIndex) {
        CustomStyle style = customStyle.get(styleIndex);
        stWidth = style.getSzWidth();
        stColor = style.getSzColor();
        stOpacity = style.getOpacity();

        invalidate();
        brushSize = Integer.parseInt(stWidth);
        lastBrushSize = Integer.parseInt(stWidth);

        pencil_width = Integer.parseInt(stWidth);
        // Throws on an unparsable colour before the current paint is replaced.
        Color.parseColor(stColor);
        drawPaint = new Paint();

        // Only the exact string "0.5" gives a translucent paint, at alpha 40 of 255. That path
        // leaves paintColor and pencil_color unchanged.
        if (!stOpacity.equals("0.5")) {

            paintColor = Color.parseColor(stColor);
            drawPaint.setColor(paintColor);
            pencil_color = paintColor;
        } else {
            drawPaint.setColor(Color.parseColor(stColor));
            drawPaint.setAlpha(40);
        }

        drawPaint.setAntiAlias(true);

        int height = Integer.parseInt(fileHeight);
        int width = Integer.parseInt(fileWidth);

        float diff;

        // When the file is smaller than the view in either dimension, the width is scaled by the
        // view-to-file width ratio. For example, a view 2560 wide with a file 1280 wide gives diff
        // 2, so width 4 draws at 8 px. The local height and width shadow the view fields, so
        // this.height and this.width are the view's.
        if (height < this.height || width < this.width) {

            diff = (float) this.width / width;
            drawPaint.setStrokeWidth(brushSize * diff);
        } else {

            drawPaint.setStrokeWidth(brushSize);
        }

        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    // size assigned to view
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fresh bitmap is made on every size change, so anything drawn before is discarded.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        // The view size is also published to CommonFunctions, and readD4Z and readStyle scale
        // against it, so a drawing must not be loaded before the first layout.
        width = CommonFunctions.width = w;
        height = CommonFunctions.height = h;

        try {

            // A background set through setBgFirstTime is applied here, because setBg needs
            // drawCanvas to exist with its final size.
            if (newBg != null) {
                setBg(newBg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a background to draw once the view has been sized.
     */
    void setBgFirstTime(String path) {
        newBg = path;
    }

    // draw view
    @Override
    protected void onDraw(Canvas canvas) {

        // The committed bitmap goes underneath and the live path on top, so the stroke in progress
        // shows before stopDraw commits it.
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);

        canvasHeight = height;
        canvasWidth = width;

        canvas.drawPath(drawPath, drawPaint);
    }

    // respond to touch interaction
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records a stroke only in "new" mode or when CommonFunctions.clearFlag is set.
        // Multi-pointer events skip the switch, but still invalidate and return true.
        float touchX1 = event.getX();
        float touchY1 = event.getY();


        // Compares getAction, not getActionMasked, so pointer events that carry an index in the
        // high bits reach the default case.
        if (event.getPointerCount() == 1
                && (event.getAction() != MotionEvent.ACTION_POINTER_UP && event
                .getAction() != MotionEvent.ACTION_POINTER_DOWN)) {

            // respond to down, move and up events
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    // The first point is stored with both points the same and the current clock
                    // time. The shape is then set to 1, which makes the move branch below store
                    // paired points.
                    if (CommonFunctions.type == "new"
                            || CommonFunctions.clearFlag == true) {
                        startDraw(event.getX(), event.getY());

                        pObj.addPointCordinate(new Point(Math.round(touchX1), Math.round(touchY1)), new Point(Math.round(touchX1), Math.round(touchY1)), nTime);
                        try {

                           pObj.shape = 1;
                        } catch (Exception e) {

                        }

                    }
                }

                break;
                case MotionEvent.ACTION_MOVE: {

                    if (CommonFunctions.type == "new"
                            || (CommonFunctions.clearFlag == true && circle == false)) {

                        continueDraw(event.getX(), event.getY());

                        // Each move adds the touch point with the current nTime, so the recorded
                        // timing follows the recording clock.
                        if (pObj.shape == 1) {
                            pObj.addPointCordinate(new Point(Math.round(touchX1), Math.round(touchY1)), new Point(Math.round(touchX1), Math.round(touchY1)), nTime);
                        } else {
                            pObj.addPointCordinate(new Point(Math.round(touchX1), Math.round(touchY1)), new Point(0, 0), nTime);
                        }

                    }
                }

                break;
                case MotionEvent.ACTION_UP: {

                    if (CommonFunctions.type == "new"
                            || CommonFunctions.clearFlag == true) {

                        try {

                            pObj.shape = 1;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // The path is committed to the bitmap first. The collected points are then
                        // saved under CommonFunctions.fileName, and a new container begins the
                        // next stroke.
                        stopDraw();
                        pObj.saveCoordinates(CommonFunctions.fileName);
                        pObj.clearCoordinates();
                        paths.clear();
                        pObj = new PointCordinateContainer();

                    }
                }

                break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    break;
                case MotionEvent.ACTION_CANCEL:

                    break;
                // Any other action is not consumed and does not invalidate.
                default:
                    return false;
            }
        }

        invalidate();

        return true;
    }

    /**
     * Appends the string to co-ordinates.txt at the root of external storage. Closing the buffered
     * writer also closes the FileWriter it wraps.
     */
    public void Write_to_txt(String str) throws Exception {

        String path = Environment.getExternalStorageDirectory().toString()
                + "/co-ordinates.txt";

        File to = new File(path);
        FileWriter out = new FileWriter(to, true);
        BufferedWriter bwriter = new BufferedWriter(out);
        out.append(str);
        bwriter.close();
    }

    /**
     * Builds a bitmap from the view's drawing cache, which takes in everything onDraw paints, and
     * then turns the cache off again.
     */
    public Bitmap getBitmap() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;

    }

    /**
     * Rebuilds drawPaint from scratch with the new colour. Because a new Paint loses alpha and
     * transfer mode, translucency and erase are set again afterwards. Color.parseColor throws on a
     * bad string.
     */
    public void setColor(String newColor) {
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint(Paint.DITHER_FLAG);

        paintColor = Color.parseColor(newColor);

        drawPaint.setColor(paintColor);
        pencil_color = paintColor;
        if (alphaFlag == true) {

            drawPaint.setAlpha(40);
        }
        setErase(erase);
    }

    // update the size of the chosen paint brush
    public void setBrushSize(float newSize) {
        // Converts dp to pixels for this screen; for example, 10 dp on a density-2 display gives
        // 20 px. The paint is rebuilt and the width is stored in the recorder's pencil_width.
        float pixelAmount = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, newSize, getResources()
                        .getDisplayMetrics());
        brushSize = pixelAmount;
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint(Paint.DITHER_FLAG);

        drawPaint.setColor(paintColor);
        pencil_color = paintColor;
        drawPaint.setStrokeWidth(brushSize);
        pencil_width = (int) brushSize;
        lastBrushSize = (int) brushSize;
        if (alphaFlag == true) {

            drawPaint.setAlpha(40);
        }
        setErase(erase);
    }

    // get and set last brush size
    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    // set erase true or false
    public void setErase(boolean isErase) {
        // CLEAR mode makes strokes drawn on drawCanvas turn bitmap pixels transparent, instead of
        // painting colour.
        erase = isErase;
        if (erase)
            drawPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.CLEAR));
        else
            drawPaint.setXfermode(null);
    }

    // clear the canvas
    public void clearCanvas() {

        // Empties the bitmap and the live path. It leaves the recording clock and undo history as
        // they are.
        drawPath.reset();
        redrawPaths.clear();
        paths.clear();
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();

    }

    // start new drawing
    public void startNew() {
        // Starts a blank recording: the bitmap, paths and point container are cleared. In "new"
        // mode the clock also restarts from 0 on a new Timer, since a cancelled Timer cannot be
        // scheduled again.
        paths.clear();
        undonePaths.clear();
        pObj = new PointCordinateContainer();
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
        CommonFunctions.flag = false;
        if (CommonFunctions.type == "new") {
            if (timer != null) {
                timer.cancel();
            }
            nTime = 0;
            timer = new Timer();
        }
        if (CommonFunctions.type == "new") {
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    nTime++;
                    if (CommonFunctions.flag) {
                        timer.cancel();

                    }

                }
            }, 0, 100);

        }
    }

    /**
     * Paints a background onto drawCanvas after clearing it and the undo lists. An empty string
     * leaves everything as it is. Names containing "vblackboard" are image files; any other name
     * is an asset. In "new" mode the background is also written to the recording.
     */
    public void setBg(String lastBg) throws Exception {

        String savePath = lastBg;
        String realPath = null;
        Bitmap bgBitmap = null;
        Matrix matrix = new Matrix();
        InputStream ims = null;
        int eCanvasHeight = drawCanvas.getHeight();
        int eCanvasWidth = drawCanvas.getWidth();
        AssetManager assetManager = context.getAssets();
        try {

            // An empty name draws nothing and records nothing.
            if (lastBg.equals("")) {
            } else {

                drawCanvas.drawColor(Color.TRANSPARENT,
                        PorterDuff.Mode.CLEAR);

                paths.clear();
                undonePaths.clear();

                // File images switch backgroundColor to white, which makes the colour fill below
                // skip them. When opening a drawing, the name is taken as relative to
                // CommonFunctions.ext_path.
                if (lastBg.contains("vblackboard")) {

                    if (CommonFunctions.type == "open") {
                        lastBg = CommonFunctions.ext_path + File.separator
                                + lastBg;
                    }

                    ims = new FileInputStream(lastBg);
                    backgroundColor = Color.parseColor("#ffffff");

                } else {

                    ims = assetManager.open(lastBg);
                }
                if (ims != null) {

                    bgBitmap = BitmapFactory.decodeStream(ims);
                }

                Bitmap scaledBg;

                // Asset images are stretched to a fixed 2560 x 1600 and drawn at the origin with
                // drawPaint, without regard to the canvas size.
                if (!lastBg.contains("vblackboard")) {
                    scaledBg = Bitmap.createScaledBitmap(bgBitmap, 2560, 1600,
                            false);

                    drawCanvas.drawBitmap(scaledBg, matrix, drawPaint);
                } else {

                    // The recorded name is edu_name followed by whatever comes after "vblackboard"
                    // in the path.
                    if (CommonFunctions.type == "new") {
                        String s[] = lastBg.split("vblackboard");

                        savePath = CommonFunctions.edu_name + s[1];

                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap;
                    int size = 1;

                    // Decode bounds of the image
                    realPath = lastBg;
                    BitmapFactory.decodeFile(realPath, options);

                    // Doubles the sample size while half the reduced image still reaches the
                    // canvas size. For example, a 4000 x 3000 image on a 1000 x 800 canvas gives
                    // size 4, which decodes to 1000 x 750.
                    while ((options.outWidth / size / 2 >= eCanvasWidth)
                            || (options.outHeight / size / 2 >= eCanvasHeight))
                        size = size * 2;

                    // Decode image with inSampleSize
                    options.inSampleSize = size;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(realPath, options);

                    float x = eCanvasWidth / bitmap.getWidth();
                    float y = eCanvasHeight / bitmap.getHeight();

                    float s = (bitmap.getHeight() - (size * eCanvasHeight)) / 2.0f;

                    matrix = new Matrix();
                    matrix.postTranslate(0, s);

                    matrix.postScale(x, y);
                    // The final matrix is the centred fit that setRectToRect sets from the
                    // bitmap's bounds into the canvas.
                    matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(),
                                    bitmap.getHeight()),
                            new RectF(0, 0, eCanvasWidth, eCanvasHeight),
                            Matrix.ScaleToFit.CENTER);

                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            bitmap.getWidth(), bitmap.getHeight(), true);

                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);

                    // While recording, the decoded image is saved back over its own file as a
                    // compressed JPEG.
                    if (CommonFunctions.type == "new") {
                        bitmap = savePicture(bitmap, realPath);
                    }

                    drawCanvas.drawBitmap(bitmap, matrix, paint);

                }

                // Only the RGB part is compared, so the fill is drawn unless the colour is white.
                // With the default 0x00FFFFFF, the text is "#FFFFFF" and the fill is skipped.
                String colorHexCode = String.format(
                        "#%06X",
                        0xFFFFFF & backgroundColor);
                String code = String.format("#%06X", 0xFFFFFF);

                if (!colorHexCode.equals(code)) {

                    drawCanvas.drawColor(backgroundColor);
                }
                invalidate();

                if (CommonFunctions.type == "new") {
                    if (lastBg.contains("vblackboard")) {
                        pObj.create_bgImg_node(CommonFunctions.fileName,
                                savePath, colorHexCode, "");
                    } else {
                        pObj.create_bgImg_node(CommonFunctions.fileName,
                                lastBg, colorHexCode, "");
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Only the asset-decoded bitmap is recycled here, after it has been drawn, and the
            // stream is closed on both success and failure.
            try {
                if (bgBitmap != null) {
                    bgBitmap.recycle();
                }
                if (ims != null) {
                    ims.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Overwrites the file with a JPEG at quality 30 and returns the same bitmap object. Write
     * errors are printed and not passed on.
     */
    public Bitmap savePicture(Bitmap bitmap, String fileName) {

        File file = new File(fileName);
        OutputStream outStream = null;
        try {

            outStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * Decrypts the drawing file to XML text and reads three things. The first bgImg gives the file
     * size and the scale ratios. The children of the first g element give stroke paths and styles.
     * Every bgImg gives a timed background entry. Results are appended, so callers clear the lists
     * first, as setDrawing does.
     */
    public void readD4Z(String filePath) throws Exception {

        String str = ClsEncryptDecrypt.decrypt(filePath);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(str));

        Document doc;

        doc = db.parse(is);

        doc.getDocumentElement().normalize();

        NodeList nList = doc.getElementsByTagName("svg");

        Node nNode = nList.item(0);
        Element eElement = (Element) nNode;
        eElement.getAttribute("uniqueId");

        nList = doc.getElementsByTagName("bgImg");
        nNode = nList.item(0);
        eElement = (Element) nNode;

        fileWidth = eElement.getAttribute("width");
        fileHeight = eElement.getAttribute("height");
        int hHeight = Integer.parseInt(fileHeight);
        int hWidth = Integer.parseInt(fileWidth);

        // For example, a file 1600 high in an 800-high view gives proportionalHt 2 with bigFlag
        // true, so readCoordinates divides. A file 600 high in a 1200-high view gives 2 with
        // bigFlag false, so readCoordinatesBig multiplies.
        if (hHeight > this.height) {

            proportionalHt = (float) hHeight / this.height;
            bigFlag = true;
        } else {

            proportionalHt = (float) this.height / hHeight;

            bigFlag = false;
        }

        // the width follows the height's flag, which picks how readCoordinates scales both
        if (bigFlag) {

            proportionalWd = (float) hWidth / this.width;
        } else {

            proportionalWd = (float) this.width / hWidth;
        }

        nNode = doc.getElementsByTagName("g").item(0);

        if (nNode.hasChildNodes()) {

            NodeList list = nNode.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {

                // Every child of the first g is cast to Element, so any text node between the
                // stroke elements makes this throw.
                eElement = (Element) list.item(i);

                String sD = eElement.getAttribute("d");

                String style = eElement.getAttribute("style");

                // The style is split on ";" and parts 1 to 3 give colour, width and opacity after
                // their ":". For example, "a:b;stroke:#FF0000;w:4;o:1" gives "#FF0000", "4" and
                // "1".
                String[] sdStyle = style.split(";");

                String sdColor = sdStyle[1].split(":")[1];

                String strokeWidth = sdStyle[2].split(":")[1];
                String strokeOpacity = sdStyle[3].split(":")[1];
                customStyle
                        .add(new CustomStyle(sdColor, strokeWidth, strokeOpacity));
                dList.add(sD);

            }
        }

        // Backgrounds are listed in document order, and mHandlerStroke applies them in that order.
        nList = doc.getElementsByTagName("bgImg");

        for (int i = 0; i < nList.getLength(); i++) {
            Node bgNode = nList.item(i);
            eElement = (Element) bgNode;

            String temp = eElement.getAttribute("xlink");
            String timer = eElement.getAttribute("timer");
            String bgColor = eElement.getAttribute("bgColor");
            String bgSvg = eElement.getAttribute("bgSVG");

            bgList.add(new CustomRowItem(temp, bgColor, timer, bgSvg, "",
                    "desc", "", "", "", 0, ""));
        }
    }

    /**
     * Loads a drawing and its audio and starts replay. Lists and cursors are cleared, the file is
     * parsed and scaled, and the player is prepared. The token list is then scanned once to fill
     * timeList, the cursors are rewound, and polling begins through seekUpdation. Parsing or
     * player errors are printed and rethrown.
     */
    public void setDrawing(String path, String mp3Path) throws Exception {
        try {

            customStyle.clear();
            dList.clear();
            timeList.clear();
            tempArray.clear();
            bgList.clear();
            tokenIndex = bgIndex = 0;
            mp3File = mp3Path;

            readD4Z(path);

            // The scaling direction follows bigFlag: a larger file is divided down, and a smaller
            // one is multiplied up.
            if (bigFlag == true) {
                readCoordinates();
            }

            if (bigFlag == false) {
                readCoordinatesBig();
            }
            mPlayer.reset();
            mPlayer.setDataSource(mp3Path);

            mPlayer.prepare();
            mp3Duration = mPlayer.getDuration();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // The second-to-last token is the time field of the final group, because each group ends
        // with time and one more value.
        int x = tempArray.size();
        int lastStrokeTime = Integer.parseInt(tempArray.get(x - 2));

        // This walk only gathers one time per group into timeList; nothing is drawn. The increment
        // at the end skips each group's last value.
        while (tokenIndex < tempArray.size()) {

            if (tempArray.get(tokenIndex).trim().equals("M")) {
                xpos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                ypos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                timeToplay = Integer
                        .parseInt(tempArray.get(++tokenIndex).trim());
                timeList.add(tempArray.get(tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                nTime = timeToplay;

            } else if (tempArray.get(tokenIndex).trim().equals("L")) {
                xpos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                ypos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                timeToplay = Integer
                        .parseInt(tempArray.get(++tokenIndex).trim());
                timeList.add(tempArray.get(tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());

                nTime = lastTime = timeToplay;
            }

            tokenIndex++;
        }

        // lastTime is set only by L groups, so this matches when the final group is an L carrying
        // the last stroke time. Replay then starts from the beginning with every cursor at zero.
        if (lastTime == lastStrokeTime) {

            CommonFunctions.replayFlag = true;

            finishFlag = true;
            try {
                styleIndex = 0;
                stylecounter = 0;
                tokenIndex = 0;
                lastTime = 0;
                timeListIndex = 0;
                nTime = 0;

                try {
                    MainActivity.playbackStarted();
                    seekUpdation(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Scales each stroke string up by the proportional ratios into tempArray. Commas are inserted
     * after M and L before splitting, and j counts values since the letter: values 1 and 3 scale
     * by width, 2 and 4 by height, and the rest are copied. After the first L, the rest of the
     * string is read as bare six-value groups, and each is given its own L token.
     */
    public void readCoordinatesBig() {
        for (int i = 0; i < dList.size(); i++) {
            splitArray = dList.get(i).replace("M", "M,").replace("L", "L,")
                    .trim().split(",");
            index = 0;
            int j = 0;
            while (index < splitArray.length) {
                if (splitArray[index].trim().equals("M")) {

                    tempArray.add(splitArray[index].trim());

                } else if (j == 2 || j == 4) {

                    // For example, with proportionalHt 2, a y of "150.4" becomes "301".
                    tempArray
                            .add(String.valueOf(Math.round(Float
                                    .parseFloat(splitArray[index].trim())
                                    * proportionalHt)));

                } else if (j == 1 || j == 3) {

                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[index].trim())
                            * proportionalWd)));
                } else {

                    tempArray.add(splitArray[index].trim());
                }
                j++;
                // The six values after an L are consumed here directly, so the outer counter
                // restarts at zero afterwards.
                if (splitArray[index].trim().equals("L")) {

                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            * proportionalWd)));
                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            * proportionalHt)));
                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            * proportionalWd)));
                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            * proportionalHt)));
                    tempArray.add(splitArray[++index].trim());
                    tempArray.add(splitArray[++index].trim());

                    // Keeps emitting L groups while more than four entries remain past the cursor.
                    // Each pass reads six more values.
                    while (index < splitArray.length - 4) {

                        tempArray.add("L");

                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim()) * proportionalWd)));
                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim()) * proportionalHt)));
                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim()) * proportionalWd)));
                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim()) * proportionalHt)));

                        tempArray.add(splitArray[++index].trim());
                        tempArray.add(splitArray[++index].trim());
                    }
                    j = 0;
                }

                // Moves past the value just handled. The bound lets the cursor step one beyond the
                // end, which ends the outer loop.
                if (index <= splitArray.length) {
                    index++;
                }
            }

        }

    }

    /**
     * Same walk as readCoordinatesBig, but dividing by the ratios, for files larger than the view.
     * For example, an x of 800 with proportionalWd 2 becomes 400.
     */
    public void readCoordinates() {
        for (int i = 0; i < dList.size(); i++) {
            splitArray = dList.get(i).replace("M", "M,").replace("L", "L,")
                    .trim().split(",");

            index = 0;
            int j = 0;

            while (index < splitArray.length) {
                if (splitArray[index].trim().equals("M")) {

                    tempArray.add(splitArray[index].trim());

                } else if (j == 2 || j == 4) {

                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[index].trim())
                            / proportionalHt)));

                } else if (j == 1 || j == 3) {

                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[index].trim())
                            / proportionalWd)));
                } else {

                    tempArray.add(splitArray[index].trim());
                }
                j++;
                if (splitArray[index].trim().equals("L")) {

                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            / proportionalWd)));
                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            / proportionalHt)));
                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            / proportionalWd)));
                    tempArray.add(String.valueOf(Math.round(Float
                            .parseFloat(splitArray[++index].trim())
                            / proportionalHt)));
                    tempArray.add(splitArray[++index].trim());
                    tempArray.add(splitArray[++index].trim());

                    while (index < splitArray.length - 4) {

                        tempArray.add("L");

                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim())
                                / proportionalWd)));
                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim())
                                / proportionalHt)));
                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim())
                                / proportionalWd)));
                        tempArray.add(String.valueOf(Math.round(Float
                                .parseFloat(splitArray[++index].trim())
                                / proportionalHt)));

                        tempArray.add(splitArray[++index].trim());
                        tempArray.add(splitArray[++index].trim());
                    }
                    j = 0;
                }

                if (index <= splitArray.length) {
                    index++;
                }
            }

        }

    }

    /**
     * Begins a live stroke at the touch point. The point is kept as the control point for the
     * first smoothed segment.
     */
    public final void startDraw(float touchX, float touchY) {


        drawPath.reset();

        drawPath.moveTo(touchX, touchY);
        lastX = touchX;
        lastY = touchY;


    }

    /**
     * Extends the stroke with a quadratic curve whose control point is the previous touch and
     * whose end is the midpoint. For example, last (100,100) and touch (120,110) give
     * quadTo(100,100,110,105).
     */
    public final void continueDraw(float touchX, float touchY) {
        drawPath.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);


        // Only the bounding box of the old and new points, padded by 50 px, is redrawn. For
        // example, moving from (100,100) to (120,80) invalidates (50,30)-(170,150).
        if (touchY < lastY) {
            if (touchX < lastX) {
                invalidate((int) (touchX - INVALIDATE_OFFSET), (int) (touchY - INVALIDATE_OFFSET), (int) (lastX + INVALIDATE_OFFSET), (int) (lastY + INVALIDATE_OFFSET));
            } else {
                invalidate((int) (lastX - INVALIDATE_OFFSET), (int) (touchY - INVALIDATE_OFFSET), (int) (touchX + INVALIDATE_OFFSET), (int) (lastY + INVALIDATE_OFFSET));
            }
        } else {
            if (touchX < lastX) {
                invalidate((int) (touchX - INVALIDATE_OFFSET), (int) (lastY - INVALIDATE_OFFSET), (int) (lastX + INVALIDATE_OFFSET), (int) (touchY + INVALIDATE_OFFSET));
            } else {
                invalidate((int) (lastX - INVALIDATE_OFFSET), (int) (lastY - INVALIDATE_OFFSET), (int) (touchX + INVALIDATE_OFFSET), (int) (touchY + INVALIDATE_OFFSET));
            }
        }

        lastX = touchX;
        lastY = touchY;

    }


    /**
     * Finishes the curve at the last touch and draws it onto the bitmap. A fresh Path then keeps
     * onDraw from painting the finished stroke again.
     */
    public final void stopDraw() {
        drawPath.lineTo(lastX, lastY);
        drawCanvas.drawPath(drawPath, drawPaint);
        drawPath = new Path();
        invalidate();

    }

    /**
     * One replay tick. When paused it only pauses the player; otherwise it queues the next tick in
     * 100 ms, turns the position into ticks (2345 ms gives 23), and draws what is due. Once
     * CommonFunctions.flag is set, polling is removed and the player is stopped, then reset and
     * prepared again.
     */
    public void seekUpdation(String filePath) throws Exception {

        if (pauseFlag) {

            mPlayer.pause();
        } else if (!pauseFlag) {
            int time = mPlayer.getCurrentPosition();
            // The next tick is queued before drawing, so the 100 ms pace does not depend on how
            // long drawing takes.
            seekHandler.postDelayed(seekRunnable, 100);

            myTimer = time / 100;
            d4zPath = filePath;
            drawDueStrokes(filePath);

        }

        if (CommonFunctions.flag) {
            mHandler.removeCallbacksAndMessages(seekRunnable);
            seekHandler.removeCallbacks(seekRunnable);
            drawmp3Flag = true;
            completeMp3 = true;
            mPlayer.stop();
            try {
                MainActivity.playbackEnded();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer.reset();

            try {
                mPlayer.setDataSource(mp3File);
                mPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Draws every token whose time in timeList is at or below the current position in ticks,
     * resuming from tokenIndex. start() is called on every tick and keeps the audio running.
     */
    public void drawDueStrokes(String path) throws Exception {

        mPlayer.start();
        d4zPath = path;

        CommonFunctions.clearFlag = false;
        // Reading the last entries of timeList and tempArray makes the method throw at once if
        // setDrawing has not filled them.
        Integer.parseInt(timeList.get(timeList.size() - 1));

        int x = tempArray.size();
        Integer.parseInt(tempArray.get(x - 2));

        nTime = myTimer;

        // At position zero, the first background and style are applied before any token is drawn.
        if (nTime == 0) {

            mHandlerStroke.obtainMessage(1).sendToTarget();
        }

        // timeListIndex advances once for each group consumed, so it always points at the time of
        // the group at tokenIndex.
        while (tokenIndex < tempArray.size()
                && Integer.parseInt(timeList.get(timeListIndex)) <= nTime) {

            if (tempArray.get(tokenIndex).trim().equals("M")) {
                xpos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                ypos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                timeToplay = Integer
                        .parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());

                drawPath.reset();
                drawPath.moveTo(xpos, ypos);
                lastX = xpos;
                lastY = ypos;
                tokenIndex++;
                timeListIndex++;
                // The first M keeps styleIndex at 0, and each later M moves it on by one, so
                // stroke n uses customStyle entry n.
                if (stylecounter > 0) {
                    styleIndex++;
                }

                mHandlerStroke.obtainMessage(1).sendToTarget();
                stylecounter++;

            } else if (tempArray.get(tokenIndex).trim().equals("L")) {

                xpos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                ypos = Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                timeToplay = Integer
                        .parseInt(tempArray.get(++tokenIndex).trim());
                Integer.parseInt(tempArray.get(++tokenIndex).trim());
                lastTime = timeToplay;

                drawPath.quadTo(lastX, lastY, (xpos + lastX) / 2,
                        (ypos + lastY) / 2);

                lastX = xpos;
                lastY = ypos;

                drawCanvas.drawPath(drawPath, drawPaint);
                // Segments are drawn onto the bitmap off the main thread's redraw cycle, so an
                // invalidate is posted through mHandler.
                mHandler.obtainMessage(1).sendToTarget();
                mHandlerStroke.obtainMessage(1).sendToTarget();
                tokenIndex++;
                timeListIndex++;

            }
        }

        nTime++;

    }

    /**
     * Moves the last path onto the redo list and records a delete node with the remaining count
     * and the current clock.
     */
    public void Undo() {
        if (paths.size() > 0) {

            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
            try {
                pObj.create_del_node(CommonFunctions.fileName, paths.size(),
                        "undo", nTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // redo

    public void Redo() {
        // Restores the most recently undone path. Nothing is written to the recording.
        if (undonePaths.size() > 0) {

            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    /**
     * While set, move events are ignored in clearFlag mode, though they are still handled in "new"
     * mode.
     */
    public void drawCircle() {

        circle = true;
    }

    /**
     * Toggles translucent strokes at alpha 40 of 255, and stores "0.5" or "1" in stOpacity for the
     * recorder. Turning it off sets alpha back to 255 without changing the colour.
     */
    public void setAlphaPaint() {

        if (alphaFlag == false) {
            alphaFlag = true;
            stOpacity = "0.5";
            drawPaint.setColor(paintColor);
            drawPaint.setAlpha(40);
        } else if (alphaFlag == true) {
            alphaFlag = false;
            stOpacity = "1";
            drawPaint.setAlpha(255);
        }

    }
}
