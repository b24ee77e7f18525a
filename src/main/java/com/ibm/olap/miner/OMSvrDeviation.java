/*
 * Holds one deviation row from mining results as a Vector of fields, one member per dimension
 * followed by value fields, and optionally a trailing bitmap string of '0' and '1' characters.
 * setData fills the row and, when it has more than four fields, moves the last field into the
 * bitmap. getReportDefs makes one report definition for every pair of positions marked '1': those
 * two dimensions become the report axes, and the measure and every other position become static
 * members. Positions of the expected, actual and magnitude values come from the shared
 * OMSvrResults.
 */
package com.ibm.olap.miner;

import java.util.Vector;

class OMSvrDeviation
{
    private Vector data = null;
    private OMSvrResults results = null;
    /**
     * Stays null until a row with more than four fields arrives; while null, the bit length is 0
     * and no bit counts as one.
     */
    private String bitmap = null;

    public OMSvrDeviation(OMSvrResults res)
    {
        results = res;
    }

    public void setData(String val)
    {
        data = OMComSvrToolbox.splitString(val);
        if(data == null) return;
        // Rows of four or fewer fields keep every field and set no bitmap; [m1,m2,10,12,0.5,"101"]
        // instead gives the bitmap "101" and the data [m1,m2,10,12,0.5].
        if(data.size() <= 4) return;
        bitmap = data.get(data.size()-1).toString();
        data.removeElementAt(data.size()-1);
    }

    public void setData(Object [] vec)
    {
        // A null array leaves the previous data and bitmap untouched.
        if(vec == null) return;
        data = new Vector(0,1);
        for(int i = 0; i < vec.length; i++)
            data.add(vec[i]);
        if(data.size() <= 4) return;
        bitmap = data.get(data.size()-1).toString();
        data.removeElementAt(data.size()-1);
    }

    // convert the bitmap value into report defs
    public OMSvrReportDef[] getReportDefs()
    throws OMComJniOlapException
    {
        // Visits every pair (row, column) with row < column over the '1' positions in order. For
        // the bitmap "1011" (ones at 0, 2 and 3), num is 3 and the pairs are (0,2), (0,3) and
        // (2,3); after (0,3), column runs off the end, so row moves to 2 and column to 3.
        int num = getNoOfReports();
        OMSvrReportDef[] reports = new OMSvrReportDef[num];
        int row = getFirstOneBit();
        int column = getNextOneBit(row);
        for (int r = 0; r < num; r++) {
            reports[r] = new OMSvrReportDef();
            if ((row == -1) && (column == -1))
                break; // we are done
            // add dims for static and usage defs
            reports[r].staticMems.add(results.getMeasure());
            reports[r].staticDims.add(""); // measure doesn't have a dim name
            // Bitmap position v refers to both data field v and dimension v, so the row's leading
            // fields must follow the dimension order.
            for (int v = 0; v < getBitLength(); v++) {
                if (! isBitOne(v)) {
                    // non-determinant
                    reports[r].staticMems.add(getMemName(v));
                    reports[r].staticDims.add(results.getDimName(v));
                } else {
                    if ((v == row) || (v == column)) {
                        reports[r].reportMems.add(getMemName(v));
                        reports[r].reportDims.add(results.getDimName(v));
                    } else {
                        reports[r].staticMems.add(getMemName(v));
                        reports[r].staticDims.add(results.getDimName(v));
                    }
                }
            }
            column = getNextOneBit(column);
            if (column == -1) {
                row = getNextOneBit(row);
                column = getNextOneBit(row);
            }
        }
        return reports;
    }

    private int getNoOfReports()
    {
        // the number of reports is 1+2+...+(n-1), where n is one bits total
        int ones = getOneBits();
        // For n one-bits the sum is n(n-1)/2, so 4 ones give 3+2+1 = 6 reports; a single one-bit
        // still yields one report.
        if (ones < 1)
            return 0;
        if (ones < 2)
            return 1;
        int sum = 0;
        for (int r = --ones; r > 0; r--) {
            sum += r;
        }
        return sum;
    }

    private int getOneBits()
    {
        int result = 0;
        for (int i = 0; i < getBitLength(); i++)
        {
            if (isBitOne(i))
                result++;
        }
        return result;
    }

    public int getFirstOneBit()
    {
        for (int i = 0; i < getBitLength(); i++)
        {
            if (isBitOne(i))
                return i;
        }
        return -1;
    }

    public int getNextOneBit(int lastOne)
    {
        // Returns -1 when no later bit is set; getNextOneBit(-1) gives the same result as
        // getFirstOneBit.
        for (int i = lastOne + 1; i < getBitLength(); i++)
        {
            if (isBitOne(i))
                return i;
        }
        return -1;
    }

    private int getBitLength()
    {
        if (bitmap == null)
            return 0;
        return bitmap.length();
    }

    private boolean isBitOne(int bit)
    {
        if (bitmap == null)
            return false;
        // Out-of-range positions, including -1, count as zero, so callers can pass the -1 sentinel
        // safely.
        if ((bit >= 0) && (bit < bitmap.length()))
            return bitmap.substring(bit, bit + 1).equals("1");
        return false;
    }

    public String getMemName(int pos)
    {
        return data().get(pos).toString();
    }

    public String memberForDimension(String name)
    {
        // Uses the dimension's index from results directly as the data position.
        int dimNum = results.getDimNum(name);
        return data().get(dimNum).toString();
    }

    public boolean hasSameMembers(String[] vals)
    {
        // vals[0] is skipped, and each other value may appear at any position in data; order is
        // ignored.
        for (int i = 1; i < vals.length; i++) {
            if (! data.contains(vals[i]))
                return false;
        }
        return true;
    }

    public String getExpected()
    {
        return data.get(results.getExpectedPosition()).toString();
    }

    public String getMagnitude()
    {
        return data.get(results.getMagnitudePosition()).toString();
    }

    public String getActual()
    {
        return data.get(results.getActualPosition()).toString();
    }

    public Vector data()
    {
        return data;
    }

    public String getValue(int pos)
    {
        return (String)data.elementAt(pos);
    }

    public void print()
    {
        for(int i = 0; i < data.size(); i++)
            System.out.print(data.get(i) + ",");
        System.out.println("\n");
    }

    public boolean isDeviation(String [] devstr)
    {
        // do the members match?
        if(devstr.length > results.getActualPosition())
            return false;
        for(int i = 0; i < devstr.length; i++)
        {
            if(devstr[i].compareTo((String)data.get(i)) != 0)
                return false;
        }
        return true;
    }
}
