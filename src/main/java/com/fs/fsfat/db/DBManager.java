/*
 * Stores body-composition readings and member profiles in the SQLite database opened through
 * DBOpenHelper. Readings go to two tables with the same layout, fatdata and fatdatalocal, and
 * profiles go to the member table. Writes copy fields from FatData or Member_JavaBean.Member into
 * columns by name. Reads walk a cursor and build FatData, Fatdata_JavaBean.Fat or Member objects.
 * Each data method asks the one shared helper for a handle; several close it afterwards, and the
 * helper opens it again on the next request. Range queries compare datatime as text, so results
 * are correct only when stored time strings sort in time order.
 */
package com.fs.fsfat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;

public class DBManager {
    /**
     * Created once in the constructor; every method gets its database through this helper, which
     * creates fat.db on first use.
     */
    private DBOpenHelper helper;
    public DBManager(Context context) {
        helper = new DBOpenHelper(context);
    }
    /**
     * Inserts one reading into fatdata. _id is not put, so AUTOINCREMENT assigns it. The handle
     * stays open after the insert, while addLocal closes it.
     */
    public void add(FatData fat) {
        SQLiteDatabase db =  helper.getReadableDatabase();
        LogUtil.e("-------------add");
        ContentValues values = new ContentValues();
        values.put("accountid",fat.accountid);
        values.put("memberid",fat.memberid);
        values.put("datatime",fat.datatime);
        values.put("water",fat.water);
        values.put("bmi",fat.bmi);
        values.put("weight",fat.weight);
        values.put("fat",fat.fat);
        values.put("muscle",fat.muscle);
        values.put("bone",fat.bone);
        values.put("heat",fat.heat);
        values.put("age",fat.age);
        values.put("viscus",fat.viscus);
        values.put("dataid",fat.dataid);
        values.put("height",fat.height);
        values.put("resister",fat.resister);
        // insert returns the new row id, or -1 if the row could not be written; the value is only
        // logged and the caller gets nothing back.
        long insert = db.insert("fatdata", null, values);
        LogUtil.e("---------insert===" + insert);
    }
    /**
     * Same column mapping as add, written to fatdatalocal instead; the insert result is not
     * checked before the database is closed.
     */
    public void addLocal(FatData fat) {
        LogUtil.e("----add-------");
        SQLiteDatabase db =  helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("accountid",fat.accountid);
        values.put("memberid",fat.memberid);
        values.put("datatime",fat.datatime);
        values.put("water",fat.water);
        values.put("bmi",fat.bmi);
        values.put("weight",fat.weight);
        values.put("fat",fat.fat);
        values.put("muscle",fat.muscle);
        values.put("bone",fat.bone);
        values.put("heat",fat.heat);
        values.put("age",fat.age);
        values.put("viscus",fat.viscus);
        values.put("dataid",fat.dataid);
        values.put("height",fat.height);
        values.put("resister",fat.resister);
        db.insert("fatdatalocal", null, values);
        db.close();
    }

    /**
     * Removes every fatdatalocal row whose datatime string is exactly equal to the argument; if no
     * row matches, nothing changes.
     */
    public void deleteDataLocal(String datatime) {
        LogUtil.e("-------------deleteData ：" + datatime);
        SQLiteDatabase db =  helper.getReadableDatabase();
        db.delete("fatdatalocal", "datatime = ?", new String[] {datatime});
        db.close();
    }
    /**
     * Same exact-match delete as deleteDataLocal, but on fatdata; rows in fatdatalocal with the
     * same time are kept.
     */
    public void deleteData(String datatime) {
        LogUtil.e("-------------deleteData ：" + datatime);
        SQLiteDatabase db =  helper.getReadableDatabase();
        db.delete("fatdata", "datatime = ?", new String[] {datatime});
        db.close();
    }

