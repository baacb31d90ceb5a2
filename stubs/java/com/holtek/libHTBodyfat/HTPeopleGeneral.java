/*
 * Stand-in for the Holtek body-fat library class com.holtek.libHTBodyfat.HTPeopleGeneral
 * (not served by any registry). Written from the app's calls only (BluetoothService,
 * History_records, ChartView_wai, DataStandardIndex); the formulas are this project's own
 * estimates, not the library's.
 *
 * sex is the app's member gender as stored: 1 = male, 0 = female (MemberEdit_Activity).
 */
package com.holtek.libHTBodyfat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HTPeopleGeneral {

	/** getBodyfatParameters() result codes: 0 means every value below was computed. */
	private static final int ERROR_NONE = 0;
	private static final int ERROR_IMPEDANCE = 1;
	private static final int ERROR_AGE = 2;
	private static final int ERROR_WEIGHT = 3;
	private static final int ERROR_HEIGHT = 4;

	// inputs
	public double weightKg;
	public double heightCm;
	public int sex;
	public int age;
	/** impedance measured between the two legs, ohm */
	public double ZTwoLegs;

	// results
	public double BMI;
	public double bodyfatPercentage;
	public double waterPercentage;
	public double muscleKg;
	public double boneKg;
	public int VFAL;
	public int BMR;

	// rating boundaries, as text, under the keys DataStandardIndex reads
	public Map<String, String> BMIRatingList = new HashMap<String, String>();
	public Map<String, String> bodyfatRatingList = new HashMap<String, String>();
	public Map<String, String> waterRatingList = new HashMap<String, String>();
	public Map<String, String> muscleRatingList = new HashMap<String, String>();
	public Map<String, String> boneRatingList = new HashMap<String, String>();
	public Map<String, String> VFALRatingList = new HashMap<String, String>();
	public Map<String, String> BMRRatingList = new HashMap<String, String>();

	public HTPeopleGeneral(double weightKg, double heightCm, int sex, int age, int impedance) {
		this.weightKg = weightKg;
		this.heightCm = heightCm;
		this.sex = sex;
		this.age = age;
		this.ZTwoLegs = impedance;
	}

	/**
	 * Computes the results and rating lists from the current inputs.
	 * @return 0 when the inputs allow a result; 1 impedance, 2 age, 3 weight or 4 height out of
	 *         range (results zeroed, rating lists emptied).
	 */
	public int getBodyfatParameters() {
		int error = checkInputs();
		clearRatingLists();
		if (error != ERROR_NONE) {
			BMI = 0;
			bodyfatPercentage = 0;
			waterPercentage = 0;
			muscleKg = 0;
			boneKg = 0;
			VFAL = 0;
			BMR = 0;
			return error;
		}
		boolean male = sex == 1;
		double h = heightCm / 100.0;

		double bmi = weightKg / (h * h);

		// lean (fat-free) mass from the height^2 / impedance index
		double lean = 0.50 * heightCm * heightCm / ZTwoLegs + 0.20 * weightKg
				+ (male ? 5.0 : 0.0) - 0.06 * age + 7.0;
		// keep fat between 3 % and 60 % of the weight
		lean = Math.max(0.40 * weightKg, Math.min(0.97 * weightKg, lean));

		double bone = lean * (male ? 0.052 : 0.048);
		BMI = round1(bmi);
		bodyfatPercentage = round1((weightKg - lean) / weightKg * 100.0);
		waterPercentage = round1(0.73 * lean / weightKg * 100.0);
		boneKg = round1(bone);
		muscleKg = round1(lean - bone);
		BMR = (int) Math.round(mifflin(weightKg, male));

		// visceral fat level from BMI, age and sex (no waist measure)
		double vfal = male ? 0.8 * (bmi - 15.0) + 0.15 * age - 2.0
				: 0.6 * (bmi - 15.0) + 0.10 * age - 1.0;
		VFAL = (int) Math.max(1, Math.min(59, Math.round(vfal)));

		fillRatingLists(male);
		return ERROR_NONE;
	}

	private int checkInputs() {
		if (ZTwoLegs < 200 || ZTwoLegs > 1500) {
			return ERROR_IMPEDANCE;
		}
		if (age < 6 || age > 99) {
			return ERROR_AGE;
		}
		if (weightKg < 10 || weightKg > 250) {
			return ERROR_WEIGHT;
		}
		if (heightCm < 90 || heightCm > 230) {
			return ERROR_HEIGHT;
		}
		return ERROR_NONE;
	}

	/** Mifflin-St Jeor style resting energy, kcal/day. */
	private double mifflin(double weight, boolean male) {
		return 10.0 * weight + 6.25 * heightCm - 5.0 * age + (male ? 5.0 : -161.0);
	}

	private void fillRatingLists(boolean male) {
		double h = heightCm / 100.0;
		boolean older = age >= 60;

		// BMI
		BMIRatingList.put("瘦－普通", text(older ? 20.0 : 18.5));
		BMIRatingList.put("普通－偏胖", text(older ? 26.0 : 24.0));
		BMIRatingList.put("偏胖－肥胖", text(older ? 30.0 : 28.0));

		// body fat %, rising with age, about 10 points higher for women
		double fatBase = (male ? 10.0 : 20.0) + (age >= 40 ? 1.0 : 0.0) + (older ? 2.0 : 0.0);
		bodyfatRatingList.put("瘦－标准－", text(fatBase));
		bodyfatRatingList.put("标准－－标准＋", text(fatBase + 6.0));
		bodyfatRatingList.put("标准＋－偏胖", text(fatBase + 11.0));
		bodyfatRatingList.put("偏胖－肥胖", text(fatBase + 16.0));

		// water %
		double waterLow = (male ? 55.0 : 45.0) - (older ? 1.0 : 0.0);
		waterRatingList.put("不足－标准", text(waterLow));
		waterRatingList.put("标准－优秀", text(waterLow + (male ? 10.0 : 15.0)));

		// muscle and bone, kg, from the lean mass of a person of standard weight (BMI 22)
		double standardLean = 22.0 * h * h * (male ? 0.82 : 0.72) * (older ? 0.98 : 1.0);
		double standardBone = standardLean * (male ? 0.052 : 0.048);
		double standardMuscle = standardLean - standardBone;
		muscleRatingList.put("不足－标准", text(0.90 * standardMuscle));
		muscleRatingList.put("标准－优秀", text(1.10 * standardMuscle));
		boneRatingList.put("不足－标准", text(0.90 * standardBone));
		boneRatingList.put("标准－优秀", text(1.10 * standardBone));

		// visceral fat level
		VFALRatingList.put("标准-警惕", text(male ? 9 : 8));
		VFALRatingList.put("警惕-危险", text(male ? 14 : 13));

		// BMR: the energy of a person of standard weight with the same height, age and sex
		BMRRatingList.put("偏低－达标", text(Math.round(mifflin(22.0 * h * h, male))));
	}

	private void clearRatingLists() {
		BMIRatingList.clear();
		bodyfatRatingList.clear();
		waterRatingList.clear();
		muscleRatingList.clear();
		boneRatingList.clear();
		VFALRatingList.clear();
		BMRRatingList.clear();
	}

	private static double round1(double v) {
		return Math.round(v * 10.0) / 10.0;
	}

	private static String text(double v) {
		return String.format(Locale.ENGLISH, "%.1f", v);
	}
}
