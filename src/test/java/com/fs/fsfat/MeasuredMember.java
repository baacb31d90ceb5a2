/*
 * Sets up a registered account with one member on the stub server and fills MyApplication's login,
 * accountid and member, so that member is current. Measurements for it can then be posted straight
 * to add_fat, without a scale. The member bean is built locally with the same fields sent to
 * add_member, and gets the server's id afterwards.
 */
package com.fs.fsfat;

import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.util.ServerHttp;

import org.json.JSONObject;

import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;

/**
 * A logged-in account with one member on the server stand-in, made current as Home makes it after
 * login (MyApplication.login, accountid, member), and its measurements posted with add_fat.
 */
final class MeasuredMember {

    final int accountid;
    final Member_JavaBean.Member member;

    /** gender "1" male, "0" female; height in cm; birth as yyyy-MM-dd. */
    MeasuredMember(String gender, String height, String birth) throws Exception {
        // Called before the first post; its return value is not kept here.
        TestHost.server();
        JSONObject reg = post("register", new JSONObject()
                .put("email", "m" + System.nanoTime() + "@mail.example").put("password", "5f4dcc3b"));
        accountid = reg.getJSONObject("params").getInt("accountid");
        member = new Member_JavaBean().new Member();
        member.setName("Ann");
        member.setGender(gender);
        member.setHeight(height);
        // The date is converted by TimeUntil.getDate, and the converted value, not the yyyy-MM-dd
        // text, is what add_member receives.
        member.setBirth(TimeUntil.getDate(birth));
        member.setLevel("1");
        member.setAvatar("");
        JSONObject m = post("add_member", new JSONObject().put("accountid", accountid).put("name", "Ann")
                .put("gender", gender).put("height", height).put("birth", member.getBirth()).put("level", "1"));
        member.setMemberid(m.getJSONObject("params").getString("id"));
        // Set only after both posts have succeeded, because a failed post throws first.
        MyApplication.login = true;
        MyApplication.accountid = accountid;
        MyApplication.member = member;
    }

    /** Posts a measurement taken secondsAgo before now; returns the server's id for it. */
    String measure(long secondsAgo, String weight, String bmi, String fat, String water, String muscle,
            String bone, String heat, String viscus) throws Exception {
        // datetime is in seconds, so a secondsAgo of 3600 gives one hour before now. Age and
        // resister are fixed, whatever the member.
        JSONObject p = new JSONObject().put("accountid", accountid).put("memberid", member.getMemberid())
                .put("datetime", String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo))
                .put("weight", weight).put("bmi", bmi).put("fat", fat).put("water", water).put("muscle", muscle)
                .put("bone", bone).put("heat", heat).put("viscus", viscus).put("age", "35")
                .put("height", member.getHeight()).put("resister", "585");
        return post("add_fat", p).getJSONObject("params").getString("id");
    }

    private static JSONObject post(String action, JSONObject params) throws Exception {
        JSONObject json = new JSONObject().put("action", action).put("params", params);
        JSONObject reply = new JSONObject(ServerHttp.http("http://api.example/", json));
        // Fails the calling test with the whole reply in the message when error is not 0.
        if (reply.getInt("error") != 0) {
            throw new AssertionError(action + " failed: " + reply);
        }
        return reply;
    }
}
