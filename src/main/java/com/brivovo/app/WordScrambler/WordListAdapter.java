/*
 * List adapter that keeps its own Vector of strings and overrides add, clear, remove and getCount
 * to work on that Vector rather than the ArrayAdapter's storage. Each row is inflated from
 * rowlayout and its delete icon posts a removal message to the handler given through setHandler. A
 * shared flag lets only one delete click through until the receiver calls setCanDelete(true)
 * again. A list holding just the "empty" sentinel renders as a placeholder row with the delete
 * icon hidden. getTotalHeight measures every row to compute a height for the whole list.
 */
package com.brivovo.app.WordScrambler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovo.WordScrambler.R;

import java.util.Iterator;
import java.util.Vector;

public class WordListAdapter extends ArrayAdapter<String> {
	private static final String STR_EMPTY = "empty";
	private final Context context;
	private final Vector<String> values;
	private int rowHeight;
	private int msgRemove;
	private Handler handler;
	private boolean bCanDelete = true;
	
	public WordListAdapter(Context context, String values[]) {
		super(context, R.layout.rowlayout, values);
		this.context = context;
		// The array is copied element by element; a null array leaves the list empty.
		this.values = new Vector<String>();
		if(values != null){
			for(String v : values)
				this.values.add(v);
		}
	}
	
	/* All the text and images use the same layout structure.*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is never reused.
		View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.textString);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imgDelete);
		DeleteClickListener delListener;
		
		rowHeight = rowView.getHeight();
		
		if(position < values.size()){
			String str = values.get(position);
			delListener = new DeleteClickListener(str, position);
			textView.setText(str);
			imageView.setOnClickListener(delListener);
		}
		
		// The sentinel row shows placeholder text and hides the delete icon, so it cannot be
		// removed by a click.
		if(values.size() == 1 && values.get(0).equals(STR_EMPTY)){
			textView.setText("-- Empty List --");
			imageView.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}
	
	class DeleteClickListener implements View.OnClickListener{
		String str;
		int position;
		
		public DeleteClickListener(String str, int position){
			this.str = str;
			this.position = position;
		}
		
		@Override
		public void onClick(View v){
			// The first click turns deletion off before sending, so further clicks are ignored
			// until re-enabled. setHandler must be called before any click; the message carries
			// msg.what = msgRemove, obj = the row text and arg1 = its position at bind time.
			if(canDelete()){
				setCanDelete(false);
				Message msg = Message.obtain();
				msg.what = msgRemove;
				msg.obj = str;
				msg.arg1 = position;
				handler.sendMessage(msg);
				
			}
		}
	}
	
	@Override
	public void add(String str){
		values.add(str);
	}
	
	@Override
	public void clear(){
		values.removeAllElements();
	}
	
	@Override
	public void remove(String str){
		int count = values.size();
		// Scans from the end and removes only the last matching entry; with no match the list is
		// unchanged.
		while(count > 0){
			count--;
			String temp = values.get(count);
			if(str.equals(temp)){
				values.get(count);
				values.remove(count);
				break;
			}
		}
	}
	
	@Override
	public int getCount(){
		int ret = values.size();
		return ret;
	}
	
	public void setHandler(Handler handler, int msgRemove){
		this.handler = handler;
		this.msgRemove = msgRemove;
	}
	
	/**
	 * Replaces all contents with the given entries through add; the argument must not be null.
	 */
	public void initValues(Vector<String> array){
		values.removeAllElements();
		String str;
		
		if(array.size() > 0)
			for(Iterator<String> iter = array.iterator(); iter.hasNext();){
				str = iter.next();
				add(str);
			}
	}
	
	/**
	 * Measures each row unconstrained and adds 2 px per row, e.g. three rows measuring 40 px give
	 * 126; rowHeight is raised to the tallest row seen.
	 */
	public int getTotalHeight(ListView parent){
		View childView;
		int height = 0, temp;
		
		for(int idx = 0; idx < values.size(); idx ++){
			childView = getView(idx, null, parent);
			childView.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
					android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
			temp = childView.getMeasuredHeight()+2;
			rowHeight = (temp > rowHeight)? temp : rowHeight;
			height += temp;
		}
		return height;
	}
	
	public void initRowHeight(ViewGroup ll){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.rowlayout, ll, false);
		rowHeight = rowView.getHeight();
	}
	
	public void setCanDelete(boolean bEnable){
		this.bCanDelete = bEnable;
	}
	public boolean canDelete(){
		return this.bCanDelete;
	}
}
