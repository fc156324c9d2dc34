package net.dalrezo.android.appbase;

import net.dalrezo.graphics.XorCounter;

public class LevelRecord{
	final LevelScoreStore game;
	private XorCounter count;
	public long timestamp;
	
	public LevelRecord(LevelScoreStore game,int count,long timestamp){
		this.game=game;
		
		this.count=new XorCounter();
		setCount(count);
		
		this.timestamp=timestamp;
	}
	public long getHash(){
		return AppUtils.crc32(game.host.getUserId()+","+game.levelId+","+getCount()+","+timestamp);
	}
	public void setCount(int c){
		count.setValue(c);
	}
	public int getCount(){
		return count.getValue();
	}
}
