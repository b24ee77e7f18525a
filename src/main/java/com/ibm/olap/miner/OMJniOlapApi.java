package com.ibm.olap.miner;

import java.io.UnsupportedEncodingException;

/**
 * This class is the basic wrapper class for the Essbase C API.
 * The native library is loaded when the class is loaded.
 * Init has to be called before the other calls, Term before
 * the program exits.
 */

public class OMJniOlapApi 
{

    final int ESS_INVALID_LOGIN      = 16000;
    final int ESS_INVALID_MEMBERNAME = 16001;

    /******************************************************************
     *                                MEMBER VARIABLES
     *
     ******************************************************************/

    protected long h_ctx               = 0;
    protected long h_inst              = 0;
    protected long h_outline           = 0;

    protected long p_callback;

    static {
        // Runs once when the class is loaded; without the native library the class cannot be used
        // at all.
        System.loadLibrary("OMJniOlapApi");
    }

    /**
     * Terminate can run twice if it was also called explicitly, so it must tolerate
     * already-released resources.
     */
    public void finalize()
    {
        Terminate();
    }
    /******************************************************************
     *                                 METHODS
     *
     ******************************************************************/

    public void Terminate()
    {
        // Release order is outline first, then logout, then environment; every error is swallowed
        // so the cleanup never throws.
        if (h_outline != 0)
        {
            try {  CloseOutline();      }
            catch(OMComJniOlapException ejo) {        }
        }

        if (h_ctx != 0)
        {
            /* Logout from the session, then terminate the Essbase environment */
            try {
                // Term runs only after Logout succeeds, because a Logout exception jumps to the
                // outer catch. With h_ctx at 0, Term is never attempted here.
                Logout();

                if (h_inst != 0)
                {
                    try {    Term();      } 
                    catch(OMComJniOlapException ejo) {} 
                }
            }
            catch(OMComJniOlapException ejo) {        }
        }
    }	
    /**
     * Initializes the Essbase environment.
     * @see #Term
     */
    public native void Init() throws OMComJniOlapException;

    /**
     * Terminates the Essbase environment. 
     * It should be called before exiting the application to free the Essbase resources.
     * @see #Init
     */
    public native void Term() throws OMComJniOlapException;

    /**
     * Logs in to Essbase.
     * @param userName user name. 
     * @param password password.
     * @param server  server to contact on the login.
     * @see #Logout
     */
    public native void Login(java.lang.String userName,
                             java.lang.String password,
                             java.lang.String server)
                             throws OMComJniOlapException;


    /**
     *  Logs out of the Essbase session.
     * @see #Login
     */
    public native void Logout() throws OMComJniOlapException;


    /**
     * Connects to the server.
     * @param server    server name
     * @param userid    User ID
     * @see #Disconnect
     */
    public native void Connect(java.lang.String server, java.lang.String userid);

    /**
     * Disconnect from server
     * @see #Connect
     */
    public native void Disconnect() throws OMComJniOlapException;

    /**
     * Opens the outline of a database.
     * @param application
     * @param database 
     * @see #CloseOutline
     */
    public native void OpenOutline(java.lang.String application,
                                   java.lang.String database)
                                   throws OMComJniOlapException;

    /**
     * closes an outline.
     * @see #OpenOutline
     */
    public native void CloseOutline() throws OMComJniOlapException;

    public native long GetFirstMember() throws OMComJniOlapException;

    public native long GetFirstChild(long h_node) throws OMComJniOlapException; 

    public native long GetNextSibling(long h_node) throws OMComJniOlapException; 

    public native long GetNextNode(long h_node) throws OMComJniOlapException; 

    public native long GetNextSharedMember(long h_node) throws OMComJniOlapException; 

    /**
     * Returns an array of strings that contain all accessible application 
     * names in the logged-in domain.
     * If no application exists, null is returned.
     */
    public native String [] ListApplications() throws OMComJniOlapException;

    /**
     * Returns an array of strings that contain all of the databases in the application.
     * If no db exists, null is returned.
     * @param application Application name.
     */
    public native String [] ListDatabases(java.lang.String application) throws OMComJniOlapException ;


