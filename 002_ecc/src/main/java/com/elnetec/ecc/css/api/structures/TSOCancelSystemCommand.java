/*
 * Describes a request to cancel a job, identified by job ID and job name, and writes it as TSO
 * command XML. The parent constructor receives the fixed command "tsocancel", but this genXML
 * override writes a cancel element instead of the parent's command element and skips the parent's
 * check.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;

public class TSOCancelSystemCommand extends TSOSystemCommand
{
    private String startedTaskJobId;
    private String startedTaskJobName;
    
    public TSOCancelSystemCommand(String startedTaskJobId, String startedTaskJobName)
    {
        super("tsocancel");
        this.startedTaskJobId = startedTaskJobId;
        this.startedTaskJobName = startedTaskJobName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void genXML(StringBuffer bfr) throws MissingRequiredData
    {
        bfr.append("<tsocmd>");
        bfr.append("<cancel>");
            
        // Job name is written before job ID, the reverse of the constructor's argument order.
        bfr.append("<jobname>");
        bfr.append(startedTaskJobName);
        bfr.append("</jobname>");
        
        bfr.append("<jobid>");
        bfr.append(startedTaskJobId);
        bfr.append("</jobid>");
        
        bfr.append("</cancel>");
        bfr.append("</tsocmd>");
    }
    
    public String getStartedJobName()
    {
        return startedTaskJobName;
    }
    
    public String getStartedJobId()
    {
        return startedTaskJobId;
    }
}
