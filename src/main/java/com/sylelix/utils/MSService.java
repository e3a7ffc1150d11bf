/*
 * Reads and controls Windows services by running the sc command-line tool and scanning its text
 * output. list runs "sc query state= all" and feeds each output line to a Parser, which builds one
 * MSService per SERVICE_NAME block; load does the same for a single named service. Each finished
 * service then goes through handleServiceEx, which runs "sc qc" and "sc qdescription" to fill the
 * start type, binary path, account and description. start, stop, pause, resume and configStartType
 * run sc actions through the private exec, and their output is ignored. Parsing depends on the
 * exact labels and space padding that sc prints.
 */
package com.sylelix.utils;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Print;
import com.sylelix.lang.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 * Plain bean of text fields taken from sc output; any field whose label never appears in the
 * output stays null.
 */
public class MSService implements Serializable{
	private String serviceName;
	private String displayName;
	private String description;
	/**
	 * Holds only the word after the numeric code, so "4  RUNNING" becomes "RUNNING", which matches
	 * a constant in State.
	 */
	private String state;
	private String type;
	/**
	 * Filled by handleServiceEx from the word after the code, so "2   AUTO_START" becomes
	 * "AUTO_START", a value from StartType.
	 */
	private String startType;
	private String binaryPathName;
	private String serviceStartName;
	
    public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStartType() {
		return startType;
	}
	public void setStartType(String startType) {
		this.startType = startType;
	}
	public String getBinaryPathName() {
		return binaryPathName;
	}
	public void setBinaryPathName(String binaryPathName) {
		this.binaryPathName = binaryPathName;
	}
	public String getServiceStartName() {
		return serviceStartName;
	}
	public void setServiceStartName(String serviceStartName) {
		this.serviceStartName = serviceStartName;
	}
	
	//工具方法
	public static MSService[] list() throws IOException{
    	// The Parser keeps the half-built service between handleLine calls, so it must see every
    	// line in order, and getServices must run last to add the final service.
    	Parser parser = new Parser();
    	InputStream in = null;
    	try {
	    	Process proc = Runtime.getRuntime().exec("sc query state= all");
			// Closing stdin tells sc that no input will come.
			proc.getOutputStream().close();
			in = proc.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while((line = reader.readLine()) != null){
				parser.handleLine(line);
			}
			// The error stream is closed unread, and the process is destroyed only after stdout
			// reaches its end.
			proc.getErrorStream().close();
			proc.destroy();
	    } catch (IOException e) {
	    	throw e;
	    }finally{
	    	try {
				if(in != null){
					in.close();
				}
			} catch (Throwable e1) {}
	    }
	    // getServices appends and enriches the last pending service; output with no SERVICE_NAME
	    // line gives an empty array.
	    return parser.getServices();
    }
	
	public static MSService load(String serviceName) throws IOException{
    	InputStream in = null;
    	MSService service = new MSService();
    	service.setServiceName(serviceName);
    	try {
	    	// The array form passes the service name as one argument, so a name with spaces is not
	    	// split.
	    	Process proc = Runtime.getRuntime().exec(new String[]{"sc", "query", serviceName});
			proc.getOutputStream().close();
			in = proc.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while((line = reader.readLine()) != null){
				String l = line.trim();
				int i = -1;
				// The offset 13 is the length of "DISPLAY_NAME:".
				if((i = l.indexOf("DISPLAY_NAME:")) >= 0){
					service.setDisplayName(l.substring(i+13).trim());
				}else if((i = l.indexOf("TYPE               :")) >= 0){
					service.setType(l.substring(i+20).trim());
				}else if((i = l.indexOf("STATE              :")) >= 0){
					// A value such as "4  RUNNING" is split on spaces, and the second token is
					// kept as the state name.
					String[] temp = StringUtil.split(l.substring(i+20).trim(), " ");
					if(temp != null && temp.length > 1){
						service.setState(temp[1].trim()); 
					}
				}
			}
			// Failures other than I/O errors are swallowed, so the caller may get a service with only its name set.
			Parser.handleServiceEx(service);
	    } catch (Throwable e) {
	    	if (e instanceof IOException) throw (IOException) e;
	    	
	    }finally{
	    	try {
				if(in != null){
					in.close();
				}
			} catch (Throwable e1) {}
	    }
	    // If sc reports no such service, no label matches, so the returned object has only its
	    // name set.
	    return service;
    }
	
