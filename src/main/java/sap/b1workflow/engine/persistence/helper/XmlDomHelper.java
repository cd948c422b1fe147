/*
 * Builds, serializes and parses DOM documents, and converts single values to and from XML text.
 * convertObjToStr chooses its case by the value's runtime class and convertStrToObj by the
 * requested type: wrapper types use toString and the parse methods, dates and calendars use
 * DATE_FORMAT, byte arrays use hex, and other types use Stringifiable or enum constants. Checked
 * library exceptions become RuntimeException.
 */
package sap.b1workflow.engine.persistence.helper;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.Stringifiable;

public class XmlDomHelper {
	/**
	 * Dates are written with milliseconds and their offset, in no locale's form, so they parse
	 * back to the same instant under any locale and time zone.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	/**
	 * A null rootName gives a document with no root element; a name that is not a legal XML name
	 * makes createElement throw a DOMException, which is wrapped like any other failure.
	 */
	public static Document createDocument(String rootName){
		try{
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			if(null != rootName){
				Element root = doc.createElement(rootName);
				doc.appendChild(root);
			}
			return doc;
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Output is indented and has no XML declaration; parseDocumentFromString keeps the whitespace
	 * text nodes from the indentation when it reads the text back. The full result is logged at
	 * debug level.
	 */
	public static String saveXmlDocumentToString(Document doc){
		try{		
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans;
			
				trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult streamresult = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, streamresult);
			String result = sw.toString();
			sw.close();
			LogHelper.getInstance().logDebug(XmlDomHelper.class, "saveXmlDocumentToString",  "save xml to string=%s", result);
			return result;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * Inverse of convertStrToObj for the same types, and null gives null. Date (and its
	 * subclasses) and Calendar use DATE_FORMAT.
	 */
	public static String convertObjToStr(Object o)
	{
		 String strValue = null;
	      if ( null == o )
	         return null;
	      Type fieldType = o.getClass();
	      // Classes are compared exactly, but for Date and Calendar. getClass never returns a
	      // primitive class.
	      if ( fieldType.equals( int.class ) || fieldType.equals( Integer.class))
	      {
	    	 strValue = o.toString();
	      }
	      else if ( fieldType.equals( boolean.class )|| fieldType.equals(Boolean.class))
	      {
	    	  strValue = o.toString();
	      }
	      else if ( fieldType.equals( String.class ) )
	      {
	    	  strValue = o.toString();
	      }
	      else if ( fieldType.equals( byte.class ) || fieldType.equals(Byte.class))
	      {
	    	  strValue = o.toString();
	      }
	      else if ( fieldType.equals( short.class ) || fieldType.equals(Short.class))
	      {
	    	  strValue = o.toString();
	      }
	      else if ( fieldType.equals( long.class ) || fieldType.equals(Long.class))
	      {
	    	  strValue = o.toString();
	      }
	      else if ( fieldType.equals( float.class ) || fieldType.equals(Float.class))
	      {
	    	  strValue = o.toString();
	      }
	      else if ( fieldType.equals( double.class ) || fieldType.equals(Double.class))
	      {
	    	  // Double.toString may use exponent form, such as 1.0E10 for ten billion, which
	    	  // Double.parseDouble in convertStrToObj reads back to the same value.
	    	  strValue = o.toString();
	      }
	      else if ( fieldType.equals( char.class ) || fieldType.equals(Character.class))
	      {
	    	  // A char becomes a one-character string, which convertStrToObj reads back with
	    	  // charAt(0).
	    	  strValue = o.toString();
	      }
	      else if ( o instanceof Date )
	      {
	    	  Date oDate = (Date)o;
	    	  // A fresh SimpleDateFormat is made per call because the class is not thread-safe; it
	    	  // writes the offset of the default time zone.
	    	  DateFormat df =  new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
	    	  strValue = df.format(oDate);
	      }
	      else if ( o instanceof Calendar )
	      {
	    	  // Only the instant survives: the Calendar's own time zone is dropped and the default
	    	  // zone's offset is written.
	    	  Date oDate = ((Calendar)o).getTime();
	    	  DateFormat df =  new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
	    	  strValue = df.format(oDate);
	      }
	      else if ( fieldType.equals(byte[].class) )
	      {
	    	  // hex encoding, two digits per byte
	    	  StringBuilder bld = new StringBuilder();
	    	  byte[] oBytes = (byte[])o;
	    	  for(int idx = 0; idx<oBytes.length; idx++){
	    		  // %02x prints a Byte as its unsigned value, so byte -1 becomes ff and 10 becomes
	    		  // 0a.
	    		  bld.append(String.format("%02x", oBytes[idx]));
	    	  }
	    	  strValue = bld.toString();
	      }
	      else{
	    	  try{
	    		  Boolean bKeepTrying = true;
	    		  Class<?> cls = o.getClass();
	    		  // Only interfaces that o's own class declares are checked, not ones inherited
	    		  // from a superclass or a superinterface.
	    		  Class<?>[] interfaces = cls.getInterfaces();
	    		  for(int j = 0;j<interfaces.length;j++){
	    			  if(interfaces[j].equals(Stringifiable.class)){
	    				  Stringifiable stringifiable = (Stringifiable) o;
			    		  strValue = stringifiable.toSerializedString();
			    		  bKeepTrying = false;
			    		  break;
	    			  }
	    		  }
	    		  if(bKeepTrying){
	    			  // A value that is neither Stringifiable nor an enum fails this cast, and the
	    			  // ClassCastException is reported as Unknown Data Type.
	    			  Enum<?> e = (Enum<?>) o;
	    			  strValue = e.toString();
	    		  }
	    	  }
	    	  catch(Exception e){
	    		  throw new RuntimeException("Unknown Data Type "+fieldType.toString());
	    	  }
	      }
	      return (strValue);
	}
	
	/**
	 * A null string or a null type gives null. Errors from the wrapper parse methods, such as
	 * NumberFormatException for the text abc read as an int, propagate unwrapped.
	 */
	public static Object convertStrToObj(String strValue, Type fieldType){
		if(null == strValue)
			return null;
	      Object o = null;
	      if(fieldType == null)
	    	  return null;
	      if ( fieldType.equals( int.class ) || fieldType.equals( Integer.class))
	      {
	    	  o = Integer.parseInt(strValue);
	      }
	      else if ( fieldType.equals( boolean.class )|| fieldType.equals(Boolean.class))
	      {
	    	  // parseBoolean never throws: only true, in any letter case, gives true, and other
	    	  // text such as yes or 1 gives false.
	    	  o = Boolean.parseBoolean(strValue);
	      }
	      else if ( fieldType.equals( String.class ) )
	      {
	    	  o = strValue;
    		  
	      }
	      else if ( fieldType.equals( byte.class ) || fieldType.equals(Byte.class))
	      {
	    	  o = Byte.parseByte(strValue);
	      }
	      else if ( fieldType.equals( short.class ) || fieldType.equals(Short.class))
	      {
	    	  o = Short.parseShort(strValue);
	      }
	      else if ( fieldType.equals( long.class ) || fieldType.equals(Long.class))
	      {
	    	  o = Long.parseLong(strValue);
	      }
	      else if ( fieldType.equals( float.class ) || fieldType.equals(Float.class))
	      {
	    	  o = Float.parseFloat(strValue);
	      }
	      else if ( fieldType.equals( double.class ) || fieldType.equals(Double.class))
	      {
	    	  o = Double.parseDouble(strValue);
	      }
	      else if ( fieldType.equals( char.class ) || fieldType.equals(Character.class))
	      {
	    	  // An empty string throws StringIndexOutOfBoundsException; characters after the first
	    	  // are ignored.
	    	  o = strValue.charAt(0);
	      }
	      else if ( Date.class.isAssignableFrom((Class<?>) fieldType) )
	      {
	    	  DateFormat df =  new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
	    	  try {
				// An unparseable date is logged and thrown. A Date subclass is read as a Date.
				o = df.parse(strValue);
			} catch (ParseException e) {
				LogHelper.getInstance().logException(e);
				throw new RuntimeException(e);
			}
	      }
	      else if ( Calendar.class.isAssignableFrom((Class<?>) fieldType) )
	      {
	    	  DateFormat df =  new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
	    	  try {
				o = df.parse(strValue);
			} catch (ParseException e) {
				LogHelper.getInstance().logException(e);
				throw new RuntimeException(e);
			}
	    	  // The parsed instant is wrapped in a Calendar using the default time zone.
	    	  if (o != null) {
	    		  Calendar c = Calendar.getInstance();
	    		  c.setTime((Date)o);
	    		  o = c;
	    	  }
	      }
	      else if ( fieldType.equals(byte[].class) )
	      {
	    	  // hex decoding, two digits per byte
	    	  int len = strValue.length()/2;
	    	  // Integer division halves the length, so an odd final digit is not read; a pair that
	    	  // is not hex makes Integer.valueOf throw NumberFormatException.
	    	  byte[] oBytes = new byte[len];
	    	  for(int i=0;i<len;i++){
	    		  String strByte = strValue.substring(i*2,i*2+2);
	    		  // Each pair reads as 0 to 255 and byteValue narrows it, so ff gives 255 and then
	    		  // byte -1, which undoes the %02x encoding.
	    		  oBytes[i] = Integer.valueOf(strByte,16).byteValue();
	    	  }
	    	  o = oBytes;
	      }
	      else{
	    	  try{
	    		  o = null;
	    		  Class<?> cls = (Class<?>) fieldType;
	    		  // Constants are matched by toString, the form convertObjToStr writes; with no
	    		  // match o stays null and the check below throws.
	    		  if(cls.isEnum() == true){
	    			  for(int i=0;i< cls.getEnumConstants().length;i++){
	    				  if(cls.getEnumConstants()[i].toString().equals(strValue)){
	    					  o = cls.getEnumConstants()[i];
	    					  break;
	    				  }
	    			  }
	    		  }
	    		  // Interfaces are again searched only as the class itself declares them;
	    		  // newInstance needs an accessible no-argument constructor before
	    		  // fromSerializedString can fill the object.
	    		  Class<?>[] interfaces = cls.getInterfaces();
	    		  for(int j = 0;j<interfaces.length;j++){
	    			  if(interfaces[j].equals(Stringifiable.class)){
	    				  o = cls.newInstance();
	    				  Stringifiable stringifiable = (Stringifiable) o;
			    		  stringifiable.fromSerializedString(strValue);
			    		  break;
	    			  }
	    		  }
	    		  // This exception is caught below, logged, and replaced by a new one with the
	    		  // same message, as are reflection failures such as newInstance errors.
	    		  if(o == null)
	    			  throw new RuntimeException("Unknown Data Type "+fieldType.toString());
	    	  }
	    	  catch(Exception e){
	    		  LogHelper.getInstance().logException(e);
	    		  throw new RuntimeException("Unknown Data Type "+fieldType.toString());
	    	  }
	      }
	      return o;
	}
	public static Document parseDocumentFromString(String serialized) {
		try{
			// If the parser does not support one of the features below, setFeature throws
			// ParserConfigurationException and nothing is parsed; that failure and malformed input
			// are both wrapped as RuntimeException.
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs
			dbfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbfac.setXIncludeAware(false);
			dbfac.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			
			StringReader rd = new StringReader(serialized);
			InputSource source = new InputSource(rd);
			return docBuilder.parse(source);
		}catch(Exception e){
			throw new RuntimeException(e);
		}		
	}
}
