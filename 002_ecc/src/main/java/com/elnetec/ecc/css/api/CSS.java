package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.services.AllocDs;
import com.elnetec.ecc.css.api.services.AllocVSAM;
import com.elnetec.ecc.css.api.services.Browse;
import com.elnetec.ecc.css.api.services.Catalog;
import com.elnetec.ecc.css.api.services.Cease;
import com.elnetec.ecc.css.api.services.Compress;
import com.elnetec.ecc.css.api.services.Copybook;
import com.elnetec.ecc.css.api.services.DeleteDs;
import com.elnetec.ecc.css.api.services.DeleteMem;
import com.elnetec.ecc.css.api.services.DsInfo;
import com.elnetec.ecc.css.api.services.HDelete;
import com.elnetec.ecc.css.api.services.Import;
import com.elnetec.ecc.css.api.services.Launch;
import com.elnetec.ecc.css.api.services.LinkListQuery;
import com.elnetec.ecc.css.api.services.ListDs;
import com.elnetec.ecc.css.api.services.ListPds;
import com.elnetec.ecc.css.api.services.LparMoveCopy;
import com.elnetec.ecc.css.api.services.MaintLevel;
import com.elnetec.ecc.css.api.services.MoveCopy;
import com.elnetec.ecc.css.api.services.Recall;
import com.elnetec.ecc.css.api.services.Release;
import com.elnetec.ecc.css.api.services.RenameDs;
import com.elnetec.ecc.css.api.services.RenameMem;
import com.elnetec.ecc.css.api.services.Save;
import com.elnetec.ecc.css.api.services.Search;
import com.elnetec.ecc.css.api.services.Submit;
import com.elnetec.ecc.css.api.services.TpTrace;
import com.elnetec.ecc.css.api.services.Uncatalog;
import com.elnetec.ecc.css.api.services.VerifyDS;
import com.elnetec.ecc.css.api.services.WriteRoi;
import com.elnetec.ecc.css.api.structures.TSOSystemCommand;
import com.elnetec.ecc.css.api.structures.Tsocmd;
import com.elnetec.ecc.css.api.structures.ZOSSystemCommand;

import org.apache.commons.lang.StringUtils;

/**
 * The top level class for CSS requests. It holds a single service request,
 * wraps its XML in the CSS element and keeps the parsed response together
 * with the return and reason codes.
 */
public class CSS implements XMLParseBase 
{
	/**
	 * Root element that generateXML writes around every request.
	 */
	private static final String CSS_TAG_NAME = "CSS";
    /**
     * Tag names of the child elements that accept keeps as the response. Matching is exact, so
     * mixed-case entries such as "listDS" and "verifyDS" must match the incoming element name as
     * written.
     */
    private static final String[] TAG_NAMES = {
			"allocds", "allocvsam", "browse", "catlgds", "cease", "cmd", "compress", "copy", "copybook", "deleteds",
			"deletemem", "dsinfo", "endevor", "gdg", "hdelete", "import", "launch", "lnklstqry", "listDS", "listPDS",
			"move", "recall", "release", "renameds", "renamemem", "save", "sdsb", "search", "spool",
			"ssas", "submit", "uncatlgds", "verifyDS", "tptrace", "zfs", "exttrace", "maintlevel", "xcopy", "tsocmd", "writeroi"
	};
    
    /**
     * Holds exactly one request. Every setter below replaces the previous request rather than
     * adding another.
     */
    private XMLGenBase request;
    private boolean isLastRequest;
    private Object response;
    /**
     * rc stays 0 and reason stays null until a response supplies them. Nothing in this class
     * resets rc, reason or response, so a reused instance keeps earlier values until new ones
     * overwrite them.
     */
    private int rc = 0;
    private String reason = null;

    public CSS() 
    {
    }
    
    /**
     * Set request for TP Trace service
     * @param tpTrace instance of TpTrace
     */
    public void setTpTraceReq(TpTrace tpTrace) {
        this.request = tpTrace;
    }

    /**
     * Set request for Allocate Dataset service
     * @param allocDs instance of AllocDs
     */
    public void setAllocDsReq(AllocDs allocDs) {
        this.request = allocDs;
    }

    /**
     * Set request for Allocate a VSAM dataset
     * @param allocDs instance of AllocVSAM
     */
    public void setAllocVSAMReq(AllocVSAM allocDs) {
        this.request = allocDs;
    }

