/*
 * Compiles and publishes DS2 packages on a SAS workspace server, and converts DATA step code into
 * DS2 methods. Each submission opens a new WorkSpaceConnection from the stored repository, session
 * and server name, submits the code, closes the connection and returns ExecutionResults, whose
 * error flag callers check before logging. The publish methods wrap package code in a PROC DS2
 * statement built from a JDBC connection resource, credentials included, and end it with QUIT; the
 * activity and globals methods generate that code with the same emitters the batch generator uses.
 * For each method, translateDataStepCode runs three submissions that write a source file and an
 * XML description into a working directory and run PROC DSTRANS, then reads the translated text
 * back into one package.
 */
package com.ralnoro.rtdm.implementation.ds2;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.DataStepPackage;
import com.ralnoro.analytics.ph.common.jaxb.DataStepTypes;
import com.ralnoro.analytics.ph.common.jaxb.DataStepVariable;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.activity.CodeActivity;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2Activity;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2ActivityPublisher;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2GlobalsPackageEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2SASDSCodeActivityPublisher;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances hold only the three connection settings fixed in the constructor; every submission
 * opens its own connection, so no connection is shared between calls.
 */
public class DS2Publisher {
	private final OMIRepositoryInterface _cxfRepos;
    private final SessionContextInterface _session;
    private final String _logicalWorkspaceServerName;
    
    private static final Logger _logger = LogManager.getLogger(DS2Publisher.class);
    
    public DS2Publisher(OMIRepositoryInterface cxfRepos, SessionContextInterface session, String logicalWorkspaceServerName)
    {
        _cxfRepos = cxfRepos;
        _session = session;
        _logicalWorkspaceServerName = logicalWorkspaceServerName;
    }
    
    /**
     * Runs a drop package statement plus run through publish, so it executes inside the
     * connection-specific PROC DS2 step; a failure is only logged as a warning, and the results
     * are still returned for the caller to check.
     */
    public ExecutionResults dropPackage(String package_name, JDBCConnectionResource resource)
    {
        _logger.info("Attempting to drop DS2 package for activity \"" + package_name + "\".");

        ExecutionResults results = publish("drop package " + package_name + "; run;", resource);

        if(results.error())
        {
            _logger.warn("Failed to drop DS2 package for activity \"" + package_name + "\". SAS Log is:\n" + results.getLog());
        }
        else
        {
            _logger.info("Successfully dropped DS2 package for activity \"" + package_name + "\".");
        }
        
        return results;
    }

    public ExecutionResults publish(String code, JDBCConnectionResource resource)
    {
        // the proc ds2 command carries the password, so only the package code is traced
        _logger.trace(code + "quit;");

        // No separator is added, so code ending in run; becomes the PROC DS2 statement, then the
        // code, then run;quit; as one string; callers pass only the statements that belong inside
        // the step.
        code = getProcDS2Command(resource) + code + "quit;";

        return execute(code);
    }

    public ExecutionResults publishSinglePackage(String code, JDBCConnectionResource resource)
    {
        // For code with no closing run statement: for example, package p; ... endpackage; is sent
        // as the PROC DS2 statement followed by package p; ... endpackage;run;quit;.
        return publish(code + "run;", resource);
    }

    /**
     * Uses a plain proc ds2 statement with no connection options or credentials, unlike publish,
     * and traces the whole text.
     */
    public ExecutionResults executeProcDS2(String code)
    {
        code = "proc ds2;" + code + "quit;";

        return submit(code);
    }
    
    /**
     * Sends the code unchanged; unlike publish, it traces the full text, so it fits only code that
     * carries no credentials.
     */
    public ExecutionResults submit(String code)
    {
        _logger.trace(code);

        return execute(code);
    }

    /**
     * Opens a new connection for this one submission and closes it after submitCode returns the
     * results.
     */
    private ExecutionResults execute(String code)
    {
        WorkSpaceConnection conn = new WorkSpaceConnection(_cxfRepos, _session, _logicalWorkspaceServerName);

        ExecutionResults results = conn.submitCode(code);

        conn.close();

        return results;
    }


