// Stand-in for the Epson ePOS2 SDK (a printer device SDK, not served): receives each discovered device.
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
