/*
 * Parses an XML-like authentication response into public fields using plain string searches. It
 * also provides helpers for reading tag text, reading attribute values, reading an MPL count
 * marker and extracting bits by mask. The parsing constructor reads status first. A non-success
 * status fills only msg. A success status requires aid, displayName, logoUrl, algoType and cs, and
 * derives protocolVersion from the response element's xmlns. Parse failures surface as
 * OTPException with E_PROC_XML.
 */
package unnamed;

import com.quateren.aotp.lib.Err;
import com.quateren.aotp.lib.OTPException;

public class AuthResponse {

    public boolean success = false;
    public String msg;
    
    public String status;
    public String aid;
    public String displayName;
    public String logoUrl;
    public String expiry;
    public String algoType;
    public String csValue;

    /**
     * Null when the resetsupport tag is absent; set to "false" only when reading the tag throws.
     */
    public String resetSupport;

    public String protocolVersion;

    public AuthResponse(){

    }

    /**
     * Packs the data bits selected by the mask's set bits into a right-aligned byte array of
     * minimal size. Bytes are walked from last to first and bits from 0 upward, so the lowest
     * selected bit becomes bit 0 of the last output byte. Example: mask {0x0F} and data {0xA5}
     * select 4 bits and give one byte, 0x05. A mask with no set bits yields an empty array.
     */
    public static byte[] extractBits (byte[] dataBlock, byte[] mask) throws OTPException
    {

        byte[] bitMask = mask;
        byte[] inputData = dataBlock;

        // A mask longer than the data would index past inputData in the packing loop.
        if (bitMask.length > inputData.length)
        {
            throw Err.createError(Err.E_WRONG_CS);
        }
        // If bit mask length is lesser than Data Block length, equate lengths by
        // appending 0's
        if (bitMask.length < inputData.length)
        {
            // The mask is zero-padded at the end, and those trailing bytes select nothing.
            byte[] tempByte = new byte[inputData.length];
            System.arraycopy(bitMask, 0, tempByte, 0, bitMask.length);
            bitMask = tempByte;
        }
        int ctr;
        int index = 0;
        // Counts the set bits in the mask, which fixes the output size. For example, 9 bits give
        // (9 + 7) / 8 = 2 bytes, and the top 7 bits of the first byte stay zero.
        int mcaLen = 0;

        // Find the number of bits from Mask byte
        for (index = 0; index < bitMask.length; index++)
        {
            for (ctr = 0; ctr < 8; ctr++)
            {
                if (((bitMask[index] >> ctr) & 0x00000001) == 0x00000001)
                {
                    mcaLen++;
                }
            }
        }
        // Determine the mask length(at octet level)
        byte[] maskBytes = new byte[(mcaLen + (8 - (mcaLen % 8)) % 8) / 8];
        // Determine the bytePosition - i.e start from the last Byte & Shift - from
        // LSB
        int bytePosition = maskBytes.length - 1;
        int bitPosition = 0;
        byte maskByte;
        byte dataByte;
        for (index = bitMask.length - 1; index >= 0; index--)
        {
            maskByte = bitMask[index];
            dataByte = inputData[index];
            for (ctr = 0; ctr < 8; ctr++)
            {
                if (((maskByte >> ctr) & 0x00000001) == 0x00000001)
                {
                    maskBytes[bytePosition] |= (byte) ((((dataByte >> ctr) & 0x00000001) << bitPosition));
                    bitPosition++;
                    if (bitPosition == 8)
                    {
                        bitPosition = 0;
                        bytePosition--;
                    }
                }
            }
        }
        return maskBytes;
    }

