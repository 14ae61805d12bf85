/*
 * Turns strings into Base64 text and back using one process-wide key set through setSecurityKey.
 * Encoding surrounds the input with five random characters on each side, XORs every char against
 * the key repeated cyclically (or against a key first derived by XORing an auth string with it),
 * and Base64-encodes the result; decoding runs these steps in reverse and trims the padding. The
 * "2" variants also Base64-encode the plain text before padding and add a second Base64 layer over
 * the output. Every static entry point forwards to one eagerly created instance, so setSecurityKey
 * must come first; until then every call returns null.
 */
package pt.wm.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * The Class WMSecurityManager.
 */
public class WMSecurityManager
{
	
	/** The Constant INC_LENGTH. */
	private static final int INC_LENGTH = 5;
	
	/** The _instance. */
	static private WMSecurityManager _instance = new WMSecurityManager();
	
	/** The random source for the padding. */
	private final SecureRandom	_random				= new SecureRandom();
	
	/** The _security key. */
	private String 				_securityKey;
	
	/** The _letters. */
	private String 				_letters 			= new ObfuscatedString().a().b().c().d().e().f().g()
			.h().i().j().k().l().m().n().o().p()
			.q().r().s().t().u().v().w().x().y()
			.z().A().B().C().D().E().F().G().H()
			.I().J().K().L().M().N().O().P().Q()
			.R().S().T().U().V().W().X().Y().Z()
			._0()._1()._2()._3()._4()._5()._6()._7()._8()._9()
			.___().dot().dash().comma().semicolon().colon().quotation()
			.plus().equals().paren_left().paren_right().asterisk().ampersand().caret().percent().pound().at().exclamation().back_slash().forward_slash()
			.curly_left().curly_right().bracket_left().bracket_right().bar().less_than().greater_than()
			.underscore().dolar().toString();
	
	/**
	 * Instantiates a new WM security manager.
	 */
	private WMSecurityManager()
	{
		super();
	}
	
	/**
	 * Sets the security key.
	 * 
	 * @param key the new security key
	 */
	public static void setSecurityKey(String key)
	{
		// Stores the key on the shared instance, where every later encrypt or decrypt call reads
		// it; passing null makes all of them return null again.
		_instance._securityKey = key;
	}
	
	/**
	 * Encrypt string.
	 * 
	 * @param string the string
	 * @return the string
	 */
	public static String encryptString(String string)
	{
		// A null auth means the security key is used unchanged as the XOR key.
		return encryptStringWithAuth(string, null);
	}

	/**
	 * Encrypt string2.
	 * 
	 * @param string the string
	 * @return the string
	 */
	public static String encryptString2(String string)
	{
		return encryptStringWithAuth2(string, null);
	}

	/**
	 * Encrypt string with auth.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	public static String encryptStringWithAuth(String string, String auth)
	{
		return _instance.internalEncryptStringWithAuth(string, auth);
	}	

	/**
	 * Encrypt string with auth2.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	public static String encryptStringWithAuth2(String string, String auth)
	{
		String encryptedString = _instance.internalEncryptStringWithAuth2(string, auth);
		// Base64.DEFAULT inserts line breaks into its output, so removing "\n" leaves a
		// single-line string.
		return encryptedString == null ? null : encryptedString.replace("\n", "");
	}
	
	/**
	 * Decrypt string.
	 * 
	 * @param string the string
	 * @return the string
	 */
	public static String decryptString(String string)
	{
		return decryptStringWithAuth(string, null);
	}

	/**
	 * Decrypt string2.
	 * 
	 * @param string the string
	 * @return the string
	 */
	public static String decryptString2(String string)
	{
		String decryptedString = decryptStringWithAuth2(string, null);
		// The same newline removal is applied to the decrypted plain text, so any line breaks it
		// contained are removed from the result.
		return decryptedString == null ? null : decryptedString.replace("\n", "");
	}

