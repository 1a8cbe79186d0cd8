/*
 * A record for one stored URL entry: its root domain, url, title, logo details, creation time and
 * status. Both copy and clone return a field-by-field shallow copy made by Object.clone; the
 * string fields are shared between the two objects. toString lists id, url, title and the three
 * logo fields.
 */
package com.qihoo.padbrowser.navigation;

/**
 * Url信息
 */
public class UrlInfo implements Cloneable{
    public int id;
	public String rootDomain;
	public String logoUrl;
	public String logoMd5;
	public String logoPath;
	public String url;
	public String title;
	public long createdTime;
	public int status;
	
	public UrlInfo copy(){
		UrlInfo u = null;
		try {
			u = (UrlInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return u;
	}

    @Override
    public Object clone() {
        return copy();
    }
    
    @Override
    public String toString() {
        return String.format("UrlInfo[id=%s, url=%s, title=%s, logoPath=%s, logoUrl=%s, logoImageMd5=%s]",
            Integer.toString(id), url, title, logoPath, logoUrl, logoMd5);
    }
}
