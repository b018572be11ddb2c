/*
 * Screen for editing the saved stock list. It loads the list from the DAO and shows it in a
 * drag-sort list where rows are reordered by their handle and removed by clicking a view in the
 * row. Each change is written back through the DAO. Drop events move an item within mStocks, the
 * list passed to the adapter, and then persist the whole order. Remove events open a confirmation
 * dialog and delete by stock code only after the user agrees, and leaving the screen sets a result
 * code for the caller.
 */
package com.quadera.ui.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quadera.R;
import com.quadera.adapter.EditStockAdapter;
import com.quadera.bean.UserStockBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.OptionalStockDao;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.view.CustomDlg;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：编辑自选股 
 * 操作方式：拖拽列表item进行排序，点击删除
 *
 */
public class EditStockActivity extends Activity {

	private Button btnFinish;
	private DragSortListView mDslv;
	private DragSortController mController;
	
	private Resources mRes;
	private Context mContext;
	private EditStockAdapter mAdapter;
	private OptionalStockDao mDao;
	private List<UserStockBean> mStocks;

	/**
	 * Settings read once by buildController and initListView: drags start on touch-down, removal
	 * fires on a click, and sorting and removing are both on. Changing these fields after
	 * initListView has no effect.
	 */
	private int dragStartMode = DragSortController.ON_DOWN;
	private boolean removeEnabled = true;
	private int romoveMode = DragSortController.CLICK_REMOVE;
	private boolean sortEnabled = true;
	private boolean dragEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_stock_layout);

		mContext = this;
		mRes = mContext.getResources();
		// initData must run first, since initListView hands mAdapter to the list.
		initData();
		initView();
	}

	private void initData() {
		mStocks = new ArrayList<UserStockBean>();
		mDao = new OptionalStockImpl(mContext);
		mStocks = mDao.getNameCodeFromDB();
		mAdapter = new EditStockAdapter(mContext, mStocks);
		// The same listener is also set on the list, so a remove from either source goes through
		// deleteHint's confirmation.
		mAdapter.setRemoveListener(onRemove);
	}

	private void initView() {
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initListView();
	}

	private void initListView(){
		mDslv = (DragSortListView) findViewById(R.id.dslv);
		mDslv.setAdapter(mAdapter);
		
		// One controller serves as both float-view manager and touch listener, so it both draws
		// the dragged row and turns touches into drags and removals.
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);
	}
	
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		// In click-remove mode, a click on this view inside a row triggers removal, which reaches
		// onRemove.
		controller.setClickRemoveId(R.id.btn_dlg_confirm);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(romoveMode);
		return controller;
	}

	/**
	 * 处理返回键，作为目标页面与调用页面关闭的交互处理
	 */
	@Override
	public void onBackPressed() {

		// The intent is empty; the caller learns only from the result code that editing finished.
		Intent i = new Intent();
		// 返回自选股页面的结果码
		setResult(Constant.RC_STOCK_EDIT, i);

		finish();
		super.onBackPressed();
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Equal indexes mean the row went back in place, so nothing is reordered or saved.
			if (from != to) {
				UserStockBean item = mAdapter.getItem(from);
				// Example: [A, B, C] with from 0 and to 2: removing A gives [B, C], and inserting
				// at 2 gives [B, C, A]. The full list is then written, so the stored order follows
				// it.
				mStocks.remove(item);
				mStocks.add(to, item);
				
				//修改后将最新顺序更新至数据库
				mDao.updateOrderFromDB(mStocks);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			deleteHint(which);
		}
	};

	/**
	 * 删除自选股提示，通过which唯一标识从数据库删除
	 * 
	 * @param which 自选股数据下标
	 */
	private void deleteHint(final int which) {
		CustomDlg view = new CustomDlg(mContext);
		view.setViewText(mRes.getString(R.string.dialog_title));
		
		view.setOnCustomDlgCallback(new CustomDlg.OnCustomDlgCallback() {
			@Override
			public void customDlgYes() {
				// The row is read when the user confirms, not when the dialog opens, and a which
				// outside mStocks makes get throw.
				UserStockBean info = mStocks.get(which);
				mStocks.remove(info);
				//根据CODE在数据库唯一标识删除
				mDao.deleteStockFromDB(info.getCode());
				mAdapter.notifyDataSetChanged();
			}

			// Declining leaves both the list and the database unchanged.
			@Override
			public void customDlgNo() {
			}
		});
		
		// A centered, wrap-content window in the delete dialog style holds the custom view.
		Dialog dlg = new Dialog(mContext, R.style.dialog_delete_optional);
		Window dlgWindow = dlg.getWindow();
		WindowManager.LayoutParams lp = dlgWindow.getAttributes();
		dlgWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlgWindow.setAttributes(lp);

		view.setViewDlg(dlg);
		dlg.setContentView(view);
		dlg.show();
	}

	public DragSortController getController() {
		return mController;
	}

}
