// Stand-in for the receipt printers on the tablet's network (devices, which cannot be attached
// here): the printers the data file lists under "printers" (kind star or epson, name, address),
// which the Star and Epson SDK stand-ins find and print to. Each printer keeps every ticket it was
// sent; a run can take one offline, out of paper or with its cover open, and back online.
package stubserver;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkPrinters {

    public enum State { ONLINE, OFFLINE, PAPER_EMPTY, COVER_OPEN }

    /** One ticket as the printer received it: the text it was sent, each command, the raster images. */
    public static final class Ticket {
        public final String text;
        public final List<String> commands;
        public final List<Bitmap> images;

        public Ticket(String text, List<String> commands, List<Bitmap> images) {
            this.text = text;
            this.commands = commands;
            this.images = images;
        }
    }

    public static final class Device {
        public final String kind;
        public final String name;
        public final String address;
        public final String mac;
        private volatile State state = State.ONLINE;
        private final List<Ticket> printed = new CopyOnWriteArrayList<>();

        Device(String kind, String name, String address, String mac) {
            this.kind = kind;
            this.name = name;
            this.address = address;
            this.mac = mac;
        }

        /** A printer that is off the network answers no search and takes no connection. */
        public boolean isReachable() {
            return state != State.OFFLINE;
        }

        public State getState() {
            return state;
        }

        public List<Ticket> getPrinted() {
            return printed;
        }

        /** Takes a ticket when it is ready to print; returns false, printing nothing, when it is not. */
        public boolean print(Ticket ticket) {
            if (state != State.ONLINE) return false;
            printed.add(ticket);
            return true;
        }
    }

    private static final List<Device> devices = new CopyOnWriteArrayList<>();

    private NetworkPrinters() {
    }

    /** The printers of a data file's "printers" list, in place of any loaded before. */
    public static void load(JsonArray printers) {
        devices.clear();
        if (printers == null) return;
        for (JsonElement element : printers) {
            JsonObject printer = element.getAsJsonObject();
            String address = printer.get("address").getAsString();
            // A device's MAC address, when the data file gives none, follows from its IP address.
            String mac = printer.has("mac") ? printer.get("mac").getAsString() : macFor(address);
            devices.add(new Device(printer.get("kind").getAsString().toLowerCase(Locale.US),
                    printer.get("name").getAsString(), address, mac));
        }
    }

    private static String macFor(String address) {
        StringBuilder mac = new StringBuilder("00:11:62");
        for (String part : address.split("\\.")) {
            if (mac.length() < 17) mac.append(String.format(Locale.US, ":%02X", Integer.parseInt(part) & 0xff));
        }
        while (mac.length() < 17) mac.append(":00");
        return mac.toString();
    }

    public static List<Device> all() {
        return new ArrayList<>(devices);
    }

    /** The reachable printers of one kind, as a network search finds them. */
    public static List<Device> search(String kind) {
        List<Device> found = new ArrayList<>();
        for (Device device : devices) {
            if (device.kind.equals(kind) && device.isReachable()) found.add(device);
        }
        return found;
    }

    /** The printer of this kind at this address, or null. */
    public static Device at(String kind, String address) {
        for (Device device : devices) {
            if (device.kind.equals(kind) && device.address.equals(address)) return device;
        }
        return null;
    }

    public static Device named(String name) {
        for (Device device : devices) {
            if (device.name.equalsIgnoreCase(name)) return device;
        }
        throw new IllegalArgumentException("No printer named " + name);
    }

    /** Sets a printer's state by name: online, offline, paper (out of paper) or cover (cover open). */
    public static Device setState(String name, String state) {
        Device device = named(name);
        switch (state.toLowerCase(Locale.US)) {
            case "online": device.state = State.ONLINE; break;
            case "offline": device.state = State.OFFLINE; break;
            case "paper": device.state = State.PAPER_EMPTY; break;
            case "cover": device.state = State.COVER_OPEN; break;
            default: throw new IllegalArgumentException("Unknown printer state " + state);
        }
        return device;
    }
}
