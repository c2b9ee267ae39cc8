package com.elnetec.ecc.core.communications;

import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.logging.IHostServicesLogger;
import com.elnetec.frameworks.hostservices.common.utilities.HexDump;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per-connection I/O tracer. It carries binary-transfer state from call to call, so each buffer of
 * a connection must pass through it in order.
 */
public class HCICommunicationTrace {

    /* Marker for message data that must not be logged */
    private static final String NO_LOGGING = "NoLogging";
    /**
     * TraceIO level. Trace nothing - the default.
     */
    public static final int TRACEIO_LEVEL_NONE = 0;
    /**
     * TraceIO level, trace the requests and responses.
     */
    public static final int TRACEIO_LEVEL_REQUESTS_RESPONSES = 1;
    /**
     * TraceIO max trace level, trace requests, responses and any binary data.
     */
    public static final int TRACEIO_LEVEL_FULL = 2;

    /**
     * Mapping of a system host and port to the host and port whose trace settings apply.
     */
    private static HashMap<String, String> hostAndPortMapping = new HashMap<String, String>();

    private DataTraceFormat traceFormat = DataTraceFormat.DEFAULT;
    private boolean suspendIOTrace = false;

    private boolean preventIOTraceSuspension = false;

    private enum BinaryTransferStates {
        INACTIVE, REQUEST_SENT, RESPONSE_RECEIVED, TRANSFERRING_DATA
    }

    private BinaryTransferStates binarySend = BinaryTransferStates.INACTIVE;
    private BinaryTransferStates binaryReceive = BinaryTransferStates.INACTIVE;

    private int nBinaryRecords = -1; /* -1 means were not doing a binary transfer */

    /**
     * Only ASCII digits are captured, e.g. "<num_trans>3</num_trans>" gives 3.
     */
    private static final Pattern NUM_TRANS_PATTERN = Pattern.compile("<num_trans>(\\d+)</num_trans>"); //$NON-NLS-1$

    public enum DataIOAction {
        SENT, RECEIVED, READ
    }

    public enum DataTraceFormat {
        DEFAULT, // Format: Text representation - binary data is not traced
        HEXDUMP // Format: HexDump Utility
    }

    /**
     * Cached TraceIO level, so it is not looked up by host and port on every call. -1 means not looked up yet.
     */
    private int m_traceIoLevel = -1;

    /**
     * Allows the setting of the data trace format.
     * 
     * @param traceFormat
     *            The trace format setting.
     */
    public void setDataTraceFormat(DataTraceFormat traceFormat) {
        this.traceFormat = traceFormat;
    }

    /**
     * Allows the retrieval of the Communications Trace level.
     * 
     * @param strHost
     *            The host to use.
     * @param port
     *            The port to use.
     * 
     * @return Returns the Communications Trace level.
     */
    public int getTraceIOLevel(String strHost, int port) {

        String host = strHost;
        int portn = port;

        // The level is looked up once per instance. A later mapping or configuration change takes
        // effect only after resetTraceIoLevel().
        if (m_traceIoLevel == -1) {
            // This is set before the lookup, so if parsing the mapped port throws, NONE stays
            // cached and later calls do not retry.
            m_traceIoLevel = TRACEIO_LEVEL_NONE;
            String systemHostPort = getHostPortkey(host, portn);

            // check host and port mapping
            String mappedHostPort = hostAndPortMapping.get(systemHostPort.toString());
            // The mapped value is "host,port" as built by getHostPortkey, so parts[1] is the port.
            if (mappedHostPort != null) {
                String[] parts = mappedHostPort.split(","); //$NON-NLS-1$
                host = parts[0];
                String portStr = parts[1];
                portn = Integer.parseInt(portStr);
            }
            m_traceIoLevel = HCIConfigurationProperties.getTraceIO(host, portn);
        }
        return m_traceIoLevel;
    }

    /**
     * Formats the trace message.
     * 
     * @param message
     *            The message issued.
     * @param host
     *            The host to use.
     * @param port
     *            The port to use.
     * @param traceLogger
     *            The logger object used to communicate errors.
     */
    @SuppressWarnings("boxing")
    public void traceIO(String message, String host, int port, HostServicesLogger traceLogger) {
        // Only the FULL level writes these messages. A null host or a non-positive port skips the
        // level lookup, so nothing is cached by this call.
        if (host != null && port > 0 && getTraceIOLevel(host, port) >= TRACEIO_LEVEL_FULL) {
            // For example, host "sys1" and port 5000 give "sys1:5000 " followed by the message.
            message = host + ":" + port + " " + message; //$NON-NLS-1$ //$NON-NLS-2$
            logTraceMessage("TraceIO " + message, traceLogger); //$NON-NLS-1$
        }
    }

