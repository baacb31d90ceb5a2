/*
 * Draws a trend curve of body measurements, one dot per PointBean joined by lines, with each dot
 * colored by the health rating of its value for the current member. SetInfo takes the points,
 * value range and measurement type, reads the member's birth, gender and height from
 * MyApplication, and takes the horizontal step that ChartView_lei published there. Each draw
 * stores a touch rectangle and an x position in every point. A tap then finds the rectangle under
 * the finger, marks that point selected and passes it to MyToast.ShowTopView for a popup. reDraw
 * swaps the points and range but keeps the type.
 */
package com.fs.fsfat.carve;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.fs.fsfat.R;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.util.DataStandardIndex;
import com.fs.fsfat.util.MyToast;
import com.holtek.libHTBodyfat.HTPeopleGeneral;

import java.util.List;

import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.PointBean;

@TargetApi(16)
public class ChartView_wai extends View {


    public List<PointBean> list1;
    public float xPoint = 0, YPoint = 0, YLength = 200, halfXLabel, eachYLabel, xLength;


    public float xScale, xWight;
    private float xyExtra = 20;
    private float textSize = 14, circleSize = 5;
    private int screenWidth;
    private int screenHeight;
    private RectF rectF;
    private String selectData = "";
    private Paint textPaint, linePaint, selectCirclePaint;
    private float selectX;
    private float mGap;
    private boolean show_top;
    private float CurveHeight, y_buttom;
    private int mType, tag = -1;
    private List<Float> listline;
    private float mDelta, mMinData;
    private Context context;
    private HTPeopleGeneral bodyfat;
    private int sex, age, weight;
    private View view;


    public ChartView_wai(Context context) {
        super(context);
        this.context = context;
        this.view = this;
    }

    public void SetInfo(List<PointBean> list1, int screenWidth, int screenHeight, float minData, float delta, int type, List<Float> listline) {
        this.listline = listline;
        this.list1 = list1;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Three zeros are appended to the birth value as text, multiplying it by 1000, before it
        // is converted to an age.
        age = TimeUntil.getNowage(TimeUntil.getStrTime2(MyApplication.member.getBirth() + "000"));
        sex = Integer.parseInt(MyApplication.member.getGender());
        CurveHeight = Float.parseFloat(MyApplication.member.getHeight());
        mDelta = delta;
        mMinData = minData;
        mType = type;
        // The body-fat model starts with weight 0 and is reused; onDraw and onTouchEvent set its
        // weight for each point before recomputing its parameters.
        bodyfat = new HTPeopleGeneral(0, CurveHeight, sex, age, 585);

        circleSize = Tools.dip2px(context, 5);
        xScale = MyApplication.xScale;
        xWight = Tools.dip2px(context, 3);
        // Points sit at x = (i + 1) * xScale, so the last point lands at xLength. onMeasure
        // compares this length with the screen width.
        xLength = xScale * list1.size();
        halfXLabel = xScale / 2;
        y_buttom = Tools.dip2px(context, 40);
        // As in ChartView_lei, the baseline is 40dp above the bottom and the value span is the
        // height minus 50dp, so the two views line up when given the same height.
        YPoint = this.screenHeight - Tools.dip2px(context, 40);
        YLength = this.screenHeight - Tools.dip2px(context, 50);

        textSize = Tools.dip2px(context, 14);
        invalidate();

    }

