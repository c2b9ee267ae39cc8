/*
 * Holds one user file's attributes as ten-plus strings and integers, and renders them as a single
 * <userfile> XML element through genXML. It also writes and reads those same values in a custom
 * Java serialization format. Values enter through the setters, the copy constructor or readObject,
 * and leave through the getters, genXML or writeObject. No method checks or changes a value,
 * except that genXML swaps a "dummy" dataset name for NULLFILE. writeObject and readObject must
 * handle the fields in exactly the same order and with the same types.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLGenBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Userfile implements XMLGenBase, Serializable
{
	/**
	 * Fixed so that streams written by writeObject still deserialize after other edits to the
	 * class, as long as the field sequence in writeObject and readObject stays the same.
	 */
	private static final long	serialVersionUID	= -6720798549790297105L;
	/**
	 * String fields start as empty strings and int fields start at 0, so genXML on a fresh
	 * instance emits empty elements and 0 values.
	 */
	private String				m_ddName			= "";
	private String				m_dataset			= "";
	private String				m_member			= "";
	private String				m_status			= "";
	private String				m_normal			= "";
	private String				m_conditional		= "";
	private String				m_stgClass			= "";
	private String				m_mngClass			= "";
	private String				m_sysoutClass		= "";
	private String				m_spaceUnits		= "";
	/**
	 * No setter checks ranges, so any int, negative included, is stored and later printed as is.
	 */
	private int					m_primary			= 0;
	private int					m_secondary			= 0;
	private int					m_dirBlks			= 0;
	private String				m_unit				= "";
	private String				m_volume			= "";
	private String				m_refDSN			= "";
	private String				m_recFM				= "";
	private int					m_lRecL				= 0;
	private int					m_blkSize			= 0;
	private String				m_dsOrg				= "";
	private int					m_keyLen			= 0;

	public Userfile()
	{
	}

	/**
	 * A copy constructor.
	 */
	public Userfile(Userfile source)
	{
		// Copies all 21 fields through the getter/setter pairs; a null source throws
		// NullPointerException. Strings are immutable and ints are values, so later setter calls
		// on either object never affect the other.
		setDDName(source.getDDName());
		setDataset(source.getDataset());
		setMember(source.getMember());
		setStatus(source.getStatus());
		setNormal(source.getNormal());
		setConditional(source.getConditional());
		setStorageClass(source.getStorageClass());
		setManagementClass(source.getManagementClass());
		setSYSOUTClass(source.getSYSOUTClass());
		setSpaceUnits(source.getSpaceUnits());
		setPrimary(source.getPrimary());
		setSecondary(source.getSecondary());
		setDirectoryBlocks(source.getDirectoryBlocks());
		setUnit(source.getUnit());
		setVolume(source.getVolume());
		setRefDSN(source.getRefDSN());
		setRecFM(source.getRecFM());
		setLRecL(source.getLRecL());
		setBlkSize(source.getBlkSize());
		setDSOrg(source.getDSOrg());
		setKeyLen(source.getKeyLen());
	}

	public void setDDName(String ddName)
	{
		m_ddName = ddName;
	}

	public void setDataset(String dataset)
	{
		m_dataset = dataset;
	}

	public void setMember(String member)
	{
		m_member = member;
	}

	public void setStatus(String status)
	{
		m_status = status;
	}

	public void setNormal(String normal)
	{
		m_normal = normal;
	}

	public void setConditional(String conditional)
	{
		m_conditional = conditional;
	}

	public void setStorageClass(String stgClass)
	{
		m_stgClass = stgClass;
	}

	public void setManagementClass(String mngClass)
	{
		m_mngClass = mngClass;
	}

	public void setSYSOUTClass(String sysoutClass)
	{
		m_sysoutClass = sysoutClass;
	}

	public void setSpaceUnits(String spaceUnits)
	{
		m_spaceUnits = spaceUnits;
	}

	public void setPrimary(int primary)
	{
		m_primary = primary;
	}

	public void setSecondary(int secondary)
	{
		m_secondary = secondary;
	}

	public void setDirectoryBlocks(int dirBlks)
	{
		m_dirBlks = dirBlks;
	}

	public void setUnit(String unit)
	{
		m_unit = unit;
	}

	public void setVolume(String volume)
	{
		m_volume = volume;
	}

	public void setRefDSN(String refDSN)
	{
		m_refDSN = refDSN;
	}

	public void setRecFM(String recFM)
	{
		m_recFM = recFM;
	}

	public void setLRecL(int lRecL)
	{
		m_lRecL = lRecL;
	}

	public void setBlkSize(int blkSize)
	{
		m_blkSize = blkSize;
	}

	public void setDSOrg(String dsOrg)
	{
		m_dsOrg = dsOrg;
	}

	public void setKeyLen(int keyLen)
	{
		m_keyLen = keyLen;
	}

	/**
	 * Builds the element purely by string concatenation, so ints print in decimal (m_primary 15
	 * gives <primary>15</primary>). A null String field other than the dataset prints as the text
	 * null.
	 */
	@Override
	public void genXML(StringBuffer bfr)
	{
		bfr.append("<userfile>");

		bfr.append("<ddname>" + m_ddName + "</ddname>");
		
		// The match ignores case, so "DUMMY" or "Dummy" both give <userdsn>NULLFILE</userdsn>,
		// while getDataset still returns the stored text. Setting the dataset to null makes this
		// call throw NullPointerException.
		if(m_dataset.equalsIgnoreCase("dummy")){
			bfr.append("<userdsn>" + "NULLFILE" + "</userdsn>");
		}
		else{
			bfr.append("<userdsn>" + m_dataset + "</userdsn>");	
		}
		bfr.append("<usermbr>" + m_member + "</usermbr>");
		bfr.append("<status>" + m_status + "</status>");
		bfr.append("<normal>" + m_normal + "</normal>");
		bfr.append("<cond>" + m_conditional + "</cond>");
		bfr.append("<stgclass>" + m_stgClass + "</stgclass>");
		bfr.append("<mngclass>" + m_mngClass + "</mngclass>");
		// The space element carries the value set by setSpaceUnits.
		bfr.append("<space>" + m_spaceUnits + "</space>");
		bfr.append("<primary>" + m_primary + "</primary>");
		bfr.append("<secondary>" + m_secondary + "</secondary>");
		bfr.append("<dirblks>" + m_dirBlks + "</dirblks>");
		bfr.append("<unitname>" + m_unit + "</unitname>");
		bfr.append("<volume>" + m_volume + "</volume>");
		// The sysout element sits here, after volume, not in field-declaration order; these append
		// calls alone fix the output order.
		bfr.append("<sysout>" + m_sysoutClass + "</sysout>");
		bfr.append("<refdsn>" + m_refDSN + "</refdsn>");
		bfr.append("<recfm>" + m_recFM + "</recfm>");
		bfr.append("<lrecl>" + m_lRecL + "</lrecl>");
		bfr.append("<blksize>" + m_blkSize + "</blksize>");
		bfr.append("<dsorg>" + m_dsOrg + "</dsorg>");
		bfr.append("<keylen>" + m_keyLen + "</keylen>");

		bfr.append("</userfile>");
	}

	public String getDDName()
	{
		return m_ddName;
	}

	public String getDataset()
	{
		return m_dataset;
	}

	public String getMember()
	{
		return m_member;
	}

	public String getStatus()
	{
		return m_status;
	}

	public String getNormal()
	{
		return m_normal;
	}

	public String getConditional()
	{
		return m_conditional;
	}

	public String getStorageClass()
	{
		return m_stgClass;
	}

	public String getManagementClass()
	{
		return m_mngClass;
	}

	public String getSYSOUTClass()
	{
		return m_sysoutClass;
	}

	public String getSpaceUnits()
	{
		return m_spaceUnits;
	}

	public int getPrimary()
	{
		return m_primary;
	}

	public int getSecondary()
	{
		return m_secondary;
	}

	public int getDirectoryBlocks()
	{
		return m_dirBlks;
	}

	public String getUnit()
	{
		return m_unit;
	}

	public String getVolume()
	{
		return m_volume;
	}

	public String getRefDSN()
	{
		return m_refDSN;
	}

	public String getRecFM()
	{
		return m_recFM;
	}

	public int getLRecL()
	{
		return m_lRecL;
	}

	public int getBlkSize()
	{
		return m_blkSize;
	}

	public String getDSOrg()
	{
		return m_dsOrg;
	}

	public int getKeyLen()
	{
		return m_keyLen;
	}

	/**
	 * Skips defaultWriteObject and writes each value explicitly: ten strings, three ints, four
	 * strings, two ints, one string, one int. readObject depends on exactly this sequence.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(this.getDDName());
		out.writeObject(this.getDataset());
		out.writeObject(this.getMember());
		out.writeObject(this.getStatus());
		out.writeObject(this.getNormal());
		out.writeObject(this.getConditional());
		out.writeObject(this.getStorageClass());
		out.writeObject(this.getManagementClass());
		out.writeObject(this.getSYSOUTClass());
		out.writeObject(this.getSpaceUnits());
		out.writeInt(this.getPrimary());
		out.writeInt(this.getSecondary());
		out.writeInt(this.getDirectoryBlocks());
		out.writeObject(this.getUnit());
		out.writeObject(this.getVolume());
		out.writeObject(this.getRefDSN());
		out.writeObject(this.getRecFM());
		out.writeInt(this.getLRecL());
		out.writeInt(this.getBlkSize());
		out.writeObject(this.getDSOrg());
		out.writeInt(this.getKeyLen());
	}

	/**
	 * Reads the values back in the same sequence writeObject used; adding, removing or reordering
	 * a line in one method without the other misaligns every later value. A non-String object in a
	 * string slot throws ClassCastException, and any null that was written comes back as null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.setDDName((String)in.readObject());
		this.setDataset((String)in.readObject());
		this.setMember((String)in.readObject());
		this.setStatus((String)in.readObject());
		this.setNormal((String)in.readObject());
		this.setConditional((String)in.readObject());
		this.setStorageClass((String)in.readObject());
		this.setManagementClass((String)in.readObject());
		this.setSYSOUTClass((String)in.readObject());
		this.setSpaceUnits((String)in.readObject());
		this.setPrimary(in.readInt());
		this.setSecondary(in.readInt());
		this.setDirectoryBlocks(in.readInt());
		this.setUnit((String)in.readObject());
		this.setVolume((String)in.readObject());
		this.setRefDSN((String)in.readObject());
		this.setRecFM((String)in.readObject());
		this.setLRecL(in.readInt());
		this.setBlkSize(in.readInt());
		this.setDSOrg((String)in.readObject());
		this.setKeyLen(in.readInt());
	}
}
