/*
 * Writes and reads LRO notes on cube cells in a labelled text layout: a header line, a source line
 * holding source and source content split by "***", and an expected-value line, with lines joined
 * by CRLF. CreateLRO attaches one note per deviation of a results set. DeleteLRO lists the LRO
 * cells and removes those whose note, parsed by GetSource, matches a source and content. Both
 * first call LoadLabels, which fills the shared static label fields from the OMSvrLROMgr bundle.
 */
package com.ibm.olap.miner;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

class OMSvrLROMgr
{
	public static ResourceBundle LROLabels = null;		//	LRO-related labels
	public static String lro_hdr_property = null;		//	For deviation expectation: LRO header
	public static String lro_src_property = null;		//	For deviation expectation: LRO source
	public static String lro_txt_property = null;		//	For deviation expectation: LRO expected value
	public static String lro_txt_separator = "***";		//	For deviation expectation: LRO source/user's last modification separator
	public static final String lro_msg_separator = "\r\n";


	/**
	 * Returns true on failure and false on success. The bundle is cached after the first load, but
	 * the three labels are read again on every call. If the bundle cannot be found,
	 * ResourceBundle.getBundle throws MissingResourceException, which propagates to the caller.
	 */
	public static boolean LoadLabels()
		{
			//::::::::::::::::::::::::::::::::::::::::::::
			//	Load localized labels (if not yet loaded)
			//::::::::::::::::::::::::::::::::::::::::::::
			if (LROLabels == null)
			{
				LROLabels = ResourceBundle.getBundle("OMSvrLROMgr");
				if (LROLabels == null)
				{
					return true;		//	Failed
				}
			}
			
			try
			{
				//::::::::::::::::::::::::::::::::::::::::::::::::::
				//	Load LNK pseudo-LRO expected labels
				//::::::::::::::::::::::::::::::::::::::::::::::::::
				lro_hdr_property = LROLabels.getString("OMLRO_HEADER");
				lro_src_property = LROLabels.getString("OMLRO_SOURCE_HDR");
				lro_txt_property = LROLabels.getString("OMLRO_CONTENT_HDR");
			}
			catch (Exception e)
			{
				OMSvrSyslog.Log(null, "LROMgr: Internal error: " + "unable to load LRO property.");
				OMSvrSyslog.Log(null, e.getMessage());
				return true;		//	Failed
			}

			return false;			//	Established OK
		}

	/**
	 * Returns null when the text is null, the labels fail to load or the first line is not the
	 * header. Returns two empty strings when the second line lacks the source label or holds fewer
	 * than two parts. Otherwise it returns the source and the source content.
	 */
	public static String[] GetSource(String inMsg)
		{
			String lroMsg = null;			//	The string to parse
			String[] lroRet = new String[2];
			if (inMsg == null)
			{
				return null;
			}

			//:::::::::::::::::::::::::
			//	Load LRO labels
			//:::::::::::::::::::::::::
			if (LoadLabels())
			{
				return null;			//	Something went wrong
			}
			if (lro_hdr_property == null || lro_src_property == null)
			{
				OMSvrSyslog.Log(null, "Internal error: invalid LRO property bundle.");
				return null;
			}

			//::::::::::::::::::::::::::::::::::::::::::
			//	Check for the header
			//::::::::::::::::::::::::::::::::::::::::::
			StringTokenizer lroMsgLines = new StringTokenizer(inMsg, lro_msg_separator);
			if (lroMsgLines.countTokens() < 1)
			{
				return null;
			}
			lroMsg = lroMsgLines.nextToken();
			// The length test plus indexOf at zero mean the line must start with the header label.
			if (lroMsg.length() < lro_hdr_property.length() || lroMsg.indexOf(lro_hdr_property) != 0)
			{
				return null;
			}
			else
			{
				//::::::::::::::::::::::::::::::
				//	Check for the source
				//::::::::::::::::::::::::::::::
				lroMsg = lroMsgLines.hasMoreTokens() ? lroMsgLines.nextToken() : "";
				if (lroMsg.length() < lro_src_property.length() || lroMsg.indexOf(lro_src_property) != 0)
				{
					//::::::::::::::::::::::::::::::::
					//	Old-formatted LRO
					//::::::::::::::::::::::::::::::::
					return new String[] {"", ""};
				}
			}

			// The delimiter characters are all asterisks, so any run of '*' splits. For example,
			// with source label S, the line "SA***B" leaves "A***B" and gives tokens A and B. An
			// empty source, as in "S***B", leaves one token and yields two empty strings.
			StringTokenizer lroContentTokenizer = new StringTokenizer(lroMsg.substring(lro_src_property.length(), lroMsg.length()), lro_txt_separator);
			if (lroContentTokenizer.countTokens() < 2)
			{
				return new String[] {"", ""};
			}
			else
			{
				// Only the first two tokens are kept, so a source or content that contains '*' is
				// cut short.
				for (int i = 0; i < 2; i++)
				{
					lroRet[i] = lroContentTokenizer.nextToken();
				}
				return lroRet;
			}
		}

