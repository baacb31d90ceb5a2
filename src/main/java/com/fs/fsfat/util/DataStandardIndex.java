/*
 * Grades body measurements into small integer levels. Weight is graded against a standard weight
 * computed from height and sex. The other metrics are graded against threshold strings read from
 * the rating maps of an HTPeopleGeneral, which must already be filled by the body-fat library.
 * Each method returns 0 when its first threshold key is absent, so 0 means both the lowest level
 * and no data.
 */
package com.fs.fsfat.util;

import com.holtek.libHTBodyfat.HTPeopleGeneral;

import org.xutils.common.util.LogUtil;

public class DataStandardIndex {
    //记录所处的状态
    /**
     * 体重
     * @param height
     * @param sex
     * @param weight
     * @return 低，正常，超标，肥胖  标准体重=(身高-70) ×60%--男
     *                             标准体重=(身高-80) ×70%--女
     */
    public static int getIndex_Weight(int height, int sex, float weight) {
        int index = 1;
        //由性别和身高得到标准体重
        float[] range = getRange_Weight(height, sex);
        //体重范围为标准体重正负 10%
        float min = range[1];
        // range[0] holds the upper bound and range[1] the lower, so min and max are read in
        // reverse array order.
        float max = range[0];
        // max2 is 10% above the upper bound. Example: male at 170 cm gives standard 60, min 54,
        // max 66 and max2 72.6, so a weight of 70 grades as 2.
        float max2 = (float) (max * 1.1);

        //得到体型判定
        if (weight < min) {
            //偏轻
            index = 0;
        } else if (weight >= min && weight < max) {//没有超出标准正负10%范围
            index = 1;
        } else if (weight >= max && weight < max2) {
            index = 2;
        } else if (weight >= max2) {
            index = 3;
        }
        return index;
    }

    /**
     * 由性别和身高得到标准体重范围
     * @param height
     * @param sex
     * @return  [标准体重上限, 标准体重下限]  标准体重=(身高-70) ×60%--男
     *                                       标准体重=(身高-80) ×70%--女
     */
    public static float[] getRange_Weight(int height, int sex) {
        float[] range = new float[2];

        // 标准体重=(身高-70) ×60%--男
        // 标准体重=(身高-80) ×70%--女
        float standard = 0;
        //根据身高和性别计算参考体重
        switch (sex) {
            case 0://男
                standard = (float) ((height - 70) * 0.6);
                break;
            case 1://女
                standard = (float) ((height - 80) * 0.7);
                break;
        }
        // Upper and lower bounds are standard plus and minus 10%.
        range[0] = (float) (standard * 1.1);
        range[1] = (float) (standard * 0.9);
        return range;
    }

