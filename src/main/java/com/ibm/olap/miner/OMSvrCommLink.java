package com.ibm.olap.miner;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Wraps the ObjectInputStream and ObjectOutputStream to provide an input/output
 * communication object for a socket connection in the case of no timeout.
 */
public class OMSvrCommLink {

	/**
	 * Constants
	 */
	public static final int COMM_BLOCK_SIZE = 1024;
	
	public static final int COMM_TYPE_OTHER   = -1;
	public static final int COMM_TYPE_STRING  = 0;
	public static final int COMM_TYPE_INTEGER = 1;
	public static final int COMM_TYPE_FLOAT   = 2;
	public static final int COMM_TYPE_DOUBLE  = 3;
	public static final int COMM_TYPE_LONG    = 4;
	public static final int COMM_TYPE_BOOLEAN = 5;
	
	/**
	 * What RecvObject accepts through serialization: the messages send only nulls that way, and
	 * a Boolean, which SendObject has no type code for. Any other class is refused.
	 */
	static final ObjectInputFilter RECV_FILTER = ObjectInputFilter.Config.createFilter("java.lang.Boolean;!*");
	
	/**
	 * Data members
	 */
	public final ObjectInputStream in_stream;
	public final ObjectOutputStream out_stream;
	
	/**
	 * Constructor by stream members
	 */
	OMSvrCommLink(InputStream get_stream, OutputStream put_stream) throws IOException {
		try {
			out_stream = new ObjectOutputStream(put_stream);
			in_stream  = new ObjectInputStream(get_stream);
			in_stream.setObjectInputFilter(RECV_FILTER);
		}
		catch (IOException ex) {
			throw ex;
		}
	}
	
	/**
	 * Constructor by socket members
	 */
	OMSvrCommLink(Socket sock) throws IOException {
		try {
			sock.setTcpNoDelay(true);
        
			InputStream get_stream = sock.getInputStream();
			OutputStream put_stream = sock.getOutputStream();
                                
        	out_stream = new ObjectOutputStream(put_stream);
        	in_stream  = new ObjectInputStream(get_stream);
        	in_stream.setObjectInputFilter(RECV_FILTER);
        }
		catch (IOException ex) {
			System.out.println("pat_debug: in/out. exception!!!");	

			throw ex;
		}
	}
		
	/**
	 * Finalizer: just close the streams.
	 */
	public void finalize() {
		Close();
	}
	
	/**
	 * Just close the streams.
	 */
	public void Close() {
		try {
			in_stream.close();
			out_stream.close();
		} catch (IOException ex) {
		}
	}

	/**
     * Send an object through the output stream - will send simple objects
     * Strings, Integers, Floats, etc. the "fast" way while other objects
     * are sent the "slow" way with serialization (NOTE: this method very
     * much relies on serialization so the sent object should support it).
     *
     * @param obj to be sent through the output stream
     * @param flush make this method flush the output stream
     */
	public void SendObject(Object obj, boolean flush) throws IOException {
		try {
			if (obj instanceof String) {
				out_stream.writeInt(COMM_TYPE_STRING);
				out_stream.writeUTF(((String)obj));
			}
			else if (obj instanceof Integer) {
				out_stream.writeInt(COMM_TYPE_INTEGER);
				out_stream.writeInt(((Integer)obj).intValue());
			} 
			else if (obj instanceof Float) {
				out_stream.writeInt(COMM_TYPE_FLOAT);
				out_stream.writeFloat(((Float)obj).floatValue());
			}
			else if (obj instanceof Double) {
				out_stream.writeInt(COMM_TYPE_DOUBLE);
				out_stream.writeDouble(((Double)obj).doubleValue());
			}
			else if (obj instanceof Long) {
				out_stream.writeInt(COMM_TYPE_LONG);
				out_stream.writeLong(((Long)obj).longValue());
			}
			else {
				out_stream.writeInt(COMM_TYPE_OTHER);
				out_stream.writeObject(obj);
			}
	
			if (flush) out_stream.flush();    			
		}
		catch (IOException ex) {
			throw ex;
		}
	}
	
	/**
     * Get a single object from the input stream - will try to check for simple
     * objects the "fast" way first and then for the "slow" way else.
     *
     * @return the object from input stream
     */
	public Object RecvObject() throws IOException {
		Object obj = null;
			
		try {
			int obj_type = in_stream.readInt();
			switch (obj_type) {
				case COMM_TYPE_STRING:
					obj = in_stream.readUTF();
					break;
				case COMM_TYPE_INTEGER:
					obj = new Integer(in_stream.readInt());
					break;
				case COMM_TYPE_FLOAT:
					obj = new Float(in_stream.readFloat());
					break;
				case COMM_TYPE_DOUBLE:
					obj = new Double(in_stream.readDouble());
					break;
				case COMM_TYPE_LONG:
					obj = new Long(in_stream.readLong());
					break;
				case COMM_TYPE_BOOLEAN:
					obj = new Boolean(in_stream.readBoolean());
					break;
				default:
					obj = in_stream.readObject();
					break;
			}
			return obj;
		}
		catch (IOException ex) {
			throw ex;
		}
		catch (ClassNotFoundException ex) {
			throw new IOException(ex.toString());
		}			
	}
	
	/**
     * Sends a Vector of objects through the output stream, preceded by its
     * size, and flushes the stream after all the objects have been sent.
     *
     * @param vec is the vector of objects being sent
     */
	public void SendVector(Vector vec) throws IOException {
		try {
			out_stream.writeInt(vec.size());
			for (int i=0; i<vec.size(); i++) {
				this.SendObject(vec.elementAt(i), false);
			}
			out_stream.flush();
		}
		catch (IOException ex) {
			throw ex;
		}
	}
	
	/**
     * Receives a Vector of objects from the input stream: reads the size
     * first and then appends each received object to the given vector.
     *
     * @param vec is the vector the received objects are added to
     */
	public void RecvVector(Vector vec) throws IOException {
		try {
			int vec_size = in_stream.readInt();
			for (int i=0; i<vec_size; i++) {
				vec.add(RecvObject());
			}
		}
		catch (IOException ex) {
			throw ex;
		}
	}
}
