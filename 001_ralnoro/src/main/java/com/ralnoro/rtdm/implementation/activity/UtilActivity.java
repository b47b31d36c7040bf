package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.HostInfo;

import org.apache.logging.log4j.Logger;

/**
 * This class is an implementation of the Util activity. It performs various
 * operations at runtime as configured by the user.
 * 
 */
public class UtilActivity extends ExecutableActivity {

	/**
	 * The Sleep method. The operation is to cause the thread to delay current
	 * execution while not consuming CPU.
	 */
	private static final String SLEEP_METHOD = "Sleep";

	/**
	 * The Fault method. The operation is to cause the activity to throw an
	 * exception at runtime, reporting the message as configured by the user.
	 */
	private static final String FAULT_METHOD = "Fault";

	/**
	 * The Log method. The operation is to cause information to be entered as an
	 * INFO level message into the logging configuration.
	 */
	private static final String LOG_METHOD = "Log";

	/**
	 * The Echo method. The operation is to echo the input string message back to
	 * the output parameter.
	 */
	private static final String ECHO_METHOD = "Echo";

	/**
	 * The Ip method. The operation is to retrieve the host name of the
	 * current machine.
	 */
	private static final String IP_METHOD = "Ip";

	/**
	 * Parameter for Sleep method `waitTime' is the number of milliseconds to
	 * pause execution, see method Sleep.
	 */
	private static final String SLEEP_METHOD_PARAMETER_WAIT_TIME = "waitTime";

	/**
	 * Parameter for Fault method `faultMessage' is the string value of exception
	 * thrown, see method Fault.
	 */
	private static final String FAULT_METHOD_PARAMETER_FAULT_MESSAGE = "faultMessage";

	/**
	 * Parameter for Log method `logMessage' is the string to be logged into the
	 * info log, see method Log.
	 */
	private static final String LOG_METHOD_PARAMETER_LOG_MESSAGE = "logMessage";

	/**
	 * Parameter for Echo method `echoMessageIn' is the string to be echoed back
	 * from input side, see method Echo.
	 */

	private static final String ECHO_METHOD_PARAMETER_ECHO_MESSAGE_IN = "echoMessageIn";

	/**
	 * Parameter for Echo method `echoMessageOut' is the string to be echoed on
	 * output side, see method Echo.
	 */

	private static final String ECHO_METHOD_PARAMETER_ECHO_MESSAGE_OUT = "echoMessageOut";

	/**
	 * Parameter for Ip method `ipAddress' receives the host name of the
	 * machine, see method Ip.
	 */

	private static final String IP_METHOD_PARAMETER_IP_ADDRESS = "ipAddress";

	/**
	 * Serialization UID
	 */
	private static final long serialVersionUID = 3136079085059639301L;

	public UtilActivity(final ActivityDefinition metadata) {
		super(metadata);
	}

	@Override
	public void execute(final ActivityExecutionContext context) throws RTDMException {
		final Logger logger = context.getLogger();
		final String methodName = context.getActivityMethodName();

		// Perform according to the method name.
		if (SLEEP_METHOD.equals(methodName)) {
			// waitTime is read as a nullable INT; when it is absent the method simply does
			// nothing.
			final Long duration = (Long) context.getInputParameterValue(SLEEP_METHOD_PARAMETER_WAIT_TIME, DataTypes.INT, false);
			if (duration != null) {
				try {
					// A negative duration makes Thread.sleep throw IllegalArgumentException.
					Thread.sleep(duration.longValue());
				} catch (final InterruptedException e) {
					// The interrupt is logged and swallowed, so the thread's interrupted status is
					// cleared and execution continues normally.
					logger.warn("Interrupted exception: Sleep method of Util activity cancelled.");
				}

				if (logger.isTraceEnabled()) {
					logger.trace("Slept for duration: " + duration.toString());
				}
			}
		} else if (FAULT_METHOD.equals(methodName)) {
			final String faultMessage = (String) context.getInputParameterValue(FAULT_METHOD_PARAMETER_FAULT_MESSAGE, DataTypes.STRING, false);
			// A missing faultMessage means no exception is thrown and the activity completes
			// normally.
			if (faultMessage != null) {
				throw new RTDMException(faultMessage);
			}
		} else if (LOG_METHOD.equals(methodName)) {
			final String logMessage = (String) context.getInputParameterValue(LOG_METHOD_PARAMETER_LOG_MESSAGE, DataTypes.STRING, false);
			if (logMessage != null) {
				context.getLogger().info(logMessage);
			}
		} else if (ECHO_METHOD.equals(methodName)) {
			// Echo also honours the Sleep waitTime parameter, which allows an echo with a delay
			// before it returns.
			final Long duration = (Long) context.getInputParameterValue(SLEEP_METHOD_PARAMETER_WAIT_TIME, DataTypes.INT, false);
			if (duration != null) {
				try {
					Thread.sleep(duration.longValue());
				} catch (final InterruptedException e) {
					logger.warn("Interrupted exception: Echo method of Util activity cancelled.");
				}

				if (logger.isTraceEnabled()) {
					logger.trace("Slept for duration: " + duration.toString());
				}
			}
			// The echoed value may be null when no input is supplied, and null is then written to
			// the output.
			final String echoMessage = (String) context.getInputParameterValue(ECHO_METHOD_PARAMETER_ECHO_MESSAGE_IN, DataTypes.STRING, false);

			if (logger.isTraceEnabled()) {
				logger.trace("Echo back message: " + echoMessage);
			}

			context.getOutputParameters().getReference(ECHO_METHOD_PARAMETER_ECHO_MESSAGE_OUT).setValueFromTypedObject(echoMessage);
		} else if (IP_METHOD.equals(methodName)) {
			final HostInfo hostInfo = new HostInfo();
			// Despite the parameter name ipAddress, the value written is the host name.
			context.getOutputParameters().getReference(IP_METHOD_PARAMETER_IP_ADDRESS).setValueFromTypedObject(hostInfo.getHostName());
		} else {
			// Method names are compared case-sensitively, so "sleep" ends up here.
			throw new RTDMException("Unknown method " + methodName);
		}

	} // UtilActivity.execute
} // class UtilActivity
