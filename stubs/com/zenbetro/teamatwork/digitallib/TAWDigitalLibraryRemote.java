// Stand-in for the digital library server's RMI interface (not part of diglib).
package com.zenbetro.teamatwork.digitallib;

import com.zenbetro.digitallib.datamodel.ElementNotChangedException;
import com.zenbetro.digitallib.datamodel.ElementNotCreatedException;
import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.ElementNotRemovedException;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.digitallib.datamodel.LibraryRoot;
import com.zenbetro.workflow.baseobjects.AppContext;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TAWDigitalLibraryRemote extends Remote {

    LibraryRoot getLibraryRoot(AppContext context) throws RemoteException;

    LibraryElement getLibraryElement(long id, AppContext context) throws RemoteException, ElementNotFoundException;

    LibraryElement[] getElementChildrenElements(long id, AppContext context) throws RemoteException, ElementNotFoundException;

    // the id of the element that an internal link points to
    long resolveInternalLink(long id, AppContext context) throws RemoteException, ElementNotFoundException;

    // at most length bytes from offset; an empty array past the end
    byte[] getLibraryElementData(long id, long offset, int length, AppContext context) throws RemoteException, ElementNotFoundException;

    // replaces the element's data with length bytes of data from offset
    void setLibraryElementData(long id, byte[] data, int offset, int length, AppContext context) throws RemoteException, ElementNotFoundException, ElementNotChangedException;

    // appends length bytes of data from offset to the element's data
    void addLibraryElementData(long id, byte[] data, int offset, int length, AppContext context) throws RemoteException, ElementNotFoundException, ElementNotChangedException;

    // stores a new element under the category parentId and returns its id
    long createLibraryElement(LibraryElement element, long parentId, AppContext context) throws RemoteException, ElementNotCreatedException;

    // writes an existing element back under the category parentId
    void modifyLibraryElement(LibraryElement element, long parentId, AppContext context) throws RemoteException, ElementNotFoundException, ElementNotChangedException;

    // removes an element with everything below it
    void removeLibraryElement(long id, AppContext context) throws RemoteException, ElementNotFoundException, ElementNotRemovedException;
}