    /**
     * Deletes all fatdata readings of one member; the member row itself stays, and deleteMember
     * removes it separately.
     */
    public void deleteDataById(String memberid) {
        SQLiteDatabase db =  helper.getReadableDatabase();
        db.delete("fatdata", "memberid = ?", new String[] {memberid});
        db.close();
    }
    /**
     * Returns an open cursor over every member row. The caller owns it and must close it. The
     * database is not closed here, because that would make the cursor unreadable.
     */
    public Cursor getAllMember(){
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM  member", null);
        return c;
    }
    /**
     * Loads every fatdata row, unfiltered, into a new list; an empty table gives an empty list.
     * Columns are looked up by name, so their order in the table does not matter, but a renamed
     * column would make getColumnIndex return -1.
     */
    public List<FatData> query() {
        SQLiteDatabase db =  helper.getReadableDatabase();
        List<FatData> fatdatas = new ArrayList<FatData>();
        Cursor c = db.rawQuery("SELECT * FROM  fatdata", null);
        if (!c.isClosed()) {
            while (c.moveToNext()) {
                FatData fatdata = new FatData();
                // _id is read back so each returned FatData carries its row key, which the
                // constructor never sets.
                fatdata._id = c.getInt(c.getColumnIndex("_id"));
                fatdata.accountid = c.getInt(c.getColumnIndex("accountid"));
                fatdata.memberid = c.getString(c.getColumnIndex("memberid"));
                fatdata.datatime = c.getString(c.getColumnIndex("datatime"));
                fatdata.water = c.getString(c.getColumnIndex("water"));
                fatdata.bmi = c.getString(c.getColumnIndex("bmi"));
                fatdata.weight = c.getString(c.getColumnIndex("weight"));
                fatdata.fat = c.getString(c.getColumnIndex("fat"));
                fatdata.muscle = c.getString(c.getColumnIndex("muscle"));
                fatdata.bone = c.getString(c.getColumnIndex("bone"));
                fatdata.heat = c.getString(c.getColumnIndex("heat"));
                fatdata.age = c.getString(c.getColumnIndex("age"));
                fatdata.viscus = c.getString(c.getColumnIndex("viscus"));
                fatdata.dataid = c.getString(c.getColumnIndex("dataid"));
                fatdata.height = c.getString(c.getColumnIndex("height"));
                fatdata.resister = c.getString(c.getColumnIndex("resister"));
                fatdatas.add(fatdata);
            }
            c.close();
        }
        db.close();
        return fatdatas;
    }
    /**
     * Same mapping as query, over fatdatalocal, and it logs how many rows were read.
     */
    public List<FatData> queryLocal() {
        SQLiteDatabase db =  helper.getReadableDatabase();
        List<FatData> fatdatas = new ArrayList<FatData>();
        Cursor c = db.rawQuery("SELECT * FROM  fatdatalocal", null);
        if (!c.isClosed()) {
            while (c.moveToNext()) {
                FatData fatdata = new FatData();
                fatdata._id = c.getInt(c.getColumnIndex("_id"));
                fatdata.accountid = c.getInt(c.getColumnIndex("accountid"));
                fatdata.memberid = c.getString(c.getColumnIndex("memberid"));
                fatdata.datatime = c.getString(c.getColumnIndex("datatime"));
                fatdata.water = c.getString(c.getColumnIndex("water"));
                fatdata.bmi = c.getString(c.getColumnIndex("bmi"));
                fatdata.weight = c.getString(c.getColumnIndex("weight"));
                fatdata.fat = c.getString(c.getColumnIndex("fat"));
                fatdata.muscle = c.getString(c.getColumnIndex("muscle"));
                fatdata.bone = c.getString(c.getColumnIndex("bone"));
                fatdata.heat = c.getString(c.getColumnIndex("heat"));
                fatdata.age = c.getString(c.getColumnIndex("age"));
                fatdata.viscus = c.getString(c.getColumnIndex("viscus"));
                fatdata.dataid = c.getString(c.getColumnIndex("dataid"));
                fatdata.height = c.getString(c.getColumnIndex("height"));
                fatdata.resister = c.getString(c.getColumnIndex("resister"));
                fatdatas.add(fatdata);
            }
            LogUtil.e("-------------query  fatdatas.size()="+fatdatas.size());
            c.close();
        }
        db.close();
        return fatdatas;
    }