    /***
     * Publishes a SAS Activity.
     * @param activity The SAS activity for which to generate Code
     * @param resource The JDBC Connection used to connect to the DS2 server
     * @return The results of publishing the DS2 package
     */
    public ExecutionResults publishSASActivityCode(DS2Activity activity, JDBCConnectionResource resource)
    {
        _logger.info("Attempting to publish DS2 code for SAS activity \"" + activity.getName() + "\".");

        // Only non-blank SAS code is translated and published.
        if(activity.getMetadata().getCode() != null && !activity.getMetadata().getCode().trim().equals(""))
        {
            StringBuilder out = new StringBuilder();

            //need to generate code
            DS2ActivityPublisher ds2Publisher = new DS2ActivityPublisher(out);

            ds2Publisher.translate(activity.getMetadata().getCode());

            if(_logger.isTraceEnabled())
                _logger.trace("DS2 code for SAS activity \"" + activity.getName() + "\":\n");

            // Goes through publish, without the extra run statement that publishCodeActivityCode
            // adds through publishSinglePackage.
            ExecutionResults results = publish(out.toString(), resource);
            if(results.error())
            {
                _logger.error("Failed to publish DS2 code for SAS activity \"" + activity.getName() + "\". SAS Log is:\n" + results.getLog());
            }
            else
            {
                _logger.info("Successfully published DS2 code for SAS activity \"" + activity.getName() + "\".");
            }
            return results;
        }
        else //no supplied SAS code
        {
            _logger.warn("Missing DS2 code for activity \"" + activity.getName() + "\".");

            // Nothing is submitted; the single log line starts with ERROR:, so error() on these
            // results reports true and the caller sees a failure like any server-side one.
            return new ExecutionResults(new String[] { "ERROR: Missing DS2 code for activity \"" + activity.getName() + "\"." }, new String[0]);
        }
        
        
    }

    public ExecutionResults publishCodeActivityCode(CodeActivity activity, JDBCConnectionResource resource)
    {
        _logger.info("Attempting to publish DS2 code for Code activity \"" + activity.getName() + "\".");

        StringBuilder out = new StringBuilder();

        DS2SASDSCodeActivityPublisher publisher = new DS2SASDSCodeActivityPublisher(out);
        // The Code activity's metadata becomes one package, sent through publishSinglePackage so a
        // run statement comes before QUIT.
        publisher.translate(activity.getMetadata());

        ExecutionResults results = publishSinglePackage(out.toString(), resource);
        if (results.error())
        {
            _logger.error("Failed to publish DS2 code for Code activity \"" + activity.getName() + "\". SAS Log is:\n" + results.getLog());
        }
        else
        {
            _logger.info("Successfully published DS2 code for Code activity \"" + activity.getName() + "\".");
        }
        return results;
    }

    

    /**
     * Builds the globals package from the working set with the same emitter the batch generator
     * uses, and publishes it on its own with a trailing run statement.
     */
    public ExecutionResults publishGlobalVariables(WorkingSet ws, JDBCConnectionResource resource)
    {
        _logger.info("Attempting to publish Global Variables DS2 package \"tap_globals\"");

        StringBuilder out = new StringBuilder();

        DS2GlobalsPackageEmitter translator = new DS2GlobalsPackageEmitter(out, ws);
        translator.translate();

        ExecutionResults results = publishSinglePackage(out.toString(), resource);
        if (results.error())
        {
            _logger.error("Failed to publish Global Variables DS2 package \"tap_globals\". SAS Log is:\n" + results.getLog());
        }
        else
        {
            _logger.info("Successfully published Global Variables DS2 package \"tap_globals\".");
        }
        return results;
    }

    

    /**
     * Wraps text in quoteCh and doubles each quoteCh inside it, which is how SAS escapes a quote
     * within a quoted string; for example, ab'c with a single quote becomes 'ab''c'. The initial
     * capacity of length plus 3 covers both quotes and one doubled character, and the builder
     * grows for more.
     */
    private static String quote(String original, char quoteCh)
    {
        StringBuilder retVal = new StringBuilder(original.length() + 3);

        retVal.append(quoteCh);

        for(char ch : original.toCharArray())
        {
            if (ch == quoteCh)
            {
                retVal.append(quoteCh);
                retVal.append(quoteCh);
            }
            else
            {
                retVal.append(ch);
            }
        }
        retVal.append(quoteCh);

        return retVal.toString();
    }

    /**
     * Builds the connect string used for noprompt: host and port as given, uid and pwd each
     * single-quoted, then dsnFragment nested in two conopts groups that this method closes. For
     * example, host h, port 1, user u and password p'w give
     * driver=remts;server=h;port=1;protocol=bridge;uid='u';pwd='p''w';conopts=(driver=ds2;conopts=(driver=sql;<fragment>)).
     */
    private static String getNoPromptString(String host, String port, String uid, String pwd, String dsnFragment)
    {
        StringBuilder retVal = new StringBuilder();

        retVal.append("driver=remts;server=");
        retVal.append(host);
        retVal.append(";port=");
        retVal.append(port);
        retVal.append(";protocol=bridge;uid=");
        retVal.append(quote(uid, '\''));
        retVal.append(";pwd=");
        retVal.append(quote(pwd, '\''));
        retVal.append(";conopts=(driver=ds2;conopts=(driver=sql;");
        retVal.append(dsnFragment);
        retVal.append("))");
        
        return retVal.toString();
    }

