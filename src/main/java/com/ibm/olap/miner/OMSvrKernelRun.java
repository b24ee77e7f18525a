/*
 * Runs one mining job as an external kernel process on its own thread and records the outcome in
 * files inside the run folder. The constructor registers the run with the connection manager.
 * InitFiles must be called before start: it derives the file names, creates the empty result,
 * progress, log and error files, and locks the folder, its xml file and the result file. The run
 * method launches the kernel, sends it its arguments on stdin, drains its output and waits; the
 * result status then chooses between a failure path with log backups and an optional LRO rebuild.
 * The finally block deregisters the run and releases the locks.
 */
package com.ibm.olap.miner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

/**
 * This is the thread that supports the IDM kernel run.
 */
public class OMSvrKernelRun extends Thread {

    OMSvrConnMgr conn_mgr;
    public OMSvrFolder run_folder;
    public OMSvrFile xml_file;
    public OMSvrFile res_file;
    public long start_time;

    public String olap_server;
    public String olap_user;
    public String olap_password;
    public String olap_alias;
    public String olap_app;
    public String olap_db;
    public String olap_run;

    public String working_dir;
    public String olap_result;
    public String res_file_name;
    public String log_file_name;
    public String err_file_name;
    public String cln_file_name;
    public String prg_file_name;
    public String tmp_dir_name;
    public String xml_file_name;
    public String timestamp;
    /**
     * When true, a run whose result status is 3 or 4 deletes the run's existing LROs and creates
     * new ones from the result file.
     */
    boolean createlro = false;

    /**
     * The xml file is looked up by name here and again in InitFiles after the folder is reloaded;
     * the run joins kernel_runs at construction, before it is started.
     */
    OMSvrKernelRun(OMSvrConnMgr conn_mgr, String olap_server, String olap_user, String olap_password, OMSvrFolder run_folder, String olap_alias, String olap_app, String olap_db, String olap_run, boolean createlro) {
        this.conn_mgr=conn_mgr;
        this.run_folder = run_folder;
        this.xml_file = (OMSvrFile)run_folder.QueryByName("xml");
        conn_mgr.kernel_runs.add(this);

        this.olap_server = olap_server;
        this.olap_user = olap_user;
        this.olap_password = olap_password;
        this.olap_alias = olap_alias;
        this.olap_app = olap_app;
        this.olap_db = olap_db;
        this.olap_run = olap_run;
        this.createlro = createlro;
    }
    /**
     * Deregisters the run when the object is collected, in addition to the removal in run's
     * finally block.
     */
    public void finalize() {
        conn_mgr.kernel_runs.remove(this);
    }

    public void InitFiles() throws IOException {
        //
        // Create result file and other empty files.
        //
        start_time = System.currentTimeMillis();
        // The kernel is given the xml file's path with ".vfy" appended as its parameter file, not
        // the xml file's own path.
        xml_file_name = xml_file.GetPath()+".vfy";
        timestamp = OMComSvrToolbox.Mk_Timestamp();
        working_dir = run_folder.GetPath();
        // Naming the result by timestamp gives it the same base name that the log and error
        // backups use after a failed run.
        olap_result = timestamp+".res";
        res_file_name = working_dir + File.separator + olap_result;
        log_file_name = working_dir + File.separator + "log";
        err_file_name = working_dir + File.separator + "err";
        cln_file_name = working_dir + File.separator + "cleanup";
        prg_file_name = working_dir + File.separator + "sts";
        tmp_dir_name  = working_dir;

        OMComResource.printSvrText("OMSVR_START_KERNEL", new Object[]{run_folder.GetPath()});
        try {
            // The second argument is the starting status written to each file; the progress file
            // is given null instead.
            OMComSvrToolbox.CreateEmptyResultFile(res_file_name, 0);
            OMComSvrToolbox.CreateEmptyResultFile(prg_file_name, null);
            OMComSvrToolbox.CreateEmptyResultFile(log_file_name, 0);
            OMComSvrToolbox.CreateEmptyResultFile(err_file_name, 0);
        } catch (IOException e) { throw (e); };

        //
        // Query the result file object to make sure it exists.
        //
        run_folder.LoadFromDisk();
        // The reload is what puts the newly created files into the folder's cache, so these
        // lookups can find them; if the result file is missing, the method throws before anything
        // is locked.
        res_file = (OMSvrFile)run_folder.QueryByName(olap_result);
        xml_file = (OMSvrFile)run_folder.QueryByName("xml");
        if (res_file == null) {
            throw new IOException("result file cannot be created.");
        }
        // Lock the objects for deletion.
        run_folder.Lock();
        xml_file.Lock();
        res_file.Lock();

    }