    /**
     * Set request for Browse service
     * @param browse instance of Browse
     */
    public void setBrowseReq(Browse browse) {
        this.request = browse;
    }

    /**
     * Set request for Catalog service
     * @param catalog instance of Catalog
     */
    public void setCatalogReq(Catalog catalog) {
        this.request = catalog;
    }

    /**
     * Set request for Cease service
     * @param cease instance of Cease
     */
    public void setCeaseReq(Cease cease) {
        this.request = cease;
    }

    /**
     * Set request for Command service
     * @param command instance of Command
     */
    public void setCommandReq(Command command) {
        // Command does not implement IMultipleRequests, so generateXML always marks it as the last
        // request.
        this.request = command;
    }

    /**
     * Set request for Compress service
     * @param compress instance of Compress
     */
    public void setCompressReq(Compress compress) {
        this.request = compress;
    }

    /**
     * Set request for DeleteDS service
     * @param deleteDs instance of DeleteDs
     */
    public void setDeleteDsReq(DeleteDs deleteDs) {
        this.request = deleteDs;
    }

    /**
     * Set request for DeleteMem service
     * @param deleteMem instance of DeleteMem
     */
    public void setDeleteMemReq(DeleteMem deleteMem) {
        this.request = deleteMem;
    }

    /**
     * Set request for DSInfo service
     * @param dsInfo instance of DsInfo
     */
    public void setDsInfoReq(DsInfo dsInfo) {
        this.request = dsInfo;
    }

    /**
     * Set request for HDelete service
     * @param hDelete instance of HDelete
     */
    public void setHDeleteReq(HDelete hDelete) {
        this.request = hDelete;
    }

    /**
     * Set request for Import service
     * @param importCMPF instance of Import
     */
    public void setImportReq(Import importCMPF) {
        this.request = importCMPF;
    }

    /**
     * Set request for Launch service
     * @param launch instance of Launch
     */
    public void setLaunchReq(Launch launch) {
        this.request = launch;
    }

	/**
	 * Set request for Link List query service
	 * @param query instance of LinkListQuery
	 */
	public void setLinkListQuery(LinkListQuery query) 
	{
		this.request = query;
	}

    /**
     * Set request for List DS service
     * @param listDs instance of ListDs
     */
    public void setListDsReq(ListDs listDs) {
        this.request = listDs;
    }

    /**
     * Set request for List PDS service
     * @param listPds instance of ListPds
     */
    public void setListPdsReq(ListPds listPds) {
        this.request = listPds;
    }

    /**
     * Set request for Move/Copy service
     * @param moveCopy instance of MoveCopy
     */
    public void setMoveCopyReq(MoveCopy moveCopy) {
        this.request = moveCopy;
    }

    /**
     * Set request for LPAR Move/Copy service
     * @param lparMoveCopy instance of LparMoveCopy
     */
    public void setLparMoveCopyReq(LparMoveCopy lparMoveCopy) {
        this.request = lparMoveCopy;
    }

    /**
     * Set request for Recall service
     * @param recall instance of Recall
     */
    public void setRecallReq(Recall recall) {
        this.request = recall;
    }

    /**
     * Set request for Release service
     * @param release instance of Release
     */
    public void setReleaseReq(Release release) {
        this.request = release;
    }

    /**
     * Set request for RenameDs service
     * @param renameDs instance of RenameDs
     */
    public void setRenameDsReq(RenameDs renameDs) {
        this.request = renameDs;
    }

    /**
     * Set request for RenameMem service
     * @param renameMem instance of RenameMem
     */
    public void setRenameMemReq(RenameMem renameMem) {
        this.request = renameMem;
    }

    /**
     * Set request for Save service
     * @param save instance of Save
     */
    public void setSaveReq(Save save) {
        this.request = save;
    }

    /**
     * Set request for Search service
     * @param search instance of Search
     */
    public void setSearchReq(Search search) {
        this.request = search;
    }

    /**
     * Set request for Zos Command service
     * @param command instance of ZOSSystemCommand
     */
    public void setZOSCommandReq(ZOSSystemCommand command) {
        this.request = command;
    }
    
    /**
     * Set request for tso Command service
     * @param command instance of TSOSystemCommand
     */
    public void setTSOCommandReq(TSOSystemCommand command) {
    	this.request = command;
    }

    
    /**
     * Set request for Spool service
     * @param spool instance of Spool
     */
    public void setSpoolReq(Spool spool) {
        this.request = spool;
    }
    
