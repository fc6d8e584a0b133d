/*
 * Holds one shared set of data helpers: a network interface, a network helper, a frame decoder and
 * a preferences helper. getInstance creates the object on its first call and returns that same
 * object afterwards. The constructor builds three of the helpers at once. The preferences helper
 * needs a Context and stays null until setContext runs, so setContext must be called before
 * getPreferencesHelper.
 */
package com.belmevex.workhour.data;

import android.content.Context;

import com.belmevex.workhour.data.blealcohol.BleAlcoholHelper;
import com.belmevex.workhour.data.blealcohol.IBleAlcolholHelper;
import com.belmevex.workhour.data.network.INetworkHelper;
import com.belmevex.workhour.data.network.NetworkHelper;
import com.belmevex.workhour.data.network.chatnetwork.NetworkClient;
import com.belmevex.workhour.data.network.chatnetwork.NetworkInterface;
import com.belmevex.workhour.data.prefs.IPreferencesHelper;
import com.belmevex.workhour.data.prefs.PreferencesHelperImpl;

public class DataManager {

    private NetworkInterface networkInterface;
    private INetworkHelper networkHelper;
    private IBleAlcolholHelper bleAlcoholHelper;
    private IPreferencesHelper preferencesHelper;

    private static DataManager dataManager;

    public static DataManager getInstance() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    private DataManager() {
        networkInterface = NetworkClient.getNetworkHelper();
        networkHelper = new NetworkHelper();
        bleAlcoholHelper = new BleAlcoholHelper();
    }

    /**
     * Each call builds a new PreferencesHelperImpl and replaces any earlier one.
     */
    public void setContext(Context context) {
        preferencesHelper = new PreferencesHelperImpl(context);
    }

    public IPreferencesHelper getPreferencesHelper() {
        return preferencesHelper;
    }

    public INetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    public IBleAlcolholHelper getBleAlcoholHelper() {
        return bleAlcoholHelper;
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    /**
     * Overrides the interface the constructor got from NetworkClient, and later
     * getNetworkInterface calls return this one.
     */
    public void setNetworkInterface(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }
}
