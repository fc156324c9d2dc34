/*
 * One score entry for a level: the score is kept in an XorCounter, next to a timestamp. getHash
 * returns a CRC32 of the user id, level id, score and timestamp joined by commas, for example
 * "u,3,120,5".
 */
package net.dalrezo.android.appbase;

import net.dalrezo.graphics.XorCounter;

public class LevelRecord{
	final LevelScoreStore store;
	private XorCounter score;
	public long timestamp;
	
	public LevelRecord(LevelScoreStore store,int score,long timestamp){
		this.store=store;
		
		this.score=new XorCounter();
		setScore(score);
		
		this.timestamp=timestamp;
	}
	public long getHash(){
		return AppUtils.crc32(store.host.getUserId()+","+store.levelId+","+getScore()+","+timestamp);
	}
	public void setScore(int score){
		this.score.setValue(score);
	}
	public int getScore(){
		return score.getValue();
	}
}
