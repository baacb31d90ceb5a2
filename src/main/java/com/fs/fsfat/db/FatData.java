/*
 * Holds one row of fatdata or fatdatalocal. Its public fields share the column names, and
 * DBManager copies them to and from ContentValues and cursors by those names.
 */
package com.fs.fsfat.db;

public class FatData {
    /**
     * Set only when reading rows back; inserts leave _id to AUTOINCREMENT, and the long
     * constructor does not set it.
     */
    public int _id;
    public int accountid;
    public String memberid;
    public String datatime;
    public String water;
    public String bmi;
    public String weight;
    public String fat;
    public String muscle;
    public String bone;
    public String heat;
    public String age;
    public String viscus;
    public String dataid;
    public String height;
    public String resister;

    public FatData( ) {
    }
    public FatData(int accountid, String memberid, String datatime, String water, String bmi, String weight, String fat, String muscle, String bone, String heat, String age, String viscus, String dataid,String height ,String resister) {
        this.accountid = accountid;
        this.memberid = memberid;
        this.datatime = datatime;
        this.water = water;
        this.bmi = bmi;
        this.weight = weight;
        this.fat = fat;
        this.muscle = muscle;
        this.bone = bone;
        this.heat = heat;
        this.age = age;
        this.viscus = viscus;
        this.dataid = dataid;
        this.height = height;
        this.resister = resister;
    }
}