    /**
     * Set request for SSAS service
     * @param ssas instance of SSAS
     */
    public void setSSASReq(SSAS ssas) {
        this.request = ssas;
    }

    /**
     * Set request for SDSB service
     * @param sdsb instance of SDSB
     */
    public void setSDSBReq(SDSB sdsb) {
        this.request = sdsb;
    }
    
    /**
     * Set request for ENDEVOR service
     * @param endevor instance of ENDEVOR
     */
    public void setENDEVORReq(ENDEVOR endevor) {
        // ENDEVOR implements IMultipleRequests, so generateXML takes the last-request flag from
        // it, and it always reports true.
        this.request = endevor;
    }
    
    /**
     * Set request for ZFS service
     * @param zfs instance of ZFS
     */
    public void setZFSReq(ZFS zfs) {
        this.request = zfs;
    }
    
    /**
     * Set request for External Trace service
     * @param extTrace instance of ExtTrace
     */
    public void setExtTraceReq(ExtTrace extTrace) {
        // ExtTrace is also an IMultipleRequests and always reports true, so generateXML marks it
        // as the last request.
        this.request = extTrace;
    }
    
    /**
     * Set request for Maintenance Level service
     * @param maintLevel instance of MaintLevel
     */
    public void setMaintLevelReq(MaintLevel maintLevel) {
        this.request = maintLevel;
    }

    /**
     * Set request for Submit service
     * @param submit instance of Submit
     */
    public void setSubmitReq(Submit submit) {
        this.request = submit;
    }

    /**
     * Set request for Uncatalog service
     * @param uncatalog instance of Uncatalog
     */
    public void setUncatalogReq(Uncatalog uncatalog) {
        this.request = uncatalog;
    }

    /**
     * Set request for Verify DS service
     * @param verify instance of VerifyDS
     */
    public void setVerifyDsReq(VerifyDS verify) {
        this.request = verify;
    }

    /**
     * Set request for Copybook service
     * @param copybook instance of Copybook
     */
    public void setCopybookReq(Copybook copybook) {
        this.request = copybook;
    }
    
    /**
     * Set request for WriteROI service
     * @param writeRoi instance of WriteRoi
     */
    public void setWriteRoi(WriteRoi writeRoi) {
        this.request = writeRoi;
    }
    
    /**
     * Set request for GDG service
     * @param gdg instance of GDG
     */
    public void setGdg(GDG gdg) {
        // GDG keeps its own inner response. getGdgResp returns the GDG wrapper, and the Define,
        // Alter or DeleteGdg result is read from that wrapper.
        this.request = gdg;
    }    
    
    /**
     * Generate the XML string for the request
     * @return String of request
     * @throws MissingRequiredData if the request is missing required data
     */
    public String generateXML() throws MissingRequiredData {
        // Defaults to true, so any request that is not an IMultipleRequests counts as the last
        // one. This value also stands if genXML throws.
        this.isLastRequest = true;
        // 256 is only the initial capacity. The buffer grows as the request writes into it.
        StringBuffer bfr = new StringBuffer(256);
        XMLUtilities.addBeginTag(CSS_TAG_NAME, bfr);
        // Precondition: a request must have been set, because it is used here without a check. A
        // MissingRequiredData from the request propagates, and no XML is returned.
        request.genXML(bfr);
        // The flag is read only after genXML, so it reflects the request's state once this chunk's
        // XML has been written.
        if(request instanceof IMultipleRequests)
            this.isLastRequest = ((IMultipleRequests) request).isLastRequest();
        XMLUtilities.addEndTag(CSS_TAG_NAME, bfr);
        return bfr.toString();
    }
    
    /**
     * Get return code from the CSS response
     * @return return code
     */
    public int getReturnCode() {
        // 0 until an "rc" element has been parsed.
        return rc;
    }

    /**
     * Get reason code from the CSS response
     * @return reason code
     */
    public String getReasonCode() {
        // Null until a "reason" element has been parsed.
        return reason;
    }
    
    /**
     * Indicates whether this instance of CSS is for a last request. Typically all
     * non multi request services will return true.
     * @return true if this was the last CSS request, false otherwise
     */
    public boolean isLastRequest() {
        // Only meaningful after generateXML has run; it is false before the first call. Afterwards
        // it is true unless the request is an IMultipleRequests that reports otherwise.
        return this.isLastRequest;
    }
    
