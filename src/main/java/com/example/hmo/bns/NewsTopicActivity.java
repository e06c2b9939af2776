/*
 * Shows one topic: a collapsing header with its name, logo, cover, view, post and follower counts
 * and a follow button, over a staggered grid of its news with advert slots mixed in. onCreate
 * takes the Topic from the intent, binds views, builds the adapter over newsList and calls
 * refreshAll, which starts loadingNewsTask. Once that first page is in, a scroll listener starts
 * loadingMoreNewsTask for later pages, and taskCurrentlyLoading keeps a new page from starting
 * while one runs. Both tasks pass their results through putNewsListWithAds on the UI thread. When
 * the passed topic has 0 followers, loadDataTask fetches its details and redraws the header
 * through initData.
 */
package com.example.hmo.bns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Ratio;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.EndlessRecyclerViewScrollListener;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.ViewUtils;
import com.example.hmo.bns.tools.adsManager;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public class NewsTopicActivity extends MyAppCompatActivity {

	adsManager adManager = new adsManager();
	private String search = "";
	/**
	 * The adapter's backing list, holding news items and advert slots; it is appended to in
	 * onPostExecute and cleared by refreshAll.
	 */
	ArrayList<News> newsList = new ArrayList<>();
	/**
	 * Holds the last first-page result. It is a field, not task-local, so it outlives each
	 * loadingNewsTask.
	 */
	ArrayList<News> loadedNews = new ArrayList<>();

    private StaggeredGridLayoutManager mLayoutManager;
	private NewsAdapter newsAdapter;
    private loadingNewsTask taskLoadingNews;
    private loadingMoreNewsTask taskLoadingMoreNews;
    /**
     * True from a load task's onPreExecute until its onPostExecute; the scroll listener checks it
     * before starting another page.
     */
    private Boolean taskCurrentlyLoading = false;
    private Topic topic = new Topic();
    private Button btn_follow_topic;
    private TextView textViewTopicFollowersNumber;
	private ImageView imageViewTopicLogo;
    private TextView textViewTopicPostsNumber;
    private TextView textViewTopicViewsNumber;
	private ImageView imageViewTopicLogoSmall;
	private TextView textViewTopicName;
	private TextView textViewTopicNameSmall;
    private RecyclerView newslistRecyclerView;
    private View error_block;
    private TextView error_description_text;
    private TextView error_first_text;
    private AppCompatImageView ic_error;
    private Button tryagain_btn;
    private ProgressBar loading;
    private Toolbar toolbarSourceProfile;
    private ImageView gobtn;
    /**
     * Set when the intent's "deep" extra is "ok"; back then opens the dashboard.
     */
    private boolean fromDeepLink = false;
    private ImageView topic_cover;
    private CardView toolbarTopic;
    private AppBarLayout appBarLayout;

    public NewsTopicActivity() {
    }

	public Activity getActivity() {
		return this;
	}

	/**
	 * Column count for the grid: screen width in dp divided by 320, at least 1. Example: 1080 px
	 * at density 2.625 is about 411 dp, giving 1; 1600 px at density 2 is 800 dp, giving 2. Any
	 * failure leaves 1.
	 */
	public int getRowsCount() {
		int rowsCount = 1;
		try {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			float density = getResources().getDisplayMetrics().density;
			float dpWidth = outMetrics.widthPixels / density;
			rowsCount = (int) (dpWidth / 320);
			if (rowsCount < 1) rowsCount = 1;
		} catch (Exception ignored) {
		}
		return rowsCount;
	}

	/**
	 * Fetches the next page for the current search. Its loaded list starts empty, so a failed
	 * fetch appends nothing.
	 */
	private class loadingMoreNewsTask extends AsyncTask<String, Integer, String> {
		private ArrayList<News> loaded = new ArrayList<>();

		@Override
		protected String doInBackground(String... params) {
			try {
                // Runs on a worker thread and only fetches the page; it is added to newsList, which
                // the adapter reads, in onPostExecute on the UI thread.
                loaded = DAOG2.getnewslisttopic(getActivity(), newsList, search, topic.getId(), false);
			} catch (Exception ignored) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				putNewsListWithAds(loaded);
			} catch (Exception ignored) {
			}
			try {
				newsAdapter.notifyDataSetChanged();
			} catch (Exception ignored) {
			}
			taskCurrentlyLoading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work, so scroll events arriving meanwhile do not start a
			// second page.
			taskCurrentlyLoading = true;
		}
	}

	private void putNewsListWithAds(ArrayList<News> loadedNews) {

        // Starts at the list's current size and advances for each inserted slot and each item
        // other than 2023, so 2023 items do not move the advert positions.
        int cursor = newsList.size();
        // number of items with view type 2023 added since the call began or the last 103 slot
        int selfLayoutCount = 0;

        // selfLayoutCount goes back to 0 once its 103 slot is inserted.
        for (News news : loadedNews) {
            // An advert slot is inserted before this item when the visible position is 2 (unless
            // the item is a 2023 layout), when two 2023 items have been added since the call
            // began or since the last such slot, at position 5, or at every multiple of 7 above
            // 9. Example: positions 14, 21 and 28 get adverts; 7 does not, since it is not above 9.
            if ((cursor == 2 && news.getViewType() != 2023) || selfLayoutCount == 2 || cursor == 5 || (cursor > 9 && cursor % 7 == 0)) {
                News advertSlot = new News();
                // A slot forced by two 2023 items gets type 103, even if cursor also matched;
                // every other slot gets 102.
                advertSlot.setViewType(selfLayoutCount == 2 ? 103 : 102);
                String previousNewsUrl = "";
                try {
                    // Read at index cursor - 1 of newsList; an index out of range leaves the empty
                    // string.
                    previousNewsUrl = newsList.get(cursor - 1).getUrl();
                } catch (Exception ignored) {
                }
                // The ad manager receives the slot itself and the adapter, along with that URL and
                // a FirebaseValues value keyed by Tools.listRowAdvancedNative.
                advertSlot.setAdvert(adManager.getNextAds(previousNewsUrl, FirebaseValues.getValue(Tools.listRowAdvancedNative(getActivity(), ""), getActivity()), advertSlot, getActivity(), newsAdapter));
                newsList.add(advertSlot);
                cursor++;
                if (selfLayoutCount == 2) selfLayoutCount = 0;
            }
            try {
                newsList.add(news);
                if(news.getViewType()!= 2023){
                    cursor++;
                } else {
                    selfLayoutCount++;
                }
            } catch (Exception ignored) {
            }
        }
	}

    /**
     * Loads the first page for the current search, shows either the list or an error, then
     * attaches the endless-scroll listener.
     */
    private class loadingNewsTask extends AsyncTask<String, Integer, String> {
        private Boolean error = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                loadedNews = DAOG2.getnewslisttopic(getActivity(),newsList, search, topic.getId(), true);
            } catch (Exception e) {
                error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Added on the UI thread, where the adapter reads newsList. Runs even after a
            // failure, so it then appends whatever loadedNews still holds from before.
            putNewsListWithAds(loadedNews);
            try {
                // A failed fetch shows the connection error and an empty result shows the no-news
                // message; otherwise the error block is hidden and the list is revealed.
                if (error) {
                    displayError(getResources().getString(R.string.coudnotloadnews), getResources().getString(R.string.error_no_connexion), R.drawable.icon_bad_request);
                } else {
                    if (loadedNews.size() != 0) {
                        error_block.setVisibility(View.GONE);
                        newslistRecyclerView.setVisibility(View.VISIBLE);
                    } else displayError(getResources().getString(R.string.no_news), getResources().getString(R.string.error_no_news), R.drawable.icon_no_news);
                }
            } catch (Exception ignored) {
            }
            try {
                newsAdapter.notifyDataSetChanged();
            }catch (Exception ignored){}
            loading.setVisibility(View.GONE);
            taskCurrentlyLoading = false;
            // Attached each time this task completes, so paging can begin only after a first page
            // has been handled. 7 is passed to the listener's constructor, and onLoadMore does
            // nothing while a load is running.
            newslistRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager, 7) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!taskCurrentlyLoading) {
                        taskLoadingMoreNews = new loadingMoreNewsTask();
                        taskLoadingMoreNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and clears any earlier error before the fetch starts.
            loading.setVisibility(View.VISIBLE);
            error_block.setVisibility(View.GONE);
            taskCurrentlyLoading = true;
        }
    }

    /**
     * Hides the list so only the error block, with its title, description and icon, is visible.
     */
    private void displayError(String title, String description, int icon) {
        error_block.setVisibility(View.VISIBLE);
        newslistRecyclerView.setVisibility(View.GONE);
        error_description_text.setText(description);
        error_first_text.setText(title);
        ic_error.setImageResource(icon);
    }

	/**
	 * Starts DashboardActivity without finishing this activity.
	 */
	private void gotoDashboard(){
		Intent gotodashboard = new Intent(getActivity(), DashboardActivity.class);
		startActivity(gotodashboard);
	}

    /**
     * Fills the header from topic. Each field has its own try, so a missing or unparsable value
     * leaves only that view unchanged.
     */
    private void initData() {
        // Runs before the follower count is written at the end of this method, so its one-step
        // change to the old text is then overwritten.
        updateUiFollowTopic();

        try {
            textViewTopicName.setText(topic.getTitle());
        } catch (Exception ignored) {
        }
		try {
			textViewTopicNameSmall.setText(topic.getTitle());
		} catch (Exception ignored) {
		}
		try {
			Glide.with(getActivity()).load(topic.getPhoto()).centerCrop().circleCrop().into(imageViewTopicLogo);
			Glide.with(getActivity()).load(topic.getPhoto()).centerCrop().circleCrop().into(imageViewTopicLogoSmall);
		}catch (Exception ignored){}

		try {
			Glide.with(getActivity()).load(topic.getBgCover()).into(topic_cover);
		} catch (Exception ignored) {
		}

		try {
			textViewTopicViewsNumber.setText(Tools.prettyCount(Integer.valueOf(topic.getViews())));
		} catch (Exception ignored) {
		}
		try {
			textViewTopicPostsNumber.setText(Tools.prettyCount(Integer.valueOf(topic.getNbrnews())));
		} catch (Exception ignored) {
		}
		try {
			// A negative follower count shows as "0".
			textViewTopicFollowersNumber.setText(topic.getFollowers() < 0 ? "0" : Tools.prettyCount(topic.getFollowers()));
		} catch (Exception ignored) {
		}

    }

    /**
     * Replaces topic with the record fetched by its id. On an exception topic stays as it was, and
     * onPostExecute redraws the header through initData either way.
     */
    private class loadDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                topic = DAOG2.getTopicData(getActivity(), topic.getId());
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ignored) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            initData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a deep link, back opens the dashboard instead of returning to the
        // previous screen.
        if (fromDeepLink) gotoDashboard();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_topic);

        Intent intent = getIntent();

        try {
            topic = (Topic) intent.getSerializableExtra("topic");
        } catch (Exception ignored) {
        }

        try {
            DBS.incrementRatio(Ratio.TOPICS, -1, false);
        } catch (Exception ignored) {
        }

        try {
            // getStringExtra returns null when the extra is absent; the resulting exception is
            // caught and fromDeepLink stays false.
            if (getIntent().getStringExtra("deep").equals("ok"))
                fromDeepLink = true;
        } catch (Exception ignored) {
        }

        appBarLayout = findViewById(R.id.appBarLayoutTopic);

        toolbarTopic = findViewById(R.id.toolbarTopic);
        topic_cover = findViewById(R.id.topic_cover);

        error_block = findViewById(R.id.error_block);
        error_description_text = findViewById(R.id.error_description_text);
        error_first_text = findViewById(R.id.error_first_text);
        ic_error = findViewById(R.id.ic_error);
        tryagain_btn = findViewById(R.id.tryagain_btn);
        // Try again repeats the topic fetch under the same 0-follower rule and reloads the news
        // with the current search.
        tryagain_btn.setOnClickListener(v -> {
            if (topic.getFollowers() == 0) new loadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            refreshAll(search);
        });

        newslistRecyclerView = findViewById(R.id.newsListRecyclerView);
		textViewTopicName = findViewById(R.id.textViewTopicName);
		textViewTopicNameSmall = findViewById(R.id.textViewTopicNameSmall);
		imageViewTopicLogoSmall = findViewById(R.id.imageViewTopicLogoSmall);

        loading = findViewById(R.id.loading);

        imageViewTopicLogo = findViewById(R.id.imageViewTopicLogo);
        btn_follow_topic = findViewById(R.id.btn_follow_topic);
        textViewTopicFollowersNumber = findViewById(R.id.textViewTopicFollowersNumber);
        textViewTopicPostsNumber = findViewById(R.id.textViewTopicPostsNumber);
        textViewTopicViewsNumber = findViewById(R.id.textViewTopicViewsNumber);

        toolbarSourceProfile = findViewById(R.id.toolbarSourceProfile);
        gobtn = findViewById(R.id.gobtn);

		try {
			// The column count comes from getRowsCount, so wider screens get more columns.
			mLayoutManager = new StaggeredGridLayoutManager(getRowsCount(), StaggeredGridLayoutManager.VERTICAL);
			newslistRecyclerView.setLayoutManager(mLayoutManager);
			newsAdapter = new NewsAdapter(getActivity(), newsList, false, 0, 0, null);
			newslistRecyclerView.setAdapter(newsAdapter);
		} catch (Exception ignored) {
		}

        // Called here so the header shows whatever the intent's Topic carries before any fetch
        // returns.
        initData();

		gobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        // load data
        try {
            // The detail fetch runs only for a topic with 0 followers.
            if (topic.getFollowers() == 0) {
                new loadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ignored) {
        }

        // actions
        toolbarSourceProfile.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_follow_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followOrunfollowtopic(topic);
            }
        });

        appBarLayout.addOnOffsetChangedListener(
                (appBarLayout, offset) -> updateToolbarVisibility(appBarLayout, offset)
        );

        // The first load uses an empty search.
        refreshAll("");

    }

    /**
     * offset is 0 when the header is fully expanded and minus the total scroll range when it is
     * fully collapsed. Example with a range of 400: -400 shows the compact toolbar with the
     * primary status bar colour, 0 hides it with a transparent bar, and -200 changes nothing, so
     * the last state stays.
     */
    private void updateToolbarVisibility(AppBarLayout appBarLayout, int offset) {

        if (Math.abs(offset) - appBarLayout.getTotalScrollRange() == 0){
            ViewUtils.show(toolbarTopic);
            setStatusBarColor(R.color.colorPrimary);
        }

        if(Math.abs(offset) == 0){
            setStatusBarColor(android.R.color.transparent);
            ViewUtils.hide(toolbarTopic);
        }
    }

    /**
     * Flips the follow state by calling Topic.insertTopic with false when the topic is already
     * followed and true otherwise, then redraws the button and counter.
     */
    private void followOrunfollowtopic(Topic currentTopic) {
        try {
            if (Topic.isTopicFollowed(getActivity(), currentTopic.getId(), true)) {
                Topic.insertTopic(getActivity(), currentTopic, false);
            } else Topic.insertTopic(getActivity(), currentTopic, true);
            updateUiFollowTopic();
        } catch (Exception ignored) {
        }
    }

    /**
     * Styles the button from the stored follow state and moves the follower text by one: "5"
     * becomes "6" when followed and "4" when not, never below 0. The styling is applied before the
     * parse, so a non-numeric counter text leaves only the counter unchanged.
     */
    private void updateUiFollowTopic() {
        try {
        	if (Topic.isTopicFollowed(getActivity(), topic.getId(), true)) {
                btn_follow_topic.setTextColor(Color.parseColor("#212121"));
                btn_follow_topic.setText(getResources().getString(R.string.unfollow));
                btn_follow_topic.setBackgroundResource(R.drawable.btn_raduis_follow_source_full);
                btn_follow_topic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_unfollow_source, 0, 0, 0);
                textViewTopicFollowersNumber.setText("" + (Integer.parseInt(textViewTopicFollowersNumber.getText().toString()) + 1));
            } else {
                btn_follow_topic.setTextColor(Color.parseColor("#ffffff"));
                btn_follow_topic.setText(getResources().getString(R.string.follow));
                btn_follow_topic.setBackgroundResource(R.drawable.btn_raduis_follow_source);
                btn_follow_topic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus_source, 0, 0, 0);

                int followers = Integer.parseInt(textViewTopicFollowersNumber.getText().toString());
                followers--;
                if (followers < 0) followers = 0;
                textViewTopicFollowersNumber.setText("" + followers);
            }
        }catch (Exception ignored){}
    }

    /**
     * Clears the list and notifies the adapter first, so old rows disappear at once. A cancelled
     * AsyncTask calls onCancelled instead of onPostExecute, so neither old task appends to the
     * cleared list. A task that was never created throws on cancel, and that exception is caught.
     */
    private void refreshAll(String search) {

        newsList.clear();
        newsAdapter.notifyDataSetChanged();

        try {
            taskLoadingNews.cancel(true);
            taskLoadingNews = null;
        } catch (Exception ignored) {
        }
        try {
            taskLoadingMoreNews.cancel(true);
            taskLoadingMoreNews = null;
        } catch (Exception ignored) {
        }

        // Stored before the new task starts, because its doInBackground reads this field.
        this.search = search;

        taskLoadingNews = new loadingNewsTask();
        taskLoadingNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * id is a colour resource. Clearing the translucent flag and adding
	 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect; below Lollipop nothing
	 * changes.
	 */
	private void setStatusBarColor(int id) {

		Window w = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(ContextCompat.getColor(this, id));
		}
	}


}