	/**
	 * Each row from ListAllLROCells holds member names, followed by the note text in its last
	 * column. A null source or content matches anything, and notes that GetSource rejects are
	 * skipped. Throws OMComSvrClientException 1213 when nothing was deleted, including when the
	 * cube has no LRO cells.
	 */
	public static void DeleteLRO(OMJniOlapApi inOLAPServerAPI, String inAppName, String inCubeName, String inSource, String inContent) throws OMComJniOlapException, OMComSvrClientException
		{
			int numOfDeleted = 0;			//	Number of deleted LROs
			String[][] allLRO = null;
			String[] lroSource = null;
			String[] oneLRO = null;
			try
			{
				//::::::::::::::::::::::::::::::::::::::::::::::::
				//	Get all LROs in the cube
				//::::::::::::::::::::::::::::::::::::::::::::::::
				inOLAPServerAPI.SetActive(inAppName, inCubeName);
				allLRO = inOLAPServerAPI.ListAllLROCells();
				for (int i = 0; i < allLRO.length; i++)
				{
					lroSource = GetSource(allLRO[i][allLRO[i].length - 1]);
					if (lroSource != null && lroSource.length >= 2)
					{
						if (inSource == null || lroSource[0].equals(inSource))
						{
							if (inContent == null || lroSource[1].equals(inContent))
							{
								// The member-only copy drops the trailing note column before
								// deleting by cell and note text.
								oneLRO = new String[allLRO[i].length - 1];
								for (int j = 0; j < oneLRO.length; j++)
								{
									oneLRO[j] = allLRO[i][j];
								}
								OMSvrSyslog.LogActivity("Deleting LRO " + allLRO[i][allLRO[i].length - 1]);
								inOLAPServerAPI.DelLROByContent(oneLRO, allLRO[i][allLRO[i].length - 1]);
								numOfDeleted++;
							}
						}
					}
				}
			}
			catch (OMComJniOlapException e)
			{
				throw e;
			}
			if (numOfDeleted == 0)
			{
				throw new OMComSvrClientException(1213, null);
			}
		}
	/**
	 * Passing null for both filters deletes every note that GetSource recognises as an LRO.
	 */
	public static void DeleteLRO(OMJniOlapApi inOLAPServerAPI, String inAppName, String inCubeName) throws OMComJniOlapException, OMComSvrClientException
		{
			DeleteLRO(inOLAPServerAPI, inAppName, inCubeName, null, null);				//	Delete all LROs
		}
	public static void DeleteLRO(OMJniOlapApi inOLAPServerAPI, String inAppName, String inCubeName, String inSource) throws OMComJniOlapException, OMComSvrClientException
		{
			DeleteLRO(inOLAPServerAPI, inAppName, inCubeName, inSource, null);			//	Delete LRO from this source
		}

