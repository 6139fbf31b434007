/*
 * Shows a list of strings as RecyclerView rows inflated from list_item. Each row's text gets the
 * shared typeface from MyApplication, and its text size is set from the screen width through
 * ResizeHelper when the row is created. If a CustomItemClickListener is supplied, tapping a row
 * passes its view and position to it. Without one, this adapter sets no click handlers. Both row
 * creation and binding cast the context's application context to MyApplication, so it must be one.
 */
package mivetec.zanimljivageografija;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mivetec.zanimljivageografija.helpers.ResizeHelper;

public class CustomArrayAdapter
		extends RecyclerView.Adapter<CustomArrayAdapter.CustomViewHolder>{

	private Context mContext;
	/**
	 * Stored by reference, not copied, so changes the caller makes to this list show up here once
	 * the adapter is notified.
	 */
	private ArrayList<String> mObjects;
	/**
	 * Stays null when the two-argument constructor is used, which leaves rows without click
	 * handlers.
	 */
	private CustomItemClickListener mListener;

	public CustomArrayAdapter(@NonNull Context context, ArrayList<String> objects) {
		mContext = context;
		mObjects = objects;
	}

	public CustomArrayAdapter(@NonNull Context context, ArrayList<String> objects,
	                          CustomItemClickListener listener) {
		this(context, objects);
		mListener = listener;
	}

	@NonNull
	@Override
	public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item, parent, false);
		TextView text = view.findViewById(R.id.itemText);
		ResizeHelper.resizeTextViewByWidth((MyApplication)mContext.getApplicationContext(), text);
		return new CustomViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
		MyApplication application = (MyApplication)mContext.getApplicationContext();
		TextView text = holder.itemView.findViewById(R.id.itemText);
		// The position indexes mObjects directly, so it must be below getItemCount.
		text.setText(mObjects.get(position));
		text.setTypeface(application.typeface);

		if(mListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the position passed to this bind call, which the listener can use to
					// look up the same list.
					mListener.onItemClick(v, position);
				}
			});
		}
	}

	@Override
	public int getItemCount() { return mObjects.size(); }


	class CustomViewHolder extends RecyclerView.ViewHolder {

		private int mPosition;

		CustomViewHolder(View itemView) {
			super(itemView);
		}

		public int geItemPosition() { return mPosition; }
		public void setItemPosition(int position) { mPosition = position; }
	}
}
