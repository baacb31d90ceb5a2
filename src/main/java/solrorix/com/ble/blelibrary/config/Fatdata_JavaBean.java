/*
 * Holds the reply of the get_fat action as Gson fills it. The fields are package-private and carry
 * no annotations, so their names must match the JSON keys exactly. Only the measurement list is
 * exposed; action and error have no getters here. Each Fat keeps its values as strings, with plain
 * getters and setters and a constructor taking all thirteen values in field order, and toString
 * prints every field for logs and test messages.
 */
package solrorix.com.ble.blelibrary.config;

import java.util.List;

/**
 * Reply of get_fat (Gson model): action, error code and params, the list of measurements.
 */
public class Fatdata_JavaBean {

    String action;
    int error;
    /**
     * Null when the reply carried no params key; getParams hands it back as it is, without a copy.
     */
    List<Fat> params;

    public List<Fat> getParams() {
        return params;
    }

    /**
     * One measurement, every value as text. datetime is in seconds since the epoch, id is the
     * server's id of the row ("" until the server gave one). Non-static inner class, so it is
     * made as {@code new Fatdata_JavaBean().new Fat(...)}.
     */
    public class Fat {
        String bmi;
        String bone;
        /**
         * Seconds rather than milliseconds, so it must be multiplied by 1000 before it is given to
         * java.util.Date or Calendar.
         */
        String datetime;
        String fat;
        String heat;
        String id;
        String muscle;
        String viscus;
        String water;
        String weight;
        String age;
        String height;
        String resister;

        /**
         * Leaves every field null until a setter fills it.
         */
        public Fat() {
        }

        /**
         * Arguments follow the field order. All thirteen are strings, so two swapped arguments
         * still compile without any warning, and callers must keep this order exactly.
         */
        public Fat(String bmi, String bone, String datetime, String fat, String heat, String id,
                   String muscle, String viscus, String water, String weight, String age,
                   String height, String resister) {
            this.bmi = bmi;
            this.bone = bone;
            this.datetime = datetime;
            this.fat = fat;
            this.heat = heat;
            this.id = id;
            this.muscle = muscle;
            this.viscus = viscus;
            this.water = water;
            this.weight = weight;
            this.age = age;
            this.height = height;
            this.resister = resister;
        }

        public String getBmi() {
            return bmi;
        }

        public void setBmi(String bmi) {
            this.bmi = bmi;
        }

        public String getBone() {
            return bone;
        }

        public void setBone(String bone) {
            this.bone = bone;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getFat() {
            return fat;
        }

        public void setFat(String fat) {
            this.fat = fat;
        }

        public String getHeat() {
            return heat;
        }

        public void setHeat(String heat) {
            this.heat = heat;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMuscle() {
            return muscle;
        }

        public void setMuscle(String muscle) {
            this.muscle = muscle;
        }

        public String getViscus() {
            return viscus;
        }

        public void setViscus(String viscus) {
            this.viscus = viscus;
        }

        public String getWater() {
            return water;
        }

        public void setWater(String water) {
            this.water = water;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getResister() {
            return resister;
        }

        public void setResister(String resister) {
            this.resister = resister;
        }

        /**
         * Each value is put in quotes, so an empty id prints as id='' while an unset one prints as
         * id='null', which tells the two cases apart.
         */
        @Override
        public String toString() {
            return "Fat{" +
                    "bmi='" + bmi + '\'' +
                    ", bone='" + bone + '\'' +
                    ", datetime='" + datetime + '\'' +
                    ", fat='" + fat + '\'' +
                    ", heat='" + heat + '\'' +
                    ", id='" + id + '\'' +
                    ", muscle='" + muscle + '\'' +
                    ", viscus='" + viscus + '\'' +
                    ", water='" + water + '\'' +
                    ", weight='" + weight + '\'' +
                    ", age='" + age + '\'' +
                    ", height='" + height + '\'' +
                    ", resister='" + resister + '\'' +
                    '}';
        }
    }
}
