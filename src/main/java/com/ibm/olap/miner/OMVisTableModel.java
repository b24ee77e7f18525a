/*
 * Builds a Swing table model over a grid of strings that the OLAP server returns for one deviation
 * report, and scores how much that deviation stands out in the grid. The constructor copies the
 * report definition into arrays and builds the tab and static-member titles, using member aliases
 * when the alias menu item is checked. It then sends the report script and fetches the grid. Next
 * it trims blank header cells and trailing blank rows and columns to fix dataRowStart, columns and
 * rows, and locates the main and extra deviations in model coordinates. getStatistics runs last
 * because it reads those coordinates and the trimmed counts, and the table methods read the grid
 * with a row offset of dataRowStart and a column offset of one.
 */
package com.ibm.olap.miner;

import java.awt.Point;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class OMVisTableModel extends AbstractTableModel
{
    /**
     * Model coordinates of the main deviation: x is the model column and y the model row, with
     * headers excluded. Either is -1 when the member is not found, and x is 0 when the report has
     * one member.
     */
    public Point mainDevCoords = new Point();

    private String mainDevMagnitude = null;
    private String mainDevExpected = null;
    private String mainDevActual = null;

    private String tableTabText = null;

    private String formattedStaticMems = null;

    /**
     * Status code that GetSubData writes into the one-element req_status array.
     */
    private int reportStatus;

    /**
     * Index in data of the first data row; the column-name row sits just above it at dataRowStart
     * - 1.
     */
    private int dataRowStart = 1;
    private int columns = 0;
    private int rows = 0;

    /**
     * Parallel arrays for the extra deviations: the same index refers to the same deviation in all
     * three.
     */
    Point[] extraDevCoords;
    String[] extraDevMagnitudes;
    String[] extraDevExpecteds;

    String[] staticMems;
    String[] staticDims;
    String[] reportMems;
    String[] reportDims;

    /**
     * Raw grid from the server; column 0 holds row names, so model column c is grid column c + 1.
     */
    String data[][];

    /**
     * The z-scores start at -1 and the densities at 0 until getStatistics overwrites them.
     */
    double z_score_x=-1, z_score_y=-1;
    double density_x=0, density_y=0;

    /**
     * Any server or lookup exception propagates, so no model exists for a failed report.
     * reportDims and reportMems need at least one entry, because element 0 of each is read without
     * a check.
     */
    OMVisTableModel(OMJniOlapApi api, OMSvrReportDef reportDef,
        OMSvrResults results, OMSvrDeviation mainDeviation, String[] wantedStaticMems)
        throws OMComJniOlapException, Exception, OMComSvrClientException
    {
        staticMems = new String[reportDef.staticMems.size()];
        staticDims = new String[reportDef.staticDims.size()];
        reportMems = new String[reportDef.reportMems.size()];
        reportDims = new String[reportDef.reportDims.size()];

        for (int j = 0; j < reportDef.staticMems.size(); j++)
        {
            staticMems[j] = (String) reportDef.staticMems.elementAt(j);
        }
        for (int j = 0; j < reportDef.staticDims.size(); j++)
        {
            staticDims[j] = (String) reportDef.staticDims.elementAt(j);
        }
        for (int j = 0; j < reportDef.reportMems.size(); j++)
        {
            reportMems[j] = (String) reportDef.reportMems.elementAt(j);
        }
        for (int j = 0; j < reportDef.reportDims.size(); j++)
        {
            reportDims[j] = (String) reportDef.reportDims.elementAt(j);
        }

        mainDevMagnitude = new String(mainDeviation.getMagnitude());
        mainDevExpected = new String(mainDeviation.getExpected());
        mainDevActual = new String(mainDeviation.getActual());

        // Two or more report dimensions give a tab title such as "Region x Product"; only the
        // first two are used.
        if (reportDims.length > 1)
        {
            tableTabText = reportDims[0] + " x " + reportDims[1];
        }
        else
        {
            tableTabText = reportDims[0];
        }
        
        if ((staticMems != null) && (staticMems.length>0)){
            // Builds the static member title; if an alias lookup fails,
            // the member name is kept as it is
            boolean isDisplayAlias = OMWinActionBar.menuItemDisplayAliases.getState();
            // Static members are joined with ", ", for example ["East", "Q1"] becomes "East, Q1",
            // with each name replaced by its alias when one is found.
            String anAliasString = staticMems[0];
                   
            if (isDisplayAlias && (anAliasString!=null))
            {
                String anAliasStringTemp = null;
                long slicerHandle; 
                
                try {
                    // A handle of 0 means the name was not resolved, so the alias call is skipped
                    // and the plain name stays.
                    slicerHandle = api.GetMemberHandlefromName(anAliasString);
                    if (slicerHandle!=0L){
                        anAliasStringTemp = api.GetMemberAliasfromHandle(slicerHandle);
                    }
                    if (anAliasStringTemp!=null){
                        // an alias was found
                        anAliasString = anAliasStringTemp;
                    }
                }
                catch (OMComJniOlapException exp) {
                    // nothing needs to be done, just use the original anAliasString
                }
            }
            StringBuffer tmpBuffer = new StringBuffer(anAliasString);
            for (int rem = 1; rem < staticMems.length; rem++)
            {
                tmpBuffer.append(", ");
                anAliasString = staticMems[rem];
                if (isDisplayAlias && (anAliasString!=null))
                {
                    String anAliasStringTemp = null;
                    long slicerHandle; 
                    try {
                        slicerHandle = api.GetMemberHandlefromName(anAliasString);
                        if (slicerHandle!=0L){
                            anAliasStringTemp = api.GetMemberAliasfromHandle(slicerHandle);
                        }
                        if (anAliasStringTemp!=null){
                            // an alias was found
                            anAliasString = anAliasStringTemp;
                        }
                    }
                    catch (OMComJniOlapException exp) {
                        // nothing needs to be done, just use the original anAliasString
                    }
                }
                tmpBuffer.append(anAliasString);
            }
            formattedStaticMems = tmpBuffer.toString();
        } else {
            formattedStaticMems = null;
        }
        try
        {
            int i, j;

			// Send report definition to server.
            String reportScript = OMVisualizer.generateExclude(staticMems, reportMems, 
            		reportDims, "Vis", wantedStaticMems, api);

            // Begin, send and end must run in this order so that the report is complete on the
            // server before GetSubData reads its result.
            api.BeginReport(true, false);
            api.SendFullString(reportScript);
            api.EndReport();

            String anAliasString1 = "";
            String anAliasString2 = "";
                        
            // The names passed to GetSubData become their non-blank aliases when aliases are
            // shown. A blank alias keeps the name, and unlike the title code above, lookup
            // failures here propagate.
            String memberName1 = reportMems[0];
            String memberName2;
            if (reportMems.length >= 2){
                memberName2 = reportMems[1];
            } else {
                memberName2 = null;
            }
            try {               
                if (OMWinActionBar.menuItemDisplayAliases.getState()) {                    
                    long memberHandle1 = api.GetMemberHandlefromName(reportMems[0]);
                    if (memberHandle1!=0L)
                        anAliasString1 = api.GetMemberAliasfromHandle(memberHandle1);
                    if (anAliasString1!=null && !anAliasString1.trim().equals(""))
                        memberName1 = anAliasString1;
                    
                    
                    long memberHandle2;
                    if (memberName2!=null) {
                        memberHandle2 = api.GetMemberHandlefromName(memberName2);
                        if (memberHandle2!=0L) {
                            anAliasString2 = api.GetMemberAliasfromHandle(memberHandle2);
                        }
                        if (anAliasString2!=null && !anAliasString2.trim().equals("")) {
                            memberName2 = anAliasString2;
                        }
                    }
                }
            }
            catch (OMComJniOlapException exp) {
                throw exp;
            }

            // Requests at most 40 rows by 13 columns. The one-element array lets the call hand
            // back a status code alongside the grid.
            int req_rows = 40;
            int req_columns = 13;
            int[] req_status = new int[1];
            req_status[0] = -1;
            data = api.GetSubData(memberName1, memberName2, req_rows, req_columns, req_status);
            // A null grid is reported as server error 2002, with the tab title as its parameter.
            if (data == null){
            	// report result does not return any valid data
            	Object[] errParams = {tableTabText};
            	throw new OMComSvrClientException(2002, errParams);
            }
            reportStatus = req_status[0]; 
			
			

            // The first guess is one header row for a one-member report and two otherwise.
            if (reportMems.length == 1)
                dataRowStart = 1;
            else
                dataRowStart = 2;
            
            // Walks back to earlier rows while the row name is blank, stopping at 0. For example,
            // a start of 2 with data[2][0] blank and data[1][0] filled becomes 1.
            for (i = dataRowStart; i > 0 && (data[i][0] == null || data[i][0].trim().equals("")); i--);

            dataRowStart = i;

            // Starts from the last cell index of the start row and drops trailing blank cells.
            // Because column 0 is the row name, the index left equals the data column count: a row
            // of 13 cells whose last 3 are blank gives 9.
            columns = data[i].length - 1;
            for (j = columns; j > 0 && (data[i][j] == null || data[i][j].trim().equals("")); j--);
            
            columns = j;

            // Counts rows from the start row to the end, then drops trailing rows with a blank
            // name. For example, 40 rows from index 2 give 38, and 3 blank rows at the end leave
            // 35.
            if (columns > 0 && data.length > i)
            {
                rows = data.length - i;
                for (j = rows; j > 0 && (data[i + j - 1][0] == null || data[i + j - 1][0].trim().equals("")); j--);

                rows = j;
            }
            else
                rows = 0;
            
            // A column position exists only when there is a second report member; otherwise
            // everything sits in column 0.
            if (reportMems.length > 1)
                mainDevCoords.x = getColPos(reportMems[1], api);
            else
                mainDevCoords.x = 0;
            mainDevCoords.y = getRowPos(reportMems[0], api);

            // Each extra deviation is placed by finding its member for each report dimension in
            // the row and column headers.
            Vector extra = results.getExtraDevs(staticMems, mainDeviation);
            extraDevCoords = new Point[extra.size()];
            extraDevMagnitudes = new String[extra.size()];
            extraDevExpecteds = new String[extra.size()];

            for (i = 0; i < extra.size(); i++)
            {
                OMSvrDeviation second = (OMSvrDeviation) extra.elementAt(i);

                if (reportDims.length > 1)
                {
                    int cp, rp;
                    cp = getColPos(second.memberForDimension(reportDims[1]), api);
                    rp = getRowPos(second.memberForDimension(reportDims[0]), api);
                    extraDevCoords[i] = new Point(cp, rp);
                }
                else
                {
                    int cp, rp;
                    cp = 0;
                    rp = getRowPos(second.memberForDimension(reportDims[0]), api);
                    extraDevCoords[i] = new Point(cp, rp);
                }
                
                extraDevMagnitudes[i] = second.getMagnitude();
                extraDevExpecteds[i] = second.getExpected();
            }

        } catch (OMComJniOlapException olape) {
            throw olape;
        }
        
        // Runs last because it reads mainDevCoords and the trimmed row and column counts. Its
        // score is not kept here; only the z-score and density fields are.
        getStatistics();
    }

    public String getFormattedStaticMems()
    {
        return formattedStaticMems;
    }
    
    public String[] getStaticMems()
    {
        return staticMems;
    }
    public int getDataRowStart()
    {
        return dataRowStart;
    }
    public int getReportStatus()
    {
        return reportStatus;
    }
    public boolean isReportSingleDimension()
    {
        if (reportMems==null || reportMems.length<=1) {
            // only 1 dimension
            return true;
        } else {
            return false;
        }
    }
    /**
     * Finds a member name, or its alias when aliases are shown, in the column-name row. It returns
     * the grid column minus 1, which is the model column. It returns -1 when no header matches or
     * the alias lookup throws.
     */
    private int getColPos(String col_member_name, OMJniOlapApi api)
    {
        int i = 0;

        String newName = col_member_name;
        if (OMWinActionBar.menuItemDisplayAliases.getState()){
            try {
                long memberHandle = api.GetMemberHandlefromName(col_member_name);
                newName = api.GetMemberAliasfromHandle(memberHandle);
                if (newName==null || newName.trim().equals(""))
                    newName = col_member_name; // no alias found

            } catch (OMComJniOlapException exp) {
                exp.printStackTrace();
                return -1;
            }
        }
        i = dataRowStart - 1;
        for (int j = 0; j < data[i].length; j++)
        {
            if (data[i][j] == null) // skip empty header cells
                continue;

            if (data[i][j].compareTo(newName) == 0)
            {
                return (j - 1);
            }
        }

        return -1;
    }

    /**
     * Searches the row names in column 0 from dataRowStart on. It returns the offset from
     * dataRowStart, which is the model row, or -1 when no name matches or the alias lookup throws.
     */
    private int getRowPos(String row_member_name, OMJniOlapApi api)
    {
        String newName = row_member_name;
        if (OMWinActionBar.menuItemDisplayAliases.getState()){
            try {
                long memberHandle = api.GetMemberHandlefromName(row_member_name);
                newName = api.GetMemberAliasfromHandle(memberHandle);
                if (newName==null || newName.trim().equals(""))
                    newName = row_member_name; // no alias found

            } catch (OMComJniOlapException exp) {
                exp.printStackTrace();
                return -1;
            }
        }
        
        for (int i = dataRowStart; i < data.length; i++)
        {
            if (data[i][0] == null) // skip empty row header cells
                continue;

            if (data[i][0].compareTo(newName) == 0)
            {
                return (i - dataRowStart);
            }
        }

        return -1;
    }
    
    public String GetTabText()
    {
        return tableTabText;
    }
    
    // ==================================================
    // implementation of abstract methods of TableModel
    // ===================================================
    public int getColumnCount()
    {
        return columns;
    }
    
    public int getRowCount()
    {
        return rows;
    }

    public String getColumnName(int col)
    {
        if (col < 0)
            return null;
        // Only a start row of 2 or more leaves a column-name row; col + 1 skips the row-name
        // column.
        if (dataRowStart > 1)
        {
            return data[dataRowStart - 1][col + 1];
        }
        else
            return null;
    }

    public String getRowName(int row)
    {
        if (row < 0)
            return null;
        // Model row r is grid row r + dataRowStart.
        return data[row + dataRowStart][0];
    }
    
    public Object getValueAt(int row, int col) 
    {
        if (row < 0 || col < 0)
            return null;
        else    
            return data[row + dataRowStart][col + 1];
    }
 
    public Class getColumnClass(int col)
    {
        // The column class is taken from the value in model row 0.
        return getValueAt(0, col).getClass();
    }

    public String[][] getData()
    {
        return data;
    }
    
// Methods to access main deviation score
    public String getMainDevMagnitude()
    {
        return mainDevMagnitude;
    }
    public String getMainDevExpected()
    {
        return mainDevExpected;
    }
    public String getMainDevActual()
    {
        return mainDevActual;
    }

// calculate z-scores and density of the main deviation
    public double getStatistics()
    {
        double cnt, temp, p, actual, score = 0;
        int rows, cols;
        int i, j, m;
        int mainX;
        int mainY;
        mainX = mainDevCoords.x;
        mainY = mainDevCoords.y;

        try
        {
            // The actual value is parsed as a float and widened to double, so it carries float
            // precision.
            actual = Float.parseFloat(getMainDevActual());
        }
        catch (Exception e)
        {
            return -1;
        }

        rows = getRowCount();
        
        if (rows > 1)
        {
            p = 0;
            cnt = 0;
            m = 0;
            for (i = 0; i < rows; i++)
            {
                try
                {
                    // Cells that fail to parse are skipped and do not count toward m.
                    temp = Float.parseFloat((String) getValueAt(i, mainX));
                    p += temp;
                    cnt += Math.pow(temp, 2);
                    m++;
                }
                catch (Exception e)
                {
                }
            }
            
            temp = p / m;
            // This is the sample standard deviation, sqrt((m*Σx² - (Σx)²) / m / (m - 1)). For
            // values 1, 2, 3: p = 6, cnt = 14, m = 3, so the root of (42 - 36) / 3 / 2 = 1. With a
            // mean of 2 and an actual of 5, the z-score is 3.
            cnt = Math.sqrt((m * cnt - Math.pow(p, 2)) / m / (m - 1));
            z_score_y = Math.abs((actual - temp)) / cnt;
            density_y = (double)m/rows;
            
            // A one-member report has no row to measure, so the x z-score is set to the actual
            // value itself with a density of 1.
            if (isReportSingleDimension()) {
                // 1 dimensional report
                z_score_x = actual;            
                density_x = 1;
            } else {                
                cols = getColumnCount();
                
                // With no columns, z_score_x and density_x keep their earlier values.
                if (cols > 0)
                {
                    p = 0;
                    cnt = 0;
                    m = 0;

                    for (j = 0; j < cols; j++)
                    {
                        try
                        {
                            temp = Float.parseFloat((String) getValueAt(mainY, j));
                            p += temp;
                            cnt += Math.pow(temp, 2);
                            m++;
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    temp = p / m;
                    cnt = Math.sqrt((m * cnt - Math.pow(p, 2)) / m / (m - 1));
                    z_score_x = Math.abs((actual - temp)) / cnt;
                    density_x = (double)m/cols;
                }
            }
            
            score = z_score_x * z_score_y;
        }
        else
        {
            score = -1;
        }

        return score;
    }

    public double getVisualAppealX()
    {        
        // Weights the column-direction z-score by how much of the row held numbers.
        return z_score_x * density_x;
    }
    
    public double getVisualAppealY()
    {        
        return z_score_y * density_y;
    }
    
    public double getVisualAppeal()
    {
        // The overall appeal is the sum of the two weighted directions, for example 3 * 0.5 + 2 *
        // 1.0 = 3.5.
        return this.getVisualAppealX() + this.getVisualAppealY();
    }
    
}
