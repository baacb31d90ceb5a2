/*
 * Carries one chart point: text values to plot and label, filled in before drawing, plus x, the
 * touch rectangle and the selected flag, which the drawing code writes back. Every data value, y
 * included, is a string and must be parsed before it is scaled. day and selected have setters but
 * no getters here.
 */
package solrorix.com.ble.blelibrary.config;

import android.graphics.RectF;

/**
 * One chart point. y is the plotted value, weight the weight (or the bone mass on the bone chart)
 * in the chosen unit, bmi the BMI; month is "MM/dd" and time "HH:mm". ChartView_wai stores x and
 * the touch area rectF when it draws the point, and selected when it is tapped.
 */
public class PointBean {
    private String year;
    private String month;
    private String day;
    private String time;
    private String y;
    private String weight;
    private String bmi;
    /**
     * Horizontal position stored by the drawing code; it stays 0 until a point has been drawn.
     */
    private float x;
    private boolean selected;
    /**
     * Null until something sets it; getRectF returns the same object, not a copy.
     */
    private RectF rectF;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
