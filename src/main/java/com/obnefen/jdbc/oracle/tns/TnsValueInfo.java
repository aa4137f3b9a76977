/*
 * Splits one "keyword = value" fragment of a TNS entry into a keyword and a list of values, and
 * offers case-insensitive tests on them. A plain value gives one entry, and a parenthesized value
 * gives one entry per top-level group. getValue, getBoolValue and ValueEquals read only the first
 * value.
 */
package com.obnefen.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsValueInfo
{
	static private String footprint = "$Revision:   1.0.1.0  $";

	String m_keyword = null;
	ArrayList m_values = new ArrayList();

	TnsValueInfo(String valueString)
	{
		// The keyword is the text before the first '=', trimmed.
		int equalsIndex = valueString.indexOf('=');
		m_keyword = valueString.substring(0, equalsIndex).trim();
		valueString =  valueString.substring(equalsIndex+1).trim();
		if (valueString.charAt(0) != '(') 
		{
			m_values.add(valueString);
		}
		else 
		{
			int depth = 0;
			int startIndex = 0;
			// Only depth 1 opens and depth 0 closes a value, so nested groups stay inside it.
			// "(ADDRESS=(HOST=h))(CONNECT_DATA=x)" yields "ADDRESS=(HOST=h)" and "CONNECT_DATA=x";
			// text between groups is dropped.
			for (int i = 0; i < valueString.length(); ++i) 
			{
				char c = valueString.charAt(i);
				switch (c)
				{
				case '(':
					if (++depth == 1)
						startIndex = i+1;
					break;
				case ')':
					if (--depth == 0) {
						String value = valueString.substring(startIndex,i).trim();
						m_values.add(value);
					}
					break;
				}
			}
		}
	}

	public boolean Equals(String value)
	{
		return m_keyword.equalsIgnoreCase(value);
	}

	public String getKeyword() 
	{
		return m_keyword;
	}
	
	public void setKeyword(String keyWord) 
	{
		m_keyword = keyWord;
	}

	public ArrayList getValues()
	{
		return m_values;
	}

	public String getValue()
	{
		return (String) m_values.get(0);
	}

	public boolean getBoolValue()
	{
		String value = (String) m_values.get(0);
		// ON, YES or TRUE in any case give true, and any other text gives false.
		if (value.equalsIgnoreCase("ON") || value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("TRUE"))
				return true;
		else
				return false;
	}

	public boolean ValueEquals(String value)
	{
		return ((String) m_values.get(0)).equalsIgnoreCase(value);
	}

	static String StripParens(String value)
	{
		value = value.trim();
		// The length check leaves a lone "(" unchanged. Only one outer pair is removed.
		if (value.length() > 1 && value.charAt(0) == '(' && value.charAt(value.length()-1) == ')')
		{		  
			value = value.substring(1,value.length()-1);
		}
		return value;
	}
}
