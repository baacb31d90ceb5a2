/*
 * Plain request holder pairing an action name with its params as one string.
 */
package solrorix.com.ble.blelibrary.config;

public class UpdateRequsetInfo {
    public String action;
    public String params;
}