	public static void start(String serviceName){
		MSService.exec(new String[]{"sc", "start", serviceName});
	}
	
	public static void stop(String serviceName){
		MSService.exec(new String[]{"sc", "stop", serviceName});
	}
	
	public static void pause(String serviceName){
		MSService.exec(new String[]{"sc", "pause", serviceName});
	}
	
	public static void resume(String serviceName){
		MSService.exec(new String[]{"sc", "continue", serviceName});
	}
	
	/**
	 * Any value other than the three StartType constants runs nothing; "start=" and its value are
	 * passed as separate arguments, as sc expects.
	 */
	public static void configStartType(String serviceName, String startType){
		if(StartType.AUTO_START.equals(startType)){
			MSService.exec(new String[]{"sc", "config", serviceName, "start=", "AUTO"});
		}else if(StartType.DEMAND_START.equals(startType)){
			MSService.exec(new String[]{"sc", "config", serviceName, "start=", "DEMAND"});
		}else if(StartType.DISABLED.equals(startType)){
			MSService.exec(new String[]{"sc", "config", serviceName, "start=", "DISABLED"});
		}
	}
	
	/**
	 * Returns stdout with line breaks removed, or null on any failure; it does not wait for the
	 * process or check its exit code.
	 */
	private static String exec(String[] cmd){
		StringBuilder builder = new StringBuilder();
		InputStream in = null;
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			proc.getOutputStream().close();
			in = proc.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
			return builder.toString();
		}catch(Throwable t){
			return null;
		}finally{
			try {
				if(in != null){
					in.close();
				}
			} catch (Throwable e1) {}
		}
	}
	
	/**
	 * Same as the array form, but the single string is split on whitespace by Runtime.exec.
	 */
	private static String exec(String cmd){
		StringBuilder builder = new StringBuilder();
		InputStream in = null;
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			proc.getOutputStream().close();
			in = proc.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while((line = reader.readLine()) != null){
				builder.append(line);
			}
			return builder.toString();
		}catch(Throwable t){
			return null;
		}finally{
			try {
				if(in != null){
					in.close();
				}
			} catch (Throwable e1) {}
		}
	}
	
	/**
	 * Turns the "sc query" output into services, one block per SERVICE_NAME line; each service it
	 * adds also causes two more sc runs through handleServiceEx.
	 */
	private static class Parser{
		private MSService[] _services;
		private MSService _cur;
		
		private MSService[] getServices(){
			if(_services == null){
				_services = new MSService[0];
			}
			if(_cur != null){
				_services = (MSService[])ArrayUtil.addElement(_services, _cur, MSService.class);
				Parser.handleServiceEx(_cur);
				_cur = null;
			}
			return _services;
		}
		
		/**
		 * Blank lines are skipped; a SERVICE_NAME line starts a new service, and other known
		 * labels fill the current one.
		 */
		private void handleLine(String line){
			if(line == null){
				return;
			}
			String l = line.trim();
	    	if(l.length() == 0){
	    		return;
	    	}
	    	int i = l.indexOf("SERVICE_NAME:");
    		if(i >= 0){
    			// Adding the previous service here, before the next one starts, means each service
    			// is appended and enriched once.
    			if(_cur != null){
    				_services = (MSService[])ArrayUtil.addElement(_services, _cur, MSService.class);
    				Parser.handleServiceEx(_cur);
    			}
    			_cur = new MSService();
    			_cur.setServiceName(l.substring(i+13).trim());
    		}else{
    			// Lines before the first SERVICE_NAME, such as headers, have no service to fill
    			// and are dropped.
    			if(_cur == null){
    				return;
    			}
    			if((i = l.indexOf("DISPLAY_NAME:")) >= 0){
    				_cur.setDisplayName(l.substring(i+13).trim());
    			}else if((i = l.indexOf("TYPE               :")) >= 0){
    				_cur.setType(l.substring(i+20).trim());
    			}else if((i = l.indexOf("STATE              :")) >= 0){
    				String[] temp = StringUtil.split(l.substring(i+20).trim(), " ");
    				if(temp != null && temp.length > 1){
    					_cur.setState(temp[1].trim());
    				}
    			}
    		}
		}
		
		/**
		 * Any failure, including a missing sc or a null name, is swallowed, which leaves the
		 * remaining fields null.
		 */
		private static void handleServiceEx(MSService service){
			InputStream in = null;
			try {
				Process proc = Runtime.getRuntime().exec(new String[]{"sc", "qc", service.getServiceName()});
	    		proc.getOutputStream().close();
	    		in = proc.getInputStream();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    		String line = null;
	    		while((line = reader.readLine()) != null){
	    			String l = line.trim();
	    			int i = -1;
	    			// "2   AUTO_START" gives "AUTO_START"; the numeric code is dropped.
	    			if((i = l.indexOf("START_TYPE         :")) >= 0){
	    				String[] temp = StringUtil.split(l.substring(i+20).trim(), " ");
						if(temp != null && temp.length > 1){
							service.setStartType(temp[1].trim());
						}
	    			}else if((i = l.indexOf("BINARY_PATH_NAME   :")) >= 0){
	    				service.setBinaryPathName(l.substring(i+20).trim());
	    			}else if((i = l.indexOf("SERVICE_START_NAME :")) >= 0){
	    				service.setServiceStartName(l.substring(i+20).trim());
	    			}
	    		}
				// The first stream is closed here because in is reused for the qdescription
				// process, and the finally block closes only the last one.
				in.close();
				proc.getErrorStream().close();
				proc.destroy();
				String desc = null;
				proc = Runtime.getRuntime().exec(new String[]{"sc", "qdescription", service.getServiceName()});
	    		proc.getOutputStream().close();
	    		in = proc.getInputStream();
	    		reader = new BufferedReader(new InputStreamReader(in));
	    		line = null;
	    		while((line = reader.readLine()) != null){
    				String l = line.trim();
    				// Once the label is seen, each later trimmed line is joined on with no
    				// separator, so "DESCRIPTION: Manages" then "updates" gives " Managesupdates",
    				// keeping the untrimmed leading space.
    				if(desc != null){
    					desc = new StringBuffer(desc).append(l).toString();
    				}else{
    					if(l.startsWith("DESCRIPTION")){
    						int p = l.indexOf(":");
    						if(p > 0){
    							desc = l.substring(p+1);
    						}
    					}else if(l.startsWith("描述")){
    						int p = l.indexOf(":");
    						if(p > 0){
    							desc = l.substring(p+1);
    						}
    					}
    				}
    			}
				proc.getErrorStream().close();
				proc.destroy();
				// Stays null when neither label line appears.
				service.setDescription(desc);
			} catch (Throwable t) {
				
			}finally{
				try {
					if(in != null){
						in.close();
					}
				} catch (Throwable e1) {}
			}
		}
	}
	
	/**
	 * Values the state field takes when sc reports these states.
	 */
	public interface State{
		public final static String RUNNING = "RUNNING";
		public final static String STOPPED = "STOPPED";
		public final static String PAUSE_PENDING = "PAUSE_PENDING";
	}
	
	/**
	 * Values accepted by configStartType and produced in startType.
	 */
	public interface StartType{
		public final static String AUTO_START = "AUTO_START";
		public final static String DEMAND_START = "DEMAND_START";
		public final static String DISABLED = "DISABLED";
	}
	
	/**
	 * Lists all services and prints the array.
	 */
	public static void main(String[] args) {
		try {
			Print.out(MSService.list());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
