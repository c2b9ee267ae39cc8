/*
 * Sends one TSO command to the host as CSS XML over the shared HCI connection and returns the
 * parsed Tsocmd result. The request is written and its reply parsed while holding the connection's
 * lock, with a parser that this instance builds once and reuses. It returns null when there is no
 * connection. An EccException passes through unchanged; any other exception is wrapped in an
 * EccException carrying the host name and the original message.
 */
package com.elnetec.ecc.css.api.commandsets;

import com.elnetec.ecc.core.commandsets.CommandSetBase;
import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.DebugUtilities;
import com.elnetec.ecc.css.api.CSS;
import com.elnetec.ecc.css.api.structures.TSOSystemCommand;
import com.elnetec.ecc.css.api.structures.Tsocmd;

public class TSOCommandSet extends CommandSetBase
{
	public static final String NAME = "TSO_CommandSet"; //$NON-NLS-1$
    /**
     * Created once per command set and reused; its code page is reset under the lock before each
     * exchange.
     */
    private final CSSXMLParser parser;

    public TSOCommandSet(HCICommunication hciCommunication, CWXMLParserInfo parserInfo)
    {
        super(NAME,hciCommunication,parserInfo);
        this.parser = new CSSXMLParser(parserInfo);
    }

    /**
     * Submit TSO command
     *
     * @param command TSO system command object to invoke
     * @return TSO command response, or null if not connected
     */
    public Tsocmd submitTsoCommand(TSOSystemCommand command) throws EccException
    {
        Tsocmd result = null;
        CSS css = new CSS();
        css.setTSOCommandReq(command);
        try
        {
            synchronized (getHCIComm())
            {
                // When not connected, nothing is sent and result stays null.
                if (isConnected(true))
                {
                    parser.setCodePage(getHCIComm().getLogin().getCodePage());
                    css = (CSS) getHCIComm().writeAndReadParseData(css.generateXML(), parser);
                    result = css.getTsoCmd();
                }
            }
        }
        catch (EccException e)
        {
            // Rethrown as is, so the general handler below wraps only non-Ecc failures.
            throw e;
        }
        catch (Exception exception)
        {
            String[] messageArgs = null;
            String reasonText = null;

            // The host name and cause message become the arguments for the tso_command_exception
            // reason text.
            messageArgs = new String[] { getHCIHost(), exception.getMessage() };
            reasonText = "tso_command_exception"; //$NON-NLS-1$

            String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
            DebugUtilities.printException(exMessage, exception);
            EccException eccException = new EccException(exMessage);
            eccException.setErrorInfo(reasonText, messageArgs);
            throw eccException;
        }
        return result;
    }
}
