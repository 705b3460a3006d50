package com.quateren.aotp.lib;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.OTP_ParameterMap;
import unnamed.OtpParser;
import unnamed.OtpStatusFlags;

/**
 * One-time password account
 */

public class Account {
	/**
	 * Unique id for the account: USER::ORG::NS
	 */
	public String accountId, org, ns;
	
	/**
	 * username
	 * @hide
	 */
	private static final String A_USER = "USER";
	
	/** @hide */
	protected String version, storeId;

	/**
	 * Passcode algorithm type
	 */
	public String algo = null;
	
	/**
	 * ORG_
	 * @hide
	 */
	private static final String A_ORG = "ORG_";


	/**
	 * Algorithm type
	 * @hide
	 */
	private static final String A_TYPE = "TYPE";
		
	/**
	 * Cross domain
	 * @hide
	 */
	private static final String A_CROSS_DOMAIN = "crossdomain";

	/** @hide */
	private static final String A_DOMAIN = "Domain";
	/** @hide */
	private static final String A_NAME = "Name";
	/** @hide */
	private static final String A_CREATION = "Creation";
	/** @hide */
	private static final String A_EXPIRY = "Expiry";
	/** @hide */
	private static final String A_LASTUSED = "Last";
	/** @hide */
	private static final String A_USES = "Uses";
	/** @hide */
	private static final String A_LOGOURL = "LogoUrl";
	/** @hide */
	private static final String A_PROVURL = "ProvUrl";

	/**
	 * PIN type for storing
	 */
	public static final String A_PINTYPE = "PTYP";

	/** Transaction amount attribute */
	public static final String A_IAF_AA = "amount";
	/** Transaction currency attribute */
	public static final String A_IAF_TRCC = "currency";
	/** Challenge attribute */
	public static final String A_IAF_UN = "challenge";
	public static final String A_DLTA = "DLTA";

	
	/** @hide */
	protected OTP_ParameterMap card;
	
	/**
	 * Whether reset is supported for this account
	 * @hide
	 */
	protected boolean isResetSupported;
	
	/**
	 * Name of account
	 */
	public String name;
	
	/**
	 * Creation time
	 */
	public long  creationTime;
	
	/**
	 * Expiry time
	 */
	public long expiryTime;
			
	/**
	 * Last Time used
	 */
	public long lastUsed;
		
	/**
	 * Number of uses
	 */
	public int uses;
		
	/**
	 * Logo URL
	 */
	public String logoUrl;
		
	/**
	 * Corresponding provisioning URL
	 */
	public String provUrl;
		
	/**
	 * Provisioning URL
	 */
	public String provisioningURL;

	/**
	 * Protocol version
	 */
	protected String protocolVersion;
	
	/**
	 * Type of PIN to be used
	 */
	protected int pinType;
	
	
	/**
	 * Alphanumeric PIN
	 */
	public static final int A_PINTYPE_ALPHANUMERIC = 0;

	/**
	 * Numeric PIN
	 */
	public static final int A_PINTYPE_NUMERIC = 1;
	
	/**
	 * Builds "accountId::org::ns" in lower case, skipping null parts; all three null gives an
	 * empty string, and a null ns leaves a trailing "::".
	 */
	public String getId() {
		String id = "";
				
		if(accountId != null) {
			id+=accountId+"::";
		}
		
		if(org != null) {
			id+=org+"::";
		}
		
		if(ns != null) {
			id+=ns;
		}
		
		// Lower-casing makes ids compare without regard to case, so "Bob::X::Y" and "bob::x::y"
		// name the same account.
		id = id.toLowerCase();
		
		return id;
	}

	public static final String A_MPL = "MPL_";
	
	/**
	 * Creates an empty account with default values.
	 * @hide 
	 */
	private Account() {
		pinType = A_PINTYPE_ALPHANUMERIC;
		// Fields stay null until the card string is parsed.
		org = accountId = provisioningURL = provUrl = logoUrl = ns = name = null;
		long time = new java.util.Date().getTime();
		creationTime = lastUsed = time;
		//by default expires in a year
		expiryTime = creationTime + 1000L * 60 * 60 * 24 * 365;
		uses = 0;
		att = new Hashtable();
	}

