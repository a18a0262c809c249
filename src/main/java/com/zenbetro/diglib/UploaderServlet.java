/*
 * Handles a multipart form post that creates or edits a digital-library element (a resource with
 * optional file content, an external link, a category or an issue) through the
 * DigitalLibraryManipulator kept in the session under "manip", then answers with a small HTML page
 * whose script refreshes or redirects the window that opened the form. doPost reads every form
 * field into a Properties table, fills an EditNodeSettings bean from it and branches on the node
 * type. A node id of -1 means a new element; any other id loads the existing element first.
 * Failure paths write a page through sendError and return at once. After a save, session
 * attributes choose the final page, and each page rebuilds the application base URL by cutting
 * UPLOAD_SERVLET_PATH off the request URL.
 */
package com.zenbetro.diglib;

import com.zenbetro.digitallib.datamodel.ElementNotChangedException;
import com.zenbetro.digitallib.datamodel.ElementNotCreatedException;
import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.LibraryCategory;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.digitallib.datamodel.LibraryExtPointer;
import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.digitallib.datamodel.LibraryIssue;
import com.zenbetro.digitallib.datamodel.LibraryResource;
import com.zenbetro.digitallib.riew.RIEWCategory;
import com.zenbetro.digitallib.riew.RIEWExternal;
import com.zenbetro.digitallib.riew.RIEWIssue;
import com.zenbetro.digitallib.riew.RIEWResource;
import com.zenbetro.teamatwork.digitallib.TAWDigitalLibraryRemote;
import com.zenbetro.workflow.baseobjects.ExtendedTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/*
 * File uploader servlet.
 */
public class UploaderServlet extends HttpServlet {

	/**
	 * Tail of the request URL that is cut off to get the application base: its 8 characters are
	 * removed from the end, so the request URL must end with exactly this text for the page and
	 * script links to point at the right place.
	 */
	private static final String UPLOAD_SERVLET_PATH = "/upload/";

