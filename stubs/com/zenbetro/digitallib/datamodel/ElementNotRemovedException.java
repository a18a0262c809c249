// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

public class ElementNotRemovedException extends Exception {

    public ElementNotRemovedException(String message) {
        super(message);
    }
}
