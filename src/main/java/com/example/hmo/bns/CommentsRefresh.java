/*
 * Rebuilds the comment list of a NewsVideoActivity host half a second after run, growing it by
 * count items and optionally filtering it. It refills host.displayedComments from host.news
 * comments, refreshes the adapter, then updates the load-more button and hides the progress
 * indicator.
 */
package com.example.hmo.bns;

import android.os.Handler;
import android.view.View;

import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.tools.Tools;

class CommentsRefresh implements Runnable {
	final NewsVideoActivity host;
	final int count;
	final boolean onlyPopular;

	CommentsRefresh(NewsVideoActivity host, int count, boolean onlyPopular) {
		this.host = host;
		this.count = count;
		this.onlyPopular = onlyPopular;
	}

	@Override
	public void run() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The target size is the current count plus count, capped at the total. With 5
				// shown, count 10 and 12 comments, number becomes 12.
				int number = count;
				try {
					number = number + host.displayedComments.size();
				} catch (Exception e) {
				}

				try {
					if (number > host.news.getComments().size())
						number = host.news.getComments().size();
				} catch (Exception e) {
				}

				try {
					host.displayedComments.clear();
				} catch (Exception e) {
				}

				try {
					for (Comment comment : host.news.getComments()) {
						// With onlyPopular set, a comment passes if its author's popularity is
						// above -1, if it is the current user's own, or if its author is followed.
						if (!onlyPopular || (onlyPopular && comment.getUser().getUserpopularity() > -1) || (host.isItMyComment(host.currentUser, comment)) || host.doIFollowHem(comment)) {
							host.displayedComments.add(comment);
						}
						// A count of 0 or less never breaks, so every passing comment is added.
						if (host.displayedComments.size() == number && count > 0)
							break;
					}
				} catch (Exception e) {
				}
				host.commentAdapter.notifyDataSetChanged();
				try {
					if (host.remainComments() > 0) {
						host.loadMoreButton.setText(host.getResources().getString(R.string.loadmoretest) + " (" + host.remainComments() + ")");
						if (!Tools.isHideComment(host.getActivity()))
							host.loadMoreCommentsZone.setVisibility(View.VISIBLE);
					} else host.loadMoreCommentsZone.setVisibility(View.GONE);
				} catch (Exception ignored) {
				}
				host.commentsProgress.setVisibility(View.GONE);
				host.loadButtonsBlock.setVisibility(View.VISIBLE);
			}
		}, 500);
	}}
