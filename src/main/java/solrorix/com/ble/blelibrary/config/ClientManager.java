/*
 * Lazily fetches the device's default Bluetooth adapter once and hands the same instance to every
 * later caller.
 */
package solrorix.com.ble.blelibrary.config;

import android.bluetooth.BluetoothAdapter;

public class ClientManager {
    private static BluetoothAdapter mClient;

    public static BluetoothAdapter getClient() {
        if (mClient == null) {
            synchronized (ClientManager.class) {

                    // The second check inside the lock stops two threads that both passed the
                    // outer check from fetching twice.
                    if (mClient == null) {
                        mClient = BluetoothAdapter.getDefaultAdapter();
                    }

            }
        }
        return mClient;
    }
}
