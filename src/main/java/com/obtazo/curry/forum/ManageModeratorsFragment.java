/*
 * Lists the moderators of one forum board and lets the user add or remove them. onCreateView reads
 * the board id from the fragment arguments, loads the board, and fills a moderators list that the
 * inner RecyclerView adapter displays. Additions come from the hosting activity through
 * onAddModerator, and removals come from a confirm dialog on each row. Both paths end by opening
 * the article composer, prefilled with a title and header that name the affected member.
 */
package com.obtazo.curry.forum;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.databinding.FragmentModeratorsListBinding;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.curry.widget.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ManageModeratorsFragment extends BaseFragment {

    /**
     * Backing list for the adapter. The board load and the add and remove handlers all change it
     * and then notify the adapter.
     */
    private List<AccountAliasDto> moderators = new ArrayList<>();
    /**
     * Assigned only when the board lookup delivers its result. It is passed to the article
     * composer after an add or a remove.
     */
    private ForumBoardDto boardDto;
    private String boardId;
    private ManageModeratorsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentModeratorsListBinding binding = FragmentModeratorsListBinding.inflate(getLayoutInflater(savedInstanceState));
        // Same "boardId" key that the tab factory in ManageGroupActivity sets.
        boardId = getArguments().getString("boardId");

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ManageModeratorsAdapter();
        binding.recyclerView.setAdapter(adapter);

        // The result arrives in the callback, so the list starts empty and the adapter is
        // refreshed once the board's moderators are appended.
        addToSession(CurryManagers.forumDaemon.findForumBoardById(boardId)).consume(forumBoardDto -> {
            boardDto = forumBoardDto;
            moderators.addAll(forumBoardDto.getModerators());

            adapter.notifyDataSetChanged();
        });

        return binding.getRoot();
    }

    public void onAddModerator(AccountAliasDto accountAliasDto) {
        // Accounts already in the list, as judged by AccountAliasDto.equals, are ignored. No
        // server call is made here: the row is added locally and then the composer opens.
        if (!moderators.contains(accountAliasDto)) {
            moderators.add(accountAliasDto);
            adapter.notifyDataSetChanged();

            String articleTitle = getString(R.string.add_moderator_article_title, accountAliasDto.getNickname());
            String articleHeader = getString(R.string.add_moderator_article_header, accountAliasDto.getNickname());

            startActivity(CreateArticleActivity.CreateIntent.withNoDraft(getContext(), boardDto, articleTitle, articleHeader));
        }
    }

    class ManageModeratorsAdapter extends RecyclerView.Adapter<ModeratorViewHolder> {

        @Override
        public ModeratorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Row callbacks: the first starts removal through a confirm dialog, and the second
            // opens the member's timeline for this board by uid.
            return new ModeratorViewHolder(parent, o -> onRemoveModerator(o), accountAliasDto -> {
                new TimelineActivity.Builder().build((IManagedActivity) getActivity(), accountAliasDto.getUid(), boardId);
            });
        }

        final void onRemoveModerator(final AccountAliasDto accountAliasDto) {
            AlertDialog alertDialog = CustomAlertDialogBuilder.create(getActivity())
                    .setTitle(R.string.dialog_remove_moderator_title)
                    .setMessage(getString(R.string.dialog_remove_moderator_description, accountAliasDto.getNickname()))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.delete, (di, i) -> removeModerator(accountAliasDto))
                    .show();
            // Applied to the dialog instance that show() has returned.
            CustomAlertDialogBuilder.hackDividerColor(getActivity(), alertDialog);
        }

        private void removeModerator(final AccountAliasDto accountAliasDto) {
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getFragmentManager(), "Progress");

            // The local list and the toast change only inside consume, after the server call
            // delivers. whenComplete closes the progress dialog that was shown above.
            addToSession(CurryManagers.forumDaemon.removeBoardModerator(boardId, accountAliasDto.getUid()))
                    .consume(object -> {
                        // Removes by equals, matching the contains check in onAddModerator.
                        moderators.remove(accountAliasDto);
                        notifyDataSetChanged();

                        String msgRemoveModerator = getString(R.string.remove_moderator_success, accountAliasDto.getNickname());
                        Toast.makeText(getContext(), msgRemoveModerator, Toast.LENGTH_SHORT).show();

                        String articleTitle = getString(R.string.remove_moderator_article_title, accountAliasDto.getNickname());
                        String articleHeader = getString(R.string.remove_moderator_article_header, accountAliasDto.getNickname());
                        startActivity(CreateArticleActivity.CreateIntent.withNoDraft(getContext(), boardDto, articleTitle, articleHeader));
                    }).whenComplete(progressDialogFragment::dismiss);
        }

        @Override
        public void onBindViewHolder(ModeratorViewHolder holder, int position) {
            // Position indexes the moderators list directly, so display order is list order:
            // moderators loaded from the board first, then accounts added here.
            holder.bind(moderators.get(position));
        }

        @Override
        public int getItemCount() {
            return moderators.size();
        }
    }
}
