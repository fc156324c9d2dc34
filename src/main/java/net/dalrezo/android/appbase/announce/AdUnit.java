/*
 * Holds an ad publisher id and a keyword string; equality and hashing use both fields, so equal
 * units match in hash-based collections.
 */
package net.dalrezo.android.appbase.announce;

public class AdUnit {
	public String publisherId;
	public String keywords;

	public AdUnit(String publisherId, String keywords) {
		this.publisherId = publisherId;
		this.keywords = keywords;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AdUnit)) {
			return false;
		}
		AdUnit other = (AdUnit) obj;
		// Equal when both publisher id and keywords match; null matches null.
		return (publisherId == null ? other.publisherId == null : publisherId.equals(other.publisherId))
			&& (keywords == null ? other.keywords == null : keywords.equals(other.keywords));
	}

	@Override
	public int hashCode() {
		// A null field hashes as 0, consistent with equals treating null as equal to null.
		return (publisherId == null ? 0 : publisherId.hashCode()) * 31
			+ (keywords == null ? 0 : keywords.hashCode());
	}
}
