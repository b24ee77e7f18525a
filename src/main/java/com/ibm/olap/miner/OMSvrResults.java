package com.ibm.olap.miner;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
* This class stores the deviations and some basic information (column names, ...) for the obtained results
*/
class OMSvrResults
{
	//+++++++++++++++++++++++++++++++
	//	Table indexing section
	//+++++++++++++++++++++++++++++++
	public static final int MagnitudeOffset = 1;
	public static final int ExpectedOffset = 2;
	public static final int ActualOffset = 3;

	//+++++++++++++++++++++++++++++++
	//	List of deviations
	//+++++++++++++++++++++++++++++++
	private OMSvrDeviation deviations[] = null;
	private Vector colNames = null;						//	List of (measure) columns
	private Vector tableWithMembers = null;				//	Keeps internal (unique member) names
	private Vector tableWithAliases = null;				//	Keeps aliases (display names) from Ess/AS

	//-----------------------------------------------------------------
	// Creates an OMSvrResults object from its string representation
	//-----------------------------------------------------------------
	public OMSvrResults(String[] inAllDev)
	{
		if (inAllDev == null) return;

		deviations = new OMSvrDeviation[inAllDev.length - 1];

		for (int i = 0; i < inAllDev.length; i++)
		{
			if (i == 0)
			{
				colNames = OMComSvrToolbox.splitString(inAllDev[0]);
			}
			else
			{
				deviations[i - 1] = new OMSvrDeviation(this);
				deviations[i - 1].setData(inAllDev[i]);
			}
		}
		colNames.removeElementAt(colNames.size() - 1);						//	Don't forget to remove "RegionCode"
		removeFirstChar(colNames, colNames.size() - 1);
		removeFirstChar(colNames, colNames.size() - 2);
	}

	//-----------------------------------------------------------------
	// Creates an OMSvrResults object from its corresponding table
	//-----------------------------------------------------------------
	OMSvrResults(Object[][] inDeviations)
	{
		if (inDeviations == null) return;

		deviations = new OMSvrDeviation[inDeviations.length - 1];

		for (int i = 0; i < inDeviations.length; i++)
		{
			if (i == 0)
			{
				colNames = new Vector();
				for (int j = 0; j < inDeviations[0].length; j++)
				{
					colNames.add(inDeviations[0][j]);
				}
			}
			else
			{
				deviations[i - 1] = new OMSvrDeviation(this);
				deviations[i - 1].setData(inDeviations[i]);
			}
		}
		colNames.removeElementAt(colNames.size() - 1);						//	Don't forget to remove "RegionCode"
		removeFirstChar(colNames, colNames.size() - 1);
		removeFirstChar(colNames, colNames.size() - 2);
	}

	//-----------------------------------------------------------------
	// Removes the first character from colNames.elementAt(offset)
	//-----------------------------------------------------------------
	private void removeFirstChar(Vector inCol, int inOffset)
	{
		String tmpStr = ((String)inCol.get(inOffset)).substring(1);
		inCol.removeElementAt(inOffset);
		inCol.insertElementAt(tmpStr, inOffset);
	}

	//------------------------------------------------------------------
	//	Returns all deviations containing (among other values) the elements of the inOneDevMembers
	//------------------------------------------------------------------
	public Vector getExtraDevs(String[] inOneDevMembers, OMSvrDeviation currentDev)
	{
		Vector extraDevs = new Vector();
		for (int i = 0; i < deviations.length; i++)
		{
			if (deviations[i] != currentDev)
			{
				if (deviations[i].hasSameMembers(inOneDevMembers))
				{
					extraDevs.add(deviations[i]);
				}
			}
		}
		return extraDevs;
	}
	
	//------------------------------------------------------------------
	//	Returns the position of a dimension in the list of columns
	//------------------------------------------------------------------
	public int getDimNum(String dimensionName)
	{
		return colNames.indexOf(dimensionName);
	}
	
	//------------------------------------------------------------------
	//	Returns the dimension name
	//------------------------------------------------------------------
	public String getDimName(int inDimNum)
	{
		return (String)colNames.get(inDimNum);
	}
	
	// return the measure name that is used to substract 2 dimensions
	public String getMeasure()
	{
		return (String) colNames.elementAt(colNames.size() - ActualOffset);
	}

	// return the column names
	public String[] getColumnNames()
	{
		String[] tmpStrArr = new String[colNames.size()];
		for (int i = 0; i < tmpStrArr.length; i++)
		{
			tmpStrArr[i] = (String)colNames.elementAt(i);
		}

		return tmpStrArr;
	}