    public native long [] GetNonAdditiveNodes(long h_mbr) throws OMComJniOlapException;

    public native long [] SearchAndGetPath(long h_mbr, String mbr_name, int bool) throws OMComJniOlapException;

    public native long SearchAndGetHandle(long h_mbr, String mbr_name, int bool) throws OMComJniOlapException;

    public native int GetDimensionType(long h_mbr)  throws OMComJniOlapException;

    public native int GetDataStorage(long h_mbr) throws OMComJniOlapException;

    public native int GetDimensionStorageType(long h_mbr)   throws OMComJniOlapException;

    public native int GetMemberLevelfromHandle(long h_mbr)  throws OMComJniOlapException;
    
    public native String GetMemberNamefromHandle(long h_mbr)  throws OMComJniOlapException;
    
    public native long GetMemberHandlefromName(String mbr_name) throws OMComJniOlapException;

    public native String GetMemberAliasfromHandle(long h_mbr) throws OMComJniOlapException;

    public native long GetMemberDimensionfromHandle(long h_mbr) throws OMComJniOlapException;

    public native String GetApplicationDesc(String app_name) throws OMComJniOlapException;

    public native String GetDatabaseDesc(String app_name, String db_name) throws OMComJniOlapException;

    public native boolean GetDatabaseReadAccess(String a_value, String d_value, String u_value) throws OMComJniOlapException;

    public native boolean GetDatabaseWriteAccess(String a_value, String d_value, String u_value) throws OMComJniOlapException;

    public native int GetDatabaseAccess(String a_value, String d_value, String u_value) throws OMComJniOlapException;

    public static native int GetDbAccessRead();

    public static native int GetDbAccessWrite();

    public static native int GetDbAccessCalc();   

    public static native int GetDbAccessLoad();

    public static native int GetDbAccessDesign();

    public native boolean IsSupervisor(String user_name) throws OMComJniOlapException;

    public static native String GetEnv(String var);

    /**
     * Option 1 is a whole-string case-insensitive match, option 2 a case-insensitive substring
     * match. Any other option or a null argument gives false. Example: compare("Sales East",
     * "east", 2) is true.
     */
    private boolean compare(String first, String second, int option)
    {
        int comp = 0;

       
        if (first == null || second == null)
            return false;

        switch(option)
        {
        case 1:
            if(first.equalsIgnoreCase(second))
            {comp = 1;}
            break;
        case 2:
            if (first.toLowerCase().indexOf(second.toLowerCase()) != -1) 
            {comp = 1;}
            break;
        default:
        }
       
        return (comp==1)?true:false;
    }

    /**
     * Defaults to the platform encoding until setServerEncoding is called.
     */
    protected String server_encoding = System.getProperty("file.encoding");
    public void setServerEncoding(String se) throws UnsupportedEncodingException
    {
        //throws if the encoding is not supported
        // The throwaway decode checks the encoding name first, so an unsupported name throws and
        // leaves the previous encoding in place.
        new String("~".getBytes(), se);
        server_encoding = new String(se);
    }

    public String getServerEncoding()
    {
        return new String(server_encoding);
    }

    /**
     * Walks only the siblings of the first outline member, i.e. the top level, and compares
     * case-sensitively. Option 1 matches names, option 2 aliases, and any other option throws.
     * Returns 0 when nothing matches or the outline has no member.
     */
    public long GetDimensionHandleQuick(String name_of_last_dim, 
                                        int matchingOption)
        throws OMComJniOlapException,
               Exception
    {
        long h_mbr = 0;
        long h_dim = 0;
        String candidateName = null;
        /* start with first member */
        try { 
            h_mbr = this.GetFirstMember(); 
        }  catch(OMComJniOlapException ae) {
            throw ae;
        }
        if (h_mbr == 0)
            return 0;
        /* walk through the siblings of the first member */
        h_dim = h_mbr;

        while(h_dim != 0)
        {
            try {
                switch (matchingOption)
                {
                case 1:
                    candidateName = this.GetMemberNamefromHandle(h_dim);
                    break;
                case 2:
                    candidateName = this.GetMemberAliasfromHandle(h_dim);
                    break;
                default:
                    throw new Exception("Unsupported option "+matchingOption+" in function getDimHandleQuick, parameter 3");
                }
            } catch (OMComJniOlapException ae) { throw ae; }

            if( candidateName.equals(name_of_last_dim)   )
            {
                return h_dim;
            }
            
            try {
                h_dim = this.GetNextSibling(h_dim);
             } catch (OMComJniOlapException ae) { 
                 // A failed sibling lookup with return code 0 is read as the end of the sibling
                 // list.
                 if (ae.ess_rc!=0) 
                     throw ae; 
                 else 
                     return 0; }
        }
        return 0;
    }