	/**
	 * container for attributes
	 * @hide 
	 */
	protected Hashtable  att;
	
	
	/**
	 * accepts a serialized representation of an account and creates an instance of an Account.
	 * @param cs 
	 */
	protected Account(String cs) throws OTPException {
		// Chaining to this() first gives the defaults, including the attribute table, before any
		// card value is read.
		this();

		card = OtpParser.createOtp(cs);
		accountId = card.get(A_USER);
		org = card.get(A_ORG);		
		algo = card.get(A_TYPE);
		//Read for pin type
		try
		{
		// A missing or non-numeric PIN type falls back to alphanumeric instead of failing the
		// whole account load.
		pinType = Integer.parseInt(card.get(A_PINTYPE));
		}catch(Exception e)
		{
			System.out.println("Warning: Can't retrieving PINTYPE for the account ,reverting to default- "+" "+e);
			pinType = A_PINTYPE_ALPHANUMERIC;
		}
	}
	
	/**
	 * Returns serialized representation of this Account
	 * @return a serialized representation
	 * @hide
	 */
	protected String getString() {
		// Writes the public fields back into the card so edits to accountId, org or algo survive
		// serialization; attributes set through setAttribute are held in att and are not written
		// here.
		card.put(A_USER, accountId);
		card.put(A_ORG, org);
		card.put(A_TYPE, algo);
		return card.serialize();
	}
	
	/**
	 * Gets an enumeration of all the attributes names attached to this object
	 * @return an enumeration of the all attribute names associated with this object.
	 */
	protected Enumeration getAttributeNames() {
		return att.keys();
	}
	
	public static final String A_PROTOCOLVER = "PVER";
	public static final String A_RESETSUPPORT = "RSUP";
	
	/**
	 * sets an arbitrary parameter on the account. 
	 * @param attributeName
	 * @param value
	 */
	public void setAttribute(String attributeName, String value) throws OTPException {
		// These names are reserved: they are answered from the card flags in getAttribute, and
		// TITR may not be set either.
		if(attributeName.equals(A_IAF_AA) || 
				attributeName.equals(A_IAF_TRCC) ||
				attributeName.equals(A_IAF_UN) || (attributeName.equals(A_TITR))) 
		{
			throw Err.createError(Err.E_WRONG_KEY);
		}

		// The reserved-name check runs before the put, so a rejected name never reaches the table.
		checkAttribute(attributeName);  
		att.put(attributeName, value);
		
	}
	
	/**
	 * Returns the attribute value for attributeName 
	 * @param attributeName
	 * @return null if the attribute does not exist
	 */
	public String getAttribute(String attributeName) throws OTPException {
		if(attributeName == null)
			throw Err.createError(Err.E_WRONG_KEY);
		if(attributeName.equals(A_IAF_AA) || 
		   attributeName.equals(A_IAF_TRCC) ||
		   attributeName.equals(A_IAF_UN)) 
		{

			// The reserved names answer only for cards that carry status flags; other cards give
			// null.
			if (card instanceof OtpStatusFlags) {
				OtpStatusFlags osf = (OtpStatusFlags)card;
				
				if (attributeName.equals(A_IAF_AA)) {
					return osf.isExtended()+"";
				} else 
				if (attributeName.equals(A_IAF_TRCC)) {
					return osf.isUnlocked()+"";
				} else 
				if (attributeName.equals(A_IAF_UN)) {
					return true + "";
				}
			}
			return null;
		} else {
			// Values set on this object take precedence; the card's stored value is the fallback.
			String ret = (String) att.get(attributeName);
			if(ret == null)
				return card.get(attributeName);
			return ret;
		}		
	}
	
