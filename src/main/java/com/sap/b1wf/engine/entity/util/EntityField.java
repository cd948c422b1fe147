/*
 * Wraps a reflected entity field with its @Field annotation and converts values between the
 * field's Java type and column form. Reads go through setValue(Object, String) for text or
 * getValueFromResultSet for a JDBC row, and writes go through getSqlValue, which returns the form
 * placed in SQL literals. Byte arrays travel as Base64 text and enums as their toString in both
 * directions. getValue is the raw reflective read.
 */
package com.sap.b1wf.engine.entity.util;

import com.sap.b1wf.engine.datetime.WFDatetime;
import com.sap.b1wf.interop.datetime.B1Datetime;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;

import sap.b1.mapping.core.timer.Duration;

public final class EntityField {
	
	private Field field;
	private com.sap.b1wf.engine.annotation.Field fieldAnnotation;
	
	public EntityField(Field f, com.sap.b1wf.engine.annotation.Field a){
		field = f;
		fieldAnnotation = a;
	}
	
	public Field getField()
	{
		return field;
	}
	
	public String getName()
	{
		return field.getName();
	}
	
	/**
	 * The column name comes from the annotation, not from the Java field name returned by getName.
	 */
	public String getAlias()
	{
		return fieldAnnotation.name();
	}
	
	public boolean isKey()
	{
		return fieldAnnotation.isKey();
	}
	
	public boolean readable()
	{
		return fieldAnnotation.isReadable();
	}
	
	public boolean isB1Datetime()
	{
		return fieldAnnotation.isB1DateTime();
	}
	
	public String auxiliaryName()
	{
		return fieldAnnotation.auxiliaryName();
	}
	
	public String insertExpr()
	{
		return fieldAnnotation.insertExpr();
	}
	
	public boolean isLastUpdate()
	{
		return fieldAnnotation.isLastUpdate();
	}
	
	public boolean isVersion()
	{
		return fieldAnnotation.isVersion();
	}
		