    /**
     * These loggers are used in addition to whatever is specified on tracelogger.
     */
    private static final Set<IHostServicesLogger> traceDataIOLoggers = new HashSet<IHostServicesLogger>(0);

    /**
     * The set is static, so a logger added here receives data traces from every instance until it
     * is removed. Adding the same logger twice has no extra effect.
     */
    public void addTraceDataIOLogger(IHostServicesLogger traceDataIOLogger) {
        traceDataIOLoggers.add(traceDataIOLogger);
    }

    public void removeTraceDataIOLogger(IHostServicesLogger traceDataIOLogger) {
        traceDataIOLoggers.remove(traceDataIOLogger);
    }

    /**
     * Traces the data.
     * 
     * @param ioAction
     *            The IO event that took place (Data Sent, Data Receive, Data Read).
     * @param data
     *            The data that was traced.
     * @param traceLogger
     *            The logger object used to communicate errors.
     */
    public void traceDataIO(DataIOAction ioAction, byte[] data, String host, int port, int tpid, HostServicesLogger traceLogger) {
        // The given logger is optional. A null one is skipped, but the extra loggers still get the
        // trace.
        BinaryTransferStates sendBefore = binarySend;
        BinaryTransferStates receiveBefore = binaryReceive;
        int recordsBefore = nBinaryRecords;
        if (traceLogger != null) {
            traceData(ioAction, data, host, port, tpid, traceLogger);
        }
        BinaryTransferStates sendAfter = binarySend;
        BinaryTransferStates receiveAfter = binaryReceive;
        int recordsAfter = nBinaryRecords;

        if (traceDataIOLoggers == null || traceDataIOLoggers.isEmpty()) {
            return;
        }
        for (IHostServicesLogger traceDataIOLogger : traceDataIOLoggers) {
            // Each logger sees the transfer state as it was before this buffer.
            binarySend = sendBefore;
            binaryReceive = receiveBefore;
            nBinaryRecords = recordsBefore;
            traceData(ioAction, data, host, port, tpid, traceDataIOLogger);
            if (binarySend != sendBefore || binaryReceive != receiveBefore || nBinaryRecords != recordsBefore) {
                sendAfter = binarySend;
                receiveAfter = binaryReceive;
                recordsAfter = nBinaryRecords;
            }
        }
        binarySend = sendAfter;
        binaryReceive = receiveAfter;
        nBinaryRecords = recordsAfter;
    }

    private void traceData(DataIOAction ioAction, byte[] data, String host, int port, int tpid, IHostServicesLogger traceLogger) {
        // Tracing goes ahead when either the logger is at debug or the configured level is at
        // least REQUESTS_RESPONSES.
        if (!traceLogger.isDebugEnabled() && getTraceIOLevel(host, port) < TRACEIO_LEVEL_REQUESTS_RESPONSES) {
            return;
        }
        // Suspension is honoured only when the instance's prevent flag is off.
        if (IOTraceSuspended() && !preventIOTraceSuspension()) {
            return;
        }

        // A null preamble means a READ is being traced to an API logger. Returning here skips
        // examineMessage, so the binary-transfer state does not advance for that buffer.
        String msgText = buildMessagePreamble(ioAction, data, traceLogger);
        if (msgText == null) {
            return;
        }

        String strData = examineMessage(data, traceLogger);

        logMessage(data, tpid, traceLogger, msgText, strData);

        // The flags are reset only after logging, so the last buffer of a transfer (the eye
        // catcher or the final record) is still logged as binary data.
        resetBinaryTransferFlags(data);
    }

    // When sending data, num_trans has n records of binary.
    // When doing a receive, the binary data is terminated with an eye catcher which is included

    private void resetBinaryTransferFlags(byte[] data) {
        // A receive ends only on a buffer that equals the fast-binary eye catcher byte for byte.
        // Any other buffer during a send counts down one record.
        if ((binaryReceive == BinaryTransferStates.TRANSFERRING_DATA) && (Arrays.equals(HCICommunication.getFastBinaryEyeCatcher(), data))) {
            binaryReceive = BinaryTransferStates.INACTIVE;
        } else if (binarySend == BinaryTransferStates.TRANSFERRING_DATA) {
            // With num_trans 3, the first three buffers after the rc 0 save response are logged as
            // binary data, and the third one ends the send.
            nBinaryRecords = nBinaryRecords - 1;
            if (nBinaryRecords == 0) {
                binarySend = BinaryTransferStates.INACTIVE;
            }
        }
    }