	// return the results table built from the deviations' data
	public Vector getDeviationsTable()
	{
		tableWithMembers = new Vector(deviations.length);
	
		for (int i = 0; i < deviations.length; i++)
		{
			tableWithMembers.add(deviations[i].data());
		}
		return tableWithMembers;
	}

	// same as above but with the aliases rather than member names
	public Vector getDeviationsTableWithAliases(String svrName, String usrName, String passwd, String appName, String dbName, String encoder	)
		throws Exception, OMComJniOlapException, UnsupportedEncodingException
	{
		//:::::::::::::::::::::::::::::::::::::::::::
		//	If the table was already built, return it
		//:::::::::::::::::::::::::::::::::::::::::::
		if (tableWithAliases != null) return tableWithAliases;

		tableWithAliases = new Vector(deviations.length);
	
		//:::::::::::::::::::::::::::::::::::::::::::::::::::::::
		//	Build the results table with aliases names
		//:::::::::::::::::::::::::::::::::::::::::::::::::::::::
		for (int i = 0; i < deviations.length; i++)
		{
			tableWithAliases.add(deviations[i].data().clone());
		}
	
		String[] tmpStrArr;
		String[] aliases = null;
		for (int i = 0; i < getActualPosition(); i++)	// -3 to ignore the difference/actual/expected columns
		{
			tmpStrArr = new String[deviations.length];
			for (int j = 0; j < deviations.length; j++)
		{
			tmpStrArr[j] = deviations[j].getValue(i);
		}
			try
			{
				aliases = OMComSvrToolbox.getAliases(svrName, usrName, passwd, appName, dbName, encoder, tmpStrArr, (String) colNames.elementAt(i));
			}
			catch (OMComJniOlapException e)
			{
				tableWithAliases = null;
				throw e;
			}
			catch (UnsupportedEncodingException e)
			{
				tableWithAliases = null;
				throw e;
			}
			catch (Exception e)
			{
				tableWithAliases = null;
				throw e;
			}
		
			for (int j = 0; j < deviations.length; j++)
			{
				if (aliases[j] != null)
				{
					((Vector)(tableWithAliases.elementAt(j))).setElementAt(aliases[j], i);
				}
			}
		}
		return tableWithAliases;
	}

	public int getActualPosition()
	{
		return colNames.size() - ActualOffset;
	}

	public int getExpectedPosition()
	{
		return colNames.size() - ExpectedOffset;
	}

	public int getMagnitudePosition()
	{
		return colNames.size() - MagnitudeOffset;
	}

	//*****************************************************************************
	/**
	 * Search if some deviation stored is equivalent with the parameter
	 * @param dev deviation to search
	 * @param byAlias if true the search is using the alias names, else the member unique names
	 * @return the requested deviation or null if no suitable match is found
	 */
	//*****************************************************************************
	public OMSvrDeviation getDeviation(String[] dev, boolean byAlias)
	{
		if (byAlias == true)
		{
			if (tableWithAliases == null)
			{
				return null;
			}
			for (int i = 0; i < tableWithAliases.size(); i++)
			{
					if (compareMembers(dev, (Vector) tableWithAliases.elementAt(i)) == true)
					{
						return deviations[i];
				}
			}
		}
		else
		{
			for (int i = 0; i < deviations.length; i++)
			{
				if (deviations[i].isDeviation(dev) == true)
				{
					return deviations[i];
				}
			}

		}
		return null;
	}

	private boolean compareMembers(String[] inArray, Vector inVector)
	{
		for (int i = 0; i < inArray.length; i++)
		{
			if (((Comparable)inArray[i]).compareTo(inVector.elementAt(i)) != 0) return false;	//	Not equal
		}
		return true;
	}

	//***********************************************************************
	/**
	 * Return the deviation at the specified position in internal storage
	 * @param pos offset; must be between 0 and deviations.length()
	 * @return deviation at this position
	 */
	//***********************************************************************
	public OMSvrDeviation getDeviation(int pos)
	{
		return deviations[pos];
	}
	
	//*************************************************************************************************
	/**
	 * Returns all stored deviations
	 * @return array of kept deviations
	 */
	//*************************************************************************************************
	public OMSvrDeviation[] getDeviations()
	{
		return deviations;
	}
	
	public int getNumberOfDim()
	{
		return colNames.size() - ActualOffset;		//	Ignore stat (actual, expected) and RC dims.
	}
}
