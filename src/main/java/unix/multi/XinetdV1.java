/*
 * Collects xinetd settings into six tables: default attributes, default allowed and denied
 * clients, per-service attributes, and per-service allowed and denied clients. executeV2 checks
 * the two parameters and parses the main file with parseDefaultConfFile. That parser returns one
 * Hashtable per defaults or service section and appends every includedir path to the shared
 * include_dir field. If enabled, getServiceFiles then lists the files in those directories and
 * parseServiceFile reads each one. storeDefaultConf and storeServiceAttrs turn each Hashtable into
 * rows of the six Messages, whose first data row holds the column names.
 */
package unix.multi;

import com.ibm.jac.CollectorTable;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class XinetdV1 extends CollectorV2 {

    private final static int RELEASE = 4;

    protected static Logger log = Logger.getLogger(XinetdV1.class);

    /**
     * Index i here lines up with TABLE_DEFINITION[i] and with the stats and columns arrays in
     * executeV2: 0 default attributes, 1 default only_from clients, 2 default no_access clients, 3
     * service attributes, 4 service only_from clients, 5 service no_access clients.
     */
    private final static String[] TABLENAME = { "UNIX_XINETD_DEFAULT_V1",
            "UNIX_XINETD_DEF_ALLOW_V1", "UNIX_XINETD_DEF_NO_ACCESS_V1",
            "UNIX_XINETD_SERVICE_V1", "UNIX_XINETD_SERV_ALLOW_V1",
            "UNIX_XINETD_SERV_NO_ACCESS_V1" };
        
    private final static String DESCRIPTION = "Description: Collects the default and service " +
            "specific attributes settings for all services under the control of xinetd from " +
            "the /etc/xinetd.conf file and /etc/xinetd.d directory." + "\n"
            + "Default parameters: XINETD_CONF_FILE: /etc/xinetd.conf." + "\n"
            + "PROCESS_INCLUDE_DIR: 1(true)" + "\n";

    /**
     * executeV2 reads these by index: element 0 is the configuration file path and element 1 is
     * the 0/1 switch for reading includedir directories.
     */
    private final static String[] PARAMETERS = new String[] { 
            "XINETD_CONF_FILE",
            "PROCESS_INCLUDE_DIR" };

    /**
     * Each inner array is the column list for the table at the same index in TABLENAME. The store
     * methods fill record slots by position in this order, so reordering columns changes which
     * value lands in which column.
     */
    private final static CollectorTable.Column[][] TABLE_DEFINITION =
        { { new CollectorTable.Column("ATTRIBUTE", Types.VARCHAR, 32),
                new CollectorTable.Column("VALUE", Types.VARCHAR, 256) },
            { new CollectorTable.Column("CLIENT", Types.VARCHAR, 256) },
            { new CollectorTable.Column("CLIENT", Types.VARCHAR, 256) },
            { new CollectorTable.Column("SERVICE", Types.VARCHAR, 32),
                new CollectorTable.Column("ID", Types.VARCHAR, 32),
                new CollectorTable.Column("ATTRIBUTE", Types.VARCHAR, 32),
                new CollectorTable.Column("VALUE", Types.VARCHAR, 2048) },
            { new CollectorTable.Column("SERVICE", Types.VARCHAR, 32),
                new CollectorTable.Column("CLIENT", Types.VARCHAR, 256) },
            { new CollectorTable.Column("SERVICE", Types.VARCHAR, 32),
                new CollectorTable.Column("CLIENT", Types.VARCHAR, 256) } };

    private final static String[] COMPATIBLE_OS = { 
    		"LINUX", 
    		"SUNOS",
    		"HP-UX" };
    /**
     * Used only when XINETD_CONF_FILE has no values at all.
     */
    private final static String DEFAULT_XINETD_CONF = "/etc/xinetd.conf";
    /**
     * Set from PROCESS_INCLUDE_DIR; 1 when the parameter is not given.
     */
    private int process_include_dir = 1;
    /**
     * parseDefaultConfFile appends directory paths here in file order and getServiceFiles reads
     * them, so the main file must be parsed first. executeV2 replaces it with an empty Vector at
     * each run so paths from an earlier run are not reused.
     */
    private Vector include_dir = new Vector();
    
    /**
     * The only two values PROCESS_INCLUDE_DIR accepts. They are compared exactly without trimming,
     * so " 1" or "true" is rejected.
     */
    private final static String TRUE_STRING = "1";
    private final static String FALSE_STRING = "0";
    
    private final static String XINETD_MSG_CAT = "unix.multi.XinetdV1Messages";
    private final static String COLLECTOR_MSG_CAT = "com.ibm.jac.msg.CollectorMessages";
    /**
     * Default texts passed with a message key to logMessage or errorMessage; the Object array
     * given with each call supplies one element per {n} placeholder.
     */
    private final static String MSG_DIR_NOT_FOUND="An error occurred processing the includedir directive. " +
            "The directory specified, {0}, does not exist.";
    private final static String MSG_DIR_READ_ERROR ="An error occurred attempting to read the {0} directory.";
    private final static String MSG_INVALID_ENTRY ="An entry that is not valid was found in the file: {0}. " +
            "The unrecognized entry was: {1}.";
    private final static String MSG_FILE_OPEN_ERROR ="An error occurred opening the file {0}.";
    private final static String MSG_FILE_READ_ERROR ="An error occurred reading the file {0}.";
    private final static String MSG_FILE_NOT_FOUND ="File {0} does not exist.";
    private final static String MSG_PARAMETER_ERROR="Parameter {0} cannot have more than one value.";
    private final static String MSG_UNHANDLED_EXCEPTION="The {0} collector encountered an exception in the " +
            "{1} method. The following exception was not handled: {2}.";
    private final static String MSG_PARAMETER_VAL_ERROR="Incorrect values for parameter {0} were specified.";
    
    /**
     * Set by initLog4j to the relative config directory used to locate the log4j properties file.
     */
    protected String configDir;
    
    /**
     * executeV2 calls initLog4j while this is true.
     */
    protected boolean isNotInitialized = true;
    protected static final String USR_DIR = "user.dir";
    /**
     * Working directory at class load; initLog4j builds the log4j configuration path from it.
     */
    protected static final String SYSTEM_USR_DIR = System.getProperty(USR_DIR);
    protected static final String OS_NAME = "os.name";
    protected static final String HOST_NAME = "host.name";
    protected static final String DIR_CONFIG = "config";
    protected static final String DIR_SCRIPTS = "scripts";
    protected static final String FILE_SEPARATOR = "file.separator";
    protected static final String SYSTEM_FILE_SEPARATOR = System.getProperty(FILE_SEPARATOR);
    protected static final String STRING_DELIMITER = System.getProperty("line.separator");
    protected static final String ASTERISK = "*";
    protected static final String DOT = ".";
    protected static final String IP_ADDRESS = "IP_ADDRESS";
    protected static final String NOT_NULL = "not null";
    protected static final String RELEASE_MSG = " Release: ";
    protected static final String HOSTNAME_MSG = " Hostname: ";
    protected static final String OS_MSG = " OS: ";
    
    /**
     * The log4j configuration file name.
     */
    private static final String LOG_FILE_NAME = "Log4j.properties";
    
    /**
     * The message that informs that Log4j has been successfully initialized.
     */
    private static final String MSG_LOG4J_INIT_SUCCESS = "Log4J has been successfully initialized.";
    
    /**
     * The name of the collector. Useful to building the message which should now which collector 
     * printed it.
     */
    protected final String COLLECTOR_NAME = getClass().getName();
    
    /**
     * Accepts only plain files whose names contain no dot and do not end in "~". For example
     * "telnet" is kept, while "telnet.rpmsave", "telnet~" and any subdirectory are skipped.
     */
    private class backupFilenameFilter implements FileFilter {
		
		public boolean accept(File file) {
			String name = file.getName();
			log.debug("name "+name);
			
			if (file.isDirectory())
				return false;
			if (name.indexOf(DOT) == -1 && (!name.endsWith("~"))) 
					return true;
			return false;
		}
	}
    
    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }
    
    public int getReleaseNumber() {
        return RELEASE;
    }
    
    public String getDescription() {
        return DESCRIPTION;
    }
    
    /**
     * Builds a new Vector on each call, so callers can change it without affecting PARAMETERS.
     */
    public Vector getParameters() {
        Vector params = new Vector();
        params.addAll(Arrays.asList(PARAMETERS));
        return params;
    }
    
    /**
     * Builds new CollectorTable objects on every call. executeV2 takes each table's column Vector
     * from here to write header rows and to size every record.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];
        
        for (int i = 0; i < TABLENAME.length; i++) {
            tables[i] = new CollectorTable(TABLENAME[i]);
            
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return tables;
    }
    
    /**
     * Gathers the files accepted by backupFilenameFilter from each directory in include_dir, in
     * the order the includedir lines appeared. An empty include_dir gives an empty Vector.
     */
    private Vector getServiceFiles() throws LocalizedException{
		Vector service_files = new Vector();
		final String msg_method="getServiceFiles";
		log.debug(msg_method+"() - start");
		entry(this,msg_method);
		
		for (int i=0;i<include_dir.size();i++) {
			final File inc_dir = new File((String)include_dir.elementAt(i));
			// A missing directory ends the scan: a warning is logged and only files from earlier
			// directories are returned. Later directories are not read.
			if (!inc_dir.exists()) {
				log.debug(msg_method+ "().An error occurred processing the includedir directive. The directory specified, does not exist."+inc_dir.toString());
				logMessage("HCVUM0021W",XINETD_MSG_CAT,MSG_DIR_NOT_FOUND,
						new Object[] { inc_dir.toString()});
				log.debug(msg_method+"() - end");
				exit(this, msg_method);
				return service_files;
			}
			
			// listFiles returns null for a path that exists but is not a readable directory, and
			// Arrays.asList then throws NullPointerException. That exception lands in the catch
			// below and becomes HCVUM0022E.
			try {
				final File[] files = inc_dir.listFiles(new backupFilenameFilter());
				service_files.addAll(Arrays.asList(files));
			} catch (Exception e) {
				e.printStackTrace();
				log.error(msg_method, e);
			    stackTrace(e, this, msg_method);
				log.debug(msg_method+"() - end");
				exit(this, msg_method);
	        	// This exception leaves executeV2's try block, and that run returns a single error
	        	// Message in place of the tables.
	        	throw new LocalizedException("HCVUM0022E", XINETD_MSG_CAT, MSG_DIR_READ_ERROR,
	            		new Object[] { inc_dir.toString()});
			}
		}	
		log.debug(msg_method+"() - end");
		return service_files;
    }
    
    /**
     * Parses one file under an includedir into a Vector of Hashtables, one per service section, in
     * file order. Only lines after a "service <name>" line are kept. Each Hashtable maps SERVICE to
     * the name and each upper-cased attribute name to a Vector of its values, one entry per
     * assignment. It returns null on an open or read error.
     */
    private Vector parseServiceFile(File file) {
		// attrs is the section being built; it is null before the first valid service header or
		// after an invalid one, and lines seen then are ignored.
		Hashtable attrs = null;
		Vector ovServices = new Vector();
		String line = null;
		BufferedReader input = null;
		StringTokenizer st = null;
		boolean isSectionStart = false;
		// key, found_op and value carry over between lines, so "server =" on one line and
		// "/usr/sbin/x" on the next are stored as SERVER with value "/usr/sbin/x".
		boolean found_op = false;
		boolean reset_line = false;
		String key = "";
		StringBuffer value=null;
		
		log.debug("parseServiceFile() - start");
		final String msg_method="parseServiceFile";
		entry(this,msg_method);
		try {
			input = new BufferedReader(new FileReader(file));
			while ((line = input.readLine()) != null) {
				line = line.trim();
				if(line.length() ==0 || line.startsWith("#"))
					continue;
				else if (found_op && value.length()==0 && line.indexOf("=")>0 && !key.equals("env")) {
					this.log.debug(msg_method+"(). An entry that is not valid was found in the file "+ 
							file.toString() + ":" + line);
					logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
							new Object[] { file.toString(), line});
					reset_line = true;
				}
				// Clears the key and operator state when the previous attribute line produced a
				// value or was flagged invalid. Without this, a new attribute line would be read
				// as the continuation of the previous one.
				if(reset_line || (value!=null && value.length() >0)) {
					key ="";
					found_op = false;
					reset_line = false;
				}
				
				// Brace lines only toggle isSectionStart and carry no attributes.
				if (line.equals("{")) {
					isSectionStart = true;
				} else if (line.equals("}")) {
					isSectionStart = false;
				} else if (line.startsWith("service")) {
					if (attrs != null)
						ovServices.addElement(attrs);
					attrs = new Hashtable();

					st = new StringTokenizer(line);
					// Discards the "service" word so that countTokens counts only the name tokens.
					st.nextToken().trim();
					if(st.countTokens() == 1 && !isSectionStart)
						attrs.put("SERVICE", st.nextToken().trim());
					else {
						this.log.debug("An entry that is not valid was found in the file "+ 
								file.toString() + ":" + line);
						logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
								new Object[] { file.toString(), line});
						attrs=null;
						continue;
					}
				} else {
					if (attrs ==null)
						continue;
				
					value=new StringBuffer();
					// Delimiters come back as tokens: whitespace trims to empty and is skipped,
					// while "=" acts as the operator. "+" and "-" are dropped, so "log_on_success
					// += HOST" is stored like a plain "=", and each assignment adds one more entry
					// to the key's Vector.
					st = new StringTokenizer(line, " \t\n\r\f=",true);
					while (st.hasMoreTokens()) {
						String token = st.nextToken().trim();
						if(token.length() == 0)
							continue;
						if(token.equals("-") || token.equals("+"))
							continue;
						// Only a "#" standing alone as a token ends the line; a "#" attached to
						// other text stays in that token.
						if(token.equals("#"))
							break;
						// Once "env =" is seen, every later token, including "=", is appended; for
						// example "env = LANG=C" stores "LANG = C".
						if(found_op && key.equals("env")) {
							value.append(" ").append(token);
							continue;
						}
						if(token.equals("=")) {
							// A second "=" after a value, or an "=" before any key, makes the line
							// invalid, and reset_line makes the next line start fresh.
							if(value.length() > 0 || key =="") {
								this.log.debug("An entry that is not valid was found in the file "+ 
										file.toString() + ":" + line);
								logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
										new Object[] { file.toString(), line});
								reset_line = true;
								break;
							}
							found_op = true;
							continue;
						} 
						// Before the operator, the last word seen becomes the key, so "a b = c"
						// stores c under B.
						if (!found_op && key =="") {
							key = token;
							continue;
						} else if (!found_op && key.length() > 0) {
							key = token;
						}
						if (found_op) {
							value.append(" ").append(token);
						}
					}
					// A key with no value yet is kept pending so that a following line can supply
					// the "=" or the value.
					if(key =="")
						reset_line = true;
					else if(value.length() > 0) {
						// Keys are upper-cased so that storeServiceAttrs finds "ID" and repeated
						// assignments in any case share one Vector.
						key = key.toUpperCase();
						
						if (attrs.containsKey(key)) {
						   Vector ov = (Vector) attrs.get(key);
						   ov.addElement(value.toString().trim());
						} else {
						   Vector ov = new Vector();
						   ov.addElement(value.toString().trim());
						   attrs.put(key, ov);
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error(msg_method+".An error occurred opening the file"+file.toString(), e);
			    stackTrace(e, this, msg_method);
            logMessage("HCVHC0022W",COLLECTOR_MSG_CAT,MSG_FILE_OPEN_ERROR,
                    new Object[] { file.toString()});
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			log.error(msg_method+".An error occurred reading the file"+file.toString(), e);
            logMessage("HCVHC0023W",COLLECTOR_MSG_CAT,MSG_FILE_READ_ERROR,
                    new Object[] { file.toString()});
			return null;
		}  finally {
			// Runs on both normal and error returns, so the reader is closed in every case.
			log.debug("getServiceFiles() - end");
			exit(this, msg_method);
			try {
				if (input != null) {
					input.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
				log.error(msg_method+".Error in finally block", e);
			} 
		}
		// The last section has no following header to close it, so it is added here.
		if (attrs !=null)
			ovServices.addElement(attrs);
		log.debug("parseServiceFile() - end");
		return ovServices;
    }

    /**
     * Writes a header row into each Message, then validates the parameters, parses the main file
     * and, when enabled, each include-directory file. It returns the six Messages. A parameter
     * problem or an uncaught exception returns one error Message instead.
     */
    public Message[] executeV2() {
    	// Any exception from logging setup is swallowed so that collection still runs with the
    	// existing logger.
    	try {
    	    if (isNotInitialized) {
    	        initLog4j();
    	    }
    	}catch (Exception e) { }

        log.debug("-- Execute started");
        Message[] stats = null;
        File conf_file = null;
        final String msg_method="executeV2";
        entry(this, msg_method);
		stats = new Message[TABLENAME.length];
		final Vector[] columns = new Vector[TABLENAME.length];
		CollectorTable[] tables = getTables();
		// Reset before parsing so that include directories from an earlier run are not read again.
		include_dir = new Vector();
		
		// Row 0 of each Message is the array of column names, so data rows start at index 1.
		for (int i = 0; i < TABLENAME.length; i++) {
			stats[i] = new Message(TABLENAME[i]);
			columns[i] = tables[i].getColumns();
			final String[] headers = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++) {
				headers[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
			}
			stats[i].getDataVector().addElement(headers);
		}
		try {
			Vector params = getParameterValues(PARAMETERS[0]);
			if (!params.isEmpty()) {
				
				// Blank values are removed, and i steps back after each removal so the element
				// that shifts into slot i is still checked; for example ["", "/etc/x.conf"] leaves
				// just "/etc/x.conf".
				for (int i=0; i<params.size(); i++) {
					final String val = (String) params.elementAt(i);
					if (val == null || val.trim().equals("")) {
						params.remove(i);
						i--;
					}
				}
				// Exactly one value must remain, so a list where every value was blank fails here
				// as well.
				if (params.size() != 1) {
					log.debug("Parameter XINETD_CONF_FILE cannot have more than one value.");
					log.debug(msg_method+"() - end");
					exit(this, msg_method);
					return new Message[] { errorMessage("HCVHC0010E", 
							COLLECTOR_MSG_CAT, MSG_PARAMETER_ERROR, new Object[] { PARAMETERS[0] }) };
				}
				final String val = (String) params.firstElement();
				conf_file = new File(val.trim());
			} else {
				conf_file = new File(DEFAULT_XINETD_CONF);
			}
			
			// Same filtering as for XINETD_CONF_FILE. If the parameter is absent,
			// process_include_dir keeps its current value.
			params = getParameterValues(PARAMETERS[1]);
			if (!params.isEmpty()) {
				
				for (int i=0; i<params.size(); i++) {
					final String val = (String) params.elementAt(i);
					if (val == null || val.trim().equals("")) {
						params.remove(i);
						i--;
					}
				}
				if (params.size() != 1) {
					log.debug("Parameter cannot have more than one value");
					log.debug(msg_method+"() - end");
					exit(this, msg_method);
					return new Message[] { errorMessage("HCVHC0010E", 
							COLLECTOR_MSG_CAT, MSG_PARAMETER_ERROR, new Object[] { PARAMETERS[1] }) };
				}
				final String val = (String) params.firstElement();
				if (val.equals(this.TRUE_STRING)) {
					process_include_dir = 1;
				} else if (val.equals(this.FALSE_STRING)) {
					process_include_dir = 0;
				} else {
					log.debug("Invalid value for parameter PROCESS_INCLUDE_DIR");
					log.debug(msg_method+"() - end");
					exit(this, msg_method);
					return new Message[] { errorMessage("HCVHC0009E", 
							COLLECTOR_MSG_CAT, MSG_PARAMETER_VAL_ERROR, new Object[] { PARAMETERS[1] }) };
				}
			}
			// A missing main file only logs a warning. include_dir then stays empty, so no service
			// files are read either.
			if (conf_file.exists()){
				
				final Vector def_conf_attrs = parseDefaultConfFile(conf_file);
				Hashtable servattrs = null;
				if (def_conf_attrs != null) {
					for(int iCnt=0; iCnt < def_conf_attrs.size(); iCnt++) {
						servattrs = (Hashtable) def_conf_attrs.elementAt(iCnt);
						// SERVICE is removed so that it does not become an attribute row. Only a
						// defaults section lacks it and goes to the default tables.
						final String service = (String) servattrs.remove("SERVICE");
						if (service == null)
							storeDefaultConf(servattrs, stats, columns);
						else 
							storeServiceAttrs(service, servattrs, stats, columns);
					}
				}
			} else {
				log.debug("File does not exist");
				logMessage("HCVHC0011W",COLLECTOR_MSG_CAT,MSG_FILE_NOT_FOUND,
						new Object[] { conf_file});
			}

			// include_dir was reset above, so only the switch decides whether include directories
			// are read.
			if (process_include_dir == 1 && include_dir !=null) {
				final Vector service_files = getServiceFiles();
				// Files are taken from the front in listing order. A file that vanished after
				// listing is warned about and skipped.
				while(!service_files.isEmpty()) {
					final File file = (File) service_files.remove(0);
					if(!file.exists()){
						log.debug("File does not exist "+file.toString());
						logMessage("HCVHC0011W",COLLECTOR_MSG_CAT,MSG_FILE_NOT_FOUND,
								new Object[] { file.toString()});
					} else {
						final Vector fileservices = parseServiceFile(file);
						if(fileservices == null)
							continue;
						for(int iCnt=0; iCnt < fileservices.size(); iCnt++) {
							final Hashtable fileattrs = (Hashtable) fileservices.elementAt(iCnt);
							// parseServiceFile keeps only sections that got a SERVICE name, so
							// service is set here.
							final String service = (String) fileattrs.remove("SERVICE");		
							storeServiceAttrs(service, fileattrs, stats, columns);
						}
					}
				}
			}
        } catch (LocalizedException le){ 
        	le.printStackTrace();
        	log.error("ExecuteV2", le);
        	stackTrace(le, this, msg_method);
        	log.debug(msg_method+"() - end");
			exit(this, msg_method);
        	return new Message[] { errorMessage(le) };
        } catch (Exception e) {
        	e.printStackTrace();
        	log.error("ExecuteV2", e);
        	stackTrace(e, this, msg_method);
        	log.debug(msg_method+"() - end");
			exit(this, msg_method);
            return new Message[] { errorMessage("HCVHC0000E",COLLECTOR_MSG_CAT,MSG_UNHANDLED_EXCEPTION,
            		new Object[] { "unix.multi.XinetdV1",msg_method,e.getClass().getName()}) };
		}
        log.debug("executeV2() - ending execution");
		exit(this, msg_method);
        return stats;
    }
    
    /**
     * Parses the main file with the same tokenizing rules as parseServiceFile, but also accepts a
     * "defaults" header, whose section has no SERVICE key, and appends includedir paths to
     * include_dir. It returns null on open or read errors.
     */
    private Vector parseDefaultConfFile(File file){
		Hashtable attrs = null;
		String line = null;
		BufferedReader input = null;
		StringTokenizer st = null;
		Vector ovServices = new Vector();
		boolean isSectionStart = false;
		boolean found_op = false;
		boolean reset_line = false;
		StringBuffer value=null;
		String key = "";
		
		log.debug("parseDefaultConfFile() - start");
		final String msg_method="parseDefaultConfFile";
		entry(this,msg_method);
		try {
			
			input = new BufferedReader(new FileReader(file));
			while ((line = input.readLine()) != null) {
				line=line.trim();
				if(line.length()==0) 
					continue;
				else if (line.startsWith("#"))
					continue;
				else if (found_op && value.length()==0 && line.indexOf("=")>0 && !key.equals("env")) {
						reset_line = true;
						this.log.debug(msg_method+".An entry that is not valid was found in the file "+ 
								file.toString() + ":" + line);
						logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
								new Object[] { file.toString(), line});					
				}
				if(reset_line || (value!=null && value.length() >0)) {
					key ="";
					found_op = false;
					reset_line = false;
				}
				
				String token = null;
				// The line is non-empty after trimming, so it has at least one token and token is
				// never null below.
				st = new StringTokenizer(line);
				if (st.hasMoreTokens()) {
					token = st.nextToken().trim();
				}
				
				if (line.equals("{")) {
					isSectionStart = true;
					continue;
				} else if (line.equals("}")) {
					isSectionStart = false;
					continue;
				} else if(st.hasMoreTokens() && (line.endsWith("{") || line.endsWith("}"))) {
					this.log.debug(msg_method+".An entry that is not valid was found in the file "+ 
							file.toString() + ":" + line);
					logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
							new Object[] { file.toString(), line});					
					if (attrs != null)
						ovServices.addElement(attrs);
					return ovServices;
				} else if (token.equals("defaults")) {
					if (attrs != null)
						ovServices.addElement(attrs);
					attrs = new Hashtable();
					continue;
				} else if (token.equals("service")) {
					if (attrs != null)
						ovServices.addElement(attrs);
					attrs = new Hashtable();
					// Unlike parseServiceFile, a service header is accepted here even inside
					// braces.
					if(st.countTokens() == 1) {
						attrs.put("SERVICE", st.nextToken().trim());
						continue;
					} else {
						this.log.debug(msg_method+".An entry that is not valid was found in the file "+ 
								file.toString() + ":" + line);
						logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
								new Object[] { file.toString(), line});					
						attrs=null;
						continue;
					}
				} else if (token.equals("includedir")) {
					if ((st.countTokens()==1) && !isSectionStart)
						include_dir.addElement(st.nextToken().trim());
					else {
						this.log.debug(msg_method+".An entry that is not valid was found in the file "+ 
								file.toString() + ":" + line);
						logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
								new Object[] { file.toString(), line});					
						continue;
					}
				}
				
				if (attrs ==null)
					continue;
				
				// Same attribute tokenizing as in parseServiceFile: "+" and "-" are dropped, "env"
				// keeps every token after "=", and the last word before "=" is the key.
				value=new StringBuffer();
				st = new StringTokenizer(line, " \t\n\r\f=",true);
				while (st.hasMoreTokens()) {
					token = st.nextToken().trim();
					if(token.length() == 0)
						continue;
					if(token.equals("-") || token.equals("+"))
						continue;
					if(token.equals("#"))
						break;
					if(found_op && key.equals("env")) {
						value.append(" ").append(token);
						continue;
					}
					if(token.equals("=")) {
						if(value.length() > 0 || key =="") {
							this.log.debug(msg_method+".An entry that is not valid was found in the file "+ 
									file.toString() + ":" + line);
							logMessage("HCVUM0025W",XINETD_MSG_CAT,MSG_INVALID_ENTRY,
										new Object[] { file.toString(), line});
							reset_line = true;
							break;
						}
						found_op = true;
						continue;
					} 
					if (!found_op && key =="") {
						key = token;
						continue;
					} else if (!found_op && key.length() > 0) {
						key = token;
					}
					if (found_op) {
						value.append(" ").append(token);
					}
				}
				if(key =="")
					reset_line = true;
				else if(value.length() > 0) {
					key = key.toUpperCase();
					
					if (attrs.containsKey(key)) {
					   Vector ov = (Vector) attrs.get(key);
					   ov.addElement(value.toString().trim());
					} else {
					   Vector ov = new Vector();
					   ov.addElement(value.toString().trim());
					   attrs.put(key, ov);
					}
				}
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error(msg_method+".An error occurred opening the file " + file.toString(), e);
            logMessage("HCVHC0022W",COLLECTOR_MSG_CAT,MSG_FILE_OPEN_ERROR,
                      new Object[] { file.toString()});	
			log.debug(msg_method+"() - end");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			log.error(msg_method+".An error occurred reading the file "+ file.toString(), e);
            logMessage("HCVHC0023W",COLLECTOR_MSG_CAT,MSG_FILE_OPEN_ERROR,
                        new Object[] { file.toString()});	
			log.debug(msg_method+"() - end");
			return null;
		} finally {
			log.debug(msg_method+"() - end");
			exit(this, msg_method);
			try {
				if (input != null) {
					input.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
				log.error(msg_method, e);
			} 
		}
		// Adds the last open section, which no later header closed.
		if (attrs !=null)
			ovServices.addElement(attrs);
		log.debug(msg_method+"() - end");
		return ovServices;
	}
    
    /**
     * only_from and no_access values are split on whitespace into one CLIENT row per entry in
     * tables 1 and 2. access_times is split the same way into one ATTRIBUTE/VALUE row per range in
     * table 0. Any other attribute gives one table 0 row per assignment with its whole value. Rows
     * follow Hashtable key order, not file order.
     */
    private void storeDefaultConf(Hashtable servattrs, Message[] stats, 
    		Vector[] columns) {
    	log.debug("storeDefaultConf() - start");
    	Vector ov;
		for(Enumeration keys = servattrs.keys(); keys.hasMoreElements(); ) {
			final String key = (String) keys.nextElement();
			ov = (Vector) servattrs.get(key);
			if (key.equalsIgnoreCase("only_from")) {
				
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final StringTokenizer st = new StringTokenizer(value);
					while(st.hasMoreTokens()) {
						// Each record is sized from the column list so it has the same width as
						// the header row.
						final Object[] record2 = new Object[columns[1].size()];
						record2[0] = st.nextToken().trim();
						stats[1].getDataVector().addElement(record2);
					}
					
				}
			} else if (key.equalsIgnoreCase("no_access")) {
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final StringTokenizer st = new StringTokenizer(value);
					while(st.hasMoreTokens()) {
						final Object[] record3 = new Object[columns[2].size()];
						record3[0] = st.nextToken().trim();
						stats[2].getDataVector().addElement(record3);
					}
				}
			} else if (key.equalsIgnoreCase("access_times")) {
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final StringTokenizer st = new StringTokenizer(value);
					while(st.hasMoreTokens()) {
						final Object[] record1 = new Object[columns[0].size()];
						record1[0] = key;
						record1[1] = st.nextToken().trim();
						stats[0].getDataVector().addElement(record1);
					}
				}
			} else {
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final Object[] record1 = new Object[columns[0].size()];
					record1[0] = key;
					record1[1] = value.trim();
					stats[0].getDataVector().addElement(record1);
				}
			}
		}
		log.debug("storeDefaultConf() - end");
    }
    
    /**
     * Works like storeDefaultConf, but every row starts with the service name and the rows go to
     * tables 3, 4 and 5. Attribute rows also carry the ID.
     */
    private void storeServiceAttrs(String service, Hashtable servattrs, 
    		Message[] stats, Vector[] columns) {
		String id=null;
		Vector ov;
		log.debug("storeServiceAttrs() - start");
		// ID is removed so it is not stored as an attribute. Only its first value is used, and
		// rows carry a null ID when the section has none.
		final Vector ovID = (Vector) servattrs.remove("ID");
		if (ovID!= null) 
			id = (String) ovID.firstElement();
		for(Enumeration keys = servattrs.keys(); keys.hasMoreElements(); ) {
			final String key = (String) keys.nextElement();
			ov = (Vector) servattrs.get(key);
			if (key.equalsIgnoreCase("only_from")) {
				
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final StringTokenizer st = new StringTokenizer(value);
					while(st.hasMoreTokens()) {
						final Object[] record5 = new Object[columns[4].size()];
						record5[0] = service;
						record5[1] = st.nextToken().trim();
						stats[4].getDataVector().addElement(record5);
					}
					
				}
			} else if (key.equalsIgnoreCase("no_access")) {
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final StringTokenizer st = new StringTokenizer(value);
					while(st.hasMoreTokens()) {
						final Object[] record6 = new Object[columns[5].size()];
						record6[0] = service;
						record6[1] = st.nextToken().trim();
						stats[5].getDataVector().addElement(record6);
					}
				}
			} else if (key.equalsIgnoreCase("access_times")) {
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final StringTokenizer st = new StringTokenizer(value);
					while(st.hasMoreTokens()) {
						final Object[] record4 = new Object[columns[3].size()];
						record4[0] = service;
						record4[1] = id;
						record4[2] = key;
						record4[3] = st.nextToken().trim();
						stats[3].getDataVector().addElement(record4);
					}
				}
			} else {
				for (int i = 0; i < ov.size(); i++) {
					final String value = (String) ov.elementAt(i);
					final Object[] record4 = new Object[columns[3].size()];
					record4[0] = service;
					record4[1] = id;
					record4[2] = key;
					record4[3] = value.trim();
					stats[3].getDataVector().addElement(record4);
				}
			}
		}
		log.debug("storeServiceAttrs() - end");
    }
    
    /**
     * 
     * Initialize log4j and log the release, OS and host name.
     * 
     */
    private void initLog4j() {
        // The full path becomes <user.dir>/scripts/<class name>/config/Log4j.properties; without
        // that file, log4j is left as it was and only the debug lines below may be written.
        configDir =  SYSTEM_FILE_SEPARATOR + 
                DIR_SCRIPTS  + SYSTEM_FILE_SEPARATOR + 
                this.getClass().getName()  + SYSTEM_FILE_SEPARATOR + 
                DIR_CONFIG + SYSTEM_FILE_SEPARATOR;

        String absoluteFilePath = SYSTEM_USR_DIR + configDir + LOG_FILE_NAME;
        File file = new File(absoluteFilePath);

        //Init log4j if the config file exists
        if (file.exists()) {        
            // A broken configuration is printed and ignored, and setup continues.
            try {
                PropertyConfigurator.configure(absoluteFilePath);
            } 
            catch (Throwable e) {
                e.printStackTrace();
            }
            // The system property collector.debug set to true forces DEBUG on the root logger and
            // on every logger log4j already knows.
            if ("true".equalsIgnoreCase(System.getProperty("collector.debug", "false"))) {
                Logger.getRootLogger().setLevel(Level.DEBUG);
                
                Enumeration currentLoggers = LogManager.getCurrentLoggers();
                if (currentLoggers != null) {
                    while (currentLoggers.hasMoreElements()) {
                        Logger configuredLogger = (Logger) currentLoggers.nextElement();
                        configuredLogger.setLevel(Level.DEBUG);
                    }
                }
            }
            //create a new logger for this collector.
            log = Logger.getLogger(this.getClass().getName());
            
            if (log.isDebugEnabled()) {
                log.debug(MSG_LOG4J_INIT_SUCCESS);
            }        
        }
        
        // Release, OS and host name are written only at debug level; a failed host lookup logs a
        // note and does not stop setup.
        if (log.isDebugEnabled()) {
            log.debug(COLLECTOR_NAME + RELEASE_MSG + getReleaseNumber());

            try {
                log.debug(OS_MSG + System.getProperty(OS_NAME));

                log.debug(HOSTNAME_MSG  
                		+ InetAddress.getLocalHost().getHostName());
                
            } 
            catch (UnknownHostException e) {            
                log.debug("Can't get hostname.");
            }
        }
    } 
    
    /**
     * Returns the shared static logger, which initLog4j may have replaced.
     */
    public static org.apache.log4j.Logger getLog() {
    	return log;
	}
}
