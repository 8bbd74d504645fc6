/*
 * Array adapter that also tracks which items are selected, matched by equals; remove and clear
 * keep the selection in step with the item list.
 */
package com.tellerel.base.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectableArrayAdapter<T> extends ArrayAdapter<T> {
	
	/**
	 * Holds each selected item at most once, because selectItem skips items already present.
	 */
	private List<T> selectedList = new ArrayList<T>();
	
	public SelectableArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		
	}
	
	public SelectableArrayAdapter(Context context, int resource,
			List<T> objects) {
		super(context, resource, objects);
		
	}
	
	public void selectItem(T item)
	{
		if(!selectedList.contains(item))
		{
			selectedList.add(item);
		}
	}
	
	public void unselectItem(T item)
	{
		if(selectedList.contains(item))
		{
			selectedList.remove(item);
		}
	}
	
	public boolean getIsItemSelected(T item)
	{
		return selectedList.contains(item);
	}
	
	public List<T> getSelected()
	{
		// Returns the live list, so changes made through it alter the selection directly.
		return this.selectedList;
	}
	
	public void clearSelection()
	{
		this.selectedList.clear();
		this.notifyDataSetChanged();
	}
	
	@Override
	public void remove(T object) {
		super.remove(object);
		selectedList.remove(object);
	}
	
	@Override
	public void clear() {
		selectedList.clear();
		super.clear();
	}

}
