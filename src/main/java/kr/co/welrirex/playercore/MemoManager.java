/*
 * Drives the memo, highlight and search popups that sit over a text view rendered by CoreLib.
 * init() inflates three layouts (a selected-text popup, a memo editor and a shared memo/search
 * list) plus a dim backdrop, sizes them through ViewLayout and wires their buttons. The host calls
 * showSelectedTextPart, clearSelectedTextPart, isSelectedMemo and setOrientation as the selection
 * or screen changes. Button handlers read the selection from mTopLayout's support info and call
 * static CoreLib methods to highlight, store memos, search and jump. listMode chooses whether the
 * adapter shows memoList or searchList, and the dim is shown with each dialog and hidden again
 * when it closes.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import kr.co.garsatix.donghwahero.ViewLayout;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MemoManager
{
	private Activity mActivity;
	/**
	 * Host layout: every overlay is added to it, resource ids are resolved through its Resources,
	 * and its GL view's mWidth and mHeight feed each layout call.
	 */
	private MTopLayout mTopLayout;

	/**
	 * Selected-text popup with five layers (main, highlight, highlight sub-list, memo, search),
	 * one shown at a time; init does not add it to the host, showSelectedTextPart does on first
	 * use.
	 */
	View selectedTextView;
	/**
	 * Memo editor, added in init and hidden until memo_btn_1 or isSelectedMemo shows it.
	 */
	View dialogMemoView;
	/**
	 * One list view shared by the memo list and search results; listMode decides which list it
	 * shows.
	 */
	View allListView;
	/**
	 * Backdrop shown under the memo editor and the list, and hidden whenever either is closed.
	 */
	private ImageView dim;

	InputMethodManager imm;

	/**
	 * Memo text copied from the support info by isSelectedMemo; clearMemoEditText resets it to "".
	 */
	String strSelectedMemo;

	/**
	 * True while the list shows memoList, false while it shows searchList; the adapter, its header
	 * and the row buttons all branch on it.
	 */
	boolean listMode = true;

	/**
	 * Refilled from CoreLib.getMemos/getMemoListData each time the memo list is opened or a row is
	 * deleted.
	 */
	ArrayList<ListData> memoList = new ArrayList<ListData>();
	ListView listview;
	allListAdapter listAdapter;

	/**
	 * Refilled from CoreLib.search/getSearchListData when a search is run from the popup or from
	 * the list's own box.
	 */
	ArrayList<ListData> searchList = new ArrayList<ListData>();
	/**
	 * Keyword of the latest search; getView uses its length to cut and mark the snippet of each
	 * hit.
	 */
	String searchingKeyword;

	/**
	 * Set only by setOrientation (true in case 0, false in case 1); until then the portrait sizes
	 * are used by showSelectedTextPart and isSelectedMemo.
	 */
	boolean isOrientationHor = false;

	/**
	 * Only stores references; init must run before any other method, because every view field
	 * stays null until then.
	 */
	public MemoManager(Activity activity, MTopLayout topLayout)
	{
		mActivity = activity;
		mTopLayout = topLayout;
	}

	/**
	 * Layouts and ids are looked up by name with getIdentifier against the activity's package, so
	 * a renamed resource makes findViewById return null.
	 */
	private Resources getResources()
	{
		return mTopLayout.getResources();
	}

	private void addView(View view)
	{
		mTopLayout.addView(view);
	}

	/**
	 * These four helpers forward to static MTopLayout methods and are only used to pass screen and
	 * content sizes to ViewLayout.
	 */
	private double getDisplayHeight()
	{
		return MTopLayout.getDisplayHeight();
	}

	private double getDisplayWidth()
	{
		return MTopLayout.getDisplayWidth();
	}

	private double getContentWidth()
	{
		return MTopLayout.getContentWidth();
	}

	private double getContentHeight()
	{
		return MTopLayout.getContentHeight();
	}

	public ImageView getDim()
	{
		return dim;
	}

	public void setDim(ImageView dim)
	{
		this.dim = dim;
	}

	/**
	 * Builds every overlay in a fixed order: each view's layout and events are set right after it
	 * is inflated, and the list adapter is attached last, once allListView exists.
	 */
	public void init()
	{
		// Partly transparent black view covering the whole host; it is added before the editor and
		// the list, so in the default child order those are drawn over it.
		dim = new ImageView(mActivity);
		dim.setBackgroundColor(0x99000000);
		dim.setLayoutParams(new MTopLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
		dim.setVisibility(View.GONE);
		addView(dim);

		// Kept for showing the keyboard in isSelectedMemo and hiding it in clearMemoEditText.
		imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and not added here; showSelectedTextPart adds it on its first
		// call.
		selectedTextView = inflater.inflate(getResources().getIdentifier("ntv_selectedtextview", "layout", mActivity.getPackageName()), null);

		setSelectedTextViewLayout();

		setSelectedTextViewEvent();

		dialogMemoView = inflater.inflate(getResources().getIdentifier("ntv_dialogmemo", "layout", mActivity.getPackageName()), null);

		// Added before its layout params are set, so setDialogMemoViewLayout replaces whatever
		// params addView gave it.
		addView(dialogMemoView);
		dialogMemoView.setVisibility(View.GONE);

		setDialogMemoViewLayout();

		setDialogMemoViewEvent();

		allListView = inflater.inflate(getResources().getIdentifier("ntv_listview", "layout", mActivity.getPackageName()), null);
		addView(allListView);
		allListView.setVisibility(View.GONE);

		setAllListViewLayout();

		setAllListViewEvent();

		// Must follow the inflation of allListView, since the list is found inside it; the adapter
		// then reads memoList or searchList on demand.
		listview = (ListView)allListView.findViewById(getResources().getIdentifier("ntv_listview_list", "id", mActivity.getPackageName()));
		listAdapter = new allListAdapter();

		Log.i("test", "" + listview);
		Log.i("test", "" + listAdapter);

		listview.setAdapter(listAdapter);

	}

	/**
	 * Gives each popup part a fixed size and position through ViewLayout; the layers get only 18
	 * in the last argument, and the search layer is also given 430 by 56.
	 */
	private void setSelectedTextViewLayout()
	{
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_main", "id", mActivity.getPackageName())), ViewLayout.NONE, ViewLayout.NONE, ViewLayout.NONE, 18);

		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight", "id", mActivity.getPackageName())), ViewLayout.NONE, ViewLayout.NONE, ViewLayout.NONE, 18);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight_sub_list", "id", mActivity.getPackageName())), ViewLayout.NONE, ViewLayout.NONE, ViewLayout.NONE, 18);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_memo", "id", mActivity.getPackageName())), ViewLayout.NONE, ViewLayout.NONE, ViewLayout.NONE, 18);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_search", "id", mActivity.getPackageName())), 430, 56, ViewLayout.NONE, 18);

		// All five main buttons get 86 by 56, and their next argument steps NONE, 86, 172, 258,
		// 344, multiples of 86; five of them span 430, the popup width used in
		// showSelectedTextPart.
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1", "id", mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_2", "id", mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_3", "id", mActivity.getPackageName())), 86, 56, 172, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_4", "id", mActivity.getPackageName())), 86, 56, 258, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_5", "id", mActivity.getPackageName())), 86, 56, 344, ViewLayout.NONE);

		// The two highlight buttons and the five colour buttons below repeat the same 86-wide
		// steps.
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1", "id", mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_2", "id", mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);

		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_1", "id", mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_2", "id", mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_3", "id", mActivity.getPackageName())), 86, 56, 172, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_4", "id", mActivity.getPackageName())), 86, 56, 258, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_5", "id", mActivity.getPackageName())), 86, 56, 344, ViewLayout.NONE);

		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_memo_btn_1", "id", mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_memo_btn_2", "id", mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);

		// The search box background is 304 by 40 and the text field 264 by 40, with the field's
		// offset 20 more than the background's (27 against 7).
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext_background", "id", mActivity.getPackageName())), 304, 40, 7, 7);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName())), 264, 40, 27, 7);

		((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).setTextSize(12.0F * ViewLayout.getHeightRate());
		((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).setSingleLine(true);

		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_1", "id", mActivity.getPackageName())), 38, 30, 265, 13);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_2", "id", mActivity.getPackageName())), 48, 40, 316, 6);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_3", "id", mActivity.getPackageName())), 48, 40, 364, 6);

		// The two arrows share one size and differ only in the last argument, NONE against 72.
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_arrow_up", "id", mActivity.getPackageName())), 27, 18, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_arrow_down", "id", mActivity.getPackageName())), 27, 18, ViewLayout.NONE, 72);
	}

	/**
	 * Wires the popup's buttons; the main buttons swap layers, and the action buttons act through
	 * CoreLib and then hide the popup.
	 */
	private void setSelectedTextViewEvent()
	{
		// Leaves the main layer for the highlight layer; clearSelectedTextPart restores the main
		// layer before the next selection.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_main", "id", mActivity.getPackageName())).setVisibility(View.GONE);
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
			}
		});

		// Leaves the main layer for the memo layer, whose two buttons open the editor or the memo
		// list.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_2", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_main", "id", mActivity.getPackageName())).setVisibility(View.GONE);
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_memo", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
			}
		});

		// Copies the selected text from the support info to the clipboard, hides the popup and
		// clears the selection in the core.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_3", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(mTopLayout.getSupportInfo().strSelectedTextPart);

				selectedTextView.setVisibility(View.GONE);

				CoreLib.clearTextSelect();
			}
		});

		// Switches to the search layer and fills its box with the selected text, so searching the
		// selection needs no typing.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_4", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_main", "id", mActivity.getPackageName())).setVisibility(View.GONE);
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_search", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);

				((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).setText(mTopLayout.getSupportInfo().strSelectedTextPart);
			}
		});

		// Sends the selected text as the "query" extra of a web search intent; any exception from
		// startActivity, such as no activity handling the action, is swallowed and nothing is
		// shown.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_5", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent = new Intent("android.intent.action.WEB_SEARCH");
					intent.putExtra("query", mTopLayout.getSupportInfo().strSelectedTextPart);
					mActivity.startActivity(intent);
				}
				catch (Exception e)
				{

				}
			}
		});

		// Opens the sub-list of highlight choices.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight", "id", mActivity.getPackageName())).setVisibility(View.GONE);
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight_sub_list", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
			}
		});

		// Removes the highlight through CoreLib and closes the popup.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_2", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CoreLib.removeHighlight();
				selectedTextView.setVisibility(View.GONE);
			}
		});

		// The five colour buttons each pass their own fixed four values to CoreLib.setHighlight
		// and then close the popup.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_1", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CoreLib.setHighlight(255, 0, 28, 255);
				selectedTextView.setVisibility(View.GONE);
			}
		});

		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_2", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CoreLib.setHighlight(251, 149, 40, 255);
				selectedTextView.setVisibility(View.GONE);
			}
		});

		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_3", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CoreLib.setHighlight(254, 232, 99, 255);
				selectedTextView.setVisibility(View.GONE);
			}
		});

		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_4", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CoreLib.setHighlight(139, 230, 252, 255);
				selectedTextView.setVisibility(View.GONE);
			}
		});

		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_5", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CoreLib.setHighlight(139, 252, 168, 255);
				selectedTextView.setVisibility(View.GONE);
			}
		});

		// Hides the popup and opens an empty memo editor over the dim; the core's temporary memo
		// is cleared so the editor starts from nothing.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_memo_btn_1", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedTextView.setVisibility(View.GONE);
				dialogMemoView.setVisibility(View.VISIBLE);

				dim.setVisibility(View.VISIBLE);

				CoreLib.clearTempMemo();
			}
		});

		// Reloads every memo from the core and opens the list in memo mode.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_memo_btn_2", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing first makes the list match the core exactly; without it each opening
				// would append a second copy of every memo.
				memoList.clear();
				listMode = true;

				int memosEA = CoreLib.getMemos();

				Log.i("test", "memolist Ea : " + memosEA);

				// getMemos returns the count, and getMemoListData fills one ListData per index
				// from 0 to count-1; a count of 0 leaves the list empty.
				for (int i = 0; i < memosEA; i++)
				{
					ListData ld = new ListData();
					ld = CoreLib.getMemoListData(ld, i);

					Log.i("test", "memoListData number : " + i);
					Log.i("test", "memoListData tv1 : " + ld.tv1);
					Log.i("test", "memoListData tv2 : " + ld.tv2);
					Log.i("test", "memoListData tv3 : " + ld.tv3);

					memoList.add(ld);
				}

				// Must follow the refill; the adapter then calls getCount, which also switches the
				// list header to the memo title.
				listAdapter.notifyDataSetChanged();

				allListView.setVisibility(View.VISIBLE);

				dim.setVisibility(View.VISIBLE);

				selectedTextView.setVisibility(View.GONE);
			}
		});

		// Runs a search with the popup's keyword and opens the list in search mode.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_1", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listMode = false;
				searchList.clear();

				searchingKeyword = ((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText().toString();

				// search returns the number of hits, and getSearchListData then reads hits 0 to
				// count-1.
				int searchEA = CoreLib.search(searchingKeyword);

				Log.i("test", "searchlist Ea : " + searchEA);

				for (int i = 0; i < searchEA; i++)
				{
					ListData ld = new ListData();
					ld = CoreLib.getSearchListData(ld, i);

					Log.i("test", "searchListData number : " + i);
					Log.i("test", "searchListData tv4 : " + ld.tv4);
					Log.i("test", "searchListData tv5 : " + ld.tv5);

					searchList.add(ld);
				}

				((EditText)allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).setText(((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText().toString());

				listAdapter.notifyDataSetChanged();

				allListView.setVisibility(View.VISIBLE);

				dim.setVisibility(View.VISIBLE);

				selectedTextView.setVisibility(View.GONE);
			}
		});

		// Searches again before moving, so the core has results for the current text, then moves
		// with false and the keyword length.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_2", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchingKeyword = ((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText().toString();

				int searchEA = CoreLib.search(searchingKeyword);

				Log.i("test", "searchlist Ea : " + searchEA);

				CoreLib.moveToSearch(false, searchingKeyword.length());
			}
		});

		// Same as the button before, but passes true to moveToSearch and takes the length from the
		// field instead of searchingKeyword.
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_3", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchingKeyword = ((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText().toString();

				int searchEA = CoreLib.search(searchingKeyword);

				Log.i("test", "searchlist Ea : " + searchEA);

				CoreLib.moveToSearch(true, ((EditText)selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText().length());
			}
		});
	}

	/**
	 * Sizes the editor with the portrait values 614 by 771; setOrientation and the show methods
	 * later swap in the landscape ones.
	 */
	private void setDialogMemoViewLayout()
	{
		// getLayoutParam builds params for the whole view from its size and the GL view's width
		// and height, where setLayoutParam sets them on a child.
		dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));

		ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_top", "id", mActivity.getPackageName())), 614, 80, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName())), 514, 571, 50, 110);

		((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).setTextSize(12.0F * ViewLayout.getHeightRate());
		((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).setSingleLine(true);

		ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())), 614, 691, ViewLayout.NONE, 80);
		ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_btn_save", "id", mActivity.getPackageName())), 68, 31, 40, 35);
		ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_btn_close", "id", mActivity.getPackageName())), 68, 31, 503, 35);
	}

	/**
	 * Both editor buttons end in clearMemoEditText, so either one empties the field, hides the
	 * keyboard, the editor and the dim.
	 */
	private void setDialogMemoViewEvent()
	{
		dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_btn_save", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty field on save deletes the memo in the core instead of storing an empty
				// one; any other text replaces it with setMemo.
				if (((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).getText().toString().contentEquals(""))
					CoreLib.deleteMemo();
				else
					CoreLib.setMemo(((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).getText().toString());

				clearMemoEditText();
			}
		});

		// Closing without text deletes the memo as well; closing with text leaves the stored memo
		// as it was and discards the edit.
		dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_btn_close", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).getText().toString().contentEquals(""))
					CoreLib.deleteMemo();

				clearMemoEditText();
			}
		});
	}

	/**
	 * Resets and closes the editor; the save and close buttons call it after they have read the
	 * text.
	 */
	public void clearMemoEditText()
	{
		((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).setText("");
		strSelectedMemo = "";

		// The window token is taken while the editor is still visible, before the next lines hide
		// it.
		imm.hideSoftInputFromWindow(dialogMemoView.getWindowToken(), 0);

		dialogMemoView.setVisibility(View.GONE);

		dim.setVisibility(View.GONE);
	}

	/**
	 * Sizes the list for portrait, 640 by 960; its header holds the memo title, the search title,
	 * the search row and the close button.
	 */
	private void setAllListViewLayout()
	{
		Log.i("test", "alllistview call");

		allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));

		Log.i("test", "alllistview end");

		// Memo title and search title sit at the same vertical offset (23); getCount shows only
		// one of them.
		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_top_memo", "id", mActivity.getPackageName())), 86, 25, 277, 23);

		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search", "id", mActivity.getPackageName())), 86, 25, 43, 23);
		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_layout", "id", mActivity.getPackageName())), 438, 37, 149, 19);

		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext_background", "id", mActivity.getPackageName())), 379, 37, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id", mActivity.getPackageName())), 270, 37, 25, ViewLayout.NONE);

		((EditText)allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).setTextSize(12.0F * ViewLayout.getHeightRate());
		((EditText)allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).setSingleLine(true);

		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_btn_search", "id", mActivity.getPackageName())), 59, 37, 320, ViewLayout.NONE);

		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_top_btn_close", "id", mActivity.getPackageName())), 66, 35, 551, 23);

		// Only the list's offset is set here (18 and 68); its size comes from setOrientation.
		ViewLayout.setLayoutParam(mActivity, allListView.findViewById(getResources().getIdentifier("ntv_listview_list", "id", mActivity.getPackageName())), ViewLayout.NONE, ViewLayout.NONE, 18, 68);
	}

	/**
	 * Wires the list's own search and close buttons.
	 */
	private void setAllListViewEvent()
	{
		// Same search flow as the popup's search button, except that the list is already open and
		// keeps its box text.
		allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_btn_search", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listMode = false;
				searchList.clear();

				searchingKeyword = ((EditText)allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).getText().toString();

				int searchEA = CoreLib.search(searchingKeyword);

				Log.i("test", "searchlist Ea : " + searchEA);

				for (int i = 0; i < searchEA; i++)
				{
					ListData ld = new ListData();
					ld = CoreLib.getSearchListData(ld, i);

					Log.i("test", "searchListData number : " + i);
					Log.i("test", "searchListData tv4 : " + ld.tv4);
					Log.i("test", "searchListData tv5 : " + ld.tv5);

					searchList.add(ld);
				}

				// After the refill the adapter shows searchList, since listMode is now false.
				listAdapter.notifyDataSetChanged();

				Log.i("test", "listview height : " + listview.getHeight());
			}
		});

		// Closing only hides the list and the dim; memoList and searchList keep their items until
		// the next refill.
		allListView.findViewById(getResources().getIdentifier("ntv_listview_top_btn_close", "id", mActivity.getPackageName())).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				allListView.setVisibility(View.GONE);

				dim.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Adapter over memoList or searchList chosen by listMode; it also sets the header, so the
	 * header follows the data each time the list queries the count.
	 */
	public class allListAdapter extends BaseAdapter
	{
		/**
		 * Rewritten by each getView call, which first inflates a row or reads it back from the
		 * row's tag.
		 */
		private ViewHolder holder;

		class ViewHolder
		{
			TextView tv1;
			TextView tv2;
			ImageView move;
			ImageView delete;
		}

		/**
		 * Besides returning the size of the active list, it shows the memo title in memo mode and
		 * the search title and row in search mode.
		 */
		@Override
		public int getCount()
		{
			int result = 0;

			if (listMode)
			{
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_memo", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);

				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search", "id", mActivity.getPackageName())).setVisibility(View.GONE);
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_layout", "id", mActivity.getPackageName())).setVisibility(View.GONE);

				result = memoList.size();
			}
			else
			{
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_memo", "id", mActivity.getPackageName())).setVisibility(View.GONE);

				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_layout", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);

				result = searchList.size();
			}

			return result;
		}

		/**
		 * Returns the position itself; rows read their data from memoList or searchList directly.
		 */
		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Fills one row: its number, then the memo's tv1 text in memo mode or a marked snippet of
		 * the hit in search mode, plus move and delete buttons.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// A new row gets a holder stored as its tag and is sized once through
			// applyListRowResolution; a reused row takes its holder back from the tag.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(getResources().getIdentifier("ntv_listview_row", "layout", mActivity.getPackageName()), null);

				holder = new ViewHolder();
				holder.tv1 = (TextView)v.findViewById(getResources().getIdentifier("ntv_listview_row_textview_1", "id", mActivity.getPackageName()));
				holder.tv2 = (TextView)v.findViewById(getResources().getIdentifier("ntv_listview_row_textview_2", "id", mActivity.getPackageName()));
				holder.move = (ImageView)v.findViewById(getResources().getIdentifier("ntv_listview_row_btn_move", "id", mActivity.getPackageName()));
				holder.delete = (ImageView)v.findViewById(getResources().getIdentifier("ntv_listview_row_btn_delete", "id", mActivity.getPackageName()));

				v.setTag(holder);

				applyListRowResolution(holder);
			}
			else
				holder = (ViewHolder)v.getTag();

			ListData item = null;

			try
			{
				// An index outside the current list leaves item null, and the row then shows
				// placeholder text instead of failing.
				if (listMode == true)
				{
					item = memoList.get(position);
					holder.delete.setVisibility(View.VISIBLE);
				}
				else
				{
					item = searchList.get(position);
					holder.delete.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{

			}

			Log.i("test", "listview Pos : " + position);

			if (item != null)
			{
				if (listMode == true)
				{
					// Rows are numbered from 1, so position 0 shows "1".
					holder.tv1.setText(((position + 1)) + "");
					holder.tv2.setText(item.tv1);
				}
				else
				{
					holder.tv1.setText(((position + 1)) + "");

					// The snippet math uses the length of searchingKeyword, the keyword the hits
					// belong to, even after the list's own search box has been edited.
					int searchTextLength = searchingKeyword.length();
					int searchTextObjLength = item.tv4.length();
					int startIndex = 0;
					int endIndex = 0;

					// Cut out a snippet with about 7 characters of context on each side of the hit
					if (item.tv5 < 7)
					{
						startIndex = 0;
						endIndex = item.tv5 + searchTextLength + 7;
					}
					else
					{
						// With tv4 40 long, a 3-letter keyword and tv5 = 20, 20 + 3 + 7 = 30 is
						// not past 40, so the snippet runs from 13 to 30.
						if (item.tv5 + searchTextLength + 7 > searchTextObjLength)
						{
							// Near the end, with the same text and tv5 = 35, 35 + 10 > 40, so the
							// snippet is taken from the end: start 40 - 3 - 14 = 23, end 40.
							startIndex = searchTextObjLength - searchTextLength - 14;
							endIndex = searchTextObjLength;
						}
						else
						{
							startIndex = item.tv5 - 7;
							endIndex = item.tv5 + searchTextLength + 7;
						}
					}

					// Both ends are clamped to the text, e.g. tv5 = 4 in a 10-character text gives
					// end 14, cut back to 10.
					if (endIndex > item.tv4.length())
					{
						endIndex = item.tv4.length();
					}

					if (startIndex < 0)
					{
						startIndex = 0;
					}

					Log.i("test", startIndex + " / " + endIndex);

					String before, after, sub, str;
					// startTag ends up holding the opening tag, the keyword and the closing tag,
					// and it replaces the hit in the snippet.
					String startTag = "<font color=\"#ff0000\">";
					String endTag = "</font>";
					int start_index;
					int end_index;

					// The shown hit is the keyword as it was typed, not the characters taken from
					// tv4.
					startTag += searchingKeyword;
					startTag += endTag;

					str = item.tv4.substring(startIndex, endIndex);

					// Only the hit itself is wrapped, found by its place and not by its text, so a
					// hit that differs in case is wrapped too; other repeats of the keyword stay
					// plain.
					start_index = item.tv5 - startIndex;
					// start_index is the hit's place inside the snippet, e.g. 20 - 13 = 7;
					// end_index is its last character, 7 + 3 - 1 = 9.
					end_index = start_index + searchingKeyword.length() - 1;
					// before is snippet[0..7) and after is snippet from 10 on, so the three hit
					// characters are left out and replaced by the tagged keyword.
					before = str.substring(0, start_index);
					after = str.substring(end_index + 1, str.length());

					sub = before + startTag + after;

					// The string is parsed as HTML so the font tag colours the hit.
					holder.tv2.setText(Html.fromHtml(sub));
				}
			}
			else
			{
				// Shown when the position had no item in the active list.
				holder.tv1.setText("temp");
				holder.tv2.setText("temp");
			}

			// The listener is set again on every bind, so a reused row always acts on its current
			// position.
			holder.move.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In memo mode the core jumps to the memo at this position; in search mode it
					// jumps to the hit. Either way the list and the dim then close.
					if (listMode == true)
						CoreLib.gotoMemo(position);
					else
					{
						// gotoSearch receives the keyword length from the list's box.
						CoreLib.gotoSearch(position, ((EditText)allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).getText().length());
						Log.i("test", "edittext length : " + ((EditText)allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).getText().length());
					}

					allListView.setVisibility(View.GONE);
					getDim().setVisibility(View.GONE);
				}
			});

			// Only memo mode deletes, since search rows hide this button; the memo list is then
			// reloaded from the core so the numbering follows the new order.
			holder.delete.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listMode == true)
					{
						CoreLib.deleteMemoList(position);

						memoList.clear();

						int memosEA = CoreLib.getMemos();

						Log.i("test", "memolist Ea : " + memosEA);

						for (int i = 0; i < memosEA; i++)
						{
							ListData ld = new ListData();
							ld = CoreLib.getMemoListData(ld, i);

							Log.i("test", "memoListData number : " + i);
							Log.i("test", "memoListData tv1 : " + ld.tv1);
							Log.i("test", "memoListData tv2 : " + ld.tv2);
							Log.i("test", "memoListData tv3 : " + ld.tv3);

							memoList.add(ld);
						}

						listAdapter.notifyDataSetChanged();
					}
				}
			});

			return v;
		}
	}

	/**
	 * Sizes a new row's parts: tv2's offset of 140 is tv1's 40 plus its width of 100, and both
	 * texts use the scaled 12-point size on one line.
	 */
	public void applyListRowResolution(allListAdapter.ViewHolder holder)
	{
		ViewLayout.setLayoutParam(mActivity, holder.tv1, 100, 43, 40, ViewLayout.NONE);
		holder.tv1.setTextSize(12.0F * ViewLayout.getHeightRate());
		holder.tv1.setSingleLine(true);

		ViewLayout.setLayoutParam(mActivity, holder.tv2, 280, 43, 140, ViewLayout.NONE);
		holder.tv2.setTextSize(12.0F * ViewLayout.getHeightRate());
		holder.tv2.setSingleLine(true);

		ViewLayout.setLayoutParam(mActivity, holder.move, 49, 30, 440, 6);
		ViewLayout.setLayoutParam(mActivity, holder.delete, 49, 30, 509, 6);
	}

	/**
	 * Switches backgrounds and sizes between the two orientation values 0 and 1 from the content
	 * info, and stores the choice in isOrientationHor; any other value changes nothing.
	 */
	public void setOrientation()
	{
		mActivity.getWindowManager().getDefaultDisplay().getOrientation();

		Log.i("test", "changed Configuration");

		switch(mTopLayout.getContentInfo().orientation)
		{
		// Landscape: the list shrinks from 960 to 687, its inner list to 540, and the editor from
		// 771 to 682; the edit text and its background each lose the same 89 (571 to 482, 691 to
		// 602).
		case 0:
			Log.i("test", "changed Landscape");

			isOrientationHor = true;

			findViewById(getResources().getIdentifier("ntv_listview_root", "id", mActivity.getPackageName())).setBackgroundResource(getResources().getIdentifier("ntv_alllistview_bg_hor", "drawable", mActivity.getPackageName()));
			findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())).setBackgroundResource(getResources().getIdentifier("ntv_edittext_background_hor", "drawable", mActivity.getPackageName()));

			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 687, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));
			ViewLayout.setLayoutParam(mActivity, listview, 640, 540, ViewLayout.NONE, 80);

			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 682, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));
			ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName())), 514, 482, 50, 110);
			ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())), 614, 602, ViewLayout.NONE, 80);

			break;
		// Portrait restores the values init used, so switching back and forth gives the same sizes
		// each time.
		case 1:
			Log.i("test", "changed Portrait");

			isOrientationHor = false;

			findViewById(getResources().getIdentifier("ntv_listview_root", "id", mActivity.getPackageName())).setBackgroundResource(getResources().getIdentifier("ntv_alllistview_bg", "drawable", mActivity.getPackageName()));
			findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())).setBackgroundResource(getResources().getIdentifier("ntv_edittext_background", "drawable", mActivity.getPackageName()));

			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));
			ViewLayout.setLayoutParam(mActivity, listview, 640, 860, ViewLayout.NONE, 80);

			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));
			ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName())), 514, 571, 50, 110);
			ViewLayout.setLayoutParam(mActivity, dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())), 614, 691, ViewLayout.NONE, 80);

			break;
		}
	}

	/**
	 * Looks ids up through the top layout rather than one inflated view, so setOrientation finds
	 * the list root and the editor background among the views added to it.
	 */
	private View findViewById(int id)
	{
		return mTopLayout.findViewById(id);
	}

	/**
	 * Returns the popup to its main layer with all sub-layers hidden and hides it, so the next
	 * selection opens at the main buttons.
	 */
	public void clearSelectedTextPart()
	{
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_main", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight_sub_list", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_memo", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_search", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.setVisibility(View.GONE);

		Log.i("test", "Clear SelectedTextPart !!");
	}

	/**
	 * Shows the popup beside the current selection and resizes the editor and the list for the
	 * stored orientation.
	 */
	public void showSelectedTextPart()
	{
		selectedTextView.setVisibility(View.VISIBLE);

		Log.i("test", "Catched SelectedTextPart !!");

		// The tag marks that the popup was already added; only the first call, while it is still
		// null, adds it to the host, so it is never added twice.
		if (selectedTextView.getTag() != null)
			Log.i("test", "not null");
		else
		{
			selectedTextView.setTag("selectedTextView");
			addView(selectedTextView);

			Log.i("test", "null");
		}
		// The popup is placed at the core's selection position, 430 by 90, with the display and
		// content sizes passed so ViewLayout can place it against the screen.
		int coreX = CoreLib.getSelectedTextPosX();
		int coreY = CoreLib.getSelectedTextPosY();
		selectedTextView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, selectedTextView, 430, 90, coreX, coreY, true, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));

		Log.i("test", "selectedTextView : " + selectedTextView.getWidth() + " " + selectedTextView.getHeight() + " " + coreX + " " + coreY);
		Log.i("test", "Completed SelectedTextPart !!");

		// The same landscape or portrait sizes as setOrientation, here also given the display and
		// content sizes.
		if (isOrientationHor)
		{
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 682, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, true, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));

			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 687, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, true, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
		}
		else
		{
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, false, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));

			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, false, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
		}
	}

	/**
	 * Opens the editor on an existing memo: it resizes the overlays, loads the memo text from the
	 * support info and shows the keyboard.
	 */
	public void isSelectedMemo()
	{
		if (isOrientationHor)
		{
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 682, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, true, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));

			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 687, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, true, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
		}
		else
		{
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, false, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));

			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, false, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
		}

		Log.i("test", "isSelectedMemo !!");

		// Copied before the field is filled, so the text shown and strSelectedMemo match until
		// clearMemoEditText resets both.
		strSelectedMemo = mTopLayout.getSupportInfo().strSelectedMemo;

		Log.i("test", "Edittext str = " + ((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).getText().toString());

		// The editor is made visible before the keyboard is requested, since showSoftInput needs a
		// shown view.
		dialogMemoView.setVisibility(View.VISIBLE);
		dim.setVisibility(View.VISIBLE);

		((EditText)dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).setText(strSelectedMemo);

		Log.i("test", "Memo str = " + (strSelectedMemo));

		imm.showSoftInput(dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id", mActivity.getPackageName())), 0);
	}
}
