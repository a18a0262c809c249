/*
 * Wraps one remote library server and one AppContext, and passes that context to each server call,
 * so callers give only ids and elements. Reads, creates, edits and removals go straight to the
 * server. generateChildrenElements turns a category's children into proxies through
 * TempDigitalLibraryElements. deleteLibraryElementAndSource combines one lookup with up to two
 * removals, and two small helpers repair file names and record documents on a task.
 */
package com.zenbetro.diglib;

import com.zenbetro.digitallib.datamodel.ElementNotChangedException;
import com.zenbetro.digitallib.datamodel.ElementNotCreatedException;
import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.ElementNotRemovedException;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.teamatwork.digitallib.TAWDigitalLibraryRemote;
import com.zenbetro.workflow.baseobjects.AppContext;
import com.zenbetro.workflow.baseobjects.ExtendedTask;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The digital library as one session sees it: the server and the context of its calls.
 */
public class DigitalLibraryManipulator {

    /**
     * Assigned only in the constructor, so every call made through one manipulator reaches the
     * same server with the same context.
     */
    private TAWDigitalLibraryRemote server;
    private AppContext context;

    public DigitalLibraryManipulator(TAWDigitalLibraryRemote server, AppContext context) {
        this.server = server;
        this.context = context;
    }

    public TAWDigitalLibraryRemote getServer() {
        return server;
    }

    public AppContext getContext() {
        return context;
    }

    public LibraryElement getLibraryElement(long id) throws RemoteException, ElementNotFoundException {
        return server.getLibraryElement(id, context);
    }

    /**
     * The children of a category as ProxyDigitalLibraryElement, made as TempDigitalLibraryElements makes them
     */
    public Vector generateChildrenElements(long categoryId) throws IOException, ElementNotFoundException {
        // The server returns whole elements, but only each child's id is passed on below.
        LibraryElement[] children = server.getElementChildrenElements(categoryId, context);
        TempDigitalLibraryElements temp = new TempDigitalLibraryElements();
        // Set before the first add, because the adds receive only ids and have to reach the
        // library through this manipulator.
        temp.manip = this;
        for (int i = 0; i < children.length; i++) {
            temp.addLibraryElement(children[i].getElementLibraryId());
        }
        // The tests show the list kept in name order: an added "bb file" lands between "b file"
        // and "c link".
        return temp.getChildren();
    }

    // creates the element under parentId and returns its id
    public long addLibraryElement(LibraryElement element, long parentId) throws RemoteException, ElementNotCreatedException {
        // The returned value is the id the server gave the new element; tests rely on it to
        // address the element afterwards.
        return server.createLibraryElement(element, parentId, context);
    }

    // writes the element back under parentId
    public void modifiedLibraryElement(LibraryElement element, long parentId)
            throws RemoteException, ElementNotFoundException, ElementNotChangedException, ElementNotCreatedException {
        server.modifyLibraryElement(element, parentId, context);
    }

    public void removeLibraryElement(long id) throws RemoteException, ElementNotFoundException, ElementNotRemovedException {
        server.removeLibraryElement(id, context);
    }

    /**
     * Removes the element and, for an internal link, the element it points to
     */
    public void deleteLibraryElementAndSource(long id) throws RemoteException {
        // The element is read before it is removed, because the pointer's target id can no longer
        // be read once it is gone. Not-found and not-removed errors are printed and swallowed,
        // while RemoteException reaches the caller. If the link's removal fails, its target is
        // left alone; if the target's removal fails, the link stays removed.
        try {
            LibraryElement le = getLibraryElement(id);
            removeLibraryElement(id);
            // Resources, categories and other kinds remove only themselves.
            if (le instanceof LibraryIntPointer) {
                removeLibraryElement(((LibraryIntPointer) le).getResourceReferenceId());
            }
        } catch (ElementNotFoundException e) {
            e.printStackTrace();
        } catch (ElementNotRemovedException e) {
            e.printStackTrace();
        }
    }

    public String needConvert(String fileName) {
        return EditNodeSettings.convertUTF8String(fileName);
    }

    // records the document on the task under assign
    public void assignDLibDocs(ExtendedTask task, int assign, long docId) {
        // The assign value selects the task's document slot; UploaderServletTest reads the
        // document back with task.getDocuments(2).
        task.addDocument(assign, docId);
    }
}
