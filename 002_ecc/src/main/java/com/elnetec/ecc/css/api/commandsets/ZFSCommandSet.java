/*
 * Sends file-system requests (home path, listing, create, delete, read, write, unlock,
 * permissions, rename, existence, encoding) over a shared HCI connection and turns the XML replies
 * into result objects or EccExceptions. Each public method builds a CSS envelope wrapping a ZFS
 * envelope wrapping one service request, turns it into XML, and writes it and parses the reply
 * while holding the connection's monitor. Replies are checked at two levels: first the ZFS
 * envelope's return code, then the service's own return code, and any non-zero value becomes an
 * EccException through createEccException. listPath reads further replies until the last one
 * arrives, while readFile and writeFile put a raw segment transfer between their XML messages.
 * Every method catches failures the same way: OutOfMemoryError and SocketTimeoutException go to
 * the base-class handlers, EccException passes through, and any other exception is wrapped with a
 * method-specific reason code.
 */
package com.elnetec.ecc.css.api.commandsets;

import com.elnetec.ecc.core.commandsets.CommandSetBase;
import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CWXMLParser;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.CSS;
import com.elnetec.ecc.css.api.ZFS;
import com.elnetec.ecc.css.api.services.ZFSChangeEncoding;
import com.elnetec.ecc.css.api.services.ZFSChangePermissions;
import com.elnetec.ecc.css.api.services.ZFSCreateDirectory;
import com.elnetec.ecc.css.api.services.ZFSCreateFile;
import com.elnetec.ecc.css.api.services.ZFSDeleteDirectory;
import com.elnetec.ecc.css.api.services.ZFSDeleteFile;
import com.elnetec.ecc.css.api.services.ZFSFileExists;
import com.elnetec.ecc.css.api.services.ZFSHomePath;
import com.elnetec.ecc.css.api.services.ZFSListPath;
import com.elnetec.ecc.css.api.services.ZFSReadFile;
import com.elnetec.ecc.css.api.services.ZFSRename;
import com.elnetec.ecc.css.api.services.ZFSUnlockFile;
import com.elnetec.ecc.css.api.services.ZFSWriteFile;
import com.elnetec.ecc.css.api.structures.EnqOwner;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.SegmentTransport;
import com.elnetec.ecc.css.api.structures.ZFSMultiBlock;
import com.elnetec.ecc.css.api.structures.ZFSReadFileResult;
import com.elnetec.ecc.css.api.structures.ZFSWriteFileResult;
import com.elnetec.ecc.css.api.structures.ZFSWritefileBinary;
import com.elnetec.ecc.css.api.structures.ZFSWritefileData;
import com.elnetec.ecc.css.api.structures.ZFSWritefileTranslated;
import com.elnetec.ecc.css.api.util.HostServicesCSSUtils;
import com.elnetec.frameworks.hostservices.common.messaging.MessageArgs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Command set registered under NAME; it keeps no state besides the parser, so all ordering comes
 * from holding the shared HCI communication object during each exchange.
 */
public class ZFSCommandSet extends CommandSetBase {
	/**
	 * Identifier passed to CommandSetBase to name this command set.
	 */
	public static final String NAME						= "ZFS_CommandSet";
	
	/**
	 * Parser built from the same parserInfo handed to the base class; every reply is parsed with
	 * it except when a caller gives listPath its own parser.
	 */
	private final CSSXMLParser parser;

	/**
	 * The base class keeps hciComm and parserInfo, and getHCIComm() then returns that shared
	 * communication object to every method here.
	 */
	public ZFSCommandSet(HCICommunication hciComm, CWXMLParserInfo parserInfo) {
		super(NAME, hciComm, parserInfo);
		this.parser = new CSSXMLParser(parserInfo);
	}

