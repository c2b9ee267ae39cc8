/*
 * Collects the settings for a cluster and its data and index components as strings, writes them as
 * an allocvsam XML request, and takes back the return code, reason and output location from the
 * parsed reply. Callers fill the fields through the setters and then call genXML, which checks the
 * required values before writing the component elements. The reply parser then passes each result
 * element to accept. Every field starts as the empty string, so an unset value reaches addTag as
 * an empty string; only the encryption key element is left out when it is empty.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.OutputLoc;

import org.apache.commons.lang.StringUtils;

public class AllocVSAM implements XMLParseBase, XMLGenBase
{
	/**
	 * Passed as the class label with each of the three MissingRequiredData exceptions that
	 * genAttributeXml can raise.
	 */
	private static final String CLASSNAME = AllocVSAM.class.getSimpleName();
	
	/**
	 * Cluster-level settings, each copied as given into the matching child of the cluster element.
	 * Only the cluster name is required by itself; the units and primary values here can instead
	 * be supplied by the data or index component.
	 */
	protected String m_clusterName=""; 
	protected String m_clusterType="";  
	protected String m_mngClass="";               
	protected String m_stgClass="";               
	protected String m_dataClass="";              
	protected String m_ownerId=""; 
	protected String m_expDate=""; 
	protected String m_clusterUnits="";           
	protected String m_clusterPrimary="";         
	protected String m_clusterSecondary="";       
	protected String m_clusterVolume="";          
	protected String m_clusterBufSpace="";        
	protected String m_clusterCISz="";            
	protected String m_clusterFreeCI="";          
	protected String m_clusterFreeCA="";          
	/**
	 * These four key and record-size fields are private, unlike their neighbours, so subclasses
	 * can change them only through the setters. They are still written inside the cluster element
	 * like the others.
	 */
	private   String m_clusterKeyPos="";          
	private   String m_clusterKeyLen="";          
	private   String m_clusterRecSzAvg="";        
	private   String m_clusterRecSzMax="";        
	protected String m_clusterShareOpt1="";       
	protected String m_clusterShareOpt2="";       
	protected String m_clusterOptErase="";        
	protected String m_clusterOptReuse="";        
	protected String m_clusterOptSpeed="";        
	protected String m_clusterOptSpanned="";      
	protected String m_clusterOptWrtChk="";
	protected String m_clustervsamenckey="";
	
	/**
	 * Data component settings, written in this order inside datacomp. m_dataUnits and
	 * m_dataPrimary can on their own satisfy the units and primary checks in genAttributeXml.
	 */
	protected String m_dataName="";               
	protected String m_dataUnits="";              
	protected String m_dataPrimary="";            
	protected String m_dataSecondary="";          
	protected String m_dataVolume="";             
	protected String m_dataBufSpace="";           
	protected String m_dataCISz="";               
	protected String m_dataFreeCI="";             
	protected String m_dataFreeCA="";             
	private   String m_dataKeyPos="";             
	private   String m_dataKeyLen="";             
	private   String m_dataRecSzAvg="";           
	private   String m_dataRecSzMax="";           
	protected String m_dataShareOpt1="";          
	protected String m_dataShareOpt2="";          
	protected String m_dataOptErase="";           
	protected String m_dataOptReuse="";           
	protected String m_dataOptSpeed="";           
	protected String m_dataOptSpanned="";         
	protected String m_dataOptWrtChk="";          

	/**
	 * Index component settings. This component has fewer fields than the data component, so
	 * indexcomp never contains buffer space, free space, key, record size, erase, speed or spanned
	 * elements.
	 */
	protected String m_idxName="";                
	protected String m_idxUnits="";               
	protected String m_idxPrimary="";             
	protected String m_idxSecondary="";           
	protected String m_idxVolume="";              
	protected String m_idxCISz="";                
	protected String m_idxShareOpt1="";           
	protected String m_idxShareOpt2="";           
	protected String m_idxOptReuse="";            
	protected String m_idxOptWrtChk="";           
	/**
	 * Results filled only by accept: m_rc stays 0, and m_reason and m_outputLoc stay null, until
	 * the reply supplies rc, reason or outputloc.
	 */
	private int m_rc;
	private String m_reason;
	private OutputLoc m_outputLoc;

	/**
	 * No setup is needed because every request field already has an initializer.
	 */
	public AllocVSAM()
	{
	}
	
	public String getClusterName() {
		return m_clusterName;
	}

	/**
	 * The setters store the value as given, with no trimming or checking. A null passes through
	 * here and is treated as empty by the StringUtils.isEmpty checks in genAttributeXml.
	 */
	public void setClusterName(String clusterName) {
		m_clusterName = clusterName;
	}

	public void setClusterType(String clusterType) {
		m_clusterType = clusterType;
	}

	public void setMngClass(String mngClass) {
		m_mngClass = mngClass;
	}

	public void setStgClass(String stgClass) {
		m_stgClass = stgClass;
	}

	public void setDataClass(String dataClass) {
		m_dataClass = dataClass;
	}

	public void setOwnerId(String ownerId) {
		m_ownerId = ownerId;
	}

	public void setExpDate(String expDate) {
		m_expDate = expDate;
	}

	public void setClusterUnits(String clusterUnits) {
		m_clusterUnits = clusterUnits;
	}

	public void setClusterPrimary(String clusterPrimary) {
		m_clusterPrimary = clusterPrimary;
	}

	public void setClusterSecondary(String clusterSecondary) {
		m_clusterSecondary = clusterSecondary;
	}

	public void setClusterVolume(String clusterVolume) {
		m_clusterVolume = clusterVolume;
	}

	public void setClusterBufSpace(String clusterBufSpace) {
		m_clusterBufSpace = clusterBufSpace;
	}

	public void setClusterCISz(String clusterCISz) {
		m_clusterCISz = clusterCISz;
	}

	public void setClusterFreeCI(String clusterFreeCI) {
		m_clusterFreeCI = clusterFreeCI;
	}

	public void setClusterFreeCA(String clusterFreeCA) {
		m_clusterFreeCA = clusterFreeCA;
	}

	/**
	 * Along with the next three setters, this is the only way to change one of the private key and
	 * record-size fields from outside this class.
	 */
	public void setClusterKeyPos(String clusterKeyPos) {
		m_clusterKeyPos = clusterKeyPos;
	}

	public void setClusterKeyLen(String clusterKeyLen) {
		m_clusterKeyLen = clusterKeyLen;
	}

	public void setClusterRecSzAvg(String clusterRecSzAvg) {
		m_clusterRecSzAvg = clusterRecSzAvg;
	}

	public void setClusterRecSzMax(String clusterRecSzMax) {
		m_clusterRecSzMax = clusterRecSzMax;
	}

	public void setClusterShareOpt1(String clusterShareOpt1) {
		m_clusterShareOpt1 = clusterShareOpt1;
	}

	public void setClusterShareOpt2(String clusterShareOpt2) {
		m_clusterShareOpt2 = clusterShareOpt2;
	}

	public void setClusterOptErase(String clusterOptErase) {
		m_clusterOptErase = clusterOptErase;
	}

	public void setClusterOptReuse(String clusterOptReuse) {
		m_clusterOptReuse = clusterOptReuse;
	}

	public void setClusterOptSpeed(String clusterOptSpeed) {
		m_clusterOptSpeed = clusterOptSpeed;
	}

	public void setClusterOptSpanned(String clusterOptSpanned) {
		m_clusterOptSpanned = clusterOptSpanned;
	}

	public void setClusterOptWrtChk(String clusterOptWrtChk) {
		m_clusterOptWrtChk = clusterOptWrtChk;
	}

	public void setClustervsamenckey(String clustervsamenckey) {
		m_clustervsamenckey = clustervsamenckey;
	}

	public void setDataName(String dataName) {
		m_dataName = dataName;
	}

	public void setDataUnits(String dataUnits) {
		m_dataUnits = dataUnits;
	}

	public void setDataPrimary(String dataPrimary) {
		m_dataPrimary = dataPrimary;
	}

	public void setDataSecondary(String dataSecondary) {
		m_dataSecondary = dataSecondary;
	}

	public void setDataVolume(String dataVolume) {
		m_dataVolume = dataVolume;
	}

	public void setDataBufSpace(String dataBufSpace) {
		m_dataBufSpace = dataBufSpace;
	}

	public void setDataCISz(String dataCISz) {
		m_dataCISz = dataCISz;
	}

	public void setDataFreeCI(String dataFreeCI) {
		m_dataFreeCI = dataFreeCI;
	}

	public void setDataFreeCA(String dataFreeCA) {
		m_dataFreeCA = dataFreeCA;
	}

	public void setDataKeyPos(String dataKeyPos) {
		m_dataKeyPos = dataKeyPos;
	}

	public void setDataKeyLen(String dataKeyLen) {
		m_dataKeyLen = dataKeyLen;
	}

	public void setDataRecSzAvg(String dataRecSzAvg) {
		m_dataRecSzAvg = dataRecSzAvg;
	}

	public void setDataRecSzMax(String dataRecSzMax) {
		m_dataRecSzMax = dataRecSzMax;
	}

	public void setDataShareOpt1(String dataShareOpt1) {
		m_dataShareOpt1 = dataShareOpt1;
	}

	public void setDataShareOpt2(String dataShareOpt2) {
		m_dataShareOpt2 = dataShareOpt2;
	}

	public void setDataOptErase(String dataOptErase) {
		m_dataOptErase = dataOptErase;
	}

	public void setDataOptReuse(String dataOptReuse) {
		m_dataOptReuse = dataOptReuse;
	}

	public void setDataOptSpeed(String dataOptSpeed) {
		m_dataOptSpeed = dataOptSpeed;
	}

	public void setDataOptSpanned(String dataOptSpanned) {
		m_dataOptSpanned = dataOptSpanned;
	}

	public void setDataOptWrtChk(String dataOptWrtChk) {
		m_dataOptWrtChk = dataOptWrtChk;
	}

	public void setIdxName(String idxName) {
		m_idxName = idxName;
	}

	public void setIdxUnits(String idxUnits) {
		m_idxUnits = idxUnits;
	}

	public void setIdxPrimary(String idxPrimary) {
		m_idxPrimary = idxPrimary;
	}

	public void setIdxSecondary(String idxSecondary) {
		m_idxSecondary = idxSecondary;
	}

	public void setIdxVolume(String idxVolume) {
		m_idxVolume = idxVolume;
	}

	public void setIdxCISz(String idxCISz) {
		m_idxCISz = idxCISz;
	}

	public void setIdxShareOpt1(String idxShareOpt1) {
		m_idxShareOpt1 = idxShareOpt1;
	}

	public void setIdxShareOpt2(String idxShareOpt2) {
		m_idxShareOpt2 = idxShareOpt2;
	}

	public void setIdxOptReuse(String idxOptReuse) {
		m_idxOptReuse = idxOptReuse;
	}

	public void setIdxOptWrtChk(String idxOptWrtChk) {
		m_idxOptWrtChk = idxOptWrtChk;
	}

	/**
	 * The allocvsam begin tag is appended before validation runs. If MissingRequiredData
	 * propagates, bfr already holds that opening tag and no matching end tag.
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		XMLUtilities.addBeginTag("allocvsam",bfr);
		genAttributeXml(bfr);		 
		XMLUtilities.addEndTag("allocvsam",bfr);		
	}
	
	/**
	 * Validates first, then appends the cluster, datacomp and indexcomp elements in that fixed
	 * order, each with its children in a fixed order. The same child names (name, alunits, pri,
	 * sec and others) repeat under each component, so only the parent element tells them apart.
	 */
	protected void genAttributeXml(StringBuffer bfr) throws MissingRequiredData
	{
		// The cluster name is the one value required by itself; null or empty both fail.
		if (StringUtils.isEmpty(m_clusterName))
			throw new MissingRequiredData("m_clusterName",CLASSNAME);
		
		// Units must be present at some level, but any single one is enough. For example, with
		// m_dataUnits set and the cluster and index units left empty, this check passes.
		if (StringUtils.isEmpty(m_idxUnits) && StringUtils.isEmpty(m_dataUnits) && StringUtils.isEmpty(m_clusterUnits))
			throw new MissingRequiredData("m_clusterUnits, m_dataUnits, or m_idxUnits",CLASSNAME);
		
		// The same any-one-of rule applies to the primary amount, checked separately from units.
		// Units from the data component together with a primary from the index component therefore
		// pass both checks.
		if (StringUtils.isEmpty(m_idxPrimary) && StringUtils.isEmpty(m_dataPrimary) && StringUtils.isEmpty(m_clusterPrimary))
			throw new MissingRequiredData("m_clusterPrimary, m_dataPrimary, or m_idxPrimary",CLASSNAME);
		
		XMLUtilities.addBeginTag("cluster",bfr);
		XMLUtilities.addTag("name",m_clusterName,bfr); 
		XMLUtilities.addTag("clusttype",m_clusterType,bfr);  
		XMLUtilities.addTag("dclass",m_dataClass,bfr);              
		XMLUtilities.addTag("mclass",m_mngClass,bfr);               
		XMLUtilities.addTag("sclass",m_stgClass,bfr);               
		XMLUtilities.addTag("ownerid",m_ownerId,bfr); 
		XMLUtilities.addTag("expdate",m_expDate,bfr); 
		XMLUtilities.addTag("alunits",m_clusterUnits,bfr);           
		XMLUtilities.addTag("pri",m_clusterPrimary,bfr);         
		XMLUtilities.addTag("sec",m_clusterSecondary,bfr);       
		XMLUtilities.addTag("volumes",m_clusterVolume,bfr);          
		XMLUtilities.addTag("bufsp",m_clusterBufSpace,bfr);        
		XMLUtilities.addTag("cisz",m_clusterCISz,bfr);            
		XMLUtilities.addTag("freeCI",m_clusterFreeCI,bfr);          
		XMLUtilities.addTag("freeCA",m_clusterFreeCA,bfr);          
		XMLUtilities.addTag("keypos",m_clusterKeyPos,bfr);          
		XMLUtilities.addTag("keylength",m_clusterKeyLen,bfr);          
		XMLUtilities.addTag("recsizeavg",m_clusterRecSzAvg,bfr);        
		XMLUtilities.addTag("recsizemax",m_clusterRecSzMax,bfr);        
		XMLUtilities.addTag("shareopt1",m_clusterShareOpt1,bfr);       
		XMLUtilities.addTag("shareopt2",m_clusterShareOpt2,bfr);       
		XMLUtilities.addTag("opterase",m_clusterOptErase,bfr);        
		XMLUtilities.addTag("optreuse",m_clusterOptReuse,bfr);        
		XMLUtilities.addTag("optspeed",m_clusterOptSpeed,bfr);        
		XMLUtilities.addTag("optspanned",m_clusterOptSpanned,bfr);      
		XMLUtilities.addTag("optwrtchk",m_clusterOptWrtChk,bfr);
		// This is the only element in the method that is skipped when its value is null or empty;
		// every other field is passed to addTag unconditionally.
		if(!StringUtils.isEmpty(m_clustervsamenckey))
			XMLUtilities.addTag("vsamenckey",m_clustervsamenckey,bfr);
		XMLUtilities.addEndTag("cluster",bfr);
		
		// No datacomp field is checked, so this element is written even when all of its fields
		// were left at their empty defaults.
		XMLUtilities.addBeginTag("datacomp",bfr);
		XMLUtilities.addTag("name",m_dataName,bfr);               
		XMLUtilities.addTag("alunits",m_dataUnits,bfr);              
		XMLUtilities.addTag("pri",m_dataPrimary,bfr);            
		XMLUtilities.addTag("sec",m_dataSecondary,bfr);          
		XMLUtilities.addTag("volumes",m_dataVolume,bfr);             
		XMLUtilities.addTag("bufsp",m_dataBufSpace,bfr);           
		XMLUtilities.addTag("cisz",m_dataCISz,bfr);               
		XMLUtilities.addTag("freeCI",m_dataFreeCI,bfr);             
		XMLUtilities.addTag("freeCA",m_dataFreeCA,bfr);             
		XMLUtilities.addTag("keypos",m_dataKeyPos,bfr);             
		XMLUtilities.addTag("keylength",m_dataKeyLen,bfr);             
		XMLUtilities.addTag("recsizeavg",m_dataRecSzAvg,bfr);           
		XMLUtilities.addTag("recsizemax",m_dataRecSzMax,bfr);           
		XMLUtilities.addTag("shareopt1",m_dataShareOpt1,bfr);          
		XMLUtilities.addTag("shareopt2",m_dataShareOpt2,bfr);          
		XMLUtilities.addTag("opterase",m_dataOptErase,bfr);           
		XMLUtilities.addTag("optreuse",m_dataOptReuse,bfr);           
		XMLUtilities.addTag("optspeed",m_dataOptSpeed,bfr);           
		XMLUtilities.addTag("optspanned",m_dataOptSpanned,bfr);         
		XMLUtilities.addTag("optwrtchk",m_dataOptWrtChk,bfr);          
		XMLUtilities.addEndTag("datacomp",bfr);
		
		// As with datacomp, indexcomp is written whatever its fields hold, and its name field is
		// not required.
		XMLUtilities.addBeginTag("indexcomp",bfr);
		XMLUtilities.addTag("name",m_idxName,bfr);                
		XMLUtilities.addTag("alunits",m_idxUnits,bfr);               
		XMLUtilities.addTag("pri",m_idxPrimary,bfr);             
		XMLUtilities.addTag("sec",m_idxSecondary,bfr);           
		XMLUtilities.addTag("volumes",m_idxVolume,bfr);              
		XMLUtilities.addTag("cisz",m_idxCISz,bfr);                
		XMLUtilities.addTag("shareopt1",m_idxShareOpt1,bfr);           
		XMLUtilities.addTag("shareopt2",m_idxShareOpt2,bfr);           
		XMLUtilities.addTag("optreuse",m_idxOptReuse,bfr);            
		XMLUtilities.addTag("optwrtchk",m_idxOptWrtChk,bfr);           
		XMLUtilities.addEndTag("indexcomp",bfr);		
	}


	/**
	 * Returns 0 until accept has received an rc element.
	 */
	public int getReturnCode() {
		return m_rc;
	}
	
	public String getReasonCode() {
		return m_reason;
	}
	
	public OutputLoc getOutputLocation() {
		return m_outputLoc;
	}

	/**
	 * Stores reply values by element name and silently ignores any other name. name must be
	 * non-null because equals is called on it, and obj must be non-null for toString. rc goes
	 * through Integer.parseInt, so text such as "8" becomes 8 and non-numeric text throws
	 * NumberFormatException. outputloc is cast, so any other object type under that name throws
	 * ClassCastException.
	 */
	public void accept(String name, Object obj) {
		if ( name.equals("rc") ) {
			m_rc = Integer.parseInt( obj.toString() );   
		}
		else if ( name.equals("reason") ) {
			m_reason = obj.toString();
		}
		else if ( name.equals("outputloc") ) {
			m_outputLoc = (OutputLoc) obj;
		}
	}	
}