	/**
	 * Runs in a fixed order: check the session, parse the multipart body, collect fields, build
	 * the settings bean, save the element for its node type, then pick the answer page. The
	 * element's id ends up in elementID, which is the settings node id for edits and the id
	 * returned by addLibraryElement for new elements.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
        // The manipulator must have been put in the session earlier; a missing or foreign object
        // yields an error page rather than a ClassCastException.
        Object profManObj = request.getSession(true).getAttribute("manip");
        if (!(profManObj instanceof DigitalLibraryManipulator)) {
        	sendError(request, response, "Session is over. The element is not written", null);
        	return;
        }
        DigitalLibraryManipulator manip = (DigitalLibraryManipulator)profManObj;
        // The manipulator's server is also used directly below to stream file content, so a null
        // server stops the request before anything is parsed.
        TAWDigitalLibraryRemote digitalLib = manip.getServer();
		if (digitalLib == null) {
			sendError(request, response, "Digital Library not set up.");
			return;
		}

		// UTF-8 header encoding makes non-ASCII field names and uploaded file names decode
		// correctly.
		DiskFileUpload dfu = new DiskFileUpload();
		// Set UTF8 encoding
		dfu.setHeaderEncoding("UTF-8");
	    // Parse the request

        List items;
        // A body that cannot be parsed, for example one that is not multipart, sends the browser
        // to the context root with no error page.
        try {
            items = dfu.parseRequest(request);
        } catch (FileUploadException e) {
        	response.sendRedirect(request.getContextPath());
            return;
        }

        // Process the uploaded items
        Properties properties = new Properties();
        FileItem uploadedFileItem = null;
        // Plain text is only a default; every success and error path resets the type to text/html
        // before writing.
        response.setContentType("text/plain; charset=utf-8");

        // File parts and plain fields are separated here, and only the file part named "fileName"
        // is kept.
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            FileItem fitem = (FileItem)iter.next();
            if (!fitem.isFormField()) {
                if ("fileName".equals(fitem.getFieldName()))
                    if (fitem.getSize() > 0) {
                        // An empty file part (size 0) is ignored, so editing an element without
                        // choosing a new file keeps its stored content; if several non-empty parts
                        // share the name, the last one wins.
                        uploadedFileItem = fitem;
                    }            
            }
            //the field is not a file so it can be read as a form field
            else
            {
                // Field bytes are decoded as UTF-8; a field name sent twice keeps only its last
                // value.
                properties.setProperty(fitem.getFieldName(), new String(fitem.get(),"UTF-8"));
            }
        }
        String parentID = properties.getProperty("categoryID");
        String riostype = properties.getProperty("riostype");
        String invest = properties.getProperty("invest");
        String selectedClient = properties.getProperty("selectedClient");
        String assign = properties.getProperty("assign");
        String deleteOld = properties.getProperty("deleteOld");
        String dep =properties.getProperty("dep");
    	
        // The start date is used only as the creation date of new elements.
        String startDate = properties.getProperty("startDate");
        Date parsedDate=null;
        // A missing date (parse of null throws) or text not in yyyy/MM/dd form falls back to the
        // current time instead of failing the upload.
        try {
	 	   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	 	   parsedDate = dateFormat.parse(startDate);
        }catch (Exception e){
        	parsedDate=new Date();
        }
        // typeID stays -1 for a missing, empty or "b" riostype and for text that is not a whole
        // number; "7" gives 7, "7a" leaves -1.
        int typeID = -1;
        if (riostype==null || riostype.equals("b") || riostype.equals("")) {
            
            } else {
            try {

                typeID = Integer.parseInt(riostype);
            } catch (Exception e) {
            }
            }



        Vector attrIDs = null;
            
        HashMap map = null;
        if (attrIDs!=null){
            map=
                new HashMap();
            for (int i = 0; i < attrIDs.size(); i++){
                String attID = (String)attrIDs.get(i);
                String attValue = properties.getProperty(attID);
                if (attValue != null)
                    map.put(attID,attValue);
            }    
        }

        // Bean properties are copied from the matching form fields; any exception here ends the
        // request with an error page showing the cause.
        EditNodeSettings settings = new EditNodeSettings();
        try {
            HttpBeanUtils.populateJavaBean(settings,properties);
        } catch (Exception e1) {
            e1.printStackTrace();
            sendError(request, response, "Bean Loading failed.", e1);
            return;
        }

        settings.convertUtf8Strings();   	
        
        // elementID is replaced by the new id whenever an element is created, so later pages can
        // select the saved element.
        long elementID =settings.getNodeId(); 
        Date now = new Date();
        // Resource branch: the only one that also stores uploaded file content.
        if (settings.getNodeType()==EditNodeSettings.NODE_TYPE_RESOURCE){
        	//its a resource
            LibraryResource r;
        	// A node id of -1 marks a new element; any other value is the library id of the
        	// element being edited.
        	if (settings.getNodeId()!=-1) {
                //existing element: loads it
                try {
                    long targetElement = settings.getNodeId();
                    LibraryElement le;
                    try {
                        le =  manip.getLibraryElement(targetElement);
                    } catch (RemoteException e) {
                        sendError(request, response, "Digital Library connection failed.");
                        return;
                    }
				    // RIEWResource is tested first so the richer type is kept; any other element
				    // type is refused.
				    if (le instanceof RIEWResource)
				        r = (RIEWResource) le;
				    else if (le instanceof LibraryResource)
				        r = (LibraryResource) le;
				    else {
				        sendError(request, response, "Edited element not a resource.");
				        return;
				    }
			    } catch (ElementNotFoundException e) {
                    sendError(request, response, "Edited element could not be loaded.", e);
                    return;
                }
			} else {        		
        		// A riostype that is present and not "b" picks the RIEW variant; an empty string
        		// also picks it here, even though typeID treats it like "b".
        		if (riostype !=null && !riostype.equals("b"))
            		r = new RIEWResource();
				else
					r =new LibraryResource();
				// The creation date is set only when the element is new, so editing keeps the
				// stored creation date.
				r.setElementCreation(parsedDate);
        	}
            //set description, author, last modified
			r.setElementDescription(settings.getDescription());
			r.setElementAuthor(settings.getAuthor());
			// The last-modified time is the request time, not the submitted start date.
			r.setElementLastModified(now);
			// write it to the digital library
            r.setElementName(settings.getName());
            // File metadata is set only when a non-empty file arrived; otherwise the element keeps
            // its previous file fields.
            if (uploadedFileItem != null) {
                r.setFileContentType(uploadedFileItem.getContentType());
                r.setFileLength(uploadedFileItem.getSize());
                String fname = manip.needConvert(uploadedFileItem.getName());
 				//keep only the part after the last backslash
 				fname = fname.substring(fname.lastIndexOf('\\') + 1);
                // Browsers that send a full Windows path give names like C:\docs\a.pdf, which
                // becomes a.pdf; without a backslash lastIndexOf is -1 and the whole name is kept,
                // while forward slashes are not stripped.
                r.setFileName(fname);
            }

            // A missing or non-numeric categoryID makes Long.parseLong throw, which the catch
            // turns into an error page.
            if (settings.getNodeId()!=-1) {
                try {
                    manip.modifiedLibraryElement(r,Long.parseLong(parentID));
                } catch (Exception e) {
                    sendError(request, response, "Could not modify the resource element.", e);
                    return;
                }
            } else {
                // The new element's parent id must be set before addLibraryElement, and the
                // returned id is written back into the element because the content upload below
                // reads it from there.
                r.setElementParentId(settings.getNodeParent());
                try {
                	long newId = manip.addLibraryElement(r,Long.parseLong(parentID));
                    r.setElementLibraryId(newId);
                    elementID=newId;
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError(request, response, "Could not create the resource element.", e);
                    return;
                }
            }
            // saves the uploaded file's content
    		if (uploadedFileItem != null) {
		        // Content is sent in chunks of up to 8192 bytes: a 20000-byte file is sent as
		        // 8192, 8192 and 3616 bytes.
		        byte[] buffer = new byte[8192];
                InputStream is = uploadedFileItem.getInputStream();
                long id = r.getElementLibraryId();
                try {
	                // A zero-length set call goes first, the first chunk is also sent with set,
	                // and every later chunk with add, so chunks are stored in the order they are
	                // read.
	                digitalLib.setLibraryElementData(id, new byte[0], 0, 0, manip.getContext());
                    int c = is.read(buffer);
                    digitalLib.setLibraryElementData(id, buffer, 0, c, manip.getContext());
                    c = is.read(buffer);
                    // The loop stops when read returns -1 at end of stream (or 0).
                    while (c > 0) {
                        digitalLib.addLibraryElementData(id, buffer, 0, c, manip.getContext());
                        c = is.read(buffer);
                    }
                } catch (ElementNotFoundException e) {
                	e.printStackTrace();
                    sendError(request, response, "Could not save the uploaded file.", e);
                    return;
                } catch (ElementNotChangedException e) {
                    e.printStackTrace();
                	sendError(request, response, "Could not save the uploaded file.", e);
                    return;
                } finally {
                    try {
                        // Close failures are ignored so they cannot replace the outcome of the
                        // upload.
                        is.close();
                    } catch (Exception e) {
                    }
                }
			}
            // A non-empty assign field links the saved resource to the task held in the session
            // and writes its own answer page, skipping the common ending below.
            if (assign!=null && !assign.equals("")){
                // deleteOld must be a library id; text that is not a number throws
                // NumberFormatException, which is not caught here.
                if (deleteOld!=null && !deleteOld.equals(""))
                	manip.deleteLibraryElementAndSource(Long.parseLong(deleteOld));
            	response.setContentType("text/html; charset=utf-8");
                // The task comes from the session attribute ResultsTask and is passed to
                // assignWrite.
                ExtendedTask ex= (ExtendedTask)request.getSession(true).getAttribute("ResultsTask");
                assignWrite(response.getWriter(),assign,request,r.getElementLibraryId(),ex,manip,dep);
                return;
            }
        } else if (settings.getNodeType()==EditNodeSettings.NODE_TYPE_EXT_LINK){
            //external link
            long targetElement = settings.getNodeId();
                
                // External link branch: loads and checks the edited element like the resource
                // branch, or creates a RIEW or plain pointer chosen by riostype.
                LibraryElement l;
                LibraryExtPointer extPointer;

                if (settings.getNodeId()!=-1) {
                    try {
                        l =  manip.getLibraryElement(targetElement);
                        if (l instanceof RIEWExternal)
                        	extPointer = (RIEWExternal) l;
                        else if (l instanceof LibraryExtPointer)
                            extPointer = (LibraryExtPointer) l;
                        else {
                            sendError(request, response, "Edited element not a link.");
                            return;
                        }
                    } catch (RemoteException e) {
                        sendError(request, response, "Digital Library connection failed.");
                        return;
                    } catch (ElementNotFoundException el) {
                    	sendError(request, response, "Digital Library Element not found.");
                        return;
					}
                } else {
				    if (riostype!=null && !riostype.equals("b"))
						extPointer = new RIEWExternal();
					else
						extPointer = new LibraryExtPointer();
				}
				extPointer.setElementName(settings.getName());
				extPointer.setElementDescription(settings.getDescription());
				extPointer.setElementAuthor(settings.getAuthor());
				// Unlike the resource branch, the creation date is overwritten with the submitted
				// date for existing links too.
				extPointer.setElementCreation(parsedDate);
				extPointer.setElementParentId(settings.getNodeParent());
				// The link's target URL is taken from the settings bean's target URL.
				extPointer.setResourceOriginalLocation(settings.getTargetUrl());
				try {
					// New links parse categoryID as an int; a non-numeric or out-of-range value
					// throws inside the inner try and is reported as a failed upload.
					if (settings.getNodeId()==-1){
						try {
							long id = manip.addLibraryElement(extPointer,Integer.parseInt(parentID));
							elementID=id;
						} catch(Exception exc){
							exc.printStackTrace();
							sendError(request, response, "Could not upload this ext link.", exc);
							return;
						}
					}
					else {
						try {
						// Edits parse the parent as a long and report both not-changed and
						// not-found as a failed save.
						manip.modifiedLibraryElement(extPointer,Long.parseLong(parentID));
						} catch (ElementNotChangedException e) {
	                        e.printStackTrace();
		                	sendError(request, response, "Could not save the uploaded file.", e);
			                return;
			            } catch (ElementNotFoundException e) {
                        	e.printStackTrace();
			                sendError(request, response, "Could not save the uploaded file.", e);
                            return;
                        }
					}
                } catch (ElementNotCreatedException elNCE){
                    sendError(request, response, "Could not upload this ext link.", elNCE);
                    return;
                }catch (RemoteException exc){
                	sendError(request, response, "Could not upload this ext link.", exc);
                    return;
                }
        } else if (settings.getNodeType()==EditNodeSettings.NODE_TYPE_CATEGORY){
	        //edited element is a category
		    try {
				LibraryCategory cat;
				// An existing category is loaded and type-checked; a new category is created as a
				// RIEWCategory whatever riostype says.
				if (settings.getNodeId()!=-1) {
					//existing element: loads it
					try {
						long targetElement = settings.getNodeId();
                        LibraryElement le;
                        try {
                            le =  manip.getLibraryElement(targetElement);
                        } catch (RemoteException e) {
                            sendError(request, response, "Digital Library connection failed.");
                            return;
                        }
						if (le instanceof RIEWCategory)
							cat = (RIEWCategory) le;
						else if (le instanceof LibraryCategory)
							cat = (LibraryCategory) le;
						else {
						    sendError(request, response, "Edited element not a resource.");
						    return;
						}
					} catch (ElementNotFoundException e) {
	                    sendError(request, response, "Edited element could not be loaded.", e);
	                    return;
	                }
				} else
					cat = new RIEWCategory();
				
				// Categories carry only name, description and parent; author and dates are not set
				// in this branch.
				cat.setElementName(settings.getName());
				cat.setElementDescription(settings.getDescription());
				cat.setElementParentId(settings.getNodeParent());
				try {
                    // Integer.parseInt failures here are not among the caught exceptions and
                    // propagate out of doPost.
                    if (settings.getNodeId()!=-1) 
                    	manip.modifiedLibraryElement(cat,Integer.parseInt(parentID));
	                else {
	                	long id = manip.addLibraryElement(cat,Integer.parseInt(parentID));
	                	elementID=id;
	                }
                } catch (ElementNotCreatedException elNCE){
                    sendError(request, response, "Could not upload this ext link.", elNCE);
                    return;
                }catch (ElementNotFoundException elNCE){
                    sendError(request, response, "Could not upload this ext link.", elNCE);
                    return;
                }catch (RemoteException exc){
                	sendError(request, response, "Could not upload this ext link.", exc);
                    return;
                }
	        } catch(ElementNotChangedException encExc){
	        	sendError(request, response, "Could not modify the category element.", encExc);
	        	return;
	        }
        } else if (settings.getNodeType()==4){
              //issue
            long targetElement = settings.getNodeId();
                
            // Node type 4 is handled as an issue, built the same way as an external link.
            LibraryElement l;
            LibraryIssue issue;

            if (settings.getNodeId()!=-1) {
                try {
                    l =  manip.getLibraryElement(targetElement);
                    if (l instanceof RIEWIssue)
                        issue = (RIEWIssue) l;
                    else if (l instanceof LibraryIssue)
                        issue = (LibraryIssue) l;
                    else {
                        sendError(request, response, "Edited element not a issue.");
                        return;
                    }
                } catch (RemoteException e) {
                    sendError(request, response, "Digital Library connection failed.");
                    return;
                } catch (ElementNotFoundException el) {
                    sendError(request, response, "Digital Library Element not found.");
                    return;
                }
            } else {
                // As for resources, a riostype present and not "b" picks RIEWIssue.
                if (riostype!=null && !riostype.equals("b"))
                    issue = new RIEWIssue();
                else
                    issue = new LibraryIssue();
            }
            issue.setElementName(settings.getName());
            issue.setElementDescription(settings.getDescription());
            issue.setElementAuthor(settings.getAuthor());
			// Creation date only on new issues, while the last-modified time is refreshed on every
			// save.
			if (settings.getNodeId()==-1) 
                issue.setElementCreation(parsedDate);
            issue.setElementLastModified(new Date());
            issue.setElementParentId(settings.getNodeParent());
                
            try {
                // New issues are added with an int parent id, edits are saved with a long one.
                if (settings.getNodeId()==-1){
                    try {
                        long id = manip.addLibraryElement(issue,Integer.parseInt(parentID));
                        elementID=id;
                    } catch(Exception exc){
                        exc.printStackTrace();
                        sendError(request, response, "Could not create the issue element.", exc);
                        return;
                    }
                }
                else {
                    try {
                        manip.modifiedLibraryElement(issue,Long.parseLong(parentID));
                    } catch (ElementNotChangedException e) {
                        e.printStackTrace();
                        sendError(request, response, "Could not save the uploaded file.", e);
                        return;
                    } catch (ElementNotFoundException e) {
                        e.printStackTrace();
                        sendError(request, response, "Could not save the uploaded file.", e);
                        return;
                    }
                }
            } catch (ElementNotCreatedException elNCE){
                sendError(request, response, "Could not upload this ext link.", elNCE);
                return;
            }catch (RemoteException exc){
                sendError(request, response, "Could not upload this ext link.", exc);
                return;
            }
        	
        } else if (settings.getNodeType()==EditNodeSettings.NODE_TYPE_INT_LINK){
          //new for internal relation
        	LibraryIntPointer intPointer= new LibraryIntPointer();
        	// No id is assigned in this branch, so elementID keeps the node id from the settings.
        	intPointer.setElementName(settings.getName());
        	intPointer.setElementDescription(settings.getDescription());
        	intPointer.setElementAuthor(settings.getAuthor());
        	intPointer.setElementCreation(parsedDate);
        	intPointer.setElementParentId(settings.getNodeParent());
        	intPointer.setResourceReferenceId(settings.getTargetId());
            
            //the internal pointer is built but not stored
        }
		//if we got here everything went fine. Removes the old element and reports the success to the client.
        if (deleteOld!=null && !deleteOld.equals(""))
        	manip.deleteLibraryElementAndSource(Long.parseLong(deleteOld));
        // Common ending for every branch that did not return: choose and write the answer page.
        response.setContentType("text/html; charset=utf-8");
		// Without a selectedLE field the edited node id is used, which is -1 for a new element.
		String selectedLE = properties.getProperty("selectedLE");
		if ( selectedLE == null)
		    selectedLE = String.valueOf(settings.getNodeId());
		// The mere presence of a flag field switches the answer to the move page with
		// movedElement.
		String flag = properties.getProperty("flag");
		String movedElement = properties.getProperty("movedElement");
        // A one-time redirect stored in the session takes priority over every other answer; it is
        // removed before redirecting so it applies to one upload only.
        String redirectAfterUpload = (String)request.getSession(true).getAttribute("redirectAfterUpload");
        
        if (redirectAfterUpload != null) {
            request.getSession(true).removeAttribute("redirectAfterUpload");
            response.sendRedirect(request.getContextPath()+"/"+redirectAfterUpload);
            return;
        }
        
         // When the session holds a temporary-documents list, the saved id is added to it and the
         // answer updates that list instead of the library frame.
         Object isTemp =request.getSession(true).getAttribute("DocsTempChildren");
         if (isTemp!=null){
        	 TempDigitalLibraryElements temp = (TempDigitalLibraryElements)isTemp;
			 try {
				 // Failures while adding to the temporary list are ignored so the answer page is
				 // still written.
				 temp.addLibraryElement(elementID);
			 }catch (Exception e){
				 
			 }
			 // This second one-time redirect is also removed from the session before use and gets
			 // the saved id appended as selectedItem.
			 redirectAfterUpload = (String)request.getSession(true).getAttribute("redirectAfterUploadTemp");
			 if (redirectAfterUpload != null) {
             	request.getSession(true).removeAttribute("redirectAfterUploadTemp");
             	written(response.getWriter(),request,"opener.location.href='"+request.getContextPath()+"/"+redirectAfterUpload+"&selectedItem="+elementID+"';");
                 return;
             }
        	 // With no temporary redirect stored, the opener is sent to the temporary-documents
        	 // page.
        	 written(response.getWriter(),request);
         }else{
			// flag absent: refresh the library frame at selectedLE; flag present: show the move
			// tree for movedElement.
			if (flag==null)
            	writePerformed(response.getWriter(),settings,request,selectedLE,true,parentID,invest,selectedClient);
        	else
        		writePerformed(response.getWriter(),settings,request,movedElement,false,parentID,invest,selectedClient);
         }
	}

    /**
     * Message-only shortcut for the full sendError.
     */
    protected final void sendError(HttpServletRequest request, HttpServletResponse response, String errorMessage) throws IOException {
        sendError(request, response, errorMessage, null);
    }

