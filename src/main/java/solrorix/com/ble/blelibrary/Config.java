/*
 * Gives one IntentFilter with every broadcast action the screens listen for, so that a receiver
 * registered with it gets all of them.
 */
package solrorix.com.ble.blelibrary;

import android.content.IntentFilter;

/**
 * The broadcasts the screens listen to: the BLE service's state and values, Home's new
 * measurement and the network changes.
 */
public class Config {

    public static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ble.notifyChange");
        filter.addAction("ble.disconnect");
        filter.addAction("ble.connecting");
        filter.addAction("ble.err.value");
        filter.addAction("ble.tizhong.value");
        filter.addAction("ble.change.value");
        filter.addAction("ble.third.type.value");
        filter.addAction("ble.homefat.data");
        // The platform's network-change broadcast comes in through the same receiver as the app's
        // own actions.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }
}