	/**
	 * checks for invalid attributes
	 */
	private static void checkAttribute(String  attributeName) throws OTPException {
		
		// Upper-casing makes the check case-insensitive, so "user" is rejected like "USER". A null
		// name already throws here, before the null test below.
		attributeName = attributeName.toUpperCase();
		boolean im = (attributeName==null);
		im = im || attributeName.equals(A_USER)	||
				   attributeName.equals(A_ORG)  || 
				   attributeName.equals(A_TYPE) ||
				   attributeName.equalsIgnoreCase(A_NAME)||
				   attributeName.equalsIgnoreCase(A_DOMAIN)||
				   attributeName.equalsIgnoreCase(A_PROVURL)||
				   attributeName.equalsIgnoreCase(A_LOGOURL)||
				   attributeName.equalsIgnoreCase(A_CREATION)||
				   attributeName.equalsIgnoreCase(A_EXPIRY)||
				   attributeName.equalsIgnoreCase(A_LASTUSED)||
				   attributeName.equalsIgnoreCase(A_USES) ||
				   attributeName.equals(A_RESETSUPPORT) ||
				   attributeName.equals(A_PROTOCOLVER)
				   ;
								
		// Card field names are blocked so they cannot be overwritten through setAttribute.
		if(attributeName.equals("ORG_") || attributeName.equals("TYPE") || attributeName.equals("USER") || attributeName.equals("VER_"))
			im = true;
		
		if(attributeName.equals("UDK_") || attributeName.equals("UID_") 
		|| attributeName.equals("UIDS") || attributeName.equals("CTR_") || attributeName.equals("DIGS") || attributeName.equals("PDK_"))
			im = true;

		if(attributeName.equals("TVAR") || attributeName.equals("UCTR") || attributeName.equals("TSTP") )
			im = true;

		if(attributeName.equals("TVAR") || attributeName.equals("UCTR") || attributeName.equals("TSTP") )
			im = true;

		if(attributeName.equals("AIP_") || attributeName.equals("ATC_") || attributeName.equals("CID_") || attributeName.equals("IAF_")||
			attributeName.equals("IPB_") || attributeName.equals("IAD_") || attributeName.equals("PAN_") || attributeName.equals("PANS") || 
			attributeName.equals("PDKA") || attributeName.equals("PDKB") || attributeName.equals("UDKA") || attributeName.equals("UDKB") ||
			attributeName.equals("AO__") ||attributeName.equals("CVR_") ||attributeName.equals("TD__") ||attributeName.equals("TECC") ||
			attributeName.equals("TT__") ||attributeName.equals("TVR_") ||attributeName.equals("AA__") ||attributeName.equals("TRCC") ||
		    attributeName.equals("UN__")
		  )
			im = true;

		
		if(im)
			throw Err.createError(Err.E_WRONG_KEY);
	}
		
	
	/**
	 * adds another domain to our allowed list of domains for sending data to.
	 * @param domain
	 */
	protected void addDomain(String domain) throws OTPException {
		try {
			// Domains are stored in lower case, so the duplicate test below is case-insensitive.
			domain = domain.toLowerCase();
			String ss = getAttribute(A_CROSS_DOMAIN);
			if(ss == null) {
				setAttribute(A_CROSS_DOMAIN, domain);
				return;
			}
			OtpParser tok = new OtpParser(ss, ",");
			String token = tok.nextToken();
			// An exact match already in the comma-separated list leaves the list unchanged, so no
			// duplicates are added.
			while(token != null) {
				if(token.equals(domain))
					return;
					
				token = tok.nextToken();
			}		
			
			setAttribute(A_CROSS_DOMAIN, ss+","+domain);
		} catch(Exception e) {
			System.out.println("Error while adding domain"+e);
		}
	}
	
	public static final String A_TITR = "TITR";	
	
	/**
	 * validates that the host is allowed for this account: it must match an entry of the
	 * cross domain list, or the namespace if no such list is set.
	 * @param host
	 * @return true if host is allowable
	 */
	protected boolean allowHost(String host) throws OTPException {
		System.out.println("doing Domain check for: "+getId()+" with host "+host);
		String allow = getAttribute(A_CROSS_DOMAIN); 
		
		boolean ret = false;
		String ts = null;
		String th = host.toLowerCase();
		if(allow != null) {
			System.out.println(" crossdomain list : "+allow);
			OtpParser tok = new OtpParser(allow, ",");
			String token = tok.nextToken();
			while(token != null) {
				ts = token.toLowerCase();
				// A leading dot allows the domain and its subdomains: ".example.com" matches
				// "a.example.com" and "example.com" itself.
				if(ts.startsWith(".")) {
					ret = th.endsWith(ts) || th.equals(ts.substring(1));
				} else {
					ret = (th.equals(ts));
				}
				if(ret) 
					break;
				token = tok.nextToken();
			}		
		} else {
			// Without a cross-domain list, the host must equal ns or be a subdomain of it; a null
			// ns throws here.
			System.out.println(" no crossdomain specified reverting to ns: "+ns);			
			ts = ns.toLowerCase();
			ret = th.equals(ts) || th.endsWith("."+ts);
		}
		System.out.println(" result: "+ret);		
		return ret;
	}
	
	public int getMinPINLength() {
		try {
			String mpl = getAttribute(A_MPL);		
			int i = Integer.parseInt(mpl);
			// A stored -1 is read as no minimum and mapped to 1, the same value used when the
			// attribute is missing or not a number.
			if(i==-1)
				return 1;
			return i;
		} catch(Exception e) {
			System.out.println("No MPL attrib set! ");			
			return 1;
		}
	}
	
	public int getPINType() {
		return pinType;
	}
	
}