    /**
     * Exception-only shortcut for the full sendError.
     */
    protected final void sendError(HttpServletRequest request, HttpServletResponse response, Throwable error) throws IOException {
        sendError(request, response, null, error);
    }
    
    /**
     * Writes an HTML error page with the message, the escaped exception text and its stack trace,
     * and a link that closes the window.
     */
    protected final void sendError(HttpServletRequest request, HttpServletResponse response, String errorMessage, Throwable error) throws IOException {
        // If nothing has been committed yet, reset drops any buffered output and headers so the
        // error page stands alone; once committed, the page is appended to what was already sent.
        if (!response.isCommitted()) {
			response.reset();
			response.setContentType("text/html; charset=utf-8");
		}
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("  <head>");
        out.println("    <title>Error</title>");
        String url = request.getRequestURL().toString();
        // A request URL ending in /app/upload/ loses its last 8 characters and ends in /app, the
        // base for the script include.
        url = url.substring(0, url.length()-UPLOAD_SERVLET_PATH.length());
        out.println("    <script type=\"text/javascript\" src=\""+url+"/commonFunctions.js\"></script>");
        out.println("  </head>");
        out.println("  <body>");
        out.println("    <div style='font-size: 14px; font-family: Arial, Helvetica, sans-serif; font-weight : bold; font-variant : normal; font-style : italic; color: black;'>");
        out.println("      An error occured while uploading the file.");
        out.println("    </div>");
		// A null or empty message writes no message block.
		if (errorMessage!=null && errorMessage.length()>0) {
	        out.println("    <div style=' font-size: 12px; font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; font-weight : normal; font-variant : normal; font-style : normal; color: red;'>");
	        out.println("      "+errorMessage);
	        out.println("    </div>");
		}
		if (error!=null) {
	        out.println("    <div style=' font-size: 12px; font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; font-weight : normal; font-variant : normal; font-style : normal; color: black;'>");
	        // Exception text is escaped with HttpBeanUtils.escapeString before it is written into
	        // the page.
	        out.println("      "+HttpBeanUtils.escapeString(error.toString()));
	        out.println("    </div>");
	        // The escaped stack trace goes inside an HTML comment, so it is in the page source but
	        // not shown.
	        out.println("    <!--");
			StringWriter trace = new StringWriter();
			error.printStackTrace(new PrintWriter(trace));
			out.print(HttpBeanUtils.escapeString(trace.toString()));
		        out.println("    -->");
		}
        out.println("    <div style=' font-size: 12px; font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; font-weight : normal; font-variant : normal; font-style : normal; color: black; text-align : right;'>");
        // redirectIndexPage is expected to come from the commonFunctions.js included above.
        out.println("      <a href='javascript:redirectIndexPage(\""+".."+"/"+"\")'>Close window</a>");
        out.println("    </div>");
        out.println("  </body>");
        out.println("</html>");
    }
    
    
    /**
     * Writes a page that refreshes the opener after the element has been saved
     */
    private void writePerformed(PrintWriter out,EditNodeSettings CurrentElement,HttpServletRequest request,String selectedLE,boolean flag
    		,String parent, String inv,String selCl){
        // Values are URL-encoded before they go into the script's string literals; a null parent
        // becomes the text "null".
        parent = encodeParameter(parent);
        selectedLE = encodeParameter(selectedLE);
        selCl = encodeParameter(selCl);
        String p = "?categoryID="+parent;
        p +="&selectedElementID="+selectedLE;
        String url =request.getRequestURL().toString();
        url = url.substring(0, url.length()-UPLOAD_SERVLET_PATH.length());
        
        // where navigates the opener's parent when the page runs in a popup; where1 navigates this
        // window's own parent otherwise.
        String where = "window.opener.parent.location.href='"+url+"/digital_library_frame.jsp"+p+"';";
        // flag false switches both targets to the move tree page for the selected element.
        if (!flag)
        	where ="window.opener.parent.location.href='"+url+"/move_library_element_tree.jsp" + "?elID=" + selectedLE + "&categoryID=" + parent +"';";
        String where1 = "parent.location.href='"+url+"/digital_library_frame.jsp"+p+"';";
        if (!flag)
        	where1 ="parent.location.href='"+url+"/move_library_element_tree.jsp" + "?elID=" + selectedLE + "&categoryID=" + parent +"';";
        out.println("<html>");
        out.println("<head>");
        // The title says Saved for new elements (node id -1) and Modified for edits.
        out.println("    <title>"+((CurrentElement.getNodeId()==-1)?"Saved":"Modified")+" Library Element</title>");
        out.println("    <link rel=\"stylesheet\" href=\"style.css\">");
        out.println("    <meta HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
        out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
        out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-store\">");
        out.println("    <script language=\"JavaScript\">");
        // When inv is "yes" the popup itself goes to the news page for the selected client;
        // without an opener the function does nothing.
        if (inv!=null && inv.equals("yes")){
        	out.println("     function refreshFrame(){" +
        	       "       if (window.opener)  "+
        	       "        {document.location.href='"+url+"/write_news.jsp"+"?selectedClient="+selCl+"';}" +
        			"     }");

        }else
        out.println("     function refreshFrame(){" +
        		"       if (window.opener) "+
        		"         {"+where+"window.close();}" +
                "       else" +
                "         " + where1 +
        		"     }");
        out.println("    </script>");
        out.println("</head>");
        // refreshFrame runs on load, so the navigation happens as soon as the page arrives.
        out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad='refreshFrame();'>");
        out.println("</body>");
        out.println("</html>");
    }
/**
 * Writes a result page like writePerformed but without any frame refresh: with inv "yes" it only
 * defines a refreshFrame that opens the news page, which the body does not call on load; otherwise
 * its script closes the window immediately, with or without an opener.
 */
private void writePerformedExeption(PrintWriter out,EditNodeSettings CurrentElement,long categoryID,String inv,String selCl){
        selCl = encodeParameter(selCl);
        out.println("<html>");
        out.println("<head>");
        out.println("    <title>"+((CurrentElement.getNodeId()==-1)?"Saved":"Modified")+" Library Element</title>");
        out.println("    <link rel=\"stylesheet\" href=\"style.css\">");
        out.println("    <meta HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
        out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
        out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-store\">");
        out.println("    <script language=\"JavaScript\">");
        if (inv!=null && inv.equals("yes")){
        	out.println("     function refreshFrame(){" +
        	       "       if (window.opener)  "+
        	       "        {document.location.href='write_news.jsp"+"?selectedClient="+selCl+"';}" +
        			"     }");

        }else
        out.println("       if (window.opener){"+
        		"         window.close();}" +
                "       else" +
                "         {window.close();}");
        out.println("    </script>");
        out.println("</head>");
        out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" marginwidth=\"0\" marginheight=\"0\" >");
        out.println("</body>");
        out.println("</html>");
    }
    