    /**
     * Sets the active application and database.
     * @param application the application to set
     * @param database the database to set.
     */
    public native void SetActive(java.lang.String application,
                                 java.lang.String database)
                                 throws OMComJniOlapException;

    /**
     * Attaches a local reference object to a particular cell or range of cells.
     * @param loc 
     * @param name
     */
    public native void SetLRO(java.lang.String[] loc, java.lang.String name)
    throws OMComJniOlapException;

    /**
     * Method GetLROStrings
     * returns the local reference objects (LRO) attached to a particular cell or a range of cells.
     * @param loc  location of cell
     * @return the strings found for the location.
     */
    public native String [] GetLROStrings(java.lang.String[] loc)
       throws OMComJniOlapException;

    /**
     * Use this function to delete local reference objects attached to a particular cell or a range of cells. 
     * @param loc location of cell
     * @param index
     */
    public native void DelLRO(java.lang.String[] loc, int index)
    throws OMComJniOlapException;

    public native void DelLROByContent(java.lang.String[] loc, String content)
    throws OMComJniOlapException;

    public native String [][] ListAllLROCells() throws OMComJniOlapException;

    /**
     *  Starts a report.
     * @param resetDate
     * @param launchSpreadsheet
     */
    public native void BeginReport(boolean resetDate, boolean launchSpreadsheet) throws OMComJniOlapException;

    /**
     *  Ends a report.
     */
     public native void EndReport() throws OMComJniOlapException;


    public native String GetUniqueParent(String name_of_node, String name_of_dimension) throws OMComJniOlapException;

    public native void SendString(String input) throws OMComJniOlapException;

    public native String GetString()   throws OMComJniOlapException;

    public native void GetStringVoid()  ;

    //method to send strings to the C functions
    public void SendFullString(String  s) throws OMComJniOlapException{
	// Null input is reported and nothing is sent.
	if(s==null){
	    System.out.println("OMJniOlapApi.SendFullString():"+" Data is null\n");
	    return;

    	}
	int buffer_size = 64000;
	int strLength = s.length();
	//get number of string lengths
	int i,pos;
	// Count of full 64000-character chunks; a 130000-character string gives 2.
	int num = (strLength/buffer_size);
	if(strLength<=buffer_size){
	    SendString(s); //to send data for C functions
	}
	else{
	    for(i=0, pos=0;i<num;i++,pos+=buffer_size)
		{
		SendString(s.substring(pos,buffer_size+pos));
		}
	    SendString(s.substring(pos));
	}
    }

    

    public String GetFullString() throws OMComJniOlapException
    {
        String fullString="";
        String temps=null;
        
        // Reads until the native side returns null; with no output the result is an empty string.
        while(( temps = GetString())!=null)
        {
            fullString=fullString.concat(temps);
        }
        return fullString;
    }