    /**
     * BMI
     * @param bodyfat
     * @param bmi
     * @return 偏轻，正常，偏胖，肥胖
     */
    public static int getBmi(HTPeopleGeneral bodyfat, float bmi) {
        int index;
        LogUtil.e("normal===" + bodyfat.BMIRatingList.get("瘦－普通") + ",bodyfat==" + bodyfat);
        // Only the first key is checked; the other two keys must then be present as well, because
        // Float.parseFloat(null) throws NullPointerException.
        if (bodyfat.BMIRatingList.get("瘦－普通") != null) {
            float normal = Float.parseFloat(bodyfat.BMIRatingList.get("瘦－普通"));
            float litlefat = Float.parseFloat(bodyfat.BMIRatingList.get("普通－偏胖"));
            float morefat = Float.parseFloat(bodyfat.BMIRatingList.get("偏胖－肥胖"));
            // Example with thresholds 18, 24 and 28: bmi 17.9 gives 0, 18 gives 1, 24 gives 2, 28
            // gives 2 because the top band's lower edge is inclusive, and 28.5 gives 3.
            if (bmi < normal) {
                index = 0;
            } else if (bmi >= normal && bmi < litlefat) {
                index = 1;
            } else if (bmi >= litlefat && bmi <= morefat) {
                index = 2;
            } else {
                index = 3;
            }
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * 脂肪
     * @param bodyfat
     * @param fat
     * @return
     */
    public static int getFat(HTPeopleGeneral bodyfat, float fat) {
        int index;

        if (bodyfat.bodyfatRatingList.get("瘦－标准－") != null) {
            float litleLow = Float.parseFloat(bodyfat.bodyfatRatingList.get("瘦－标准－"));
            Float.parseFloat(bodyfat.bodyfatRatingList.get("标准－－标准＋"));
            float litleFat = Float.parseFloat(bodyfat.bodyfatRatingList.get("标准＋－偏胖"));
            float moreFat = Float.parseFloat(bodyfat.bodyfatRatingList.get("偏胖－肥胖"));
            // Each band includes its upper threshold, unlike getBmi. With thresholds 10, 20 and
            // 25, fat 10 gives 0, 20 gives 1, 25 gives 2 and 26 gives 3.
            if (fat <= litleLow ) {
                index = 0;
            } else if (fat > litleLow && fat <= litleFat) {
                index = 1;
            } else if (fat > litleFat && fat <= moreFat) {
                index = 2;
            } else {
                index = 3;
            }
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * 水分
     * @param bodyfat
     * @param water
     * @return
     */
    public static int getWater(HTPeopleGeneral bodyfat, float water) {
        int index;
        if (bodyfat.waterRatingList.get("不足－标准") != null) {
            float litleLow = Float.parseFloat(bodyfat.waterRatingList.get("不足－标准"));
            Float.parseFloat(bodyfat.waterRatingList.get("标准－优秀"));
            // Two levels only: 0 below the lower threshold, otherwise 1, with no upper band.
            if (water < litleLow) {
                index = 0;
            } else {
                index = 1;
            }
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * 肌肉
     * @param bodyfat
     * @param muscle
     * @param water
     * @return
     */
    public static int getMuscle(HTPeopleGeneral bodyfat, float muscle, float water) {
        int index;
        if (bodyfat.muscleRatingList.get("不足－标准") != null) {
            // The muscle value is graded after the water value is added to it.
            float muscle_real = muscle  + water;
            float litleLow = Float.parseFloat(bodyfat.muscleRatingList.get("不足－标准"));
            Float.parseFloat(bodyfat.muscleRatingList.get("标准－优秀"));
            if ( muscle_real < litleLow) {
                index = 0;
            } else {
                index = 1;
            }
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * 骨量
     * @param bodyfat
     * @param bone
     * @return
     */
    public static int getBone(HTPeopleGeneral bodyfat, float bone) {
        int index;
        LogUtil.e("bone==" + bodyfat.boneRatingList.get("不足－标准"));
        LogUtil.e("bodyfat   h==" + bodyfat.heightCm + ",age==" + bodyfat.age + ",weight===" + bodyfat.weightKg + ",sex==" + bodyfat.sex);
        if (bodyfat.boneRatingList.get("不足－标准") != null) {
            float litleLow = Float.parseFloat(bodyfat.boneRatingList.get("不足－标准"));
            Float.parseFloat(bodyfat.boneRatingList.get("标准－优秀"));
            if (bone < litleLow) {
                index = 0;
            } else {
                index = 1;
            }
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * 内脏
     * @param bodyfat
     * @param VLA
     * @return
     */
    public static int getVisceralFat(HTPeopleGeneral bodyfat, float VLA) {
        int index;
        // This key is spelled with an ASCII hyphen, unlike the full-width dash used in the other
        // lookups; a map lookup matches only the exact string.
        if (bodyfat.VFALRatingList.get("标准-警惕") != null) {
            float normal = Float.parseFloat(bodyfat.VFALRatingList.get("标准-警惕"));
            float litleHigh = Float.parseFloat(bodyfat.VFALRatingList.get("警惕-危险"));
            // Levels start at 1 here: a value at or below the first threshold grades as 1, so 0
            // appears only when the thresholds are missing.
            if (VLA <= normal) {
                index = 1;
            } else if (VLA > normal && VLA < litleHigh) {
                index = 2;
            } else {
                index = 3;
            }
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * 基础代谢
     * @param bodyfat
     * @param BMR
     * @return
     */
    public static int getBmr(HTPeopleGeneral bodyfat, float BMR) {
        int index;
        if (bodyfat.BMRRatingList.get("偏低－达标") != null) {
            float normal = Float.parseFloat(bodyfat.BMRRatingList.get("偏低－达标"));
            // Single threshold: below it grades 0, and at or above it grades 1.
            if (BMR < normal) {
                index = 0;
            } else {
                index = 1;
            }
        } else {
            index = 0;
        }
        return index;
    }
}
