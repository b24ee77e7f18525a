package com.ibm.olap.miner;

import java.io.IOException;
import java.util.Vector;

/**
 * The Verify XML function is used to test if the parameters stored in an xml
 * file is consistent with the Outline used by the user.
 */
public class OMSvrVerifyXML {
	/** 
	* function: verifyXML
	* parameters: connection - connection to the kernel
	* <p>
	* parameters: ttcINI - server configuration supplying the kernel debug and hierarchy settings
	* <p>
	* parameters: inXMLFileName - file parameters are read from
	* <p>
	* parameters: tempOutXMLFileName - file the verified parameters are written to
	* </p>
	* returns: true if no errors are detected
	* <p>
	* throws: OMComSvrVerifyXMLException
	*/ 
	public static boolean verifyXML(OMJniOlapApi connection, OMSvrConfig ttcINI, String inXMLFileName, String tempOutXMLFileName) throws OMComSvrVerifyXMLException, OMComJniOlapException{
		// The path is checked here because the parser is built from it next. Connection and output
		// path are checked later, in coreVerify.
		if (inXMLFileName == null) {
			Object[] args = new Object[1];
			args[0] = "Input Filename parameter is null";
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		OMComXmlParser parser = new OMComXmlParser(inXMLFileName);
		parser.parse();
		OMComOutXml outValues = parser.getXmlValues();
		if (outValues == null) {
			Object[] args = new Object[1];
			args[0] = "XML parser function getXmlValues returned null for " + inXMLFileName;
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		// Debug always comes from the server config. Hierarchy is overridden only when the XML
		// turned it on, so the config can switch it off but never on.
		outValues.setDebug(ttcINI.GetKernelDebug());
		if(outValues.getHierarchy())
				outValues.setHierarchy(ttcINI.GetKernelHierarchy());

		return coreVerify(connection, outValues , tempOutXMLFileName);
	}

	/**
	 * Parses in-memory file lines. Unlike the overload above, debug and hierarchy are left as the
	 * XML set them.
	 */
	public static boolean verifyXML(OMJniOlapApi connection, String fileName, String[] fileData, String tempOutXMLFileName) throws OMComSvrVerifyXMLException, OMComJniOlapException{
		if (fileName == null) {
			Object[] args = new Object[1];
			args[0] = "Input Filename parameter is null";
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		if (fileData == null) {
			Object[] args = new Object[1];
			args[0] = "Input File Data parameter is null";
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		OMComXmlParser parser = new OMComXmlParser(fileName, fileData);
		parser.parse();
		OMComOutXml outValues = parser.getXmlValues();
		if (outValues == null) {
			Object[] args = new Object[1];
			args[0] = "OMComXmlParser function getXmlValues returned null from parsing " + fileName;
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		return coreVerify(connection, outValues , tempOutXMLFileName);
	}

 	/**
 	 * Opens the outline and requires its dimension count to equal the XML's subject dimension
 	 * count. Fills in storage type and position, checks that every member lies in its own
 	 * dimension, and writes the result to tempOutXMLFileName. The outline is closed on every path.
 	 */
 	public static boolean coreVerify(OMJniOlapApi connection, OMComOutXml outValues, String tempOutXMLFileName) throws OMComSvrVerifyXMLException, OMComJniOlapException {
		int dimIndex, memberIndex;
		long[] memberPath;
		long[] nonAdditiveHandles;
		long dhand = 0, vdhand = 0;
		OMComSubjectDimension subjectDim;
		OMComSubjectMember subjectMember;
		int tot = 0, outlineDimIndex = -1;
		boolean more = true;
		String subjectDimName = "", memberName = "";
		if (connection == null ) {
			Object[] args = new Object[1];
			args[0] = "OMJniOlapApi parameter is null";
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		if (tempOutXMLFileName == null) {
			Object[] args = new Object[1];
			args[0] = "Output Filename parameter is null";
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		if (outValues == null) {
			Object[] args = new Object[1];
			args[0] = "OMComOutXml parameter is null";
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		if (outValues.subDimension == null) {
			Object[] args = new Object[1];
			args[0] = "outValues.subDimension is null";
			throw new OMComSvrVerifyXMLException(OMComResource.INTERNAL_ERROR, args);
		}
		// Both arrays are sized from the XML. The first store and the sibling walk throw 506 before
		// they can index past them.
		long[] dimHandle = new long[outValues.subDimension.length];
		String[] dimName = new String[outValues.subDimension.length];
		try {
			connection.OpenOutline(outValues.subject_application, outValues.subject_database);
		}
		catch (OMComJniOlapException e) {
			throw(e);
		}
		try {
			// The first member is taken as the first dimension, and its siblings as the remaining
			// dimensions.
			dhand = connection.GetFirstMember();
			if (outValues.subDimension.length == 0)
				throw(new OMComSvrVerifyXMLException(OMComResource.NUM_DIM_INCREASED, null));
			dimHandle[tot++] = dhand;
			do {
				try {
					vdhand = connection.GetNextSibling(dhand);
					// A sibling of dimension type 7 is passed over by taking its next sibling.
					// That next sibling is not itself checked for type 7.
					if (vdhand == 0)
						more = false;
					else if (connection.GetDimensionType(vdhand) == OMJniOlapMember.ESS_CAT_ATTRCALC &&
						(vdhand = connection.GetNextSibling(vdhand)) == 0)
						more = false;
				}
				catch (OMComJniOlapException e) {
					// A kernel error during the walk ends it quietly. The count comparison below
					// then decides the outcome.
					more = false;
				}
				if (more) {
					dhand = vdhand;
					tot++;
					// Checked before storing. For example, 3 XML dimensions and a 4th outline
					// sibling throw 506 instead of overflowing dimHandle.
					if (tot > outValues.subDimension.length) {
						throw(new OMComSvrVerifyXMLException(OMComResource.NUM_DIM_INCREASED, null));
					}
					dimHandle[tot-1] = dhand;
				}
			}
			while (more == true);
			if (tot != outValues.subDimension.length) {
				// Arguments are the outline count first, then the XML count.
				Object[] args = {String.valueOf(tot), String.valueOf(outValues.subDimension.length)};
				throw(new OMComSvrVerifyXMLException(OMComResource.NUM_DIM_CHANGED, args));
			}
			else {
				for(int ii=0; ii<tot; ii++) {
					dimName[ii] = connection.GetMemberNamefromHandle(dimHandle[ii]);
				}
			}
			subjectMember = null;
			subjectDim = null;
			for (dimIndex = 0; dimIndex < tot; dimIndex++) {
				subjectDim = outValues.subDimension[dimIndex];
				subjectDimName = subjectDim.name;
				// Matching ignores case, and the first matching outline dimension wins.
				outlineDimIndex = getMemberIndex(subjectDimName, dimName); // find the subject dimension among the dimensions in outlines
				if (outlineDimIndex == -1) {
					Object[] args = {subjectDimName};
					throw(new OMComSvrVerifyXMLException(OMComResource.DIMENSION_EXPIRED, args)); // subject dimension not found in outline
				}
/* Pick up the dimension handle that matches the subject dimension's name.*/
				dhand = dimHandle[outlineDimIndex];
/* Pick up the storage type using the dimension handle.*/
				try {
					// A value of 0 means dense and any other value sparse. If the call fails,
					// storage_type keeps whatever the XML supplied.
					int storageType = connection.GetDimensionStorageType(dhand);
					if (storageType == 0)
						subjectDim.storage_type = "dense";
					else
						subjectDim.storage_type = "sparse";
				}
				catch (OMComJniOlapException e) {/*ignore*/}
				// One-based outline position, e.g. the third outline dimension gives "3".
				subjectDim.position = String.valueOf(outlineDimIndex+1);
/* Validate the Member handles*/
				memberIndex = 0;
				nonAdditiveHandles = null;
				memberPath = null;
				while (memberIndex < subjectDim.members.size()) {
					subjectMember = (OMComSubjectMember)subjectDim.members.elementAt(memberIndex);
					memberName = subjectMember.name;
					// The returned path must start at the dimension handle. Its last element is
					// the member itself, used below for the non-additive lookup.
					memberPath = connection.SearchAndGetPath(dhand, memberName, 1);
					if (memberPath == null) {			  // member name not found in outline
						Object[] args = {memberName};
						throw(new OMComSvrVerifyXMLException(OMComResource.MEMBER_EXPIRED, args));
					}
					else if (memberPath[0] != dhand) {				// member not found in subject dimension
						Object[] args = {memberName, subjectDimName};
						throw(new OMComSvrVerifyXMLException(OMComResource.MEMBER_MOVED, args));
					}
/* get the Non Additive Members for the current Member*/
					if (connection.GetDimensionType(dhand) != OMJniOlapMember.ESS_CAT_ATTRIBUTE)
						if (subjectDim.type.equals("include"))
							nonAdditiveHandles = connection.GetNonAdditiveNodes(memberPath[(memberPath.length)-1]);

/* make a vector of non_additive_members and attach them to the member*/
					if (nonAdditiveHandles != null) {
						// Reached only when the dimension type is not 6 and the subject dimension
						// type is "include". Otherwise the member's existing list is left
						// untouched.
						subjectMember.non_additive_member = new Vector<String>();
						for (int jj=0; jj<nonAdditiveHandles.length; jj++) {
							subjectMember.non_additive_member.add(connection.GetMemberNamefromHandle(nonAdditiveHandles[jj]));
						}
					}
					// Reset so one member's non-additive nodes are never attached to the next
					// member.
					nonAdditiveHandles = null;
					memberIndex++;
				}
			}

			// target_database carries the output file name for WriteToFile.
			outValues.target_database = tempOutXMLFileName;
			outValues.WriteToFile(true);
		}
		catch (OMComJniOlapException e) {
			throw(e);
		}
		catch (IOException e) {
			Object[] args = {e.getMessage()};
			throw(new OMComSvrVerifyXMLException(OMComResource.IO_ERROR, args));
		}
		finally {
			// An exception from CloseOutline replaces any exception already thrown from the body.
			try {
				connection.CloseOutline();
			} catch (OMComJniOlapException e) {
				throw(e);
			}
		}
			// Every failure is thrown, so this method never returns false.
			return true;
	}
	/**
	 * Returns the index of the first case-insensitive match, or -1 for a null name or no match.
	 */
	public static int getMemberIndex(String subdimName, String[] dimName) {
		int i;
		if (subdimName == null)
			return -1;
		for(i = 0; i < dimName.length; i++) {
			if (subdimName.equalsIgnoreCase(dimName[i]))
				return i;
		}
		return -1;
	}
}
