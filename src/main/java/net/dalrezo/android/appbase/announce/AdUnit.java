package net.dalrezo.android.appbase.announce;

public class AdUnit {
	public String publisherId;
	public String keywords;

	public AdUnit(String pid, String key) {
		publisherId = pid;
		keywords = key;
	}

	@Override
	public boolean equals(Object obj) {
		AdUnit other = (AdUnit) obj;
		// Equal when both publisher id and keywords match.
		return publisherId.equals(other.publisherId) && keywords.equals(other.keywords);
	}
}
