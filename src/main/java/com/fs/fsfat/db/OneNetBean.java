/*
 * Gson model of a JSON object with nine entries, each of them itself an object. Outer fields carry
 * no annotation, so Gson matches them by their Java names. Each nested class binds one field to
 * one fixed JSON key, and all nine classes use the same key. A payload with any other key leaves
 * that field null, or 0 for the int. toString prints the nine nested objects, which have no
 * toString of their own, so only their class names and hash codes appear.
 */
package com.fs.fsfat.db;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model: each measurement is an object whose value is keyed by a timestamp.
 */
public class OneNetBean {

    /**
     * Stays null when the JSON has no "bmi" entry; the same holds for each field below.
     */
    private BmiBean bmi;
    private BodyFatBean bodyFat;
    private BoneBean bone;
    private MetabolismBean metabolism;
    private MuscleBean muscle;
    private TimeStampBean timeStamp;
    private VisceralFatBean visceralFat;
    private WaterBean water;
    private WeightBean weight;

    public BmiBean getBmi() {
        return bmi;
    }

    public void setBmi(BmiBean bmi) {
        this.bmi = bmi;
    }

    public BodyFatBean getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(BodyFatBean bodyFat) {
        this.bodyFat = bodyFat;
    }

    public BoneBean getBone() {
        return bone;
    }

    public void setBone(BoneBean bone) {
        this.bone = bone;
    }

    public MetabolismBean getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(MetabolismBean metabolism) {
        this.metabolism = metabolism;
    }

    public MuscleBean getMuscle() {
        return muscle;
    }

    public void setMuscle(MuscleBean muscle) {
        this.muscle = muscle;
    }

    public TimeStampBean getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(TimeStampBean timeStamp) {
        this.timeStamp = timeStamp;
    }

    public VisceralFatBean getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(VisceralFatBean visceralFat) {
        this.visceralFat = visceralFat;
    }

    public WaterBean getWater() {
        return water;
    }

    public void setWater(WaterBean water) {
        this.water = water;
    }

    public WeightBean getWeight() {
        return weight;
    }

    public void setWeight(WeightBean weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "OneNetBean{" +
                "bmi=" + bmi +
                ", bodyFat=" + bodyFat +
                ", bone=" + bone +
                ", metabolism=" + metabolism +
                ", muscle=" + muscle +
                ", timeStamp=" + timeStamp +
                ", visceralFat=" + visceralFat +
                ", water=" + water +
                ", weight=" + weight +
                '}';
    }

    public static class BmiBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T112032208;

        public String get_$_20170814T112032208() {
            return _$_20170814T112032208;
        }

        public void set_$_20170814T112032208(String _$_20170814T112032208) {
            this._$_20170814T112032208 = _$_20170814T112032208;
        }
    }

    /**
     * Body fat value kept as text, like most entries here; nothing converts it to a number.
     */
    public static class BodyFatBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T112032302;

        public String get_$_20170814T112032302() {
            return _$_20170814T112032302;
        }

        public void set_$_20170814T112032302(String _$_20170814T112032302) {
            this._$_20170814T112032302 = _$_20170814T112032302;
        }

    }

    /**
     * Same single-key layout as BmiBean, holding the bone entry.
     */
    public static class BoneBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T112032270;

        public String get_$_20170814T112032270() {
            return _$_20170814T112032270;
        }

        public void set_$_20170814T112032270(String _$_20170814T112032270) {
            this._$_20170814T112032270 = _$_20170814T112032270;
        }

    }

    /**
     * Same single-key layout, holding the metabolism entry as a string.
     */
    public static class MetabolismBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T112032162;

        public String get_$_20170814T112032162() {
            return _$_20170814T112032162;
        }

        public void set_$_20170814T112032162(String _$_20170814T112032162) {
            this._$_20170814T112032162 = _$_20170814T112032162;
        }

    }

    /**
     * Same single-key layout, holding the muscle entry as a string.
     */
    public static class MuscleBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T112032112;

        public String get_$_20170814T112032112() {
            return _$_20170814T112032112;
        }

        public void set_$_20170814T112032112(String _$_20170814T112032112) {
            this._$_20170814T112032112 = _$_20170814T112032112;
        }

    }

    /**
     * Holds the time entry as a plain string; no parsing or time zone handling is done here.
     */
    public static class TimeStampBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T112032178;

        public String get_$_20170814T112032178() {
            return _$_20170814T112032178;
        }

        public void set_$_20170814T112032178(String _$_20170814T112032178) {
            this._$_20170814T112032178 = _$_20170814T112032178;
        }

    }

    /**
     * The only entry typed int. A missing key leaves 0, which looks the same as a real 0. Gson
     * parses a JSON number, or a quoted number, into it; other text makes Gson throw a
     * JsonSyntaxException.
     */
    public static class VisceralFatBean {

        @SerializedName("2017-08-14T11:20:32")
        private int _$_20170814T112032259;

        public int get_$_20170814T112032259() {
            return _$_20170814T112032259;
        }

        public void set_$_20170814T112032259(int _$_20170814T112032259) {
            this._$_20170814T112032259 = _$_20170814T112032259;
        }

    }

    /**
     * Same single-key layout, holding the water entry as a string.
     */
    public static class WaterBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T112032138;

        public String get_$_20170814T112032138() {
            return _$_20170814T112032138;
        }

        public void set_$_20170814T112032138(String _$_20170814T112032138) {
            this._$_20170814T112032138 = _$_20170814T112032138;
        }

    }

    /**
     * Weight is read as text under the same shared key as every other entry.
     */
    public static class WeightBean {

        @SerializedName("2017-08-14T11:20:32")
        private String _$_20170814T11203230;

        public String get_$_20170814T11203230() {
            return _$_20170814T11203230;
        }

        public void set_$_20170814T11203230(String _$_20170814T11203230) {
            this._$_20170814T11203230 = _$_20170814T11203230;
        }

    }
}