/**
 * Links the saved element to the task, then writes a page whose script sends the opener to the
 * task update page and closes the popup; the linking happens before any output, and an assign
 * value that is not an int throws from Integer.parseInt.
 */
private void assignWrite(PrintWriter out,String assign,HttpServletRequest request,long id,ExtendedTask ex,DigitalLibraryManipulator man,String dep){
	man.assignDLibDocs(ex,Integer.parseInt(assign),id);
	String url = request.getRequestURL().toString();
    url = url.substring(0, url.length()-UPLOAD_SERVLET_PATH.length());
	out.println("<html>");
    out.println("<head>");
    out.println("    <link rel=\"stylesheet\" href=\"style.css\">");
    out.println("    <meta HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
    out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
    out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-store\">");
    out.println("    <script language=\"JavaScript\">");
    // The base URL is cut once more at its last slash, so the task page is looked up one path
    // level above the application base, for example /ctx/app becomes /ctx.
    out.println("     function refreshFrame(){" +
     		   "       if (window.opener)  "+
     		   "        {window.opener.location.href='"+url.substring(0,url.lastIndexOf("/"))+"/upd_general.jsp"+"?taskID="+ex.getID()+"&projID="+ex.getProjectID()+"&depTask="+encodeParameter(dep)+"';window.close();}" +
     			"     }");

    out.println("    </script>");
    out.println("</head>");
    out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad='refreshFrame();'>");
    out.println("</body>");
    out.println("</html>");
}
/**
 * Sends the opener to the temporary-documents page with refresh=no and closes the popup; without
 * an opener nothing happens.
 */