	/**
	 * Converts column text into the field's type. Types not handled here, such as Duration, leave
	 * the field unchanged.
	 */
	public void setValue(Object object, String value) throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException
	{
 		field.setAccessible(true);
 		Class<?> clazz = field.getType();
		if (clazz.equals(String.class)) {

			field.set(object, value);
		} 
		else if (clazz.equals(byte[].class)) 
		{
			// Only Base64 text is decoded and stored; any other text leaves the field unchanged.
			byte[] tmp = value.getBytes("UTF-8");
			if (Base64.isBase64(tmp)) {
				tmp = Base64.decodeBase64(tmp);
				field.set(object, tmp);
			}
		} 
		else if (clazz.equals(int.class)) 
		{
			// A null or blank string stores 0; other text must parse as an integer after trimming,
			// or Integer.parseInt throws NumberFormatException.
			if (null != value && !value.trim().isEmpty()) 
			{
				field.set(object, Integer.parseInt(value.trim()));
			} 
			else 
			{
				field.set(object, 0);
			}
		} 
		else if (clazz.equals(Integer.class) || clazz.equals(Long.class))
		{
			// A null or blank string maps to null.
			field.set(object, null == value || value.trim().isEmpty() ? null
					: clazz.equals(Integer.class) ? (Object) Integer.valueOf(value.trim()) : (Object) Long.valueOf(value.trim()));
		}
		else if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) 
		{
			if (null != value && !value.trim().isEmpty()) 
			{
				// Only the first character decides: Y or T in any case gives true, a digit 1 to 9
				// gives true, anything else false; e.g. "Yes" and "10" give true, "0" and "false"
				// give false.
				String valueStr = value.substring(0, 1);
				if (valueStr.equalsIgnoreCase("Y") || valueStr.equalsIgnoreCase("T")) 
				{
					field.set(object, true);
				} 
				else 
				{
					try 
					{
						int i = Integer.parseInt(valueStr);
						if (0 < i) {
							field.set(object, true);
							return;
						}
					} 
					catch (NumberFormatException e) 
					{
					}
					field.set(object, false);
				}
			} 
			else 
			{
				field.set(object, false);
			}
		} 
		else if (clazz.equals(Duration.class)) 
		{
			// Duration values are not mapped
		} 
		else if (clazz.equals(DateTime.class)) 
		{
			// A null or empty string (SQL NULL) maps to null.
			field.set(object, null == value || value.isEmpty() ? null : WFDatetime.parseDateTime(value));
		}
		else if (clazz.isEnum())
		{
			// An enum constant is matched on its exact toString text; with no match the field
			// keeps its prior value.
			Object e = null;
			for (int i = 0; i < clazz.getEnumConstants().length; i++) {
				if (clazz.getEnumConstants()[i].toString().equals(value)) {
					e = clazz.getEnumConstants()[i];
					field.set(object, e);
					return;
				}
			}
		}
	}
	
	public void setValue(Object object, Object value) throws IllegalAccessException
	{
		field.setAccessible(true);
		field.set(object, value);
	}
	
	public Object getValueFromResultSet(ResultSet res) throws SQLException
	{
		String alias = fieldAnnotation.name();
		Class<?> clazz = field.getType();
		// A SQL NULL returns null before any type check, so int, long and boolean fields also read
		// as null rather than 0 or false.
		if (null == res.getObject(alias)) 
		{
			return null;
		}
		
		if (clazz.equals(String.class))
		{
			return res.getString(alias);
		}
		else if (clazz.equals(byte[].class)) 
		{
			// Column bytes that are valid Base64 are decoded; others are returned as read.
			byte[] tmp = res.getBytes(alias);
			if (Base64.isBase64(tmp)) 
			{
				tmp = Base64.decodeBase64(tmp);
			}
			
			return tmp;
		}
		else if (clazz.equals(int.class) || clazz.equals(Integer.class))
		{
			// If getInt fails, an empty string column reads as 0 and any other value is rethrown
			// wrapped in SQLException.
			try
			{
				return res.getInt(alias);
			} 
			catch (Exception e)
			{
				Object value = res.getObject(alias);
				if (null == value)
				{
					return 0;
				} 
				else if(value instanceof String && value.toString().isEmpty())
				{
					return 0;
				} 
				else
				{
					throw new SQLException(e);
				}
			}
		}  
		else if (clazz.equals(long.class) || clazz.equals(Long.class))
		{
			// Same fallback as the int case, yielding 0L.
			try
			{
				return res.getLong(alias);
			} 
			catch (Exception e)
			{
				Object value = res.getObject(alias);
				if (null == value)
				{
					return 0L;
				} 
				else if(value instanceof String && value.toString().isEmpty())
				{
					return 0L;
				} 
				else
				{
					throw new SQLException(e);
				}
			}
		} 
		else if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) 
		{
			// Uses the same first-character rule as setValue.
			String data = res.getString(alias);
			
			if (null != data && !data.trim().isEmpty()) 
			{
				String valueStr = data.substring(0, 1);
				if (valueStr.equalsIgnoreCase("Y") || valueStr.equalsIgnoreCase("T")) 
				{
					return true;
				} 
				else 
				{
					try 
					{
						int i = Integer.parseInt(valueStr);
						if (0 < i) {
							return true;
						}
					} 
					catch (NumberFormatException e) 
					{
					}
					
					return false;
				}
			} 
			else 
			{
				return false;
			}
		} 
		else if (clazz.equals(Duration.class)) 
		{
			// Duration values are not mapped
		} 
		else if (clazz.equals(DateTime.class)) 
		{
			return (WFDatetime.parseDateTime(res.getString(alias)));
		}
		else if (clazz.isEnum())
		{
			// Returns null when no enum constant's toString equals the column text; Duration and
			// unlisted types also fall through to null.
			String value = res.getString(alias);
			for (int i = 0; i < clazz.getEnumConstants().length; i++) 
			{
				if (clazz.getEnumConstants()[i].toString().equals(value)) 
				{
					return clazz.getEnumConstants()[i];
				}
			}
		}
		
		return null;
	}
	

	
	public <T> Object getSqlValue(T object) 
	{
		try 
		{
			field.setAccessible(true);
			Object value = field.get(object);
			if (null == value)
			{
				return null;
			}
			else if (value.equals(Boolean.TRUE)) 
			{
				// These encodings read back as true or false through the first-character rule in
				// setValue and getValueFromResultSet.
				if (fieldAnnotation.isB1Boolean()) {
					return "Y";
				} else {
					return "1";
				}
			} 
			else if (value.equals(Boolean.FALSE)) {
				if (fieldAnnotation.isB1Boolean()) {
					return "N";
				} else {
					return "0";
				}
			} 
			else if (value instanceof DateTime) 
			{
				DateTime dt = (DateTime) value;
				
				// truncate the time for B1 Datetime
				if (fieldAnnotation.isB1DateTime()) {
					// Formatting with B1Datetime.dateFormatter and parsing back drops whatever
					// that format does not carry, before the SQL formatter is applied.
					dt = B1Datetime.dateFormatter.parseDateTime(dt
							.toString(B1Datetime.dateFormatter));
				}
				return (dt.toString(WFDatetime.sqlDateTimeFormatter));
			} 
			else if (value instanceof String) 
			{
				// Text longer than maxLength is cut, e.g. maxLength 3 turns "abcdef" into "abc".
				int length = fieldAnnotation.maxLength();
				String tmp = (String) value;
				if (length < tmp.length())
				{
					return tmp.substring(0, length);
				}
				else
				{
					return value;
				}
			} 
			else if (value instanceof byte[]) 
			{
				byte[] valueBytes = (byte[]) value;
				// This Base64 text is what the byte[] read paths decode back into bytes.
				return Base64.encodeBase64String(valueBytes);
			} 
			else if (value.getClass().isEnum()) 
			{
				@SuppressWarnings("rawtypes")
				Enum e = (Enum) value;
				return e.toString();
			}
			else
			{
				// Numbers and other types are returned unchanged.
				return value;
			}

		} 
		catch (Exception e) 
		{
			// Reflection failures are rethrown unchecked, so callers such as FieldCondition need
			// no checked handling.
			throw new RuntimeException(e);
		}
	}
	
	public Object getValue(Object object)
	{
		field.setAccessible(true);
		try 
		{
			return field.get(object);
		} 
		catch (Exception e) 
		{
			// Failures are swallowed, so a null return may mean either a null field or an
			// unreadable one.
			return null;
		} 
	}
}