	/**
	 * Returns the home directory reported by the host, or null when isConnected(true) is false or
	 * the reply is null; no path is sent, so the request carries only an empty ZFSHomePath.
	 */
	public String getHomePath() throws EccException, SocketTimeoutException {

		String homePath = null;
		ZFSHomePath homePathResp = null;

		try {
			// The write and the read happen inside one monitor on the shared communication object,
			// so another thread that locks the same object cannot slip its own message between
			// this request and its reply.
			synchronized (getHCIComm()) {
				// When this check fails the block is skipped and homePath stays null, which is
				// what the caller gets back.
				if (isConnected(true)) {
					CSS cssReq = new CSS();
					ZFS zfsReq = new ZFS();
					ZFSHomePath homePathReq = new ZFSHomePath();
					zfsReq.setRequest(homePathReq);
					cssReq.setZFSReq(zfsReq);

					// write request and parse the response
					String req = cssReq.generateXML();

					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);
					if (cssResp != null) {

						// The ZFS envelope's return code is checked before the service element is
						// read; a failed envelope may carry no home-path element at all.
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							// "~" takes the place of a path in the message arguments because this
							// request has no path of its own.
							String[] args = new String[] { "~", getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						homePathResp = zfsResp.getZFSHomePath();
						// Second-level check: the envelope succeeded, but the home-path service
						// can still report its own failure with separate reason codes.
						rc = homePathResp.getReturnCode();

						if (rc != 0) {
							String[] args = new String[] { "~", getHCIHost() };
							String reasonCode = homePathResp.getReasonCode();
							String extendedReasonCode = homePathResp
									.getExtReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						homePath = homePathResp.getHome();

					}
				}
			}

		} catch (OutOfMemoryError e) {
			// homePathResp is passed as context to the handler; it is still null unless the
			// failure came after the service element was read.
			throw handleOutOfMemoryException(homePathResp, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(homePathResp, getHCIComm(), e);
		} catch (EccException ex) {
			// EccExceptions built above are rethrown unchanged so the catch-all below does not
			// wrap them a second time under a generic reason code.
			throw ex;
		} catch (Exception ex) {
			// Any other failure, such as a missing element in the reply, is reported under
			// "zfs_homepath_exception", with host and original message as arguments and -1 in
			// place of a host return code.
			String[] args = new String[] { getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_homepath_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return homePath;
	}

	/**
	 * Lists a path using this command set's own parser.
	 */
	public XMLMultiRespService listPath(String path) throws EccException,
			SocketTimeoutException {
		return listPath(path, parser);
	}

	/**
	 * The parser parameter hides the field, so both the first reply and every follow-up reply are
	 * parsed with the caller's parser. Returns null when not connected or when the first reply is
	 * null.
	 */
	public XMLMultiRespService listPath(String path, CWXMLParser parser)
			throws EccException, SocketTimeoutException {

		XMLMultiRespService listPathResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSListPath listPathReq = new ZFSListPath();
		listPathReq.setPath(path);
		zfsReq.setRequest(listPathReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {
					// write request and parse the response
					String req = cssReq.generateXML();

					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						// listPath is the only method here that checks the outer CSS return code
						// before looking at the ZFS envelope.
						int cssRC = cssResp.getReturnCode();

						if (cssRC != 0) {

							// A CSS return code of 999 is reported as "css_invalid_xml" through
							// the single-argument overload, so it has no return code or arguments;
							// any other non-zero value becomes "unknown_error" carrying that code.
							if (cssRC == 999) {
								String reasonCode = "css_invalid_xml";

								throw createEccException(reasonCode);
							} else {
								String reasonCode = "unknown_error";
								throw createEccException(null, cssRC,
										reasonCode, null);
							}
						}

						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							// Message arguments for ZFS-level failures are the requested path
							// followed by the host name; the catch-all adds the exception message
							// as a third argument.
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						listPathResp = zfsResp.getZFSListPath();

						// A listing can arrive as several replies; the loop keeps reading until
						// the accumulated response says it holds the last one, for example three
						// reads for a listing split over four replies.
						while (!listPathResp.isLastResponse()) {
							// Follow-up replies are only read, not requested, so this loop must
							// stay inside the synchronized block or another thread's request could
							// take the connection between reads.
							CSS cssRespNext = (CSS) getHCIComm()
									.readAndParseData(parser);

							XMLMultiRespService listPathRespNext = cssRespNext
									.getZFSResp().getZFSListPath();

							// Each follow-up is merged into the first response object, which is
							// the one returned; the return codes of follow-up replies are not
							// checked.
							listPathResp.append(listPathRespNext);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(listPathResp, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(listPathResp, getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_listpath_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return listPathResp;
	}

	/**
	 * Creates a directory and returns the service response; returns null when not connected or
	 * when the reply is null.
	 */
	public ZFSCreateDirectory createDirectory(String path)
			throws EccException, SocketTimeoutException {

		ZFSCreateDirectory createDirectoryResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSCreateDirectory createDirectoryReq = new ZFSCreateDirectory();
		createDirectoryReq.setPath(path);
		zfsReq.setRequest(createDirectoryReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {

					// write & read the request/response,
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						// The envelope succeeded, so the service element is read and its own
						// return code decides success.
						createDirectoryResp = zfsResp.getZFSCreateDirectory();
						rc = createDirectoryResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = createDirectoryResp
									.getReasonCode();
							String extendedReasonCode = createDirectoryResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// createDirectoryResp is null here unless the failure happened after the service
			// element was read.
			throw handleOutOfMemoryException(createDirectoryResp, getHCIComm(),
					e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(createDirectoryResp,
					getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			// Catch-all arguments are path, host and exception message, reported under
			// "zfs_createdirectory_exception".
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_createdirectory_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return createDirectoryResp;
	}

	/**
	 * Deletes a directory with the same request, two-level check and error mapping as
	 * createDirectory.
	 */
	public ZFSDeleteDirectory deleteDirectory(String path)
			throws EccException, SocketTimeoutException {

		ZFSDeleteDirectory deleteDirectoryResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSDeleteDirectory deleteDirectoryReq = new ZFSDeleteDirectory();
		deleteDirectoryReq.setPath(path);
		zfsReq.setRequest(deleteDirectoryReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {

					// write & read the request/response,
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						// Second-level check against the delete-directory service's own return and
						// reason codes.
						deleteDirectoryResp = zfsResp.getZFSDeleteDirectory();
						rc = deleteDirectoryResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = deleteDirectoryResp
									.getReasonCode();
							String extendedReasonCode = deleteDirectoryResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(deleteDirectoryResp, getHCIComm(),
					e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(deleteDirectoryResp,
					getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_deletedirectory_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return deleteDirectoryResp;
	}

	/**
	 * Creates a file, passing ccsid through to the request unchanged; the reply is checked at
	 * envelope level, then at service level.
	 */
	public ZFSCreateFile createFile(String path, String ccsid) throws EccException, SocketTimeoutException {

		ZFSCreateFile createFileResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSCreateFile createFileReq = new ZFSCreateFile();
		createFileReq.setPath(path);
		createFileReq.setCcsid(ccsid);
		zfsReq.setRequest(createFileReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {
					// write the request,
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						// Read only after the envelope check has passed, since the create-file
						// element is needed only on success.
						createFileResp = zfsResp.getZFSCreateFile();
						rc = createFileResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = createFileResp.getReasonCode();
							String extendedReasonCode = createFileResp.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(createFileResp, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(createFileResp, getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_createfile_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return createFileResp;
	}

	/**
	 * Deletes a file; the failure arguments are the path and host, and the catch-all reason code
	 * is "zfs_deletefile_exception".
	 */
	public ZFSDeleteFile deleteFile(String path) throws EccException,
			SocketTimeoutException {

		ZFSDeleteFile deleteFileResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSDeleteFile deleteFileReq = new ZFSDeleteFile();
		deleteFileReq.setPath(path);
		zfsReq.setRequest(deleteFileReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {
					// write the request,
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						// Second-level check against the delete-file service element.
						deleteFileResp = zfsResp.getZFSDeleteFile();
						rc = deleteFileResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = deleteFileResp.getReasonCode();
							String extendedReasonCode = deleteFileResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(deleteFileResp, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(deleteFileResp, getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_deletefile_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return deleteFileResp;
	}

	/**
	 * Reads a file in three ordered steps on one locked connection: request plus first XML reply,
	 * raw segment data, then a second XML reply. Both replies, the bytes and the text flag go into
	 * the result, which stays null when not connected.
	 */
	public ZFSReadFileResult readFile(String path, char editFlag, boolean translateNewLine, String ccsid)
			throws EccException, SocketTimeoutException {

		ZFSReadFileResult readFileResult = null;
		ZFSReadFile zfsReadFileResp1 = null;
		byte[] segmentData = null;
		ZFSReadFile zfsReadFileResp2 = null;

		try {
			// The whole three-step exchange stays under the lock because the segment data and
			// second reply follow without a new request; if the exchange were split, another
			// thread could read them.
			synchronized (getHCIComm()) {
				if (isConnected(true)) {
					CSS cssReq = new CSS();
					ZFS zfsReq = new ZFS();
					ZFSReadFile zfsReadFileReq = new ZFSReadFile();
					zfsReadFileReq.setPath(path);
					// The edit flag and ccsid go into the request as given; newline translation is
					// not sent and is applied only when the segment data is read.
					zfsReadFileReq.setEditFlag(editFlag);
					zfsReadFileReq.setCcsid(ccsid);
					zfsReq.setRequest(zfsReadFileReq);
					cssReq.setZFSReq(zfsReq);

					String req = cssReq.generateXML();

					// -----------------------------------------------------------
					// first response
					// -----------------------------------------------------------

					// read & parse the first response,
					CSS cssResp1 = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					// Unlike the other methods, the first reply is used without a null check and
					// only the read-file element's own return code is tested, not the ZFS
					// envelope's.
					ZFS zfsResp1 = cssResp1.getZFSResp();
					zfsReadFileResp1 = zfsResp1.getZFSReadFile();

					int rc1 = zfsReadFileResp1.getReturnCode();
					if (rc1 != 0) {
						String reasonCode1 = zfsReadFileResp1.getReasonCode();
						String extendedReasonCode1 = zfsReadFileResp1.getExtReasonCode();
						
						EccException exception = null;
						// Return code 920 with reason "00000004" gets a richer message built from
						// the enqueue owner data in the reply; every other failure uses the plain
						// path and host arguments.
						if (rc1 == 920 && "00000004".equals(reasonCode1)) {
							boolean noEnq = true;
							String subText = "user";
							// Starts from an empty argument list with the path first, so the
							// message has one argument without an owner or three with one (path,
							// fallback user ID, system ID).
							MessageArgs messageArgs = new MessageArgs(new String[0]);
							messageArgs.add(path);
							
							EnqOwners enqOwners = zfsReadFileResp1.getEnqOwners();
							if (enqOwners != null) {
								// only the first enqueue owner is reported
								EnqOwner enqOwner = enqOwners.getFirst();
								if ( enqOwner != null) {
									noEnq = false;
									
									messageArgs.add( enqOwner.getFallbackUserID() );
									messageArgs.add( enqOwner.getSystemID() );
									
									// The job type returned for the owner becomes the reason-code
									// suffix, replacing the default "user".
									subText = HostServicesCSSUtils.getJobType(enqOwner, getHCIComm());								
								}
							}
							if ( noEnq ) {
								// With no owner data the reason code becomes "00000004_1", so the
								// message text is looked up under a key that differs from the one
								// with owner data.
								reasonCode1 = "00000004" + "_1";
								
								exception = createEccException( messageArgs.toArray(), rc1, reasonCode1, extendedReasonCode1);
							} else {
								// With an owner the key is "00000004_" plus the job type; when
								// getJobType returns "user" the key is "00000004_user".
								reasonCode1 = "00000004" + "_" + subText;
								
								exception = createEccException( messageArgs.toArray(), rc1, reasonCode1, extendedReasonCode1);
								// The full owner list is stored in the exception data under
								// "enqownerlist" so callers can show every owner, not just the
								// first.
								exception.getExceptionData().setObject("enqownerlist", enqOwners);
							}
							
							
						} else {
							String[] args = new String[] { path, getHCIHost() };
							
							exception = createEccException(args, rc1, reasonCode1, extendedReasonCode1);
						}
						throw exception;
					}

					// -----------------------------------------------------------
					// Segment file data
					// -----------------------------------------------------------

					SegmentTransport segmentTrans = new SegmentTransport(
							getHCIComm());
					// SegmentTransport reads the file bytes straight from the shared connection,
					// applying newline translation when translateNewLine is true; this must come
					// after the first reply and before the second.
					segmentData = segmentTrans.read(translateNewLine);

					// Taken after the read, since the transport only knows the data type once the
					// segments have come in.
					boolean isTextData = segmentTrans.isTextData();

					// -----------------------------------------------------------
					// Second response
					// -----------------------------------------------------------

					// read & parse the second CSS XML response,
					CSS cssResp2 = (CSS) getHCIComm().readAndParseData(true,
							parser);

					// The second reply, sent by the host after the data, holds the final status;
					// it too is used without a null check.
					ZFS zfsResp2 = cssResp2.getZFSResp();
					zfsReadFileResp2 = zfsResp2.getZFSReadFile();

					// A failure reported here comes after all bytes have been read, so the data is
					// thrown away along with the exception.
					int rc2 = zfsReadFileResp2.getReturnCode();
					if (rc2 != 0) {
						String[] args = new String[] { path, getHCIHost() };
						String reasonCode2 = zfsReadFileResp2.getReasonCode();
						String extendedReasonCode2 = zfsReadFileResp2
								.getExtReasonCode();

						throw createEccException(args, rc2, reasonCode2,
								extendedReasonCode2);
					}

					// -----------------------------------------------------------
					// construct an output ZFSReadFileResult class, and return it.
					// -----------------------------------------------------------
					readFileResult = new ZFSReadFileResult(zfsReadFileResp1,
							segmentData, zfsReadFileResp2, isTextData);
				}
			}
		} catch (OutOfMemoryError e) {
			// Both handlers get the first reply as context, because that is the response known at
			// every point after the initial exchange.
			throw handleOutOfMemoryException(zfsReadFileResp1, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(zfsReadFileResp1, getHCIComm(),
					e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_readfile_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return readFileResult;
	}

	/**
	 * Convenience overload for writing text: the bytes are decoded as UTF-8 and wrapped in a
	 * ZFSWritefileTranslated with the newline flag and ccsid, then the stream-based overload does
	 * the transfer.
	 */
	public ZFSWriteFileResult writeFile(String path, String lockKey, byte[] data, boolean translateNewLine, String ccsid)
			throws EccException, SocketTimeoutException {
		InputStream isZfsData = new ByteArrayInputStream(data);
		ZFSWritefileData zfsData = new ZFSWritefileTranslated(
				new InputStreamReader(isZfsData, StandardCharsets.UTF_8),
				translateNewLine, ccsid);
		return writeFile(path, lockKey, zfsData);
	}

	/**
	 * Writes a file as one XML request, then segment data, then a single XML reply is read;
	 * nothing is read between the request and the data, so the host must take the data directly
	 * after the request.
	 */
	public ZFSWriteFileResult writeFile(String path, String lockKey,
			ZFSWritefileData data) throws EccException,
			SocketTimeoutException {

		ZFSWriteFileResult writeFileResult = null;
		ZFSWriteFile zfsWriteFileResp1 = null;
		ZFSWriteFile zfsWriteFileResp2 = null;

		try {
			// Request, data and reply are one exchange, and the lock keeps other users of the
			// connection from writing into the middle of it.
			synchronized (getHCIComm()) {
				if (isConnected(true)) {
					// -------------------------------------------------------
					// first write only CSS XML at this time.
					// -------------------------------------------------------

					CSS cssReq = new CSS();
					ZFS zfsReq = new ZFS();
					ZFSWriteFile zfsWriteReq = new ZFSWriteFile();
					ZFSMultiBlock zfsMultiBlockReq = new ZFSMultiBlock();
					// Segments "Y" tells the host the content follows as segments rather than
					// inside the XML.
					zfsMultiBlockReq.setSegments("Y"); // multi
					// Translate defaults to "Y" and is set to "N" only for ZFSWritefileBinary
					// data, so any other ZFSWritefileData subtype is sent as translated text.
					zfsMultiBlockReq.setTranslate("Y");
					if (data instanceof ZFSWritefileBinary) {
						zfsMultiBlockReq.setTranslate("N");
					}
					zfsWriteReq.setLockKey(lockKey);
					zfsWriteReq.setPath(path);
					zfsWriteReq.setMultiBlock(zfsMultiBlockReq);
					// The ccsid comes from the data object, so the text overload's ccsid argument
					// reaches the request through ZFSWritefileTranslated.
					zfsWriteReq.setCcsid(data.getTargetCcsid());
					zfsReq.setRequest(zfsWriteReq);
					cssReq.setRequest(zfsReq);

					// writeData only sends, unlike writeAndReadParseData, because the host replies
					// only after receiving the segments.
					getHCIComm().writeData(cssReq.generateXML());

					// -----------------------------------------------------------
					// Now write the file data,
					// -----------------------------------------------------------

					SegmentTransport segmentTrans = new SegmentTransport(
							getHCIComm());
					// SegmentTransport streams the data over the same connection; isTextData is
					// read afterwards and goes into the result.
					segmentTrans.write(data);

					boolean isTextData = segmentTrans.isTextData();

					// -----------------------------------------------------------
					// Second response
					// -----------------------------------------------------------

					// read & parse the second CSS XML response,
					CSS cssResp = (CSS) getHCIComm().readAndParseData(true,
							parser);

					// The only reply read by this method; its write-file element's return code
					// decides success or failure.
					ZFS zfsResp = cssResp.getZFSResp();
					zfsWriteFileResp2 = zfsResp.getZFSWriteFile();

					// A non-zero code here means the host rejected the write after every segment
					// was sent; the message arguments are the path and host.
					int rc2 = zfsWriteFileResp2.getReturnCode();
					if (rc2 != 0) {
						String[] args = new String[] { path, getHCIHost() };
						String reasonCode2 = zfsWriteFileResp2.getReasonCode();
						String extendedReasonCode2 = zfsWriteFileResp2
								.getExtReasonCode();

						throw createEccException(args, rc2, reasonCode2,
								extendedReasonCode2);
					}

					// -----------------------------------------------------------
					// construct an output ZFSWriteFileResult class, and return
					// it.
					// -----------------------------------------------------------
					writeFileResult = new ZFSWriteFileResult(
							zfsWriteFileResp1, zfsWriteFileResp2, isTextData);
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(zfsWriteFileResp1, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(zfsWriteFileResp1, getHCIComm(),
					e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_writefile_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return writeFileResult;
	}

	/**
	 * Releases a lock identified by lockKey and returns nothing; success means neither return code
	 * is non-zero, and when not connected or the reply is null the call does nothing.
	 */
	public void unlockFile(String lockKey) throws EccException,
			SocketTimeoutException {

		ZFSUnlockFile unlockFileResp = null;

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {
					CSS cssReq = new CSS();
					ZFS zfsReq = new ZFS();
					ZFSUnlockFile unlockFileReq = new ZFSUnlockFile();
					unlockFileReq.setLockKey(lockKey);
					zfsReq.setRequest(unlockFileReq);
					cssReq.setZFSReq(zfsReq);

					// write request and parse the response
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							// The lock key takes the place of a path in the message arguments
							// because no path is sent.
							String[] args = new String[] { lockKey,
									getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						// The service element is taken from cssResp again rather than from
						// zfsResp; both refer to the same ZFS response.
						unlockFileResp = cssResp.getZFSResp()
								.getZFSUnlockFile();

						rc = unlockFileResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { lockKey,
									getHCIHost() };
							String reasonCode = unlockFileResp.getReasonCode();
							String extendedReasonCode = unlockFileResp
									.getExtReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(unlockFileResp, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(unlockFileResp, getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { lockKey, getHCIHost(),
					ex.getMessage() };
			// Catch-all reason code for unlock failures; the arguments are lock key, host and
			// exception message.
			String reasonCode = "zfs_lockkey_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}
	}

	/**
	 * Changes the owner, group and other permissions of a path, passing each string through to the
	 * request unchanged, and returns the service response or null when not connected.
	 */
	public ZFSChangePermissions changePermissions(String path,
			String ownerPermissions, String groupPermissions,
			String otherPermissions) throws EccException,
			SocketTimeoutException {

		ZFSChangePermissions changePermissionsResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSChangePermissions changePermissionsReq = new ZFSChangePermissions();
		changePermissionsReq.setPath(path);
		changePermissionsReq.setOwnerPermissions(ownerPermissions);
		changePermissionsReq.setGroupPermissions(groupPermissions);
		changePermissionsReq.setOtherPermissions(otherPermissions);
		zfsReq.setRequest(changePermissionsReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {

					// write & read the request/response,
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						// Second-level check against the change-permissions service element.
						changePermissionsResp = zfsResp
								.getZFSChangePermissions();
						rc = changePermissionsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = changePermissionsResp
									.getReasonCode();
							String extendedReasonCode = changePermissionsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(changePermissionsResp,
					getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(changePermissionsResp,
					getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_changepermissions_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return changePermissionsResp;
	}

	/**
	 * Renames path to newPath; ZFS-level failures name only the old path in their arguments.
	 */
	public ZFSRename renameResource(String path, String newPath)
			throws EccException, SocketTimeoutException {

		ZFSRename renameResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSRename renameReq = new ZFSRename();
		renameReq.setPath(path);
		renameReq.setNewPath(newPath);
		zfsReq.setRequest(renameReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {

					// write & read the request/response,
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						renameResp = zfsResp.getZFSRename();
						rc = renameResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = renameResp.getReasonCode();
							String extendedReasonCode = renameResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(renameResp, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(renameResp, getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			// The catch-all, unlike the return-code errors above, includes both paths: old path,
			// new path, host, exception message.
			String[] args = new String[] { path, newPath, getHCIHost(),
					ex.getMessage() };
			String reasonCode = "zfs_rename_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return renameResp;
	}

	/**
	 * Asks the host whether path exists; a missing file comes back as a particular service
	 * return/reason code, which this method turns into false rather than an exception.
	 */
	public boolean fileExists(String path) throws EccException,
			SocketTimeoutException {

		ZFSFileExists fileExistsResp = null;
		// Starts as true; only the not-found code pair below sets it to false.
		boolean exists = true;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSFileExists fileExistsReq = new ZFSFileExists();
		fileExistsReq.setPath(path);
		zfsReq.setRequest(fileExistsReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {

					// write & read the request/response,
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						// An envelope-level failure always throws, even when the file is missing;
						// the not-found case is recognised only in the service element.
						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						fileExistsResp = zfsResp.getZFSFileExists();
						rc = fileExistsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = fileExistsResp.getReasonCode();
							String extendedReasonCode = fileExistsResp
									.getExtendedReasonCode();

							// this return/reason code pair means the file does not exist
							if (rc == 2059
									&& "00000081"
											.equalsIgnoreCase(reasonCode)) {
								exists = false;
							} else {
								throw createEccException(args, rc, reasonCode,
										extendedReasonCode);
							}
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(fileExistsResp, getHCIComm(), e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(fileExistsResp, getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_fileexists_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return exists;
	}

	/**
	 * Changes a path's encoding to the given ccsid and returns the service response, with the same
	 * two-level checks and error mapping as the other single-reply methods.
	 */
	public ZFSChangeEncoding changeEncoding(String path, String ccsid)
			throws EccException, SocketTimeoutException {

		ZFSChangeEncoding changeEncodingResp = null;

		CSS cssReq = new CSS();
		ZFS zfsReq = new ZFS();
		ZFSChangeEncoding changeEncodingReq = new ZFSChangeEncoding();
		changeEncodingReq.setPath(path);
		changeEncodingReq.setCcsid(ccsid);
		zfsReq.setRequest(changeEncodingReq);
		cssReq.setZFSReq(zfsReq);

		try {
			synchronized (getHCIComm()) {
				if (isConnected(true)) {
					// write request and parse the response
					String req = cssReq.generateXML();
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(req,
							parser);

					if (cssResp != null) {
						ZFS zfsResp = cssResp.getZFSResp();

						int rc = zfsResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = zfsResp.getReasonCode();
							String extendedReasonCode = zfsResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}

						// Second-level check against the change-encoding service element.
						changeEncodingResp = zfsResp.getZFSChangeEncoding();
						rc = changeEncodingResp.getReturnCode();
						if (rc != 0) {
							String[] args = new String[] { path, getHCIHost() };
							String reasonCode = changeEncodingResp
									.getReasonCode();
							String extendedReasonCode = changeEncodingResp
									.getExtendedReasonCode();

							throw createEccException(args, rc, reasonCode,
									extendedReasonCode);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw handleOutOfMemoryException(changeEncodingResp, getHCIComm(),
					e);
		} catch (SocketTimeoutException e) {
			throw handleSocketTimeoutException(changeEncodingResp,
					getHCIComm(), e);
		} catch (EccException ex) {
			throw ex;
		} catch (Exception ex) {
			String[] args = new String[] { path, getHCIHost(), ex.getMessage() };
			String reasonCode = "zfs_changeencoding_exception";
			String errMsg = CSSDebugUtilities.getReasonText(-1, reasonCode,
					args);

			CSSDebugUtilities.printException(errMsg, ex);

			EccException exception = new EccException(errMsg);
			exception.setErrorInfo(reasonCode, args);
			throw exception;
		}

		return changeEncodingResp;
	}

	/**
	 * Looks up message text for the return code, reason code and extended reason code with the
	 * given arguments, then stores all of them in the exception so callers can inspect each one,
	 * not just the text.
	 */
	private EccException createEccException(String[] args, int rc,
			String reasonCode, String extendedReasonCode) {
		String errMsg = CSSDebugUtilities.getReasonText(rc, reasonCode,
				extendedReasonCode, args);
		EccException exception = new EccException(errMsg);
		exception.setErrorInfo(rc, reasonCode, extendedReasonCode, args);

		return exception;
	}

	/**
	 * Used for failures with no host return code, such as the invalid-XML case in listPath: the
	 * message is looked up from the reason code alone and only that code is stored.
	 */
	private EccException createEccException(String reasonCode) {
		String errMsg = CSSDebugUtilities.getMessage(reasonCode);
		EccException exception = new EccException(errMsg);
		exception.setErrorInfo(reasonCode);

		return exception;
	}
}