	/**
	 * Returns without writing when the results or the API is null, the labels fail or there are no
	 * deviations. The outline is opened only once deviations exist, and it is closed in finally
	 * even when a member lookup or SetLRO throws.
	 */
	public static void CreateLRO(OMJniOlapApi inOLAPServerAPI, String inAppName, String inCubeName, String inSource, String inSourceContent, OMSvrResults inResults) throws OMComJniOlapException
		{
			int i, j;
			String measureName = null;			//	Calculation measure
			OMSvrDeviation[] allDeviations = null;
			String devContent = null;
			String[] devMembersArray = null;
			int memberDims = 0;
			if (inResults == null) return;
			if (inOLAPServerAPI == null) return;

			//:::::::::::::::::::::::::
			//	Load LRO labels
			//:::::::::::::::::::::::::
			if (LoadLabels())
			{
				return;					//	Something went wrong
			}
			
			//:::::::::::::::::::::::::::::::::::::::::
			//	Set the active cube to deviation server
			//:::::::::::::::::::::::::::::::::::::::::
			try
			{
				inOLAPServerAPI.SetActive(inAppName, inCubeName);
			}
			catch (OMComJniOlapException e)
			{
				throw e;
			}
			
			//:::::::::::::::::::::::::::::::::::
			//	Get the measures for calculation
			//:::::::::::::::::::::::::::::::::::
			measureName = inResults.getMeasure();
			
			//:::::::::::::::::::::::::::::::::::
			//	Get the deviations
			//:::::::::::::::::::::::::::::::::::
			allDeviations = inResults.getDeviations();
			if (allDeviations == null || allDeviations.length <= 0)
			{
				return;							//	No deviations
			}
			else
			{
				//::::::::::::::::::::::::::::::::::::::
				//	Open the cube for write operations
				//::::::::::::::::::::::::::::::::::::::
				inOLAPServerAPI.OpenOutline(inAppName, inCubeName);
				try
				{
				//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
				//	Calculate the number of dimensions (excluding stats & RC)
				//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
				for (i = 0; i < inResults.getNumberOfDim(); i++)
				{
					//::::::::::::::::::::::::::::
					//	One dimension member...
					//::::::::::::::::::::::::::::
					int type = inOLAPServerAPI.GetDimensionType(inOLAPServerAPI.GetMemberHandlefromName(allDeviations[0].getMemName(i)));
					if (type != OMJniOlapMember.ESS_CAT_ATTRIBUTE && type != OMJniOlapMember.ESS_CAT_ATTRCALC)
					{					//	Exclude stat and RC
						memberDims++;
					}
				}
				devMembersArray = new String[memberDims + 1];	//	Prepare the array for members
				for (i = 0; i < allDeviations.length; i++)
				{
					// The array is reused: each deviation overwrites the member slots from index
					// zero and puts the measure after them.
					memberDims = 0;
					for (j = 0; j < inResults.getNumberOfDim(); j++)
					{
						//::::::::::::::::::::::::::::
						//	One dimension member...
						//::::::::::::::::::::::::::::
						int type = inOLAPServerAPI.GetDimensionType(inOLAPServerAPI.GetMemberHandlefromName(allDeviations[i].getMemName(j)));
						if (type != OMJniOlapMember.ESS_CAT_ATTRIBUTE && type != OMJniOlapMember.ESS_CAT_ATTRCALC)
						{
							devMembersArray[memberDims] = allDeviations[i].getMemName(j);
							memberDims++;
						}
					}
					devMembersArray[memberDims] = measureName;		//	Measure
					// Example layout with source X and content Y: the header, CRLF, the source
					// label followed by X***Y, CRLF, then the content label followed by the
					// expected value. GetSource on this text returns X and Y.
					devContent = lro_hdr_property + lro_msg_separator + lro_src_property + inSource + lro_txt_separator + inSourceContent + lro_msg_separator + lro_txt_property + allDeviations[i].getExpected();
					try
					{
						OMSvrSyslog.LogActivity("Creating LRO: " + devContent);
						inOLAPServerAPI.SetLRO(devMembersArray, devContent);
					}
					catch (OMComJniOlapException e)
					{
						throw e;
					}
				}
				}
				finally
				{
					inOLAPServerAPI.CloseOutline();
				}
			}
		}
	/**
	 * Reads the serialized results file, skips its first line and builds the results from the
	 * rest, whose first line is the column header. A read failure, or fewer than two lines,
	 * returns silently without writing.
	 */
	public static void CreateLRO(OMJniOlapApi inOLAPServerAPI, String inAppName, String inCubeName, String inSource, String inSourceContent, String inSerializedResFileName) throws OMComJniOlapException
		{
			OMSvrResults ores = null;
			String[] serializedResStr = null;
			try
			{
				OMSvrFile serializedResFile = new OMSvrFile("resfile",inSerializedResFileName);
				serializedResStr = serializedResFile.ReadContent();
			}
			catch (Exception e)
			{
				return;						//	Cannot access the file
			}
			if (serializedResStr == null || serializedResStr.length < 2) return;

			//:::::::::::::::::::::::::::::
			//	Create the results set
			//:::::::::::::::::::::::::::::
			String[] resultsStrings = new String[serializedResStr.length - 1];
			for (int i = 1; i < serializedResStr.length; i++)
			{
				resultsStrings[i - 1] = serializedResStr[i];
			}
			ores = new OMSvrResults(resultsStrings);

			//:::::::::::::::::::::::::::::
			//	Create LRO
			//:::::::::::::::::::::::::::::
			try
			{
				CreateLRO(inOLAPServerAPI, inAppName, inCubeName, inSource, inSourceContent, ores);
			}
			catch (OMComJniOlapException e)
			{
				throw e;
			}
		}

}