    public void run() {
        Process P = null;
        try {
            String idmf_commands[] = {"idmfdev","-stdin"};
            OMSvrSyslog.LogActivity("Executing kernel: "+idmf_commands[0]+" "+idmf_commands[1]);

            // The progress file gets its starting code before the process is launched; the finally
            // block writes the closing code on every way out.
            OMComSvrToolbox.WriteStatusToResultFile(prg_file_name, "4008");

           	 P = Runtime.getRuntime().exec(idmf_commands);
            PrintStream p_args = new PrintStream(P.getOutputStream());
            // Two writers share the kernel's stdin. The UTF-8 writer sends the location and
            // credentials and is flushed before the PrintStream sends the tab-separated file
            // arguments, which keeps that order; closing both ends the kernel's input.
            BufferedWriter p_args_writer = new BufferedWriter(new OutputStreamWriter(P.getOutputStream(), "UTF-8"));

            p_args_writer.write("-location\t"+ this.olap_server+"\t"+
                "-userid\t"+this.olap_user+"\t"+
                "-password\t"+this.olap_password+"\t");
            p_args_writer.flush();
            
            p_args.println("-parmfile\t"+ xml_file_name+"\t"+
                 "-resultfile\t"+res_file_name+"\t"+
                 "-errfile\t"+err_file_name+"\t"+
                 "-logfile\t"+log_file_name+"\t"+
                 "-progfile\t"+prg_file_name+"\t"+
                 "-tmpdir\t"+  tmp_dir_name +"\t"+
                 "-cleanupfile\t"+cln_file_name);
            p_args.flush();
            p_args_writer.close();
            p_args.close();

            BufferedReader p_result = new BufferedReader(new InputStreamReader(P.getInputStream()));
            final BufferedReader p_err = new BufferedReader(new InputStreamReader(P.getErrorStream()));

            String str;

            // stderr is read in its own thread while stdout is read here, so a full stderr pipe
            // cannot stop the kernel before its stdout ends.
            Thread err_reader = new Thread() {
                public void run() {
                    String str;
                    try {
                        while ((str = p_err.readLine()) != null) {
                            OMSvrSyslog.LogDebug(null,"Kernel err: "+str);
                        }
                    } catch (IOException e) { };
                }
            };
            err_reader.start();

            try {
                while ((str = p_result.readLine()) != null) {
                    OMSvrSyslog.LogDebug(null,"Kernel output: "+str);
                }
            } catch (IOException e) { };
            // Waits for stderr to be drained as well before the streams are closed; an interrupt
            // here or in waitFor goes to the cancel handler below.
            err_reader.join();

            p_result.close();
            p_err.close();

            OMComResource.printSvrText("OMSVR_WAITING_KERNEL");
            OMSvrSyslog.LogActivity("Waiting for kernel to complete...");
            P.waitFor();
            OMSvrSyslog.LogActivity("Kernel completed.");

            // A status other than 3 or 4 (4 being the cancel value written below) is overwritten
            // with 1, the failure value, and the log and error files are copied to timestamp-named
            // backups.
            if (OMComSvrToolbox.GetResultFileStatus(res_file_name) != 3 &&
            	OMComSvrToolbox.GetResultFileStatus(res_file_name) != 4) {
            	OMComSvrToolbox.CreateEmptyResultFile(res_file_name,1);
                // Backup log file
            	OMSvrSyslog.LogActivity("Backing up run log.");
                OMSvrNamedObject obj = run_folder.QueryByName("log");
                if (obj != null && obj instanceof OMSvrFile) {
                    // Copy signals failure by returning false; that is only logged and the run
                    // carries on.
                    if (((OMSvrFile)obj).Copy(timestamp+".log") == false) {
                        OMSvrSyslog.LogActivity("Unable to backing up run log.");
                    }
                }

                // Backup err file
                OMSvrSyslog.LogActivity("Backing up run error file.");
                obj = run_folder.QueryByName("err");
                if (obj != null && obj instanceof OMSvrFile) {
                    if (((OMSvrFile)obj).Copy(timestamp+".err") == false) {
                        OMSvrSyslog.LogActivity("Unable to backing up run error file.");
                    }
                }
            } else {
            	OMJniOlapApi api = null;
    			if (createlro) {
    				// Delete existing LROs of the run before creating new ones.
    				try {
    					api = new OMJniOlapApi();
    					api.Init();
    					api.Login(olap_server, olap_user, olap_password);
    					OMSvrLROMgr.DeleteLRO(api, olap_app, olap_db, olap_run);
    				} catch (OMComJniOlapException e) {
    					// Only positive ess_rc values and client errors other than rc 1213 are
    					// reported; either way, creation is attempted next.
    					if (e.ess_rc > 0) {
    						OMComResource.printSvrText("OMSVR_CREATE_LRO_FAILED", new Object[]{e.toString()});
    					}
    				} catch (OMComSvrClientException e) {
    					if (e.rc != 1213) {
    						OMComResource.printSvrText("OMSVR_CREATE_LRO_FAILED", new Object[]{e.toString()});
    					}
    				}
    				
    				// Creation is attempted even if the delete above failed. A failed creation
    				// terminates the API in its catch.
    				try {
    					OMComResource.printSvrText("OMSVR_CREATE_LRO");
    					OMSvrSyslog.LogActivity("Creating LROs for the result....");
    					OMSvrLROMgr.CreateLRO(api, olap_app, olap_db, olap_run, olap_result, res_file_name);
    					OMSvrSyslog.LogActivity("LROs for the result are created");
    					OMComResource.printSvrText("OMSVR_CREATE_LRO_END");
    					api.Logout();
    					api.Terminate();
    				} catch (OMComJniOlapException e) {
    					OMComResource.printSvrText("OMSVR_CREATE_LRO_FAILED", new Object[]{e.toString()});
    					// On a failed creation the API is terminated without a logout.
    					api.Terminate();
    				}
    			}
            	
            }
        } catch (IOException e) {
            // An IOException from launching, writing arguments or handling status marks the result
            // 1 (fail) and runs the cleanup program; the return still passes through finally.
            OMComResource.printSvrText("OMSVR_ERR_KERNEL_FAILED", new Object[]{xml_file_name, e.getMessage()});
            try {
                OMComSvrToolbox.CreateEmptyResultFile(res_file_name,1);	// fail
            } catch (IOException ee) { };
            Cleanup();
            return;
        } catch (InterruptedException e) {
            // Reached when the thread is interrupted while joining the stderr reader or waiting
            // for the kernel; the result is marked 4 (cancel) before cleanup.
            OMComResource.printSvrText("OMSVR_ERR_KERNEL_CANCELLED", new Object[]{xml_file_name});
            try {
                OMComSvrToolbox.CreateEmptyResultFile(res_file_name,4);	// cancel
            } catch (IOException ee) { };
            Cleanup();
            return;
        } finally {
            OMComResource.printSvrText("OMSVR_KERNEL_COMPLETE");
            try {
                OMComSvrToolbox.WriteStatusToResultFile(prg_file_name, "4009");
            } catch (IOException e) { };
            OMSvrSyslog.LogActivity("The mining run is completed.");

            // Reloading picks up the files the kernel wrote so the cache matches the disk; the
            // three objects locked in InitFiles are unlocked here whichever way run ends.
            run_folder.LoadFromDisk();
            conn_mgr.kernel_runs.remove(this);
            run_folder.Unlock();
            xml_file.Unlock();
            res_file.Unlock();
        }
    }