    /**
     * Any status lacking the substring "success" is a failure and returns early, leaving every
     * field except status, success and msg unset.
     */
    public AuthResponse(String strResponse) throws OTPException {
        success = true;
        status = extractRequiredTag(strResponse, "status");
        if (status == null) {
            throw Err.createError(Err.E_PROC_XML);
        }
        if (status.indexOf("success") == -1) {
            success = false;
            msg = extractRequiredTag(strResponse, "msg");
            return;
        }

        msg = "";
        aid = extractRequiredTag(strResponse, "aid");
        displayName = extractRequiredTag(strResponse, "displayName");
        logoUrl = extractRequiredTag(strResponse, "logoUrl");
        expiry = extractRequiredTag(strResponse, "expiry");
        // Expiry is optional, but when present it must parse as a long.
        if (expiry != null) {
            try {
                Long.parseLong(expiry);
            } catch (Exception e) {
                throw Err.createError(Err.E_PROC_XML);
            }

        }
        algoType = extractRequiredTag(strResponse, "algoType");
        csValue = extractRequiredTag(strResponse, "cs");
        // Only the suffix of the response element's xmlns is checked; an unknown or missing
        // namespace falls back to "1.0".
        String namespace = getAttribute(strResponse, "response", "xmlns");
        if (namespace != null) {
            if (namespace.endsWith("1.0"))
                protocolVersion = "1.0";
            else if (namespace.endsWith("2.0"))
                protocolVersion = "2.0";
            else {
                System.out.println("Unsupported Protocol version: " + namespace
                        + " - Falling back to default :Version 0");

                protocolVersion = "1.0";
            }
        } else {
            protocolVersion = "1.0";
            System.out.println("Protocol version missing! Falling back to default :Version 0 ");
        }

        if (aid == null || displayName == null || logoUrl == null || algoType == null
                || csValue == null) {
            throw Err.createError(Err.E_PROC_XML);
        }

        try {
            resetSupport = extractRequiredTag(strResponse, "resetsupport");
        } catch (Exception e) {
            e.printStackTrace();
            resetSupport = "false";
        }
    }

    /**
     * Returns null for an absent tag; an open tag without a close tag becomes an OTPException that
     * wraps the cause.
     */
    private static String extractRequiredTag(String strResponse, String tag) throws OTPException {
        try {
            return AuthResponse.getElementText(strResponse, tag);
        } catch (Exception e) {
            throw Err.createErrorWithCause(Err.E_PROC_XML, e);
        }
    }

    /**
     * Returns the unescaped text between the first "<name>" and the first "</name>", or null when
     * the open tag is missing. Open tags with attributes do not match. For example,
     * "<aid>42</aid>" gives "42".
     */
    public static String getElementText(String strXML, String strElement) {
        String strOpenTag = "<" + strElement + ">";
        String strCloseTag = "</" + strElement + ">";
        int nPos = strXML.indexOf(strOpenTag);
        if (nPos == -1)
            return null;

        int nEnd = strXML.indexOf(strCloseTag);

        if (nEnd == -1)
            throw new RuntimeException("Error parsing XML - missing " + strCloseTag);

        return Digest.unescapeXml(strXML.substring(nPos + strOpenTag.length(), nEnd));
    }

    /**
     * Skips the element name, one space, the attribute name and the two characters after it, then
     * reads up to the next double quote. Example: <response xmlns="urn:x:2.0"> gives "urn:x:2.0".
     * An absent attribute or any exception returns null.
     */
    public static String getAttribute(String strXML, String strElement, String strAttribute) {
        try {
            String strOpenTag = "<" + strElement;
            int nPos = strXML.indexOf(strOpenTag);
            int nCloseBracketPos = strXML.indexOf(">", nPos);
            String strTag = strXML.substring(nPos + strElement.length() + 1, nCloseBracketPos);
            int nAttrPos = strTag.indexOf(strAttribute);
            if (nAttrPos == -1) {
                return null;
            }
            return strTag.substring(nAttrPos + strAttribute.length() + 2,strTag.indexOf("\"", nAttrPos + strAttribute.length() + 2));
        } catch (Exception e) {
        }
        return null;
    }



    /**
     * Returns 0 when roam is "true" in any case. Otherwise it returns the integer between
     * "::MPL_=" and the next "::"; for example, "::MPL_=3::" gives 3. A missing marker or
     * terminator gives -1, and an unparseable value or any other error gives 0.
     */
    public static int parseMplCount(String response)
    {
        String startMarker = "::MPL_=";
        String roam;
        try
        {
        	 roam= getElementText(response, "roam");
        	if(roam != null && roam.equalsIgnoreCase("true"))
        	{
        		return 0;
        	}
            
            int startIndex = response.indexOf(startMarker);
            int endIndex = response.indexOf("::", startIndex + startMarker.length());

            if(startIndex < 0 || endIndex < 0)
                return -1;

            String val = response.substring(startIndex + startMarker.length(), endIndex);
            try
            {
                return Integer.parseInt(val);
            }
            catch(Exception e)
            {
                return 0;
            }
        }
        catch(Exception e)
        {
        	return 0;
        }
    }

}