    private void logMessage(byte[] data, int tpid, IHostServicesLogger traceLogger, String msgText, String strData) {
        String message = msgText + "(" + tpid + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        if (traceFormat == DataTraceFormat.DEFAULT) {
            if (doingBinaryTransfer()) { //$NON-NLS-1$
                message += ": <binary data>";
            } else if (strData != null && !NO_LOGGING.equals(strData)) {
                message += ": " + strData; //$NON-NLS-1$
            }

            logTraceMessage(message, traceLogger);
        } else {
            message += "\r\n"; //$NON-NLS-1$
            String hexedData = HexDump.hexDump(data);
            logTraceMessage(message + hexedData, traceLogger);
        }
    }

    private String examineMessage(byte[] data, IHostServicesLogger traceLogger) {
        String strData = null;
        try {

            // Buffers inside a binary transfer are neither decoded nor fed to the state machine;
            // only the reset step sees them.
            if (!doingBinaryTransfer()) {
                strData = new String(data, "UTF-8"); //$NON-NLS-1$
                // The state machine runs on every decoded buffer before the API-logger check, so
                // the flags advance even when the text is withheld.
                setBinaryTransferFlags(strData, traceLogger);
                // For API loggers, a buffer containing <CSS> is replaced by the NO_LOGGING marker.
                if (traceLogger.isAPILogger()) {
                    if (strData.contains("<CSS>")) {
                        strData = NO_LOGGING;
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure is logged to the same logger and tracing continues, with strData
            // possibly still null.
            traceLogger.error(ex.getMessage());
        }
        return strData;
    }

    /**
     * Returns null only for READ on an API logger, which suppresses the trace.
     */
    private String buildMessagePreamble(DataIOAction ioAction, byte[] data, IHostServicesLogger traceLogger) {
        String msg = null;
        if (ioAction == DataIOAction.SENT) {
            msg = data.length + " bytes sent to " + this.toString(); //$NON-NLS-1$
        } else if (ioAction == DataIOAction.RECEIVED) {
            msg = data.length + " bytes received from " + this.toString(); //$NON-NLS-1$
        } else {
            if (!traceLogger.isAPILogger()) {
                msg = data.length + " bytes removed from data queue in " + this.toString(); //$NON-NLS-1$
            }
        }
        return msg;
    }

    private boolean doingBinaryTransfer() {
        if ((binarySend != BinaryTransferStates.TRANSFERRING_DATA) && (binaryReceive != BinaryTransferStates.TRANSFERRING_DATA)) {
            return false;
        }
        return true;
    }

    /**
     * Receive flags are updated before send flags; both see the same decoded text.
     */
    private void setBinaryTransferFlags(String strData, IHostServicesLogger traceLogger) {
        setReceivingFlags(strData);
        setSendingFlags(strData, traceLogger);
    }

    /**
     * INACTIVE goes to REQUEST_SENT on a save with bintran Y. It then goes to RESPONSE_RECEIVED on
     * the next save buffer with rc 0, and to TRANSFERRING_DATA on the buffer after that. Any other
     * reply returns it to INACTIVE.
     */
    private void setSendingFlags(String strData, IHostServicesLogger traceLogger) {
        switch (binarySend) {
        case INACTIVE:
            if (strData.contains("<save>") && strData.contains("<bintran>Y")) { //$NON-NLS-1$ //$NON-NLS-2$
                binarySend = BinaryTransferStates.REQUEST_SENT;
                extractNumberOfTransactions(strData, traceLogger);
            }
            break;
        case REQUEST_SENT:
            if (strData.contains("<save>")) { //$NON-NLS-1$
                if (strData.contains("<rc>0")) { //$NON-NLS-1$
                    binarySend = BinaryTransferStates.RESPONSE_RECEIVED;
                } else {
                    binarySend = BinaryTransferStates.INACTIVE; // some error happened
                }
            } else {
                binarySend = BinaryTransferStates.INACTIVE; // this strData is wrong
            }
            break;

        case RESPONSE_RECEIVED:
            // This change happens while that buffer is being examined, so the buffer is itself the
            // first record and is logged as binary data.
            binarySend = BinaryTransferStates.TRANSFERRING_DATA;
            break;
        case TRANSFERRING_DATA:
            // this is handled in reset method
            break;
        }
    }

    /**
     * Same sequence for a browse with bintran F. The transfer ends on the eye catcher, not on a
     * count.
     */
    private void setReceivingFlags(String strData) {
        switch (binaryReceive) {
        case INACTIVE:
            if (strData.contains("<browse>") && strData.contains("<bintran>F")) { //$NON-NLS-1$ //$NON-NLS-2$
                binaryReceive = BinaryTransferStates.REQUEST_SENT;
            }
            break;
        case REQUEST_SENT:
            if (strData.contains("<browse>")) { //$NON-NLS-1$
                if (strData.contains("<rc>0")) { //$NON-NLS-1$
                    binaryReceive = BinaryTransferStates.RESPONSE_RECEIVED;
                } else {
                    binaryReceive = BinaryTransferStates.INACTIVE; // some error happened
                }
            } else {
                binaryReceive = BinaryTransferStates.INACTIVE; // this strData is wrong
            }
            break;
        case RESPONSE_RECEIVED:
            binaryReceive = BinaryTransferStates.TRANSFERRING_DATA;
            break;
        case TRANSFERRING_DATA:
            // this is handled in reset method
            break;
        }
    }

    /**
     * nBinaryRecords is left unchanged when no num_trans tag is present. Digits too large for an
     * int fall back to a single record.
     */
    private void extractNumberOfTransactions(String strData, IHostServicesLogger traceLogger) {

        String resultString = null;

        try {
            Matcher regexMatcher = NUM_TRANS_PATTERN.matcher(strData);
            if (regexMatcher.find()) {
                resultString = regexMatcher.group(1);
                nBinaryRecords = Integer.parseInt(resultString, 10);
            }

        } catch (NumberFormatException ne) {
            logTraceMessage("Invalid number sent for num_trans: " + resultString, traceLogger); //$NON-NLS-1$
            nBinaryRecords = 1;
        }
    }

    /**
     * We don't want to send out passwords or entire boofla's out to log files.
     * 
     * @param message
     *            String of trace message.
     * @param traceLogger
     *            The logger the message is written to.
     */
    private void logTraceMessage(String message, IHostServicesLogger traceLogger) {
        // Each rule below applies in turn to what the rules before it left, and only to its first
        // occurrence. A message holding both a boofla and a password has the boofla removed and
        // the password masked.
        int startBoofla;
        int endBoofla;
        int startCert;
        int endCert;
        int startPassword;
        int endPassword;
        int enclosingStart;
        int enclosingEnd;
        String enclosingCharacter;

        // boofla cert and bif tags that might start and end with special characters
        final String booflaTag = "<boofla>"; //$NON-NLS-1$
        final String booflaTagEnd = "</boofla>"; //$NON-NLS-1$
        final String certTag = "<cert>"; //$NON-NLS-1$
        final String certTagEnd = "</cert>"; //$NON-NLS-1$

        // pasword value might be enclosed in special characters
        final String passwordLowerCase = "password="; //$NON-NLS-1$
        final String passwordUpperCase = "PASSWORD="; //$NON-NLS-1$
        final String passwordTag = "<password>"; //$NON-NLS-1$
        final String passwordTagEnd = "</password>"; //$NON-NLS-1$
        final String passwordReplacementString = "*****"; //$NON-NLS-1$

        String logMessage = message;

        // A boofla or cert section is cut out whole, tags included. For example,
        // "a<boofla>xyz</boofla>b" is logged as "ab".
        if (message.contains(booflaTag)) {
            // a boofla is being sent to system, could be lots of data we don't want in the logs
            startBoofla = message.indexOf(booflaTag);
            endBoofla = message.indexOf(booflaTagEnd);
            if (endBoofla != -1) {
                endBoofla += booflaTagEnd.length();
                logMessage = message.substring(0, startBoofla);
                logMessage += message.substring(endBoofla);
            } else {
                // something wrong with boofla - just log everything
                logMessage = message;
            }
        }
        message = logMessage;
        if (message.contains(certTag)) {
            // cert is being sent to system, could be lots of data we don't want in the logs
            startCert = message.indexOf(certTag);
            endCert = message.indexOf(certTagEnd);
            if (endCert != -1) {
                endCert += certTagEnd.length();
                logMessage = message.substring(0, startCert);
                logMessage += message.substring(endCert);
            } else {
                // something wrong with cert - just log everything
                logMessage = message;
            }
        }
        message = logMessage;
        if (message.contains(passwordLowerCase)) {
            // credentials are being sent to system, we don't want these in the logs
            startPassword = message.indexOf(passwordLowerCase);
            // The character right after "password=" is taken as the quote, and the value ends at
            // its next occurrence from two characters on. For example, password="abc" is logged as
            // password="*****".
            enclosingStart = startPassword + passwordLowerCase.length();
            enclosingCharacter = message.substring(enclosingStart, Math.min(enclosingStart + 1, message.length()));
            enclosingEnd = enclosingCharacter.isEmpty() ? -1 : message.indexOf(enclosingCharacter, enclosingStart + 2);
            if (enclosingEnd != -1) {
                logMessage = message.substring(0, enclosingStart + 1);
                logMessage += passwordReplacementString;
                logMessage += message.substring(enclosingEnd);
            } else {
                // something wrong with password - just log everything
                logMessage = message;
            }
        }
        message = logMessage;
        if (message.contains(passwordUpperCase)) {
            // credentials are being sent to system, we don't want these in the logs
            startPassword = message.indexOf(passwordUpperCase);
            enclosingStart = startPassword + passwordUpperCase.length();
            enclosingCharacter = message.substring(enclosingStart, enclosingStart + 1);
            enclosingEnd = message.indexOf(enclosingCharacter, enclosingStart + 2);
            if (enclosingEnd != -1) {
                logMessage = message.substring(0, enclosingStart + 1);
                logMessage += passwordReplacementString;
                logMessage += message.substring(enclosingEnd);
            } else {
                // something wrong with password - just log everything
                logMessage = message;
            }
        }
        message = logMessage;
        if (message.contains(passwordTag)) {
            // credentials are being sent to system, we don't want these in the logs
            startPassword = message.indexOf(passwordTag);
            // For example, "<password>x</password>" is logged as "<password>*****</password>".
            endPassword = message.indexOf(passwordTagEnd);
            if (endPassword != -1) {
                endPassword += passwordTagEnd.length();
                logMessage = message.substring(0, startPassword);
                logMessage += passwordTag;
                logMessage += passwordReplacementString;
                logMessage += passwordTagEnd;
                logMessage += message.substring(endPassword);
            } else {
                // no closing tag - mask everything after the opening tag
                logMessage = message.substring(0, startPassword);
                logMessage += passwordTag;
                logMessage += passwordReplacementString;
            }
        } else {
            logMessage = message;
        }

        // The message is written at debug when that is enabled and otherwise at info.
        if (traceLogger.isDebugEnabled()) {
            traceLogger.debug(logMessage);
        } else {
            traceLogger.info(logMessage);
        }
    }

    /**
     * Determines (prior to formatting and issuing the message) if I/O trace messages are suspended.
     * 
     * @return true if I/O trace messages are suspended.
     */
    public boolean IOTraceSuspended() {
        return suspendIOTrace;
    }

    /**
     * Sets suspend flag. I/O trace message normally can be blocked from issuing. When this flag is set, no I/O trace messages
     * can be issued.
     * 
     * @param suspendTrace
     *            If true, I/O trace messages are blocked and will have no effect. If false, the standard message tracing will
     *            occur.
     */
    public void setSuspendIOTrace(boolean suspendTrace) {
        // The system property is read on every call and overrides the argument. When it is "true"
        // in any case, suspension can never be switched on.
        if (Boolean.valueOf(System.getProperty("hostservices.prevent.diagnostic.iotrace.suspension", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // the trace suspension can be prevented if this system property set to true
            suspendIOTrace = false;
        } else {
            // standard suspension
            suspendIOTrace = suspendTrace;
        }
    }

    /**
     * Returns the preventIOTraceSuspension flag.
     */
    public boolean preventIOTraceSuspension() {
        // This per-instance flag does not stop the suspend flag being set; traceData simply
        // ignores suspension while it is true.
        return preventIOTraceSuspension;
    }

    /**
     * Prevents trace message suspension
     * 
     * @param preventIOTraceSuspension
     *            If true, trace suspension is prevented
     */
    public void setPreventIOTraceSuspension(boolean preventIOTraceSuspension) {
        this.preventIOTraceSuspension = preventIOTraceSuspension;
    }

    /**
     * Maps a system host and port to the host and port whose trace level is used.
     * 
     * @param systemHost
     * @param systemPort
     * @param host
     * @param port
     */
    public static void setHostandPortMapping(String systemHost, int systemPort, String host, int port) {
        // The map is static and shared by all instances, and an existing entry for the system key
        // is replaced. Instances with a cached level see the change only after
        // resetTraceIoLevel().
        String systemHostPort = getHostPortkey(systemHost, systemPort);
        String hostAndPort = getHostPortkey(host, port);
        hostAndPortMapping.put(systemHostPort, hostAndPort);
    }

    /**
     * Resets the TraceIo level.
     */
    public void resetTraceIoLevel() {
        m_traceIoLevel = -1;
    }

    private static String getHostPortkey(String host, int port) {
        // %s prints the int in decimal, e.g. ("sys1", 5000) gives "sys1,5000".
        return String.format("%s,%s", host, port); //$NON-NLS-1$
    }
}