    public void Cleanup() {
        // "-1" is what gets reported when the cleanup program could not be started or waited for.
        String RC="-1";

        try {
            OMComResource.printSvrText("OMSVR_KERNEL_CLEANUP", new Object[]{cln_file_name});
            String idmf_commands[] = {"idmfclup",cln_file_name};
            Process P = Runtime.getRuntime().exec(idmf_commands);
            Thread err, out;
            // Both output streams are drained on their own threads so the cleanup process cannot
            // block on a full pipe while waitFor is pending.
            err = OMComSvrToolbox.createGobblerThread(P.getErrorStream(), "ERROR", true);
            out = OMComSvrToolbox.createGobblerThread(P.getInputStream(), "OUTPUT", true);
            err.start();
            out.start();
            P.waitFor();
            RC = Integer.toString(P.exitValue());
        } catch (Exception e) {
            OMSvrSyslog.LogActivity("CLEANUP Failed: "+e.getMessage());
            OMComResource.printSvrText("OMSVR_KERNEL_CLEANUP_FAILED", new Object[]{e.getMessage()});
        }

        OMComResource.printSvrText("OMSVR_KERNEL_CLEANUP_COMPLETED", new Object[]{RC});
    }
    /**
     * Runs the cleanup program, then writes status 4 (cancel) to the result file; a failed write
     * is ignored.
     */
    public void Stop() {
        Cleanup();

        OMComResource.printSvrText("OMSVR_ERR_KERNEL_INTERRUPTED");
        try{
          OMComSvrToolbox.CreateEmptyResultFile(res_file_name, 4);	// cancel
        } catch (IOException e) { };
    }
}