    public void reDraw(List<PointBean> list1, float minData, float delta) {
        this.list1 = list1;
        mDelta = delta;
        mMinData = minData;

        invalidate();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);//抗锯齿
        textPaint.setColor(Color.parseColor("#bdbdbd"));
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(4);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL); //设置实心
        linePaint.setAntiAlias(true);//抗锯齿
        linePaint.setColor(getResources().getColor(R.color.font_hei));  //线
        linePaint.setTextSize(circleSize);
        linePaint.setStrokeWidth(2);

        selectCirclePaint = new Paint();
        selectCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectCirclePaint.setAntiAlias(true);
        selectCirclePaint.setColor(Color.parseColor(Constant.normal_color));
        selectCirclePaint.setTextSize(circleSize);


        // Each point updates the shared body-fat model and the dot paint before it is drawn, so
        // each dot's color reflects that point's own rating.
        for (int i = 0; i < list1.size(); i++) {
            bodyfat.weightKg = Double.parseDouble(list1.get(i).getWeight());
            bodyfat.getBodyfatParameters();
            // For weight charts the rating is taken from the point's BMI rather than the plotted
            // weight.
            if (mType == Constant.HEALTH_WEIGHT) {
                getHealth_index(list1.get(i).getBmi());
            } else {
                getHealth_index(list1.get(i).getY());
            }

            //圆心选中区域
            //每个矩形的宽度为 1个XScale
            float left = xPoint + i * xScale + halfXLabel + 3;
            // Each touch area is xScale minus 6 pixels wide, centered on the dot and running from
            // the top down to the baseline. For example, xScale 135 and i 0 give 70.5 to 199.5
            // around a dot at 135. Neighbors stay 6 pixels apart, so a tap can hit at most one
            // area.
            float top = 0;
            float right = (float) (xPoint + (i + 1.5) * xScale - 3.0);
            float bottom = YPoint;
            rectF = new RectF(left, top, right, bottom);
            // onTouchEvent tests these stored rectangles, so taps only register after at least one
            // draw.
            list1.get(i).setRectF(rectF);  //将选中区域矩形传入
            list1.get(i).setX(xPoint + ((i + 1) * xScale));

            if (i == 0) {
                canvas.drawCircle(xPoint + (i + 1) * xScale, getYLocation(list1.get(i).getY()), circleSize, selectCirclePaint);
                canvas.drawText(list1.get(i).getMonth(), xPoint + (i + 1) * xScale - Tools.dip2px(context, 17), YPoint + y_buttom / 2, textPaint);
            } else {
                // The axis text shows the month for the first point and wherever the month differs
                // from the previous point, and the time otherwise. It sits 17dp left of the dot
                // and 20dp below the baseline.
                if (!list1.get(i).getMonth().equals(list1.get(i - 1).getMonth())) {
                    canvas.drawText(list1.get(i).getMonth(), xPoint + (i + 1) * xScale - Tools.dip2px(context, 17), YPoint + y_buttom / 2, textPaint);
                } else {
                    canvas.drawText(list1.get(i).getTime(), xPoint + (i + 1) * xScale - Tools.dip2px(context, 17), YPoint + y_buttom / 2, textPaint);
                }
                // The segment from the previous point is drawn before this dot, so the dot covers
                // the line's end.
                canvas.drawLine(xPoint + (i) * xScale + Tools.dip2px(context, 2), getYLocation(list1.get(i - 1).getY()), xPoint + (i + 1) * xScale, getYLocation(list1.get(i).getY()), linePaint);
                canvas.drawCircle(xPoint + (i + 1) * xScale, getYLocation(list1.get(i).getY()), circleSize, selectCirclePaint);
            }


        }


    }

    /**
     * 获取体脂参数
     */
    private void getHealth_index(String index1) {
        // A type outside the eight HEALTH_ types keeps rating 0. Weight and BMI are both rated as BMI.
        int index_wei = 0;
        switch (mType) {
            case Constant.HEALTH_WEIGHT:
                index_wei = DataStandardIndex.getBmi(bodyfat, Float.parseFloat(index1));
                break;
            case Constant.HEALTH_BMI:
                index_wei = DataStandardIndex.getBmi(bodyfat, Float.parseFloat(index1));
                break;
            case Constant.HEALTH_FAT:
                index_wei = DataStandardIndex.getFat(bodyfat, Float.parseFloat(index1));
                break;
            case Constant.HEALTH_WATER:
                index_wei = DataStandardIndex.getWater(bodyfat, Float.parseFloat(index1));
                break;
            case Constant.HEALTH_MUSCLE:
                index_wei = DataStandardIndex.getMuscle(bodyfat, Float.parseFloat(index1), Float.parseFloat("" + bodyfat.waterPercentage));
                break;
            case Constant.HEALTH_BONE:
                index_wei = DataStandardIndex.getBone(bodyfat, Float.parseFloat(index1));
                break;
            case Constant.HEALTH_VISCERAFAT:
                index_wei = DataStandardIndex.getVisceralFat(bodyfat, Float.parseFloat(index1));
                break;
            case Constant.HEALTH_BASAL:
                // Basal values are scaled by 1000 here and in getYLocation, so mMinData and
                // mDelta for that type are on that scale too.
                index_wei = DataStandardIndex.getBmr(bodyfat, Float.parseFloat(index1) * 1000);
                break;
        }
        // Ratings 0 to 3 select Constant's low, normal, bithigh and high colors. Any other result
        // leaves the paint with the previous point's color.
        switch (index_wei) {
            case 0:
                selectCirclePaint.setColor(Color.parseColor(Constant.low_color));
                break;
            case 1:
                selectCirclePaint.setColor(Color.parseColor(Constant.normal_color));
                break;
            case 2:
                selectCirclePaint.setColor(Color.parseColor(Constant.bithigh_color));
                break;
            case 3:
                selectCirclePaint.setColor(Color.parseColor(Constant.high_color));
                break;

        }
    }


    /**
     * Maps a value linearly from mMinData to mMinData + mDelta onto the span from the baseline up
     * to the top. For example, min 40, delta 60, value 70, YPoint 560 and YLength 550 give 560 -
     * 550 * 30 / 60 = 285. A value at or above the top of the range is pinned 6% above the span, a
     * value below mMinData lands under the baseline, and text that fails to parse gives -999.
     */
    private float getYLocation(String y) {
        float y_location = -999;
        try {
            float num;
            if (mType == Constant.HEALTH_BASAL) {
                num = Float.parseFloat(y) * 1000 - mMinData;
            } else {
                num = Float.parseFloat(y) - mMinData;
            }
            if (num < mDelta) {
                y_location = YPoint - YLength * num / mDelta;
            } else {
                y_location = (float) (YPoint - YLength * 1.06);
            }
        } catch (Exception e) {

        }

        return y_location;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        boolean re = false;
        int motionCount = event.getPointerCount();
        // Only single-finger events are handled, and those return true so the rest of the gesture
        // keeps arriving; multi-finger events return false.
        if (motionCount == 1) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Selection is decided when the finger lifts: the point whose stored rectangle
                    // holds the lift position becomes selected, and every other point is cleared.
                    for (int i = 0; i < list1.size(); i++) {
                        if (list1.get(i).getRectF().contains(event.getX(), event.getY())) {
                            list1.get(i).setSelected(true);
                            invalidate();
                            // The model is recomputed for the tapped point's weight, so the popup
                            // shows that point's parameters rather than those left by the last
                            // point drawn.
                            bodyfat.weightKg = Float.parseFloat(list1.get(i).getWeight());
                            bodyfat.getBodyfatParameters();
                            // The popup's vertical reference is the dot's height above the view
                            // bottom plus y_buttom (40dp), that is, screenHeight minus the dot's y
                            // plus y_buttom.
                            MyToast.ShowTopView(bodyfat, context, view, list1.get(i), motionCount, YPoint, i, CurveHeight, sex, listline, mType, age, screenHeight - getYLocation(list1.get(i).getY()) + y_buttom, list1.get(i).getBmi());
                        } else {
                            list1.get(i).setSelected(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    y = event.getY();

                    break;
            }
            re = true;
        }
        return re;
    }


    /**
     * Distance between two points
     */
    private float getGap(float X1, float X2, float Y1, float Y2) {
        float gap = (float) Math.pow(Math.pow(X1 - X2, 2) + Math.pow(Y1 - Y2, 2), 0.5);
        return gap;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasure();


    }

    private void setMeasure() {

        // When the points need more than the screen width, the view grows to one step per point
        // plus 75 pixels, so 10 points at xScale 135 give 1425 pixels. Otherwise it takes the
        // given screen size.
        if (xLength > screenWidth) {
            int with = (int) (list1.size() * xScale + xPoint + 75);
            if (with < screenWidth) {
                with = screenWidth;
            }
            setMeasuredDimension(with, screenHeight);
        } else {
            setMeasuredDimension(screenWidth, screenHeight);
        }
    }


    /**
     * Returns the largest value in the array rounded up to the next multiple of 20, always
     * strictly above it. The cast to int happens before the division, so 73.5 gives 80 and 80
     * gives 100. Because the search starts from 0, an empty or all-negative array gives 20.
     */
    public static float max(String[] data_array) {
        float max = 0;
        float pre;
        for (int i = 0; i < data_array.length; i++) {
            pre = Float.parseFloat(data_array[i]) - max;
            if (pre > 0) {
                max = Float.parseFloat(data_array[i]);
            }
        }
        int a = (int) max / 20 + 1;
        return a * 20;
    }


}
