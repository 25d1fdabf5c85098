/*
 * Checks the list fragments of the main screen. show swaps a fragment into R.id.content and waits
 * until its loading view hides, whatever the outcome. Tests cover paging through the footer, the
 * second bar of a part and rows cached in the database when the server is stopped. They also cover
 * the no_data and network_error toasts, and which fragments delete on a long press.
 */
package com.rallevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.rallevik.fragment.ArticleListFragment;
import com.rallevik.fragment.PatternListFragment;
import com.rallevik.fragment.ShehuiListFragment;
import com.rallevik.fragment.TestListFragment;
import com.rallevik.ui.MainActivity;
import com.utils.FileUtils;
import com.utils.Urls;

import org.junit.Test;

/** The news lists of the main screen, their pages, parts, cache and messages. */
public class ListTest extends AppTest {
	static ListFragment show(MainActivity main, ListFragment f) throws Exception {
		// executePendingTransactions attaches the fragment at once, so its views, loading among
		// them, exist for the wait below.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// The loading view hides on success, empty result and error alike, so show serves every
		// case.
		waitFor(() -> f.loading.getVisibility() != android.view.View.VISIBLE);
		return f;
	}

	static String row(ListView list, int position) {
		return ((Listitem) list.getAdapter().getItem(position)).title;
	}

	@Test
	public void pagesLoadThroughTheFooterUntilTheEnd() throws Exception {
		MainActivity main = StartTest.launch();
		final ListFragment f = (ListFragment) main.frag;
		final ListView list = f.listview;
		assertEquals("时事新闻 1", ((Listitem) list.getAdapter().getItem(0)).title);
		assertEquals("时事新闻 2", row(list, 1));
		// The first page stores its ten articles in listitemarticle and the head in listitemhead
		// under the part's cid.
		assertEquals(10, DataSource.count("listitemarticle", "cid='ss'"));
		assertEquals(1, DataSource.count("listitemhead", "cid='ss'"));

		// Pages come in tens: 10, then 20, then 25 when the last page holds 5.
		f.list_footer.performClick();
		waitFor(() -> f.list_adapter.getCount() == 20);
		assertEquals("时事新闻 12", row(list, 11));
		f.list_footer.performClick();
		waitFor(() -> f.list_adapter.getCount() == 25);
		f.list_footer.performClick();
		// The fetch after the last page removes the footer, and the count stays at 25.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(25, f.list_adapter.getCount());
		// Row images are saved under image/ with a name made from their URL by convertPathToName.
		assertTrue(FileUtils.isFileExist("image/" + FileUtils.convertPathToName(Urls.main + "/img/news1.png")));
	}

	@Test
	public void secondBarShowsTheListOfAPart() throws Exception {
		MainActivity main = StartTest.launch();
		main.findViewById(R.id.main_part4).performClick();
		// The tab swaps main.frag through a fragment transaction, so it is run before main.frag is
		// read.
		main.getSupportFragmentManager().executePendingTransactions();
		final ListFragment f = (ListFragment) main.frag;
		HorizontalScrollView bar = (HorizontalScrollView) f.getView().findViewById(R.id.secondscroll);
		LinearLayout items = (LinearLayout) f.getView().findViewById(R.id.second_items);
		waitFor(() -> f.list_adapter != null);
		assertEquals(android.view.View.VISIBLE, bar.getVisibility());
		assertEquals("法治", ((TextView) items.getChildAt(1)).getText().toString());
		// The selected entry of the second bar is black; after tapping entry 1, entry 0 turns
		// title_sec.
		assertEquals(main.getResources().getColor(R.color.black), ((TextView) items.getChildAt(0)).getCurrentTextColor());

		items.getChildAt(1).performClick();
		// The tap sets oldtype to the chosen sub-part at once; its rows arrive later.
		assertEquals("sh_fz", f.oldtype);
		waitFor(() -> f.list_adapter != null && row(f.listview, 1).startsWith("法治新闻"));
		assertEquals(main.getResources().getColor(R.color.title_sec), ((TextView) items.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void cachedRowsShowWhenTheServerIsGoneAndErrorsOtherwise() throws Exception {
		MainActivity main = StartTest.launch();
		// The server is stopped after launch, so ss has rows cached in the database while gj has
		// none and ends in network_error with no adapter.
		NewsServer.stop();
		ListFragment cached = show(main, TestListFragment.newInstance("ss"));
		waitFor(() -> cached.list_adapter != null);
		assertEquals("时事新闻 2", row(cached.listview, 1));

		ListFragment none = show(main, PatternListFragment.newInstance("gj"));
		waitToast(main.getString(R.string.network_error));
		assertEquals(null, none.list_adapter);
	}

	/** Only favourites lists delete on a long press, and the press is consumed. */
	@Test
	public void longPressDeletesInFavouritesOnly() throws Exception {
		MainActivity main = StartTest.launch();
		assertEquals(null, show(main, ArticleListFragment.newInstance("ss")).listview.getOnItemLongClickListener());
		// This parttype puts a list in favourites mode; the plain ss list above has no long-press
		// listener.
		String fav = "AbsFavoritesActivitylistitemfa";
		for (ListFragment f : new ListFragment[] { ShehuiListFragment.newInstance(fav), TestListFragment.newInstance(fav),
				PatternListFragment.newInstance(fav) }) {
			show(main, f);
			// true means the press is consumed.
			assertTrue(f.listview.getOnItemLongClickListener().onItemLongClick(f.listview, null, 0, 0));
		}
	}

	@Test
	public void emptyListSaysSo() throws Exception {
		MainActivity main = StartTest.launch();
		// A part the server has nothing for shows no_data and leaves the adapter null.
		ListFragment empty = show(main, TestListFragment.newInstance("nothing"));
		waitToast(main.getString(R.string.no_data));
		assertEquals(null, empty.list_adapter);
	}
}
