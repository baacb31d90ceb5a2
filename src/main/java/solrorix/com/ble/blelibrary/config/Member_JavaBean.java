/*
 * Holds the reply of get_member as Gson fills it from JSON keys named like the fields, exposing
 * only the list of members. Each Member keeps its seven values as strings with getters and
 * setters, so numeric ones such as height, level or birth have to be parsed by whoever reads them.
 */
package solrorix.com.ble.blelibrary.config;

import java.util.List;

/**
 * Reply of get_member (Gson model): action, error code and params, the account's members.
 */
public class Member_JavaBean {

    String action;
    int error;
    /**
     * Null when the reply carried no params key; getParams returns it unchanged.
     */
    List<Member> params;

    public List<Member> getParams() {
        return params;
    }

    /**
     * One member, every value as text: gender 0 girl / 1 boy, level 0..2, height in cm, birth in
     * seconds since the epoch, avatar the hex of the picture's bytes ("" for none). Non-static
     * inner class, so it is made as {@code new Member_JavaBean().new Member()}.
     */
    public class Member {
        String memberid;
        String name;
        String level;
        String height;
        String gender;
        String birth;
        /**
         * Two hex characters per byte, so a 1000-byte picture gives a 2000-character string; an
         * empty string means no picture.
         */
        String avatar;

        public String getMemberid() {
            return memberid;
        }

        public void setMemberid(String memberid) {
            this.memberid = memberid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