    /** 
     * Method GetSubData reads the report output delivered by GetString and returns only some rows of it.
     * @param target - the name of the target row
     * @param search - the column to center the delivered columns around, may be null or empty
     * @param maxRowSize - the maximum number of rows to deliver back
     * @param maxColumnSize - the maximum number of columns to deliver back
     * @param status - status[0] becomes:
     *    0 everything ok,
     *    1 not all columns got delivered,
     *    2 not all data got delivered, 
     *    3=1+2
     * @return the rows split into columns, the first row is the headline
     */
    public String[][] GetSubData(String target, String search, int maxRowSize, 
                    int maxColumnSize, int [] status)
        throws Exception
    {
        // Header rows sit at the start of rowMem and data rows after them. Once the buffer is
        // full, data rows wrap back to index headerRowCount, so the buffer works as a ring and the
        // headers are never overwritten.
        String[] rowMem = new String[maxRowSize];
        String node=null;
        
        int i=0;
        int row=0;
        int foundTarget = -1;
        int lastRow=-1;
        int linestart=0;
        int columnsize = 0;
        int columnrightBoundary = 0;
        boolean bSearch = false;
        boolean immediateSplit=false;
        boolean circleRestart=false; //rows wrapped around in rowMem
        boolean circleInitiate=false;//wrapping reached the first data row
        String[][] output;

        status[0]=0;
        if(target==null || target.trim().equals("") )
            throw new Exception("rowMem cannot be null or length is 0 or less");
        // Room is needed for the headline, a second row and at least one data row.
        if(maxRowSize<3)
            throw new Exception("maxRowSize has to be 3 or greater");
        if(maxColumnSize <2 )
            throw new Exception("maxRowSize has to be 2 or greater");        
        if(status==null)            
            throw new Exception("input vector is null");
        
        
        String tok;
        // No report output at all returns null, with status[0] left at 0.
        if((tok = GetString())==null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(tok);
        //take the first 2 rows
        int found_end = sb.toString().indexOf('\n', linestart);
        while (found_end == -1  )
        {
            tok = GetString();
            if(tok!=null)
            {
                sb = sb.append(tok);
                found_end = sb.toString().indexOf('\n');
            }
            else
            {
                if(found_end==-1)
                    throw new Exception("The report output has only one row of data "+sb.toString() );
                
            }
        }
        row = 0;
        // Row 0 is the headline, stored without its newline.
        rowMem[row] = (sb.substring(0, found_end));
        sb.delete(0, found_end+1);
        found_end = sb.toString().indexOf('\n');
        while (found_end == -1  )
        {
            tok = GetString();
            if(tok!=null)
            {
                sb = sb.append(tok);
                found_end = sb.toString().indexOf('\n');
            }
            else if (found_end==-1)
            {
                System.out.println("The report output has only two rows of data:\n"+sb.toString());
                found_end = sb.length();
                break;
            }
        }

        row++; rowMem[row] = (sb.substring(0, found_end));
        sb.delete(0, found_end+1);

        int headerRowCount=0; //this goes over the header  rows (not including the target row)
        OMComTabTokenizer rowTokenizer;

        //rem to find out how wide the table is 

        rowTokenizer = new OMComTabTokenizer(rowMem[0]);
        
        int st_c = 0;          
        st_c = rowTokenizer.countTokens();          
       
        String lastColumnName=null;
        while(rowTokenizer.hasMoreTokens())
        {
            lastColumnName = rowTokenizer.getNextToken();
        }
        // A blank last token is not counted as a column.
        if(lastColumnName.trim().equals(""))
            st_c--;
        int initial_count = st_c;
        
        rowTokenizer = new OMComTabTokenizer(rowMem[1]);
        int st_c1 = rowTokenizer.countTokens();          
        
        // Without a search term only row 0 is a header, and row 1 may itself be the target row.
        // With a search term, rows 0 and 1 are both headers, and columnsize becomes the index of
        // the search token in row 1.
        if(search == null || search.trim().equals(""))
        {
            headerRowCount = 1;
            //search string is empty
            
            //If there is a target in rows 2
            node = rowTokenizer.getNextToken();
            if (node != null && node.equals(target))
            {
                lastRow=row; foundTarget = 1;
            }

        }
        else
        {
            headerRowCount = 2;

            //search
            i=0;
            while(rowTokenizer.hasMoreTokens())
            {
                if((rowTokenizer.getNextToken()).equals(search))
                {
                    columnsize = i;
                    bSearch = true;
                    break;
                }
                i++;
            }
            if (columnsize>st_c1)
                throw new Exception("search to the end and couldn't find "+search);
        }
    

        // Table width is the larger token count of the two header rows.
        if(initial_count < st_c1 )
            initial_count = st_c1;

        int keep_original;
        keep_original= initial_count;

        
        //cut it down to maxColumnSize
        if (maxColumnSize < initial_count)
        {
            initial_count = maxColumnSize;
            status[0]=1;
        }

        //rem Fill the Arrays by row, rowMem is used as a ring once maxRowSize is reached
        int rowOrig = headerRowCount;
        // Rows still to read after the target: half the data budget. With maxRowSize 10 this is
        // (10-2)/2 = 4.
        int initialCircleitems = (int) Math.floor((maxRowSize - 2)/2);

        //read until the target row is found
        while(sb!=null && foundTarget == -1  )
        {
            found_end = sb.toString().indexOf('\n');
            if(found_end==-1)
            {
                
                if((tok = GetString()) != null)
                {
                    sb.append(tok);
                    continue;
                }
                else
                {
                    
                    if(sb.length()!=0)
                    {
                        System.out.println("Warning: The last token didn't end with endline:\n "+sb.toString());
                        
                        immediateSplit=true;
                    }
                    sb = null;
                    break;
                }
            }
            if((++row)==maxRowSize)
            {
                row=headerRowCount;circleRestart=true;
            }
            // When the write slot reaches the oldest row, that row is overwritten, so the oldest
            // position moves on one and wraps past the end.
            if(row==rowOrig && circleRestart)
            {
                rowOrig++;
                if(rowOrig == maxRowSize) rowOrig = headerRowCount;
            }
            if(!circleInitiate && circleRestart && row==headerRowCount) circleInitiate=true;
                            

            rowMem[row] = (sb.substring(0, found_end));
            sb.delete(0, found_end+1);
            
             rowTokenizer = new OMComTabTokenizer(rowMem[row]);
             tok = rowTokenizer.getNextToken();  //first element
             if (tok != null  && tok.equals(target))// node name
             {
                 lastRow=row; //we have information from lastRow to the end
                 foundTarget = 1;
             }
           
        }
        
        
        // After the target, rows are read while the budget lasts, and beyond it until the ring
        // would wrap. A target found early therefore still yields a full buffer.
        while(sb!=null &&  ( (initialCircleitems>0) || (circleRestart==false) ) ) //fill the rest of the maxRow budget
        {
            found_end = sb.toString().indexOf('\n');
            if(found_end==-1)
            {
                
                if((tok = GetString())!=null)
                {
                    sb.append(tok);
                    continue;
                }
                else
                {
                    if(sb.length()!=0)
                    {
                        System.out.println("Warning: The last token didn't end with endline:\n"+" "+sb.toString());
                        
                        immediateSplit=true;
                    }                    
                    sb = null;                   
                    break;
                }
            }

            if((++row)==maxRowSize)
            {
                circleRestart=true;
                if(initialCircleitems<=0)
                {
                    // Stops one short of the wrap so the last slot keeps the last row read.
                    row--;
                    break;
                }
                row=headerRowCount;
            }
            if(row == rowOrig)
            {
                if (++rowOrig == maxRowSize) {rowOrig = headerRowCount;}
            }
            if(!circleInitiate && circleRestart && row==headerRowCount) circleInitiate=true;


           rowMem[row] = (sb.substring(0, found_end));
           initialCircleitems--;
           sb.delete(0, found_end+1);
           
        }    

        if(bSearch)
        {
            //now have a search. compute the first column to deliver around the search column
            columnrightBoundary = (int)Math.ceil(initial_count/2);

            // The window starts at 0 when the search column is near the front, at the last full
            // window when it is near the back, and centred otherwise. Example: 20 columns, width
            // 6, boundary 3, search column 10 gives start 7.
            if(keep_original <= initial_count) // no need to split
                columnsize = 0;
            else
            {
                if(columnsize < columnrightBoundary) // (column is near the front)
                {
                    columnsize = 0;
                }
                else if (columnsize >=keep_original - columnrightBoundary) //is near the back
                {
                    columnsize = (keep_original-initial_count)+1;
                }
                else
                {
                    columnsize -= columnrightBoundary;
                }
            }
        }
        // Only the headline is widened to all its tokens; the other rows keep the column cap.
        int headline_count = initial_count;
        if (st_c>initial_count) 
        {
           headline_count = st_c;
        }
        
        int row_output = 0;
        // No wrap-around, so rows are copied in storage order. Otherwise the copy runs from the
        // oldest slot to the end of the ring, then from headerRowCount up to row.
        if(rowOrig<=row) //the rows are stored in order
        {
            if(row>=rowMem.length)
            {
                System.out.println("lastBufferIndex is out of range: "+row);
                row = rowMem.length-1;
            }
            output = new String[row+1][initial_count];
            output[0] = new String[headline_count];

            //copy into output[][]
            setRowData(rowMem[0], 0, output[row_output++]);
            for(int i2=1; i2<headerRowCount; i2++)
            {
                System.out.println(rowMem[i2]);
                setRowData(rowMem[i2], columnsize, output[row_output++]);
            }

            for(int i2=rowOrig; i2<=row; i2++)
            {
                System.out.println(rowMem[i2]);
                setRowData(rowMem[i2], columnsize, output[row_output++]);
            }
        }
        else //the rows wrapped around in rowMem
        {
            output = new String[maxRowSize][initial_count];
            output[0] = new String[headline_count];

            //copy into output[][]
            setRowData(rowMem[0], 0, output[row_output++]);
            for(int i2=1; i2<headerRowCount; i2++)
            {
                System.out.println(rowMem[i2]);
                setRowData(rowMem[i2], columnsize, output[row_output++]);
            }

            for(int i2=rowOrig; i2<maxRowSize; i2++)
            {
                System.out.println(rowMem[i2]);
                setRowData(rowMem[i2], columnsize, output[row_output++]);
            }

            for(int i2=headerRowCount; i2<=row; i2++)
            {
                System.out.println(rowMem[i2]);
                setRowData(rowMem[i2], columnsize, output[row_output++]);
            }
        }


        // Status bit 2 is set when the last line lacked a newline, when ring rows were
        // overwritten, or when report output remains unread.
        if(immediateSplit==true || circleInitiate==true || GetString()!=null || (sb!=null && sb.length()>0) )
            status[0]+=2; //warn the user

        //guarantee that tokenizer empties
        GetStringVoid();
        return output;
    }


    /**
     * The first token is always kept as the row name. Then columnsize-1 tokens are skipped.
     * Example: columnsize 3 keeps token 0, skips tokens 1 and 2, and delivers from token 3. Cells
     * with no token left stay null.
     */
    private void setRowData(String data, int columnsize, String[] rowArray)
    { 
        if(data==null || rowArray==null)
            return;

        int columnStart=0;
        int liOutput;
        OMComTabTokenizer strtok = new OMComTabTokenizer(data);
        liOutput = 0;
        
        //Name
        rowArray[liOutput++] = strtok.getNextToken();
        columnStart = columnsize;
        //skip the columns before the ones to deliver
        --columnStart;
        while(columnStart>0)
        { strtok.getNextToken(); columnStart--;
        }
        
        for(int walker=1; walker<rowArray.length; walker++)
        {
            if(!strtok.hasMoreTokens())
                break;
            rowArray[liOutput++] = strtok.getNextToken();

        }

    }

    public static native String GetExcelPath();

    public static native String GetLotusPath();

    private static native String GetDefaultBrowser();

    public static String GetDefaultBrowserPath()
    {
        String result = GetDefaultBrowser();
        if (result == null)
            return null;
        // Quotes become spaces and the result is trimmed, then cut just after the first ".exe",
        // ".com" or ".bat" to drop any arguments. Example: "\"C:\\b.exe\" -x" gives C:\b.exe.
        // Matching is case-sensitive, and with no match the native string is returned as it came.
        String path = result.replace('"', ' ');
        path = path.trim();
        int pos = path.indexOf(".exe");
        if (pos == -1)
            pos = path.indexOf(".com");
        if (pos == -1)
            pos = path.indexOf(".bat");
        if (pos != -1)
        {
            result = path.substring(0, pos+4);
        }
        return result;
    }
}
