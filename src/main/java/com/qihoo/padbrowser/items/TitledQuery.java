package com.qihoo.padbrowser.items;

/**
 * The Class TitledQuery.
 */
public class TitledQuery {

	/** The level. */
	private int level = -1;

	/** The url. */
	private String url = "";

	/** The title. */
	private String title = "";

	/** The query. */
	private String query = "";

	/** The source. */
	private String source = "";

	/** The extra. */
	private String extra = "";

	/** The category. */
	private String category = "";

	/**
	 * Every string field starts as "" rather than null, so getters return "" until a setter stores
	 * another value, null included.
	 */
	private String summary = "";
	private String tag = "";

	/**
	 * Gets the summary.
	 * 
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * Sets the level.
	 * 
	 * @param level
	 *            the new level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Sets the summary.
	 * 
	 * @param summary
	 *            the new summary
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Gets the tag.
	 * 
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Sets the tag.
	 * 
	 * @param tag
	 *            the new tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Leaves level at -1 and every string empty.
	 */
	public TitledQuery() {

	}

	/**
	 * Instantiates a new titled query.
	 * 
	 * @param level
	 *            the level
	 */
	public TitledQuery(int level) {
		// Only level is set. All strings stay empty.
		super();
		this.level = level;
	}

	/**
	 * Gets the url.
	 * 
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the url.
	 * 
	 * @param url
	 *            the new url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets the query.
	 * 
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Sets the query.
	 * 
	 * @param query
	 *            the new query
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Gets the source.
	 * 
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Sets the source.
	 * 
	 * @param source
	 *            the new source
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Instantiates a new titled query.
	 * 
	 * @param url
	 *            the url
	 * @param category
	 *            the category
	 * @param query
	 *            the query
	 * @param title
	 *            the title
	 * @param source
	 *            the source
	 */
	public TitledQuery(String url, String category, String query, String title,
			String source) {
		// level stays -1 with this constructor, and extra, summary and tag stay empty.
		super();
		this.url = url;
		this.category = category;
		this.query = query;
		this.title = title;
		this.source = source;
	}

	/**
	 * Gets the category.
	 * 
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the extra.
	 * 
	 * @param extra
	 *            the new extra
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	

	/**
	 * Gets the level.
	 * 
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Sets the category.
	 * 
	 * @param category
	 *            the new category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Describe.
	 * 
	 * @return the string
	 */
	public final String describe() {
		// Produces two lines. For example, query "news" and title "Top" give "Q=news\nT=Top". A
		// null field prints as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("Q=");
		sb.append(query);
		sb.append("\n");
		sb.append("T=");
		sb.append(title);
		return sb.toString();
	}
}
