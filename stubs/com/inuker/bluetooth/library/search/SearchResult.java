// Stand-in for BluetoothKit's SearchResult (not served by the registry): one device found by a scan, with
// the advertised name and the MAC address.
package com.inuker.bluetooth.library.search;

public class SearchResult {

    private final String name;
    private final String address;

    public SearchResult(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
