// Stand-in for the Epson ePOS2 SDK (a printer device SDK, not served): what a discovery searches for.
package com.epson.epos2.discovery;

public class FilterOption {
    private int portType;
    private int deviceType;
    private int epsonFilter;

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getEpsonFilter() {
        return epsonFilter;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