    /**
     * Used to override the request.
     * @param request a code gen object
     */
    public void setRequest(XMLGenBase request) {
        // Accepts any XMLGenBase, so it can set a request type that has no dedicated setter. It
        // replaces whatever was set before.
        this.request = request;
    }
    
    /**
     * Get the first class Response for this CSS instance. This is applicable in the single call
     * scenario, where only one request and response was performed within this CSS instance.
     * @return the parsed response object
     */
    public Object getResponse() {
        // Null until accept has stored a response whose tag is listed in TAG_NAMES. The typed
        // getters below also check the type.
        return response;
    }
    
    /**
     * Get the TpTrace Response
     * @return TpTrace object
     * @exception EccException if the response isn't of the expected type
     */
    public TpTrace getTpTraceResp() throws EccException {
        // Each typed getter throws EccException when the stored response is not of the requested
        // class.
        return (TpTrace) CSSDebugUtilities.verifyInstance(response, TpTrace.class);
    }
    
    /**
     * Get the Allocate DS Response
     * @return AllocDS object
     * @exception EccException if the response isn't of the expected type
     */
    public AllocDs getAllocDsResp() throws EccException {
        return (AllocDs) CSSDebugUtilities.verifyInstance(response, AllocDs.class);
    }

    /**
     * Get the Allocate VSAM Response
     * @return AllocVSAM object
     * @exception EccException if the response isn't of the expected type
     */
    public AllocVSAM getAllocVSAMResp() throws EccException {
        return (AllocVSAM) CSSDebugUtilities.verifyInstance(response, AllocVSAM.class);
    }

    /**
     * Get the Browse Response
     * @return Browse object
     * @exception EccException if the response isn't of the expected type
     */
    public Browse getBrowseResp() throws EccException {
        return (Browse) CSSDebugUtilities.verifyInstance(response, Browse.class);
    }
 
    /**
     * Get the Catalog Response
     * @return Catalog object
     * @exception EccException if the response isn't of the expected type
     */
    public Catalog getCatalogResp() throws EccException {
        return (Catalog) CSSDebugUtilities.verifyInstance(response, Catalog.class);
    }

    /**
     * Get the Cease Response
     * @return Cease object
     * @exception EccException if the response isn't of the expected type
     */
    public Cease getCeaseResp() throws EccException {
        return (Cease) CSSDebugUtilities.verifyInstance(response, Cease.class);
    }

    /**
     * Get the Command Response
     * @return Command object
     * @exception EccException if the response isn't of the expected type
     */
    public Command getCommandResp() throws EccException {
        return (Command) CSSDebugUtilities.verifyInstance(response, Command.class);
    }

    /**
     * Get the Compress Response
     * @return Compress object
     * @exception EccException if the response isn't of the expected type
     */
    public Compress getCompressResp() throws EccException {
        return (Compress) CSSDebugUtilities.verifyInstance(response, Compress.class);
    }

    /**
     * Get the Delete DS Response
     * @return DeleteDs object
     * @exception EccException if the response isn't of the expected type
     */
    public DeleteDs getDeleteDsResp() throws EccException {
        return (DeleteDs) CSSDebugUtilities.verifyInstance(response, DeleteDs.class);
    }

    /**
     * Get the Delete Mem Response
     * @return DeleteMem object
     * @exception EccException if the response isn't of the expected type
     */
    public DeleteMem getDeleteMemResp() throws EccException {
        return (DeleteMem) CSSDebugUtilities.verifyInstance(response, DeleteMem.class);
    }

    /**
     * Get the DS Info Response
     * @return DsInfo object
     * @exception EccException if the response isn't of the expected type
     */
    public DsInfo getDsInfoResp() throws EccException {
        return (DsInfo) CSSDebugUtilities.verifyInstance(response, DsInfo.class);
    }

    /**
     * Get the HDelete Response
     * @return HDelete object
     * @exception EccException if the response isn't of the expected type
     */
    public HDelete getHDeleteResp() throws EccException {
        return (HDelete) CSSDebugUtilities.verifyInstance(response, HDelete.class);
    }

    /**
     * Get the Import Response
     * @return Import object
     * @exception EccException if the response isn't of the expected type
     */
    public Import getImportResp() throws EccException {
        return (Import) CSSDebugUtilities.verifyInstance(response, Import.class);
    }

