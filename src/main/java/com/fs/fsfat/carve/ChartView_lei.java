/*
 * Draws the fixed vertical axis column of a chart: a grey background band and, for each y_list
 * label, its text and a short dashed green tick, stacked upward from a baseline. SetInfo derives
 * all spacing from the given screen size and publishes the horizontal and vertical steps to
 * MyApplication, where ChartView_wai picks up the horizontal step. reDraw swaps only the labels.
 * SetInfo must run before the first draw, because onDraw reads y_list and the steps it sets.
 */
package com.fs.fsfat.carve;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.View;

import com.fs.fsfat.R;
import com.fs.fsfat.application.MyApplication;

import java.util.List;
import java.util.Locale;

import solrorix.com.ble.blelibrary.Tools;

@SuppressLint("ResourceAsColor")
public class ChartView_lei extends View {

    public List<String> x_list;
    public List<String> y_list;
    public float xPoint = 0, YPoint = 0, YLength = 200, halfXLabel, YScale, eachYLabel, xLength;
    public float xScale;
    private float xyExtra = 20;
    private float textSize = 11;
    private float radio;
    private int screenWidth;
    private int screenHeight;
    private RectF rectF;
    private String selectData = "";
    private Context context;
    private Paint lineYPaint, selectTextPaint, selectBkgPaint;

    public ChartView_lei(Context context) {
        super(context);
        this.context = context;
    }

    public void SetInfo(List<String> x_list, List<String> y_list, int screenWidth, int screenHeight) {
        this.x_list = x_list;
        this.y_list = y_list;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // screenWidth and 8 are both int, so the division truncates before the value is stored as
        // a float. For example, 1084 / 8 gives 135, not 135.5.
        xScale = this.screenWidth / 8;
        MyApplication.xScale = xScale;
        xLength = this.screenWidth;
        halfXLabel = xScale / 2;
        // The baseline sits 40dp above the bottom and the axis spans the height minus 50dp, so
        // label 3 lands 10dp below the top edge. YScale splits that span into three steps. For
        // example, a height of 600 at density 1 gives YPoint 560 and YScale about 183.3.
        YPoint = this.screenHeight - Tools.dip2px(context, 40);
        YLength = this.screenHeight - Tools.dip2px(context, 50);
        YScale = YLength / 3;
        MyApplication.yScale = YScale;

        textSize = Tools.dip2px(context, 12);
        postInvalidate();

    }

    public void reDraw(List<String> y_list) {
        this.y_list = y_list;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        lineYPaint = new Paint();
        lineYPaint.setStyle(Paint.Style.STROKE);
        lineYPaint.setAntiAlias(true);//抗锯齿
        lineYPaint.setStrokeWidth(5);

        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        lineYPaint.setPathEffect(effects);
        lineYPaint.setColor(Color.parseColor("#a4cb64"));


        selectTextPaint = new Paint();
        selectTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setColor(getResources().getColor(R.color.font_hei));
        selectTextPaint.setTextSize(textSize);
        selectBkgPaint = new Paint();
        selectBkgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectBkgPaint.setAntiAlias(true);
        selectBkgPaint.setStrokeWidth(2);
        selectBkgPaint.setColor(Color.parseColor("#ebebeb"));


        float left = xPoint + Tools.dip2px(context, 40);
        // The band rises one YScale per label from the baseline, so with four labels it reaches
        // one step above the top label. It is also widened to the right by one more xScale.
        float top = YPoint - y_list.size() * YScale;
        float right = xPoint + xLength - xScale / 4;
        float bottom = YPoint;
        canvas.drawRect(left, top, right + xScale, bottom, selectBkgPaint);

        for (int i = 0; i < y_list.size(); i++) {
            String data = y_list.get(i);
            // A label containing lb has its number multiplied by 2.204 and kept to one decimal, so
            // "50lb" becomes "110.2lb". Locale.ENGLISH keeps a point as the decimal separator
            // whatever the device locale.
            if (data.contains("lb")) {
                data = String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(data.replace("lb", "")) * 2.204) + "lb";
            } else {
                data = y_list.get(i);
            }
            // Each label starts at the left edge, 4dp below its tick line. The tick runs from 40dp
            // to 50dp, inside the left edge of the band.
            canvas.drawText(data, xPoint, YPoint - i * YScale + Tools.dip2px(context, 4), selectTextPaint);
            canvas.drawLine(xPoint + Tools.dip2px(context, 40), YPoint - i * YScale, xPoint + Tools.dip2px(context, 50), YPoint - i * YScale, lineYPaint);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SetInfo sets xLength equal to screenWidth, so after it the else branch gives exactly the
        // screen size. The wider size based on x_list applies only if xLength has been raised
        // through its public field.
        if (xLength > screenWidth) {
            int with = (int) (x_list.size() * xScale + xPoint + 50);
            setMeasuredDimension(with, screenHeight);
        } else {
            setMeasuredDimension(screenWidth, screenHeight);
        }


    }

}
