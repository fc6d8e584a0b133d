// Stand-in for React Native, which needs native libraries and a JS bundle that no JVM test can load:
// DeviceEventManagerModule.RCTDeviceEventEmitter, which keeps the name of every event emitted to JS, in order.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {
        private final List<String> eventNames = new ArrayList<>();

        public void emit(String eventName, Object data) {
            eventNames.add(eventName);
        }

        public List<String> getEventNames() {
            return eventNames;
        }
    }
}