	/**
	 * Decrypt string with auth.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	public static String decryptStringWithAuth(String string, String auth)
	{
		return _instance.internalDecryptStringWithAuth(string, auth);
	}

	/**
	 * Decrypt string with auth2.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	public static String decryptStringWithAuth2(String string, String auth)
	{
		return _instance.internalDecryptStringWithAuth2(string, auth);
	}
	
	/**
	 * Internal encrypt string with auth.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	private String internalEncryptStringWithAuth(String string, String auth)
	{
		String encryptionKey;
		String stringToEncrypt;
		String encryptedString;
		
		if ( _securityKey == null )
		{
			encryptedString = null;
		}
		else
		{
			if ( auth != null )
			{
				// KeyXOR XORs auth against the repeated security key, so the derived key is as
				// long as auth; decryption must receive the same auth to derive the same key.
				encryptionKey = KeyXOR(auth, _securityKey);
			}
			else
			{
				encryptionKey = _securityKey;
			}
			
			// Padding adds ten characters: "abc" becomes 13 chars such as "xxxxxabcyyyyy";
			// decryption trims exactly five from each end.
			stringToEncrypt = randomStringWithLength(INC_LENGTH) + string + randomStringWithLength(INC_LENGTH);
			
			encryptedString = XOR(stringToEncrypt, encryptionKey);
		}
		
		return encryptedString;
	}
	
	/**
	 * Internal encrypt string with auth2.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	private String internalEncryptStringWithAuth2(String string, String auth)
	{
		String encryptionKey;
		String stringToEncrypt;
		String encryptedString;
		
		if ( _securityKey == null )
		{
			encryptedString = null;
		}
		else
		{
			String encodedString = string;
			
			try 
			{
				// Encoding the UTF-8 bytes first makes the text to be XORed plain Base64; if this
				// fails, encodedString keeps the raw input.
				encodedString = Base64.encodeToString(string.getBytes("UTF-8"), Base64.DEFAULT);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			
			stringToEncrypt = randomStringWithLength(INC_LENGTH) + encodedString + randomStringWithLength(INC_LENGTH);
			
			if ( auth != null )
			{
				encryptionKey = KeyXOR(auth, _securityKey);
			}
			else
			{
				encryptionKey = _securityKey;
			}
			
			encryptedString = XOR(stringToEncrypt, encryptionKey);
			
			try 
			{
				// Adds the outer Base64 layer over XOR's Base64 output, so the result is Base64
				// wrapped in Base64.
				encryptedString = new String(Base64.encode(encryptedString.getBytes(), Base64.DEFAULT), "UTF-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				
				encryptedString = "";
			}
		}
		
		return encryptedString;
	}
	
	/**
	 * Internal decrypt string with auth.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	private String internalDecryptStringWithAuth(String string, String auth)
	{
		String encryptionKey;
		String stringToDecrypt;
		String decryptedString;
		
		if ( _securityKey == null )
		{
			decryptedString = null;
		}
		else
		{
			if ( auth != null )
			{
				encryptionKey = KeyXOR(auth, _securityKey);
			}
			else
			{
				encryptionKey = _securityKey;
			}
			
			stringToDecrypt = string;
			
			// DXOR decodes Base64 and XORs again; XORing twice with the same key char restores the
			// padded text.
			decryptedString = DXOR(stringToDecrypt, encryptionKey);
			
			try 
			{
				String tempString = decryptedString;
				
				// If decryption returned null or fewer than ten chars, the exception is caught and
				// the untrimmed value is returned. Example: 13 chars, substring(5) leaves 8, then
				// substring(0, 3) leaves "abc".
				tempString = tempString.substring((int)INC_LENGTH);
				
				tempString = tempString.substring(0, tempString.length() - (int)INC_LENGTH);
				
				decryptedString = tempString;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		
		return decryptedString;
		
	}
	
	/**
	 * Internal decrypt string with auth2.
	 * 
	 * @param string the string
	 * @param auth the auth
	 * @return the string
	 */
	private String internalDecryptStringWithAuth2(String string, String auth)
	{
		String encryptionKey;
		String stringToDecrypt;
		String decryptedString;
		
		if ( _securityKey == null )
		{
			decryptedString = null;
		}
		else
		{
			try 
			{
				// Removes the outer Base64 layer; on failure the input is passed to DXOR as is.
				stringToDecrypt = new String(Base64.decode(string.getBytes(), Base64.DEFAULT), "UTF-8");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				stringToDecrypt = string;
			}
			
			if ( auth != null )
			{
				encryptionKey = KeyXOR(auth, _securityKey);
			}
			else
			{
				encryptionKey = _securityKey;
			}
			
			decryptedString = DXOR(stringToDecrypt, encryptionKey);
			
			try 
			{
				String tempString = decryptedString;
				
				tempString = tempString.substring((int)INC_LENGTH);
				
				tempString = tempString.substring(0, tempString.length() - (int)INC_LENGTH);
				
				decryptedString = tempString;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			
			try 
			{
				// Decodes the inner Base64 back to UTF-8 text; a null decryptedString throws here,
				// is caught, and null is returned.
				decryptedString = new String(Base64.decode(decryptedString.getBytes(), Base64.DEFAULT), "UTF-8");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return decryptedString;
	}
	
	/**
	 * Xors the message with the repeated key.
	 * 
	 * @param msg the msg
	 * @param key the key
	 * @return the string
	 */
	private String KeyXOR (String msg, String key) 
	{
		if (msg==null||key==null) return null;
		
	    char[] keys = key.toCharArray();
	    char[] mesg = msg.toCharArray();
	    
	    try 
	    {
		    int ml = mesg.length;
		    int kl = keys.length;
		    char[] newmsg = new char[ml];
		    
		    for (int i = 0; i<ml; i++)
		    {
		    	// i % kl cycles through the key: with a 3-char key, message index 4 uses keys[1].
		    	newmsg[i] = (char)(mesg[i]^keys[i%kl]);
		    }
		    
	    	return new String(newmsg);
	    }
	    catch (Exception e)
	    {
	    	return null;
	    }
	    
	}
	
	/**
	 * Xors the message with the repeated key and encodes the result as Base64.
	 * 
	 * @param msg the msg
	 * @param key the key
	 * @return the string
	 */
	private String XOR (String msg, String key) 
	{
		if (msg==null||key==null) return null;
		
		String encodedMessage = null;
		
	    char[] keys = key.toCharArray();
	    char[] mesg = msg.toCharArray();
	    
	    try 
	    {
		    int ml = mesg.length;
		    int kl = keys.length;
		    char[] newmsg = new char[ml];
		    
		    for (int i = 0; i<ml; i++)
		    {
		    	newmsg[i] = (char)(mesg[i]^keys[i%kl]);
		    }
		    
		    // Any exception leaves encodedMessage null, and callers return that null unchanged.
		    encodedMessage = Base64.encodeToString(new String(newmsg).getBytes(), Base64.DEFAULT);
	    }
	    catch (Exception e)
	    {}
	    
	    return encodedMessage;
	}
	
	/**
	 * Decodes the Base64 message and xors it with the repeated key.
	 * 
	 * @param msg the msg
	 * @param key the key
	 * @return the string
	 */
	private String DXOR (String msg, String key) 
	{
		if (msg==null||key==null) return null;
		
	    char[] keys = key.toCharArray();
	    char[] mesg;
	    
		try 
		{
			// Decoding happens before XOR, so this must be given the Base64 text produced by XOR.
			String message = new String(Base64.decode(msg.getBytes(), Base64.DEFAULT), "UTF-8");
			
		    mesg = message.toCharArray();
			
		    int ml = mesg.length;
		    int kl = keys.length;
		    char[] newmsg = new char[ml];
		    
		    for (int i = 0; i<ml; i++)
		    {
		    	newmsg[i] = (char)(mesg[i]^keys[i%kl]);
		    }
		    
		    return new String(newmsg);
		} 
		catch (Exception e) 
		{
			// Any decode or XOR failure is reported as null rather than thrown.
			return null;
		} 
	    
	}

	/**
	 * Random string with length.
	 * 
	 * @param len the len
	 * @return the string
	 */
	private String randomStringWithLength(int len)
	{
		String randomString = "";
		
	    for (int i = 0; i < len; i++)
	    {
	    	// nextInt(length) returns 0 to length-1, so charAt never goes out of range; each
	    	// padding char is drawn from the letters, digits and punctuation built into _letters.
	    	randomString += _letters.charAt(_random.nextInt(_letters.length()));
	    }
	    
	    return randomString;
	}
	
}