    /**
     * Takes the first space-separated token of the server URL, drops its first 15 characters and
     * splits the rest at the first colon into host and port. The connection options are cut to
     * start at the first conopts= (matched case-insensitively) and passed on as the DSN fragment.
     * A token without a colon, a token shorter than 15 characters, or options without conopts=
     * make substring throw StringIndexOutOfBoundsException.
     */
    public static String getProcDS2Command(JDBCConnectionResource resource)
    {
        StringTokenizer st = new StringTokenizer(resource.getDetails().getServerURL(), " ");

        if (st.hasMoreTokens())
        {
            String token = st.nextToken().substring(15);
            int index = token.indexOf(':');
            
            String host = token.substring(0, index);
            String port = token.substring(index + 1);
            
            String dsnFragment = resource.getDetails().getConOpts();
            dsnFragment = dsnFragment.substring(dsnFragment.toLowerCase().indexOf("conopts="));

            StringBuilder command = new StringBuilder();
            command.append("proc ds2 nolibs noprompt=");
            // The whole connect string is quoted once more, so the quotes around uid and pwd are
            // doubled again; user u appears as uid=''u'' inside noprompt='...'.
            command.append(quote(getNoPromptString(host, port, resource.getDetails().getUser(), resource.getDetails().getPassword(), dsnFragment), '\''));
            command.append(";");

            return command.toString();
        }
        
        // With no token in the server URL, this message text is returned in place of a statement.
        return "Unable to generate proc DS2 command";
    }

    /**
     * Builds one DS2 package named after dsPackage, translating each DATA step method on the
     * server in turn. retreiveDS2Method writes into both writers, and the collected contents of
     * methods are appended after the loop, just before endpackage and run. Any failing method
     * stops the whole package with an RTDMException that carries the SAS log.
     */
    public String translateDataStepCode(DataStepPackage dsPackage, String workingDir)
    {
        StringWriter packageStringWriter = new StringWriter();
        PrintWriter ds2Package = new PrintWriter(packageStringWriter);
        StringWriter methodStringWriter = new StringWriter();
        PrintWriter methods = new PrintWriter(methodStringWriter);
        ds2Package.println("ds2_options sas tkgmac;");
        ds2Package.println("package " + dsPackage.getName() + " /overwrite=yes;");
        ds2Package.println();

        // All methods of a package use this one subdirectory and the same file names, so each
        // method's steps must finish before the next method's files are written.
        String subWorkingDir = workingDir + "/" + dsPackage.getName();
        
        for (DataStepPackage.DataStepMethod method : dsPackage.getDataStepMethod())
        {
            getDS2Method(method, subWorkingDir, ds2Package, methods);
        }
        methods.flush();
        ds2Package.println(methodStringWriter.toString());
        ds2Package.println("endpackage;");
        ds2Package.println("run;");
        ds2Package.flush();
        
        return packageStringWriter.toString();
    }

    /**
     * Runs the steps in order, each only if the one before it succeeded: write the DATA step
     * source, write the XML variable description, run PROC DSTRANS, then read workingDir/ds2.tspl
     * back through a new connection. The first failing step's SAS log becomes the message of the
     * thrown RTDMException.
     */
    private void getDS2Method(DataStepPackage.DataStepMethod method, String workingDir, PrintWriter ds2Package, PrintWriter methods)
    {
        ExecutionResults results = createDataStepSASFile(method.getName(), method.getDataStepCode(), workingDir);
        if (!results.error())
        {
            results = createDataStepXMLFile(method, workingDir);

            if (!results.error())
            {
                results = executeDSTrans(method.getName(), workingDir);
            }
            
            if (!results.error())
            {
                WorkSpaceConnection conn = new WorkSpaceConnection(_cxfRepos, _session, _logicalWorkspaceServerName);
                conn.retreiveDS2Method(workingDir + "/ds2.tspl", method.getName(), ds2Package, methods);
                conn.close();
                return;
            }
        }
        
        throw new RTDMException(results.getLog());
    }

