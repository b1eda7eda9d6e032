/*
 * Dialog offering two ways to add a blocked number. A tap on either option dismisses it and
 * reports 1 for the contact option or 2 for the number option to the callback given at
 * construction.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;

public class BlockedPrompt extends Dialog
{
	public BlockListView blockListView;
	private LinearLayout contactOption;
	private LinearLayout numberOption;
	private OnRecentCallCallBack callback;

	/**
	 * Only the values 1 and 2 are ever passed to this callback.
	 */
	public interface OnRecentCallCallBack
	{
		void onOptionSelected(int position);
	}


	public BlockedPrompt(BlockListView blockListView,OnRecentCallCallBack callback)   {
		super(blockListView);
		this.blockListView = blockListView;
		this.callback = callback;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q);
		contactOption = findViewById(R.id.p0);
		numberOption = findViewById(R.id.k1);
		contactOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the caller opens the next dialog or picker
				// with this one already gone.
				dismiss();
				callback.onOptionSelected(1);
			}
		});
		numberOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.onOptionSelected(2);
			}
		});
	}
}