private void written(PrintWriter out,HttpServletRequest request) {
	String url = request.getRequestURL().toString();
    url = url.substring(0, url.length()-UPLOAD_SERVLET_PATH.length());
    
	out.println("<html>");
    out.println("<head>");
    out.println("    <link rel=\"stylesheet\" href=\"style.css\">");
    out.println("    <meta HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
    out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
    out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-store\">");
    out.println("    <script language=\"JavaScript\">");
    out.println("     function refreshFrame(){" +
     		   "       if (window.opener){" +
     		   "window.opener.location.href = '"+url+"/documents_temp.jsp?refresh=no';"+
     		   "window.close();} " +
     			"     }");

    out.println("    </script>");
    out.println("</head>");
    out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad='refreshFrame();'>");
    out.println("</body>");
    out.println("</html>");
}
/**
 * Same page as the two-argument written, but the given script runs in place of the fixed
 * navigation; it must be complete statements ending in a semicolon because window.close() follows
 * it directly.
 */
private void written(PrintWriter out,HttpServletRequest request, String javascript) {
	String url = request.getRequestURL().toString();
    url = url.substring(0, url.length()-UPLOAD_SERVLET_PATH.length());
    
	out.println("<html>");
    out.println("<head>");
    out.println("    <link rel=\"stylesheet\" href=\"style.css\">");
    out.println("    <meta HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
    out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
    out.println("    <meta HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-store\">");
    out.println("    <script language=\"JavaScript\">");
    out.println("     function refreshFrame(){" +
     		   "       if (window.opener){" +
     		   javascript +
     		   "window.close();} " +
     			"     }");

    out.println("    </script>");
    out.println("</head>");
    out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad='refreshFrame();'>");
    out.println("</body>");
    out.println("</html>");
}

// a form value as it may stand in a URL within the page's script
private static String encodeParameter(String value) {
    // String.valueOf turns null into "null" before encoding; UTF-8 form encoding makes "a b&c"
    // into "a+b%26c".
    return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
}
}
