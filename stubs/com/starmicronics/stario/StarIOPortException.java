// Stand-in for Star Micronics StarIO (a printer device SDK, not served): the SDK's port exception.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