    /**
     * Get the Launch Response
     * @return Launch object
     * @exception EccException if the response isn't of the expected type
     */
    public Launch getLaunchResp() throws EccException {
        return (Launch) CSSDebugUtilities.verifyInstance(response, Launch.class);
    }
    
	/**
     * Get the LinkListQuery Response
     * @return LinkListQuery object
     * @exception EccException if the response isn't of the expected type
     */
    public LinkListQuery getLinkListQueryResp() throws EccException {
        return (LinkListQuery) CSSDebugUtilities.verifyInstance(response, LinkListQuery.class);
    }
    
    /**
     * Get the List DS Response
     * @return ListDs object
     * @exception EccException if the response isn't of the expected type
     */
    public ListDs getListDsResp() throws EccException {
        return (ListDs) CSSDebugUtilities.verifyInstance(response, ListDs.class);
    }

    /**
     * Get the List PDS Response
     * @return ListPds object
     * @exception EccException if the response isn't of the expected type
     */
    public ListPds getListPdsResp() throws EccException {
        return (ListPds) CSSDebugUtilities.verifyInstance(response, ListPds.class);
    }

    /**
     * Get the MoveCopy Response
     * @return MoveCopy object
     * @exception EccException if the response isn't of the expected type
     */
    public MoveCopy getMoveCopyResp() throws EccException {
        return (MoveCopy) CSSDebugUtilities.verifyInstance(response, MoveCopy.class);
    }

    /**
     * Get the LPAR MoveCopy Response
     * @return LparMoveCopy object
     * @exception EccException if the response isn't of the expected type
     */
    public LparMoveCopy getLparMoveCopyResp() throws EccException {
        return (LparMoveCopy) CSSDebugUtilities.verifyInstance(response, LparMoveCopy.class);
    }

    /**
     * Get the Recall Response
     * @return Recall object
     * @exception EccException if the response isn't of the expected type
     */
    public Recall getRecallResp() throws EccException {
        return (Recall) CSSDebugUtilities.verifyInstance(response, Recall.class);
    }

    /**
     * Get the Release Response
     * @return Release object
     * @exception EccException if the response isn't of the expected type
     */
    public Release getReleaseResp() throws EccException {
        return (Release) CSSDebugUtilities.verifyInstance(response, Release.class);
    }
    
    /**
     * Get the Rename DS Response
     * @return RenameDs object
     * @exception EccException if the response isn't of the expected type
     */
    public RenameDs getRenameDsResp() throws EccException {
        return (RenameDs) CSSDebugUtilities.verifyInstance(response, RenameDs.class);
    }
    
    /**
     * Get the Rename Mem Response
     * @return RenameMem object
     * @exception EccException if the response isn't of the expected type
     */
    public RenameMem getRenameMemResp() throws EccException {
        return (RenameMem) CSSDebugUtilities.verifyInstance(response, RenameMem.class);
    }
    
    /**
     * Get the Save Response
     * @return Save object
     * @exception EccException if the response isn't of the expected type
     */
    public Save getSaveResp() throws EccException {
        return (Save) CSSDebugUtilities.verifyInstance(response, Save.class);
    }

    /**
     * Get the Spool Response
     * @return Spool object
     * @exception EccException if the response isn't of the expected type
     */
    public Spool getSpoolResp() throws EccException {
        return (Spool) CSSDebugUtilities.verifyInstance(response, Spool.class);
    }

    /**
     * Get the SSAS Response
     * @return SSAS object
     * @exception EccException if the response isn't of the expected type
     */
    public SSAS getSSASResp() throws EccException {
        return (SSAS) CSSDebugUtilities.verifyInstance(response, SSAS.class);
    }

    /**
     * Get the SDSB Response
     * @return SDSB object
     * @exception EccException if the response isn't of the expected type
     */
    public SDSB getSDSBResp() throws EccException {
        return (SDSB) CSSDebugUtilities.verifyInstance(response, SDSB.class);
    }

    /**
     * Get the ENDEVOR Response
     * @return ENDEVOR object
     * @exception EccException if the response isn't of the expected type
     */
    public ENDEVOR getENDEVORResp() throws EccException {
        return (ENDEVOR) CSSDebugUtilities.verifyInstance(response, ENDEVOR.class);
    }
    
