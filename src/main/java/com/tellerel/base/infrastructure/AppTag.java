/*
 * Holds campaign-style tag strings: source, medium, term, content, campaign, split and a custom
 * tag. Only the split has a setter, so the other fields stay at their initial null in this class.
 */
package com.tellerel.base.infrastructure;

public class AppTag {

	private String __split;
	private String __campaign;
	private String __content;
	private String __medium;
	private String __term;
	private String __source;
	private String __customTag;
	
	public String getCustomTag()
	{
		return __customTag;
	}
	
	public String getSource()
	{
		return __source;
	}
	
	public String getTerm()
	{
		return __term;
	}
	
	public String getMedium()
	{
		return __medium;
	}
	
	public String getContent()
	{
		return __content;
	}
	
	public String getCampaign()
	{
		return __campaign;
	}
	
	public String getSplit()
	{
		return __split;
	}
	
	public void setSplit(String value)
	{
		__split = value;
	}
}
