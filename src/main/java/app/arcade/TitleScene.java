package app.arcade;

import java.util.ArrayList;

import net.dalrezo.graphics.ItemList;
import net.dalrezo.graphics.RenderContext;

public class TitleScene extends ItemList
{
	public TitleScene(RenderContext context)
	{
		super(context);
	}

	@Override
	protected void populateItems(ArrayList items)
	{
		items.add(this.createItem(1));
	}

	@Override
	public void onItemSelected(int resId)
	{
		// Every selection attaches a new GameScene; the id is not used.
		RenderContext context = this.getContext();
        
		// GameScene を呼び出す
		context.attachModule(new GameScene(context));
	}
}