    /**
     * Get the ZFS Response
     * @return ZFS object
     * @exception EccException if the response isn't of the expected type
     */
    public ZFS getZFSResp() throws EccException {
        return (ZFS) CSSDebugUtilities.verifyInstance(response, ZFS.class);
    }
    
    /**
     * Get the External Trace Response
     * @return ExtTrace object
     * @exception EccException if the response isn't of the expected type
     */
    public ExtTrace getExtTraceResp() throws EccException {
        return (ExtTrace) CSSDebugUtilities.verifyInstance(response, ExtTrace.class);
    }
    
    /**
     * Get the Maintenance Level Response
     * @return MaintLevel object
     * @exception EccException if the response isn't of the expected type
     */
    public MaintLevel getMaintLevelResp() throws EccException {
        return (MaintLevel) CSSDebugUtilities.verifyInstance(response, MaintLevel.class);
    }
    
    /**
     * Get the Submit Response
     * @return Submit object
     * @exception EccException if the response isn't of the expected type
     */
    public Submit getSubmitResp() throws EccException {
        return (Submit) CSSDebugUtilities.verifyInstance(response, Submit.class);
    }
    
    /**
     * Get the Uncatalog Response
     * @return Uncatalog object
     * @exception EccException if the response isn't of the expected type
     */
    public Uncatalog getUncatalogResp() throws EccException {
        return (Uncatalog) CSSDebugUtilities.verifyInstance(response, Uncatalog.class);
    }
    
    /**
     * Get the Verify DS Response
     * @return VerifyDS object
     * @exception EccException if the response isn't of the expected type
     */
    public VerifyDS getVerifyDsResp() throws EccException {
        return (VerifyDS) CSSDebugUtilities.verifyInstance(response, VerifyDS.class);
    }

    /**
     * Get the Copybook Response
     * @return Copybook object
     * @exception EccException if the response isn't of the expected type
     */
    public Copybook getCopybookResp() throws EccException {
        return (Copybook) CSSDebugUtilities.verifyInstance(response, Copybook.class);
    }

    /**
     * Get the Search Response
     * @return Search object
     * @exception EccException if the response isn't of the expected type
     */
    public Search getSearchResp() throws EccException {
        return (Search) CSSDebugUtilities.verifyInstance(response, Search.class);
    }
    
    /**
     * Get the WriteRoi Response
     * @return WriteRoi object
     * @exception EccException if the response isn't of the expected type
     */
    public WriteRoi getWriteRoiResp() throws EccException {
        return (WriteRoi) CSSDebugUtilities.verifyInstance(response, WriteRoi.class);
    }
    
    /**
     * Get the Gdg Response
     * @return GDG object
     * @exception EccException if the response isn't of the expected type
     */
    public GDG getGdgResp() throws EccException {
        return (GDG) CSSDebugUtilities.verifyInstance(response, GDG.class);
    }

    /**
     * Get the TSO Command Response
     * @return Tsocmd object
     * @exception EccException if the response isn't of the expected type
     */
    public Tsocmd getTsoCmd() throws EccException {
        // The response is expected as Tsocmd, a different type from the TSOSystemCommand passed to
        // setTSOCommandReq.
        return (Tsocmd) CSSDebugUtilities.verifyInstance(response, Tsocmd.class);
    }

    /* 
     * (non-Javadoc)
     * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
     */
    @Override
    public void accept(String name, Object obj) 
    {
        // Only child objects that are themselves parsed elements can become the response. Plain
        // values fall through to the rc and reason branch below, so an element named "rc" that
        // arrives as a parsed object is never read as a return code.
        if (obj instanceof XMLParseBase) 
        {    
        	// Names are compared exactly and case-sensitively, so "listds" would not match
        	// "listDS". A name missing from TAG_NAMES is dropped without notice, and response
        	// keeps its previous value.
        	for(String tagName : TAG_NAMES)
        	{
        		if(StringUtils.equals(tagName, name))
        		{
        			// A later matching element replaces an earlier one, so only the last response
        			// is kept.
        			response = obj;
        			break;
        		}
        	}
        }
        else
        {
        	if(StringUtils.equals("rc", name))
        	{
                // Integer.parseInt throws NumberFormatException when rc is empty or not a plain
                // integer. For example, " 4" with a leading space fails.
                this.rc = Integer.parseInt(obj.toString());
        	}
        	else if(StringUtils.equals("reason", name))
        	{
            	this.reason = obj.toString();
        	}
      	}
    }
}
