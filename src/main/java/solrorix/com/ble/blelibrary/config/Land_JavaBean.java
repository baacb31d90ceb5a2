/*
 * Models a reply with an action string, an integer error code and a nested params object carrying
 * an account id. Fields are filled through setters and read through getters, and toString prints
 * the whole tree, params included.
 */
package solrorix.com.ble.blelibrary.config;

public class Land_JavaBean {

    String action;
    int error;
    Params params;

    @Override
    public String toString() {
        return "Land_JavaBean{" +
                "action='" + action + '\'' +
                ", error=" + error +
                ", params=" + params +
                '}';
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public Params getParams() {
        return params;
    }

    public String getAction() {
        return action;
    }

    public int getError() {
        return error;
    }

    /**
     * Inner non-static class, so creating one directly needs an enclosing Land_JavaBean instance;
     * params stays null until setParams is called, and toString then prints null.
     */
    public class Params {
        int accountid;

        public void setAccountid(int accountid) {
            this.accountid = accountid;
        }

        public int getAccountid() {
            return accountid;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "accountid=" + accountid +
                    '}';
        }
    }


}
