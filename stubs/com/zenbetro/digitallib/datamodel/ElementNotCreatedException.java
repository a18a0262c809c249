// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

public class ElementNotCreatedException extends Exception {

    public ElementNotCreatedException(String message) {
        super(message);
    }
}
