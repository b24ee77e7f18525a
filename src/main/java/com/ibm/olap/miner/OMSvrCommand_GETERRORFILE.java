/*
 * Reads a run's file named "err" as XML and returns its error message id and parameter names. The
 * file is looked up in the shared data store and parsed with a DOM parser. Only the first
 * deviation-detection-error-message element and its first parameter-list are used. The reply is a
 * success code, the message id, then one name per parameter in document order.
 */
package com.ibm.olap.miner;

import java.io.FileInputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class OMSvrCommand_GETERRORFILE extends OMSvrCommand
{
	OMSvrCommand_GETERRORFILE(OMSvrCommLink link, OMSvrConnHandler conn)
	{
		super("geterrorfile", link, conn);
		super.SetUsage("geterrorfile <app> <db> <run>");
		super.SetValidTokenCount(4);
		super.SetValidStates(null);
	}

	public void ServerSideHandle() 
	{
		// This command checks against LOGIN rather than CONNECT and makes no database read-access
		// check.
		if(conn.LoginState() < OMSvrConnHandler.LOGIN) {
			reply.add(OMComResource.RC_INVALID_STATE);
			super.ServerSideSendReply();
			return;
		}

		OMSvrNamedObject obj = conn.mgr.om_data.GetRunFileObject(conn.olap_alias, (String)request.elementAt(1), (String)request.elementAt(2), (String)request.elementAt(3), "err");
		
		// A folder, or any other non-file object with that name, is treated like a missing file.
		if(obj == null || (obj instanceof OMSvrFile) == false) {
			reply.add(OMComResource.RC_SERVER_IO_ERROR);
			reply.add("");
		} else {
			DOMParser parser = new DOMParser();
			try {
				// run files may be written by clients, so external entities are not resolved
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.parse(new InputSource(new FileInputStream(obj.GetPath())));
				Document doc = parser.getDocument();
				reply.add(OMComResource.RC_SUCCESS);
				// getElementsByTagName searches all descendants, so the error element need not be
				// the root or a direct child.
				NodeList errorNode = doc.getElementsByTagName("deviation-detection-error-message");
				if(errorNode != null && errorNode.getLength() > 0) {
					Element errorElement = (Element)(errorNode.item(0));
					String errID = errorElement.getAttribute("message-id");
					if(errID != null) {
						reply.add(errID);
					} else {
						reply.add("");
					}
					NodeList parmListNode = errorElement.getElementsByTagName("parameter-list");
					if(parmListNode != null && parmListNode.getLength() > 0) {
						Element parmListElement = (Element)(parmListNode.item(0));
						NodeList parmNodes = parmListElement.getElementsByTagName("parameter");
						if(parmNodes != null) {
							for(int i = 0; i < parmNodes.getLength(); i++) {
								Element parmElement = (Element)(parmNodes.item(i));
								String parmName = parmElement.getAttribute("name");
								if(parmName != null) {
									reply.add(parmName);
								} else {
									reply.add("");
								}
							}
						}
					}
				} else {
					// With no error element, the reply is the success code and one empty string.
					reply.add("");
				}
			}
			catch(Exception e) {
				// Any failure opening or parsing the file becomes one I/O error reply.
				reply.add(OMComResource.RC_SERVER_IO_ERROR);
				reply.add("XML Parser error");
			}
		}

		super.ServerSideSendReply();
	}

	public void ClientSideRequest() 
	{
		super.ClientSideSendRequest();
	}
}