    /**
     * Positional insert: the leading null lets AUTOINCREMENT fill _id, and the eight values must
     * follow the member column order in DBOpenHelper. Adding or reordering a column there breaks
     * this statement. No duplicate check is made; queryIsMember can be called first.
     */
    public void addMember(Member_JavaBean.Member member,String accountid) {
        LogUtil.e("-----member--------add");
        SQLiteDatabase db =  helper.getReadableDatabase();
        db.execSQL("INSERT INTO member VALUES(null,?,?,?,?,?,?,?,?)",
                new Object[]{accountid,member.getMemberid(),member.getName(),member.getLevel(),member.getHeight(),member.getGender(),member.getBirth(),member.getAvatar()});
        db.close();
    }
    /**
     * Removes every member row with this memberid; readings in fatdata and fatdatalocal are left
     * in place.
     */
    public void deleteMember(String memberid) {
        SQLiteDatabase db =  helper.getReadableDatabase();
        LogUtil.e("-------------deleteData ：" + memberid);
        db.delete("member", "memberid = ?", new String[] {memberid});
        db.close();
    }
    /**
     * Rewrites the profile columns of rows matching memberid; accountid and memberid are not
     * changed. If no row matches, update returns 0 and nothing is inserted.
     */
    public void updateMember(Member_JavaBean.Member member) {
        SQLiteDatabase db =  helper.getReadableDatabase();
        LogUtil.e("------updateMember------");
        ContentValues cv = new ContentValues();
        cv.put("name",member.getName());
        cv.put("level",member.getLevel());
        cv.put("height",member.getHeight());
        cv.put("gender",member.getGender());
        cv.put("birth",member.getBirth());
        cv.put("avatar",member.getAvatar());
        int update = db.update("member", cv, "memberid=?", new String[]{member.getMemberid()});
        LogUtil.e("----update===" + update);
        db.close();
    }
    /**
     * True when at least one member row has this memberid; moving to the first row is enough, so
     * no columns are read.
     */
    public boolean queryIsMember(String memberid) {
        SQLiteDatabase db =  helper.getReadableDatabase();
        boolean flag = false;
        Cursor c = db.rawQuery("SELECT * FROM  member where memberid = ?", new String[]{memberid});
        if(!c.isClosed()){
            if(c.moveToNext()){
                flag = true;
            }
            c.close();
        }
        return flag;
    }
    /**
     * Looks for the dataid only in fatdata, not in fatdatalocal, so a reading stored only locally
     * returns false.
     */
    public boolean queryIsFatData(String dataid) {
        SQLiteDatabase db =  helper.getReadableDatabase();
        boolean flag = false;
        Cursor c = db.rawQuery("SELECT * FROM  fatdata  where dataid = ?", new String[]{dataid});
        if(!c.isClosed() && c.moveToNext()){
                flag = true;
        }
        c.close();
        return flag;
    }
    /**
     * Checks fatdatalocal for a row with exactly this datatime string.
     */
    public boolean queryIsLocalFatDataByTime(String datatime) {
        SQLiteDatabase db =  helper.getReadableDatabase();
        boolean flag = false;
        Cursor c = db.rawQuery("SELECT * FROM  fatdatalocal  where datatime = ?", new String[]{datatime});
        if(!c.isClosed()){
            if(c.moveToNext()){
                flag = true;
            }
            c.close();
        }
        return flag;
    }
    /**
     * Returns readings of one member of one account with datatime between start and end, both ends
     * included. accountid arrives as text, but the INT column gives it numeric affinity in the
     * comparison, so "5" matches 5. The times compare as strings: with start "2" and end "9", a
     * row at "10" is left out because "10" sorts before "2".
     */
    public List<Fatdata_JavaBean.Fat> queryFatByTime(String accountid, String memberid, String start, String end) {
        List<Fatdata_JavaBean.Fat> list = new ArrayList<>();
        SQLiteDatabase db =  helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from fatdata  where accountid=? and memberid = ?  " +
                "and datatime >= ? and datatime <= ?",new String[]{accountid,memberid,start,end});
        if(cursor != null && !cursor.isClosed()){
            // Runs getCount times and advances one row per pass, so each matching row is read
            // exactly once.
            for (int i =0;i<cursor.getCount();i++){
                cursor.moveToNext();
                // Fat is an inner class, so a new Fatdata_JavaBean is created for each row only to
                // hold it.
                Fatdata_JavaBean.Fat fat = new Fatdata_JavaBean().new Fat();
                fat.setBmi(cursor.getString(cursor.getColumnIndex("bmi")));
                fat.setBone(cursor.getString(cursor.getColumnIndex("bone")));
                fat.setDatetime(cursor.getString(cursor.getColumnIndex("datatime")));
                fat.setFat(cursor.getString(cursor.getColumnIndex("fat")));
                fat.setHeat(cursor.getString(cursor.getColumnIndex("heat")));
                // The dataid column fills the Fat id; _id, accountid and memberid are not copied
                // into the result.
                fat.setId(cursor.getString(cursor.getColumnIndex("dataid")));
                fat.setMuscle(cursor.getString(cursor.getColumnIndex("muscle")));
                fat.setViscus(cursor.getString(cursor.getColumnIndex("viscus")));
                fat.setWater(cursor.getString(cursor.getColumnIndex("water")));
                fat.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                fat.setAge(cursor.getString(cursor.getColumnIndex("age")));
                fat.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                fat.setResister(cursor.getString(cursor.getColumnIndex("resister")));
                list.add(fat);
            }
            cursor.close();
        }
        return list;
    }
    /**
     * Same filter and mapping as queryFatByTime, applied to fatdatalocal.
     */
    public List<Fatdata_JavaBean.Fat> queryLocalFatByTime(String accountid, String memberid, String start, String end) {
        List<Fatdata_JavaBean.Fat> list = new ArrayList<>();
        SQLiteDatabase db =  helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from fatdatalocal  where accountid=? and memberid = ?  " +
                "and datatime >= ? and datatime <= ?",new String[]{accountid,memberid,start,end});
        if(!cursor.isClosed()){
            for (int i =0;i<cursor.getCount();i++){
                cursor.moveToNext();
                Fatdata_JavaBean.Fat fat = new Fatdata_JavaBean().new Fat();
                fat.setBmi(cursor.getString(cursor.getColumnIndex("bmi")));
                fat.setBone(cursor.getString(cursor.getColumnIndex("bone")));
                fat.setDatetime(cursor.getString(cursor.getColumnIndex("datatime")));
                fat.setFat(cursor.getString(cursor.getColumnIndex("fat")));
                fat.setHeat(cursor.getString(cursor.getColumnIndex("heat")));
                fat.setId(cursor.getString(cursor.getColumnIndex("dataid")));
                fat.setMuscle(cursor.getString(cursor.getColumnIndex("muscle")));
                fat.setViscus(cursor.getString(cursor.getColumnIndex("viscus")));
                fat.setWater(cursor.getString(cursor.getColumnIndex("water")));
                fat.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                fat.setAge(cursor.getString(cursor.getColumnIndex("age")));
                fat.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                fat.setResister(cursor.getString(cursor.getColumnIndex("resister")));
                list.add(fat);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * accountid is a VARCHAR column in member, so matching is plain text equality. The returned
     * Member objects carry no _id or accountid.
     */
    public List<Member_JavaBean.Member> queryMember(String accountid) {
        LogUtil.e("----accountid = "+accountid);
        List<Member_JavaBean.Member> members = new ArrayList<>();
        SQLiteDatabase db =  helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM  member where accountid = ?", new String[]{accountid});
        if (!c.isClosed()) {
            while (c.moveToNext()) {
                Member_JavaBean.Member mem = new Member_JavaBean().new Member();
                mem.setMemberid(c.getString(c.getColumnIndex("memberid")));
                mem.setName(c.getString(c.getColumnIndex("name")));
                mem.setLevel(c.getString(c.getColumnIndex("level")));
                mem.setHeight(c.getString(c.getColumnIndex("height")));
                mem.setGender(c.getString(c.getColumnIndex("gender")));
                mem.setBirth(c.getString(c.getColumnIndex("birth")));
                mem.setAvatar(c.getString(c.getColumnIndex("avatar")));
                members.add(mem);
            }
            c.close();
        }
        return members;
    }

    /**
     * Closes the helper's database; a later call on this manager makes the helper open it again.
     */
    public void closeDB() {
        if (helper!= null) {
            helper.close();
        }
    }
}
