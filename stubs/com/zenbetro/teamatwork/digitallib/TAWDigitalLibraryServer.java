// Stand-in for the digital library server (not part of diglib): keeps the library in memory
// and serves it over RMI on localhost.
package com.zenbetro.teamatwork.digitallib;

import com.zenbetro.digitallib.datamodel.ElementNotChangedException;
import com.zenbetro.digitallib.datamodel.ElementNotCreatedException;
import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.ElementNotRemovedException;
import com.zenbetro.digitallib.datamodel.LibraryCategory;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.digitallib.datamodel.LibraryResource;
import com.zenbetro.digitallib.datamodel.LibraryRoot;
import com.zenbetro.workflow.baseobjects.AppContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class TAWDigitalLibraryServer implements TAWDigitalLibraryRemote {

    public static final String NAME = "TAWDigitalLibrary";

    private TreeMap elements = new TreeMap();
    private TreeMap data = new TreeMap();
    private long lastId = 0;

    public TAWDigitalLibraryServer() {
        LibraryRoot root = new LibraryRoot();
        root.setElementName("Library");
        root.setElementLibraryId(++lastId);
        elements.put(new Long(lastId), root);
    }

    // exports a new library in a registry on localhost at port, under NAME
    public static void start(int port) throws RemoteException {
        System.setProperty("java.rmi.server.hostname", "localhost");
        RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int p) throws IOException {
                return new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
            }
        };
        TAWDigitalLibraryServer server = new TAWDigitalLibraryServer();
        Registry registry = LocateRegistry.createRegistry(port, null, loopback);
        registry.rebind(NAME, UnicastRemoteObject.exportObject(server, 0, null, loopback));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
        start(port);
        System.out.println("Digital library stand-in at rmi://localhost:" + port + "/" + NAME);
    }

    private LibraryElement find(long id) throws ElementNotFoundException {
        LibraryElement le = (LibraryElement) elements.get(new Long(id));
        if (le == null) {
            throw new ElementNotFoundException("Element " + id + " not found");
        }
        return le;
    }

    public synchronized LibraryRoot getLibraryRoot(AppContext context) {
        return (LibraryRoot) elements.get(new Long(1));
    }

    public synchronized LibraryElement getLibraryElement(long id, AppContext context) throws ElementNotFoundException {
        return find(id);
    }

    public synchronized LibraryElement[] getElementChildrenElements(long id, AppContext context) throws ElementNotFoundException {
        find(id);
        Vector children = new Vector();
        Iterator it = elements.values().iterator();
        while (it.hasNext()) {
            LibraryElement le = (LibraryElement) it.next();
            if (le.getElementParentId() == id) {
                children.add(le);
            }
        }
        return (LibraryElement[]) children.toArray(new LibraryElement[children.size()]);
    }

    public synchronized long resolveInternalLink(long id, AppContext context) throws ElementNotFoundException {
        LibraryElement le = find(id);
        if (!(le instanceof LibraryIntPointer)) {
            throw new ElementNotFoundException("Element " + id + " is not an internal link");
        }
        return ((LibraryIntPointer) le).getResourceReferenceId();
    }

    public synchronized byte[] getLibraryElementData(long id, long offset, int length, AppContext context) throws ElementNotFoundException {
        find(id);
        byte[] d = (byte[]) data.get(new Long(id));
        if (d == null || offset >= d.length) {
            return new byte[0];
        }
        byte[] part = new byte[(int) Math.min(length, d.length - offset)];
        System.arraycopy(d, (int) offset, part, 0, part.length);
        return part;
    }

    public synchronized void setLibraryElementData(long id, byte[] bytes, int offset, int length, AppContext context) throws ElementNotFoundException, ElementNotChangedException {
        data.remove(new Long(id));
        addLibraryElementData(id, bytes, offset, length, context);
    }

    public synchronized void addLibraryElementData(long id, byte[] bytes, int offset, int length, AppContext context) throws ElementNotFoundException, ElementNotChangedException {
        if (!(find(id) instanceof LibraryResource)) {
            throw new ElementNotChangedException("Element " + id + " holds no data");
        }
        byte[] old = (byte[]) data.get(new Long(id));
        if (old == null) {
            old = new byte[0];
        }
        byte[] d = new byte[old.length + length];
        System.arraycopy(old, 0, d, 0, old.length);
        System.arraycopy(bytes, offset, d, old.length, length);
        data.put(new Long(id), d);
    }

    public synchronized long createLibraryElement(LibraryElement element, long parentId, AppContext context) throws ElementNotCreatedException {
        if (!(elements.get(new Long(parentId)) instanceof LibraryCategory)) {
            throw new ElementNotCreatedException("Category " + parentId + " not found");
        }
        element.setElementLibraryId(++lastId);
        element.setElementParentId(parentId);
        elements.put(new Long(lastId), element);
        return lastId;
    }

    public synchronized void modifyLibraryElement(LibraryElement element, long parentId, AppContext context) throws ElementNotFoundException, ElementNotChangedException {
        find(element.getElementLibraryId());
        if (!(elements.get(new Long(parentId)) instanceof LibraryCategory)) {
            throw new ElementNotChangedException("Category " + parentId + " not found");
        }
        element.setElementParentId(parentId);
        elements.put(new Long(element.getElementLibraryId()), element);
    }

    public synchronized void removeLibraryElement(long id, AppContext context) throws ElementNotFoundException, ElementNotRemovedException {
        if (find(id) instanceof LibraryRoot) {
            throw new ElementNotRemovedException("The root can not be removed");
        }
        LibraryElement[] children = getElementChildrenElements(id, context);
        for (int i = 0; i < children.length; i++) {
            removeLibraryElement(children[i].getElementLibraryId(), context);
        }
        elements.remove(new Long(id));
        data.remove(new Long(id));
    }
}
