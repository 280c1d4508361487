/*
 * Drives a SearchView through two asynchronous lookups: typing calls suggest and shows the
 * returned titles as a dropdown, and submitting calls search and delivers the result to a
 * SearchResultView. fillSuggestions turns suggestion lists into a MatrixCursor, where a header row
 * starts each run of same-type entries. A click on a non-header row puts its text into the query
 * and submits it. searchKey, searchComplete and the two futures are shared by these paths; a newer
 * request calls skipAll on the older future, and onDestroy does the same for both.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.widget.AutoCompleteTextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.future.Consumer;
import com.obtazo.future.IFuture;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

abstract class AbstractSearchViewHelper<Title, Result, SuggestionType extends Enum<SuggestionType>> 
    implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

  private final SearchView searchView;
  private final SearchResultView<Result> resultView;
  /**
   * Last submitted non-blank query; blank text resets it to an empty string so the same query can
   * run again after the box is cleared.
   */
  private String searchKey;
  private IFuture<Result> searchFuture;
  /**
   * Starts true so the first typed text fetches suggestions.
   */
  private boolean searchComplete = true;
  private IFuture<List<Title>> suggestionFuture;
  private AutoCompleteTextView autoCompleteTextView;
  private MatrixCursor suggestionCursor;
  /*value of _id column(0) in fillSuggestions() is index of list as suggestion*/
  private List<Title> suggestions;
  private boolean sectionEnable=true;


  public AbstractSearchViewHelper(SearchView searchView, SearchResultView<Result> resultView) {
    this.searchView = searchView;
    this.resultView = resultView;
    autoCompleteTextView =
        (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
    searchView.setOnQueryTextListener(this);
    searchView.setOnSuggestionListener(this);
  }

  protected void setHint(String hint) {
    autoCompleteTextView.setHint(hint);
  }

  @Override
  public boolean onQueryTextSubmit(String title) {

    // Blank queries and a repeat of the current key are ignored. A submit while a search is
    // running replaces that search, so only the latest query's result is delivered.
    if (!StringUtils.isBlank(title) && !StringUtils.equals(title, searchKey)) {
      searchKey = title;
      if (searchFuture != null) {
        searchFuture.skipAll();
      }
      resultView.searchBegin();
      searchFuture = search(title);
      searchFuture.consume(new Consumer<Result>() {
        @Override
        public void accept(Result list) throws Exception {
          searchComplete = true;
          searchFuture = null;
          resultView.searchDone();
          resultView.searchSuccess(list);
          // Replaces the suggestion adapter with an empty one-column cursor so stale suggestions
          // do not reappear over the result.
          searchView.setSuggestionsAdapter(getSuggestionCursorAdapter(searchView.getContext(), new MatrixCursor(new String[]{"_id"}), false));
          searchView.clearFocus();
          autoCompleteTextView.dismissDropDown();
        }
      });
    } else if (searchFuture == null) {
      searchComplete = true;
    }
    searchView.clearFocus();
    autoCompleteTextView.dismissDropDown();

    // False lets the SearchView go on with its default submit handling.
    return false;
  }

  //implemented by subclasses
  public abstract IFuture<Result> search(String title);

  @Override
  public boolean onQueryTextChange(String title) {
    querySuggestion(title);
    return false;
  }

  protected void querySuggestion(String title) {
    if (StringUtils.isBlank(title)) {
      // Example: after searching "curry" and clearing the box, searchKey is "" and submitting
      // "curry" runs the search again.
      searchKey = StringUtils.trimToEmpty(title);
      if (suggestionFuture != null) {
        suggestionFuture.skipAll();
        suggestionFuture = null;
      }
      resultView.searchEmpty();
    } else {
      // searchComplete is false after a suggestion click or submitQuery, so no lookup runs for
      // text set that way. It becomes true again when a search result arrives or the submit is
      // ignored with no search running.
      if (searchComplete) {
        if (suggestionFuture != null) {
          suggestionFuture.skipAll();
        }
        suggestionFuture = suggest(title);
        suggestionFuture.consume(new Consumer<List<Title>>() {
          @Override
          public void accept(List<Title> suggestions) throws Exception {
            suggestionFuture = null;
            AbstractSearchViewHelper.this.suggestions = suggestions;
            fillSuggestions(suggestions);
          }
        });
      }
    }
  }

  protected abstract IFuture<List<Title>> suggest(String title);


  @Override
  public boolean onSuggestionSelect(int suggestionId) {
    return false;
  }

  /*
  index 0: suggestion index
  index 1: text
  index 2: type
  index 3: section: 0 for normal, 1 for section
  index 4: if normal, text position in suggestions
           if section, -1
   */
  private void fillSuggestions(List<Title> suggestions) {
    String[] columns = { "_id", "text", "type", "section", "position"};
    suggestionCursor = new MatrixCursor(columns);
    SuggestionType preType=null;

    if(suggestions!=null&&!suggestions.isEmpty()){
      for (int i = 0; i < suggestions.size(); i++) {

        SuggestionType curType =  getSearchForumTitle(suggestions.get(i)).getType();
        // A header row is added whenever the type differs from the previous entry, so types are
        // not grouped. Entries typed A, A, B give header A (_id 0, position -1), item 0, item 1,
        // header B (_id 2, position -1), item 2; with sections disabled only the three item rows
        // remain.
        if(preType==null||preType!=curType){
          if(sectionEnable)
          suggestionCursor.addRow(new Object[] {String.valueOf(i),
              getSearchForumTitle(suggestions.get(i)).getTitle(), curType.ordinal(),1,-1});
        }
        preType = curType;
        suggestionCursor.addRow(new Object[] {String.valueOf(i),
            getSearchForumTitle(suggestions.get(i)).getTitle(), curType.ordinal(), 0, i});

      }
    }
    // An adapter is set even for a null or empty list, so old suggestions are cleared, and the
    // dropdown is then dismissed.
    searchView.setSuggestionsAdapter(getSuggestionCursorAdapter(searchView.getContext(), suggestionCursor, false));
    if(suggestions!=null&&!suggestions.isEmpty()){
      autoCompleteTextView.showDropDown();
    }else{
      autoCompleteTextView.dismissDropDown();
    }

  }

  @Override
  public boolean onSuggestionClick(int position) {
    // position counts cursor rows, headers included, so column 4 is read to get the index into
    // suggestions. A position past the cursor's end returns false to the SearchView.
    if(position < suggestionCursor.getCount()) {
      suggestionCursor.moveToPosition(position);
      int idPosition=suggestionCursor.getInt(4);
      // Header rows consume the click and do nothing else.
      if(idPosition==-1) return true;
      // Cleared before setQuery so the text it sets does not start a suggestion lookup; passing
      // true then submits it through onQueryTextSubmit.
      searchComplete =false;

      Title title = suggestions.get(idPosition);
      String text = suggestionCursor.getString(1);
      if(title instanceof SearchForumTitle) {
        CurryManagers.broadcastManager.broadcastSearchForumToTab(((SearchForumTitle)title).getType());
        // Hashtag suggestions get a leading # in the submitted text, after the tab has been sent
        // the suggestion's type.
        if(((SearchForumTitle) title).getType() == SearchForumTitle.SearchForumType.HASHTAG) {
          text = "#" + text;
        }
      }
      searchView.setQuery(text, true);
      return true;
    }
    return false;
  }

  public void onDestroy() {
    if(searchFuture != null) {
      searchFuture.skipAll();
      searchFuture = null;
    }
    if(suggestionFuture != null) {
      suggestionFuture.skipAll();
      suggestionFuture = null;
    }
  }


  abstract CursorAdapter getSuggestionCursorAdapter(Context context, Cursor cursor, boolean b);


  /**
   * Programmatic search: suppresses the suggestion lookup for this text and submits it through
   * onQueryTextSubmit, which still ignores it if it is blank or equals searchKey.
   */
  public void submitQuery(String queryString) {
    searchComplete = false;
    searchView.setQuery(queryString, true);
  }

  protected void setSectionEnable(boolean sectionEnable){
    this.sectionEnable = sectionEnable;
  }

  protected abstract SearchSuggestion<SuggestionType> getSearchForumTitle(Title title);

  public interface SearchResultView<Result> {
    void searchBegin();
    void searchDone();
    void searchSuccess(Result result);
    void searchEmpty();
  }

}