    private ExecutionResults createDataStepXMLFile(DataStepPackage.DataStepMethod method, String workingDir)
    {
        StringWriter score_xml_output = new StringWriter();
        WorkSpacePrintWriter score_xml = new WorkSpacePrintWriter(new BufferedWriter(score_xml_output));
        // The DATA step writes to workingDir/dstrans.xml in UTF-8; the XML lines are emitted with
        // printputln and the step's own statements with println.
        score_xml.println("filename outfile '" + workingDir + "/dstrans.xml';");
        score_xml.println("data _null_;");
        score_xml.println("file outfile encoding='utf-8';");
        score_xml.printputln("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        score_xml.printputln("<Score>");
        score_xml.printputln("    <Producer>");
        score_xml.printputln("        <Name>SAS Decision Services 5.6</Name>");
        score_xml.printputln("        <Version>6.1</Version>");
        score_xml.printputln("        <Locale>en_US</Locale>");
        score_xml.printputln("        <Encoding>utf-8</Encoding>");
        score_xml.printputln("    </Producer>");
        score_xml.printputln("    <TargetList/>");
        // The count attributes come from the method definition and are written as given,
        // separately from the variables listed below.
        score_xml.printputln("    <Input count=\"" + method.getInput().getCount() + "\">");
        for (DataStepVariable variable : method.getInput().getDataStepVariable())
        {
            score_xml.printputln("        <Variable index=\"" + variable.getIndex() + "\">");
            score_xml.printputln("            <Name>" + variable.getName() + "</Name>");
            score_xml.printputln("            <Type>" + variable.getType().value() + "</Type>");
            // CHAR variables get a char type carrying their length; every other type is written as
            // double.
            if (variable.getType() == DataStepTypes.CHAR)
            {
                score_xml.printputln("            <Type length=\"" + variable.getLength() + "\">char</Type>");
            }
            else
            {
                score_xml.printputln("            <Type>double</Type>");
            }
            score_xml.printputln("        </Variable>");
        }
        score_xml.printputln("    </Input>");
        score_xml.printputln("    <Output count=\"" + method.getOutput().getCount() + "\">");
        for (DataStepVariable variable : method.getOutput().getDataStepVariable())
        {
            // Only output variables carry keep="true".
            score_xml.printputln("        <Variable keep=\"true\" index=\"" + variable.getIndex() + "\">");
            score_xml.printputln("            <Name>" + variable.getName() + "</Name>");
            if (variable.getType() == DataStepTypes.CHAR)
            {
                score_xml.printputln("            <Type length=\"" + variable.getLength() + "\">char</Type>");
            }
            else
            {
                score_xml.printputln("            <Type>double</Type>");
            }
            score_xml.printputln("        </Variable>");
        }
        score_xml.printputln("    </Output>");
        score_xml.printputln("</Score>");
        score_xml.println("run;");
        score_xml.flush();
        ExecutionResults results = submit(score_xml_output.toString());
        if (results.error())
        {
            _logger.error("Failed to create dstrans XML file for \"" + method.getName() + "\". SAS Log is:\n" + results.getLog());
        }
        return results;
    }

    private ExecutionResults createDataStepSASFile(String methodName, String sourceCode, String workingDir)
    {
        BufferedReader source = new BufferedReader(new StringReader(sourceCode));
        StringWriter score_code_output = new StringWriter();
        WorkSpacePrintWriter score_code = new WorkSpacePrintWriter(new BufferedWriter(score_code_output));
        // Copies the DATA step source line by line into a DATA _null_ step that writes
        // workingDir/dssource.sas; options dlcreatedir lets the libname statement create
        // workingDir when it does not exist.
        score_code.println("options dlcreatedir;");
        score_code.println("libname newdir \"" + workingDir + "\";");
        score_code.println("filename outfile '" + workingDir + "/dssource.sas';");
        score_code.println("data _null_;");
        score_code.println("file outfile encoding='utf-8';");
        String line;
        try
        {
            line = source.readLine();
            while (line != null)
            {
                score_code.printputln(line);
                line = source.readLine();
            }
        }
        catch (IOException e)
        {
            // On an IOException the stack trace is printed, and the lines copied so far are still
            // submitted.
            e.printStackTrace();
        }
        score_code.println("run;");
        score_code.flush();
        ExecutionResults results = submit(score_code_output.toString());
        if (results.error())
        {
            _logger.error("Failed to create source code file for data step \"" + methodName + "\". SAS Log is:\n" + results.getLog());
        }
        return results;
    }

    private ExecutionResults executeDSTrans(String methodName, String workingDir)
    {
        StringWriter dstrans_output = new StringWriter();
        WorkSpacePrintWriter dstrans = new WorkSpacePrintWriter(new BufferedWriter(dstrans_output));
        // Reads dssource.sas and dstrans.xml from workingDir and writes ds2.tspl there; this out
        // name must match the path getDS2Method reads back.
        dstrans.println("proc dstrans ds_to_ds2");
        dstrans.println("    in='" + workingDir + "/dssource.sas'");
        dstrans.println("    outdir='" + workingDir + "/'");
        dstrans.println("    out='ds2.tspl'");
        dstrans.println("    xml='" + workingDir + "/dstrans.xml'");
        dstrans.println("    pkgargs nocomp;");
        dstrans.println("run;");
        dstrans.flush();
        ExecutionResults results = submit(dstrans_output.toString());
        if (results.error())
        {
            _logger.error("DSTrans call failed for method \"" + methodName + "\". SAS Log is:\n" + results.getLog());
        }
        return results;
    }
}
