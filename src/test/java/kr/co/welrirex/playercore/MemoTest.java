/*
 * Drives the player's selection popup, memo dialog, memo and search list, and
 * orientation-dependent layout through its views under Robolectric. Before each test a fresh
 * player is started. The test then feeds selections, memo picks and text through ShadowCoreLib and
 * clicks views looked up by resource name. PlayerTest.run advances frames so queued engine calls
 * land before each assertion. Views are searched in the top layout first and then in the popup.
 * List rows are read by child index from the memo manager's list view.
 */
package kr.co.welrirex.playercore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import kr.co.garsatix.donghwahero.Player4UxActivity;
import kr.co.garsatix.donghwahero.ViewLayout;
import kr.co.welrirex.gpu.Compositor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The selection popup, memos, the memo list, search and orientation, inside the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MemoTest {
	/**
	 * The activity, its root MTopLayout and that layout's memo manager; all three are replaced
	 * each time play runs.
	 */
	Player4UxActivity act;
	MTopLayout top;
	MemoManager memo;

	/**
	 * Runs before each test, so every test starts with a fresh player showing the bundled content.
	 */
	@Before
	public void play() {
		play(null);
	}

	void play(Intent intent) {
		act = Robolectric.buildActivity(Player4UxActivity.class, intent).setup().get();
		// The player's root view is the first child of the content frame.
		top = (MTopLayout) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		memo = top.mMemoManager;
		// The surface is delivered between two 50 ms runs, the same sequence PlayerTest.play
		// follows when asked for a surface.
		PlayerTest.run(50);
		Compositor.deliverSurface(top.getGlView());
		PlayerTest.run(50);
	}

	int id(String name, String type) {
		// Resolves a resource id from its name at run time, through the activity's own package.
		return act.getResources().getIdentifier(name, type, act.getPackageName());
	}

	View v(String name) {
		View v = top.findViewById(id(name, "id"));
		// Falls back to the selection popup for any id the top layout does not find.
		return v != null ? v : memo.selectedTextView.findViewById(id(name, "id"));
	}

	void click(String name) {
		// performClick returns false when no click listener is set, so this also asserts that the
		// view handles clicks. The 32 ms run lets the effect reach the engine stub.
		assertTrue(v(name).performClick());
		PlayerTest.run(32);
	}

	void select(int start, int end, int x, int y) {
		// Has the engine stub report a selection from start to end at content point x,y.
		ShadowCoreLib.select(start, end, x, y);
		PlayerTest.run(32);
	}

	void newMemo(int start, String text, String button) {
		// Selects two characters starting at start, opens the new-memo dialog through the memo
		// button, types text, and finishes with the given button.
		select(start, start + 2, 300, 200);
		click("ntv_customdialog_btn_2");
		click("ntv_customdialog_memo_btn_1");
		((EditText) v("ntv_dialogmemo_edittext")).setText(text);
		click(button);
	}

	View cell(int row, String name) {
		// Rows come from the list view's current children, so row counts from the first visible
		// item, not from an adapter position.
		return memo.listview.getChildAt(row).findViewById(id(name, "id"));
	}

	String text(int row) {
		// Row text is the number followed by the content, for example "1 " and then the memo text.
		return ((TextView) cell(row, "ntv_listview_row_textview_1")).getText() + " " + ((TextView) cell(row, "ntv_listview_row_textview_2")).getText();
	}

	@Test
	public void selectionPopup() {
		select(6, 8, 300, 200);
		View pop = memo.selectedTextView, gl = top.getGlView();
		assertEquals(View.VISIBLE, pop.getVisibility());
		// The popup is 430 scaled by the width rate and rounded. It is centred on x and sits just
		// above y, measured from the GL view's origin.
		assertEquals((int) (430 * ViewLayout.getWidthRate() + 0.5f), pop.getWidth());
		assertEquals(gl.getLeft() + 300 - pop.getWidth() / 2, pop.getLeft());
		assertEquals(gl.getTop() + 200 - pop.getHeight(), pop.getTop());
		// the main row wraps its five buttons (it was sized by scaling WRAP_CONTENT, 0 on this screen)
		assertEquals(pop.getWidth(), v("ntv_customdialog_layout_main").getWidth(), 2);

		// btn_1 replaces the main row with the highlight menu, btn_1_1 opens the colour list, and
		// btn_1_1_3 adds a highlight.
		click("ntv_customdialog_btn_1");
		assertEquals(View.GONE, v("ntv_customdialog_layout_main").getVisibility());
		click("ntv_customdialog_btn_1_1");
		assertEquals(View.VISIBLE, v("ntv_customdialog_layout_highlight_sub_list").getVisibility());
		click("ntv_customdialog_btn_1_1_3");
		// The stub records the selection range followed by the values tied to the third colour
		// button, and adding the highlight hides the popup.
		assertArrayEquals(new int[] { 6, 8, 254, 232, 99, 255 }, ShadowCoreLib.highlights.get(0));
		assertEquals(View.GONE, pop.getVisibility());
		// A clear-selection request from the engine resets the popup to its main row for the next
		// selection.
		ShadowCoreLib.queueSupportInfo("clearSelectedTextPart", true);
		PlayerTest.run(32);
		assertEquals(View.VISIBLE, v("ntv_customdialog_layout_main").getVisibility());
		assertEquals(View.GONE, v("ntv_customdialog_layout_highlight_sub_list").getVisibility());

		select(6, 8, 300, 200);
		click("ntv_customdialog_btn_1");
		// btn_1_2 removes the highlight, which leaves the stub's list empty.
		click("ntv_customdialog_btn_1_2");
		assertTrue(ShadowCoreLib.highlights.isEmpty());
		ShadowCoreLib.queueSupportInfo("clearSelectedTextPart", true);

		// a selection at the content's far corner: the popup stays on the screen
		select(6, 8, 5000, 0);
		// x 5000 is far past the right edge, so the left edge is clamped to the layout width minus
		// the popup width. y 0 puts the top at 0 rather than above the screen.
		assertEquals(top.getWidth() - pop.getWidth(), pop.getLeft());
		assertEquals(0, pop.getTop());
		// Copy puts the selected text on the clipboard and clears the selection, which the stub
		// reports as selStart -1.
		click("ntv_customdialog_btn_3");
		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("어느", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(-1, ShadowCoreLib.selStart);

		select(6, 8, 300, 200);
		// btn_5 starts a web search with the selected text as the query.
		click("ntv_customdialog_btn_5");
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("어느", web.getStringExtra("query"));
	}

	@Test
	public void memoDialog() {
		select(6, 8, 300, 200);
		click("ntv_customdialog_btn_2");
		click("ntv_customdialog_memo_btn_1");
		assertEquals(View.VISIBLE, memo.dialogMemoView.getVisibility());
		assertEquals(View.VISIBLE, memo.getDim().getVisibility());
		View dialog = memo.dialogMemoView;
		// The memo dialog is centred to within one pixel and placed above the dim view, which
		// stays visible while the dialog is open.
		assertEquals((top.getWidth() - dialog.getWidth()) / 2, dialog.getLeft(), 1);
		assertEquals((top.getHeight() - dialog.getHeight()) / 2, dialog.getTop(), 1);
		assertTrue(top.indexOfChild(memo.dialogMemoView) > top.indexOfChild(memo.getDim()));
		EditText box = (EditText) v("ntv_dialogmemo_edittext");
		box.setText("용감한 아이");
		// Saving stores the text at the selection start and hides both the dialog and the dim
		// view.
		click("ntv_dialogmemo_btn_save");
		assertEquals("용감한 아이", ShadowCoreLib.memos.get(0).text);
		assertEquals(6, ShadowCoreLib.memos.get(0).start);
		assertEquals(View.GONE, memo.dialogMemoView.getVisibility());
		assertEquals(View.GONE, memo.getDim().getVisibility());

		// Picking an existing memo reopens the dialog with its text, and saving that text empty
		// deletes the memo.
		ShadowCoreLib.selectMemo(0);
		PlayerTest.run(32);
		assertEquals(View.VISIBLE, memo.dialogMemoView.getVisibility());
		assertEquals("용감한 아이", box.getText().toString());
		box.setText("");
		click("ntv_dialogmemo_btn_save");
		assertTrue(ShadowCoreLib.memos.isEmpty());

		// Both memos start at 6. The second one, left empty and closed, leaves no memo at that
		// place.
		newMemo(6, "마을", "ntv_dialogmemo_btn_save");
		assertEquals(1, ShadowCoreLib.memos.size());
		newMemo(6, "", "ntv_dialogmemo_btn_close");
		assertTrue(ShadowCoreLib.memos.isEmpty());
	}

	@Test
	public void memoList() {
		// Two memos are made at 6 and 27. The list is then opened from the memo-list button, which
		// shows the memo header and hides the search box.
		newMemo(6, "첫 메모", "ntv_dialogmemo_btn_save");
		newMemo(27, "둘째 메모", "ntv_dialogmemo_btn_save");
		select(6, 8, 300, 200);
		click("ntv_customdialog_btn_2");
		click("ntv_customdialog_memo_btn_2");
		assertEquals(View.VISIBLE, memo.allListView.getVisibility());
		assertEquals(View.VISIBLE, v("ntv_listview_top_memo").getVisibility());
		assertEquals(View.GONE, v("ntv_listview_top_search_layout").getVisibility());
		assertEquals("1 첫 메모", text(0));
		assertEquals("2 둘째 메모", text(1));

		// Move on the second row jumps to that memo's start, 27, and closes both the list and the
		// dim view.
		assertTrue(cell(1, "ntv_listview_row_btn_move").performClick());
		assertEquals(27, ShadowCoreLib.position);
		assertEquals(View.GONE, memo.allListView.getVisibility());
		assertEquals(View.GONE, memo.getDim().getVisibility());

		click("ntv_customdialog_btn_2");
		click("ntv_customdialog_memo_btn_2");
		// Delete on the first row removes that memo; after the list refreshes, the remaining memo
		// is renumbered as 1.
		assertTrue(cell(0, "ntv_listview_row_btn_delete").performClick());
		PlayerTest.run(32);
		assertEquals(1, ShadowCoreLib.memos.size());
		assertEquals(1, memo.listview.getChildCount());
		assertEquals("1 둘째 메모", text(0));
	}

	@Test
	public void search() {
		// The text contains the selected character three times, which gives three result rows.
		ShadowCoreLib.text = "별이 떴어요. 아이는 밤마다 하늘을 보았어요. 어느 날 큰 별이 내려와 말했어요. 나도 별";
		select(33, 34, 300, 200);
		// btn_4 opens the search bar filled with the selected text, and search_btn_1 shows the
		// hits in the list under its search header.
		click("ntv_customdialog_btn_4");
		assertEquals("별", ((EditText) v("ntv_customdialog_search_edittext")).getText().toString());
		click("ntv_customdialog_search_btn_1");
		assertEquals(View.VISIBLE, v("ntv_listview_top_search_layout").getVisibility());
		assertEquals("별", ((EditText) v("ntv_listview_top_search_edittext")).getText().toString());
		String[] snippets = { "별이 떴어요. ", "어느 날 큰 별이 내려와 말", "내려와 말했어요. 나도 별" }; // HTML drops the leading blank
		assertEquals(3, memo.listview.getChildCount());
		// In each row the hit is coloured opaque red, starting where the keyword sits in the
		// snippet, and search rows hide the delete button.
		for (int i = 0; i < 3; i++) {
			assertEquals((i + 1) + " " + snippets[i], text(i));
			Spanned s = (Spanned) ((TextView) cell(i, "ntv_listview_row_textview_2")).getText();
			ForegroundColorSpan red = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
			assertEquals(0xffff0000, red.getForegroundColor());
			assertEquals(snippets[i].indexOf('별'), s.getSpanStart(red));
			assertEquals(View.GONE, cell(i, "ntv_listview_row_btn_delete").getVisibility());
		}
		// Moving to the third hit selects it in the engine as a one-character range.
		assertTrue(cell(2, "ntv_listview_row_btn_move").performClick());
		assertEquals(49, ShadowCoreLib.selStart);
		assertEquals(50, ShadowCoreLib.selEnd);

		select(33, 34, 300, 200);
		click("ntv_customdialog_btn_4");
		click("ntv_customdialog_search_btn_3");
		// After search_btn_3 the current hit is 0, and after search_btn_2 it is 2, the last of the
		// three; each step selects a one-character hit.
		assertEquals(0, ShadowCoreLib.currentHit);
		click("ntv_customdialog_search_btn_2");
		assertEquals(2, ShadowCoreLib.currentHit);
		assertEquals(1, ShadowCoreLib.selEnd - ShadowCoreLib.selStart);

		// the list's own box
		click("ntv_customdialog_search_btn_1");
		((EditText) v("ntv_listview_top_search_edittext")).setText("아이");
		// A new keyword typed in the list's box searches again. The single hit's snippet is shown,
		// and moving to it selects the two-character range 8 to 10.
		click("ntv_listview_top_search_btn_search");
		assertEquals(1, memo.listview.getChildCount());
		assertEquals("1 이 떴어요. 아이는 밤마다 하", text(0));
		assertTrue(cell(0, "ntv_listview_row_btn_move").performClick());
		assertEquals(8, ShadowCoreLib.selStart);
		assertEquals(10, ShadowCoreLib.selEnd);

		// many hits of a long keyword, then the box emptied: rows scrolled in are cut around the keyword
		ShadowCoreLib.text = "밤마다 하늘을 보았어요. ".repeat(40);
		select(0, 1, 300, 200);
		click("ntv_customdialog_btn_4");
		((EditText) v("ntv_customdialog_search_edittext")).setText("하늘을 보았어요");
		click("ntv_customdialog_search_btn_1");
		((EditText) v("ntv_listview_top_search_edittext")).setText("");
		// Scrolling by one list height moves the first visible position past 0, so the rows
		// checked next are ones created after the scroll.
		memo.listview.scrollListBy(memo.listview.getHeight());
		PlayerTest.run(32);
		assertTrue(memo.listview.getFirstVisiblePosition() > 0);
		for (int i = 0; i < memo.listview.getChildCount(); i++)
			assertTrue(text(i), text(i).contains("하늘을 보았어요"));
	}

	void assertBackground(String view, String drawable) {
		// Compares the drawable resource that a view's background was created from.
		assertEquals(id(drawable, "drawable"), shadowOf(v(view).getBackground()).getCreatedFromResId());
	}

	boolean touchReachesEngine() {
		ShadowCoreLib.events.clear();
		// A press two pixels inside the GL view's left edge; it counts as reaching the engine if
		// the stub logs any event.
		top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, top.getGlView().getLeft() + 2, 2, 0));
		return !ShadowCoreLib.events.isEmpty();
	}

	@Test
	public void orientationAndDim() throws Exception {
		assertBackground("ntv_listview_root", "ntv_alllistview_bg_hor");
		assertBackground("ntv_dialogmemo_edittext_background", "ntv_edittext_background_hor");
		// In landscape the list and memo dialog heights are 687 and 682, each scaled by the height
		// rate and rounded.
		assertEquals((int) (687 * ViewLayout.getHeightRate() + 0.5f), memo.allListView.getLayoutParams().height);
		assertEquals((int) (682 * ViewLayout.getHeightRate() + 0.5f), memo.dialogMemoView.getLayoutParams().height);

		select(6, 8, 300, 200);
		click("ntv_customdialog_btn_2");
		click("ntv_customdialog_memo_btn_1");
		// While the memo dialog is open, a touch on the content does not reach the engine; closing
		// the dialog lets touches through again.
		assertFalse(touchReachesEngine());
		click("ntv_dialogmemo_btn_close");
		assertTrue(touchReachesEngine());

		File dir = new File(act.getCacheDir(), "portrait");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "document.st"))) {
			// Restarting the player on a 768x1024 document with orientation 1 switches it to the
			// backgrounds without _hor and to heights of 960 and 771.
			w.write("width=768\nheight=1024\norientation=1\n");
		}
		play(new Intent().putExtra("contents_path", dir.getPath()));
		assertBackground("ntv_listview_root", "ntv_alllistview_bg");
		assertBackground("ntv_dialogmemo_edittext_background", "ntv_edittext_background");
		assertEquals((int) (960 * ViewLayout.getHeightRate() + 0.5f), memo.allListView.getLayoutParams().height);
		assertEquals((int) (771 * ViewLayout.getHeightRate() + 0.5f), memo.dialogMemoView.getLayoutParams().height);
	}
}
