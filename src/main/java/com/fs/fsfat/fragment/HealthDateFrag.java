/*
 * Draws a body-measurement chart as two views: a fixed axis view (ChartView_lei) in one container,
 * and a curve view (ChartView_wai) in a horizontally scrolling container. On the first pre-draw
 * pass, setView reads each container's measured size. It gives the axis view 31 x-labels and
 * placeholder y-labels, and gives the curve an empty point list. updateCurve then picks a default
 * range for the measurement type and fits it to the data. It builds four evenly spaced y-labels
 * and grid values, swaps in a new curve view, and scrolls in proportion to the point count. The
 * curve's width and height come only from that pre-draw pass, so updateCurve relies on it having
 * run.
 */
package com.fs.fsfat.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fs.fsfat.R;
import com.fs.fsfat.carve.ChartView_lei;
import com.fs.fsfat.carve.ChartView_wai;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.PointBean;

public class HealthDateFrag extends Fragment implements View.OnClickListener {
    private HealthDateFrag context;
    private View view;
    private RelativeLayout relaer_lei;
    private LinearLayout relaer_wai;
    private ChartView_lei view_lei;
    private ChartView_wai view_wai;
    /**
     * Lowest value on the y axis, and the span above it that the axis covers; setView's empty
     * chart and every updateCurve call pass both to the curve view.
     */
    private float mMinData;
    private float mDelta;
    private boolean hasMeasured1 = false;
    private boolean hasMeasured = false;
    private HorizontalScrollView horizontalScrollView_weight;
    /**
     * Measured size of relaer_wai, set once in the pre-draw listener and reused for every curve
     * view updateCurve creates.
     */
    private int height;
    private int width;
    private float mMaxDate;
    private List<PointBean> list_point1 = new ArrayList<>();
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        view = inflater.inflate(R.layout.health_weight, container, false);
        setView();
        return view;
    }

    private void setView() {
        relaer_lei = (RelativeLayout) view.findViewById(R.id.relaer_lei);
        relaer_wai = (LinearLayout) view.findViewById(R.id.relaer_wai);
        horizontalScrollView_weight = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView_weight);
        view_lei = new ChartView_lei(getActivity());
        view_wai = new ChartView_wai(getActivity());
        ViewTreeObserver vto = relaer_lei.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is never removed and onPreDraw runs before every frame, so this
                // flag limits the setup to the first pass, when the size is known.
                if (!hasMeasured1) {
                    int height = relaer_lei.getMeasuredHeight();
                    int width = relaer_lei.getMeasuredWidth();
                    float centerX = relaer_lei.getX();
                    float centerY = relaer_lei.getY();
                    hasMeasured1 = true;
                    LogUtil.i("centerX=" + centerX + ",centerY=" + centerY + ",height=" + height + ",width=" + width);
                    List<String> x_list = new ArrayList<>();
                    // One x-label per day, 1 to 31.
                    for (int i = 1; i <= 31; i++) {
                        x_list.add("" + i);
                    }
                    List<String> y_list = new ArrayList<>();
                    // Four placeholders, matching the four labels updateCurve later passes to
                    // reDraw.
                    y_list.add("N/A");
                    y_list.add("N/A");
                    y_list.add("N/A");
                    y_list.add("N/A");
                    view_lei.SetInfo(x_list, y_list, width, height);
                    relaer_lei.addView(view_lei);
                }
                return true;
            }
        });

        ViewTreeObserver vto1 = relaer_wai.getViewTreeObserver();
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    height = relaer_wai.getMeasuredHeight();
                    width = relaer_wai.getMeasuredWidth();
                    float centerX = relaer_wai.getX();
                    float centerY = relaer_wai.getY();
                    hasMeasured = true;
                    LogUtil.i("---centerX=" + centerX + ",centerY=" + centerY + ",height=" + height + ",width=" + width);

                    list_point1 = new ArrayList<>();
                    List<Float> listline = new ArrayList<>();
                    listline.add(0.0f);
                    listline.add(50.0f);
                    listline.add(100.0f);
                    listline.add(150.0f);
                    // Starts with an empty weight curve, with fixed grid lines at 0, 50, 100
                    // and 150.
                    view_wai.SetInfo(list_point1, width, height, mMinData, mDelta, Constant.HEALTH_WEIGHT, listline);
                    // Clearing first keeps exactly one curve view in the container.
                    relaer_wai.removeAllViews();
                    relaer_wai.addView(view_wai);
                }
                return true;
            }
        });

    }

    /**
     * Sets mMinData and mDelta from the type's defaults, then from the data, and redraws both
     * views. Every point's getY must parse as a float. An empty list keeps the defaults.
     */
    public void updateCurve(final List<PointBean> list_point_weight, int type) {
        String unit = null;
        float max = 0;
        mMinData = 0;
        switch (type) {
            case Constant.HEALTH_WEIGHT:
                // When Tools.getSwith is true, pound labels are used and the range is converted
                // with 2.2046, rounded to one decimal: 180 becomes 396.8.
                if (!(Tools.getSwith(getContext()))) {
                    unit = "kg";
                    mDelta = 180f;
                } else {
                    unit = "lb";
                    mDelta = Float.parseFloat(String.format(Locale.US, "%.1f", (180 * 2.2046)));
                }
                break;
            case Constant.HEALTH_BMI:
                unit = "";
                mDelta = 30f;
                mMinData = 10f;
                break;
            case Constant.HEALTH_FAT:
                unit = "%";
                mDelta = 60f;
                mMinData = 5f;
                break;
            case Constant.HEALTH_WATER:
                unit = "%";
                mDelta = 75f;
                mMinData = 35f;
                break;
            case Constant.HEALTH_MUSCLE:
                unit = "%";
                mDelta = 90f;
                mMinData = 5f;
                break;
            case Constant.HEALTH_BONE:
                if (!(Tools.getSwith(getContext()))) {
                    unit = "kg";
                    mDelta = 8f;
                    mMinData = 0.5f;
                } else {
                    unit = "lb";
                    mDelta = Float.parseFloat(String.format(Locale.US, "%.1f", (8 * 2.2046)));
                    // 8 becomes 17.6 and 0.5 becomes 1.1 after rounding to one decimal.
                    mMinData = Float.parseFloat(String.format(Locale.US, "%.1f", (0.5 * 2.2046)));
                }
                break;
            case Constant.HEALTH_VISCERAFAT:
                unit = "";
                mDelta = 60f;
                mMinData = 1f;
                break;
            case Constant.HEALTH_BASAL:
                unit = "kcal";
                mDelta = 120f;
                mMinData = 0.5f;
                break;
            default:
                break;
        }
        //第一个点的值
        if (list_point_weight.size() > 0) {
            // Single pass for the smallest and largest values, starting from the first point.
            mMinData = Float.parseFloat(list_point_weight.get(0).getY());
            max = Float.parseFloat(list_point_weight.get(0).getY());
            for (PointBean pointBean : list_point_weight) {
                float temp = Float.parseFloat(pointBean.getY());
                if (temp < mMinData) {
                    mMinData = temp;
                }
                if (temp > max) {
                    max = temp;
                }
            }
            // Basal values are multiplied by 1000 before the range is worked out.
            if (type == Constant.HEALTH_BASAL) {
                mMinData = mMinData * 1000;
                max = max * 1000;
            }
            // Pads the range. Example: min 60, max 80 gives span 20, min 58 and delta 23, so the
            // axis runs 58 to 81. When min is below 10% of the span (min 1, max 21), the axis
            // starts at 0 with delta 23.
            if (max > mMinData) {
                mDelta = max - mMinData;
                if (mMinData < (mDelta * 0.1f)) {
                    mMinData = 0;
                } else {
                    mMinData = mMinData - (mDelta * 0.1f);
                }
                mDelta = mDelta * 1.15f;
            } else if (max > 0) {
                // All points are equal. Example: 70 gives mDelta 7, so the axis runs from 70 to
                // 77. All zero keeps the type's default range.
                mDelta = max * 0.1f;
            }
        }
        LogUtil.e("---mMinData****" + mMinData + "---delta****" + mDelta);

        List<String> y_list = new ArrayList<>();
        List<Float> listLine = new ArrayList<>();
        // Labels at 0, 1/3, 2/3 and all of the span, each with one decimal and the unit. With 58
        // and 23 they read 58.0, 65.7, 73.3 and 81.0.
        y_list.add(String.format(Locale.US, "%.1f", mMinData) + unit);
        y_list.add(String.format(Locale.US, "%.1f", mMinData + mDelta / 3) + unit);
        y_list.add(String.format(Locale.US, "%.1f", mMinData + mDelta * 2 / 3) + unit);
        y_list.add(String.format(Locale.US, "%.1f", mMinData + mDelta) + unit);

        // Grid values are rounded the same way as the labels so the lines and the text agree.
        listLine.add(Float.parseFloat(String.format(Locale.US, "%.1f", mMinData)));
        listLine.add(Float.parseFloat(String.format(Locale.US, "%.1f", mMinData + mDelta / 3)));
        listLine.add(Float.parseFloat(String.format(Locale.US, "%.1f", mMinData + mDelta * 2 / 3)));
        listLine.add(Float.parseFloat(String.format(Locale.US, "%.1f", mMinData + mDelta)));
        LogUtil.e("---mMinData****" + mMinData + "---mDelta****" + mDelta);

        // A fresh curve view is built on each call; the old one is dropped by removeAllViews
        // below.
        view_wai = new ChartView_wai(getActivity());
        view_lei.reDraw(y_list);
        view_wai.SetInfo(list_point_weight, width, height, mMinData, mDelta, type, listLine);
        relaer_wai.removeAllViews();
        relaer_wai.addView(view_wai);
        // The scroll is posted 100 ms later so it runs after the new view has been added. The
        // offset is computed in integers: 16 points with a 720 px axis width scroll to 16*720/8 =
        // 1440.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("-------------" + list_point_weight.size() * relaer_lei.getMeasuredWidth() / 8);
                horizontalScrollView_weight.scrollTo(list_point_weight.size() * relaer_lei.getMeasuredWidth() / 8, 0);
            }
        }, 100);
    }

    /**
     * No click handling.
     */
    @Override
    public void onClick(View view) {

    }
}
