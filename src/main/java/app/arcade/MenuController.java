/*
 * Builds the menu screen: onCreate rebuilds the renderer's item list and adds one button per entry
 * to the view group looked up by resource key 131072. A click stores the entry's item id as the
 * current level, selects it in the renderer and switches to the host game.
 */
package app.arcade;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.dalrezo.android.appbase.AdActivityBase;
import net.dalrezo.graphics.ItemList;
import net.dalrezo.graphics.ListEntry;
import net.dalrezo.graphics.RenderContext;

/**
 * The menu: one button per entry of the item list; a click selects the entry and shows the game.
 */
public class MenuController extends AdActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setViewLayout(R.layout.menu);
		ItemList items = this.getSettings().getRenderer().getItemList();
		// Rebuilt before reading, so the buttons match the current entries.
		items.rebuild();
		ViewGroup title = (ViewGroup)this.findView(this.getSettings().getResourceId(131072));
		for (Object o : items.getEntries())
		{
			// Final so each click listener keeps its own loop entry.
			final ListEntry entry = (ListEntry)o;
			Button button = new Button(this.getContext());
			button.setText(entry.getTitle());
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					select(entry.getItem().getId());
				}
			});
			title.addView(button);
		}
	}

	/** Starts the entry's game in the host controller. */
	void select(int id)
	{
		this.getSettings().setCurrentLevelId(id);
		RenderContext renderer = this.getSettings().getRenderer();
		renderer.selectItem(id);
		// The host is the game passed in through MainActivityBase.setHost; the switch pauses this
		// menu before that game is shown.
		this.getActivity().setCurrentController(this.getHost());
	}

	@Override
	protected ViewGroup getSideContainer()
	{
		return (ViewGroup)this.findView(R.id.side_container);
	}

	@Override
	protected ViewGroup getBottomContainer()
	{
		return (ViewGroup)this.findView(R.id.bottom_container);
	}
}
